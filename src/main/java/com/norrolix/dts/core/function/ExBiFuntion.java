/*
 * Functional interface for a two-argument function whose apply may throw checked exceptions.
 */
package com.norrolix.dts.core.function;

/**
 * @Title一个抛异常的函数式接口
 */
@FunctionalInterface
public interface ExBiFuntion<T, U, R> {
    R apply(T value1, U value2) throws Exception;
}
