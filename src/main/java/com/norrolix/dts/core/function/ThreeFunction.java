/*
 * Functional interface for a three-argument function whose apply may throw checked exceptions.
 */
package com.norrolix.dts.core.function;

@FunctionalInterface
public interface ThreeFunction<T, U, V, R> {
    R apply(T value1, U value2, V value3) throws Exception;
}
