/*
 * Functional interface for a one-argument function whose apply may throw checked exceptions.
 */
package com.norrolix.dts.core.function;

/**
 * @Title一个抛异常的函数式接口
 */
@FunctionalInterface
public interface ExFunction<T, R> {
    R apply(T value) throws Exception;
}
