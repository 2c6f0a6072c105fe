/*
 * Callback interface through which listeners are told that the transformer settings changed.
 */
package com.norrolix.dts.core.config;

public interface ITransformerConfigurationListener
{
    /**
     * 参数变化事件
     */
    public void configChanged();
}
