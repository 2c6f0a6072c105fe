/*
 * Callback interface through which listeners are told that the data type map changed.
 */
package com.norrolix.dts.core.config;

public interface IDataTypeMapConfigurationListener
{
    /**
     * 参数变化事件
     */
    public void dataTypeMapChanged();
}
