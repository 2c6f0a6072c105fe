package com.norrolix.dts.core.config;

/**
 * Listener with one callback, fired after a page of a plugin's configuration is written.
 */
public interface IConfigurationListener
{
    /**
     * 参数变化事件
     */
    public void configChanged();
}
