/*
 * Functional interface for a no-argument supplier whose apply may throw checked exceptions.
 */
package com.norrolix.dts.core.function;

/**
 * 无参数、可抛异常的函数式接口
 */
@FunctionalInterface
public interface EmptyFunction<T> {
    T apply() throws Exception;
}
