/*
 * Callback interface through which listeners are told that the job settings changed.
 */
package com.norrolix.dts.core.config;

public interface IJobConfigurationListener
{
    /**
     * 参数变化事件
     */
    public void jobChanged();
}
