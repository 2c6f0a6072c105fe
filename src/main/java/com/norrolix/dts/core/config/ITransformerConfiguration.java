package com.norrolix.dts.core.config;

import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.schedule.ScheduleLogManager;

import java.io.OutputStream;

/**
 * Reads and writes a transformer's settings one wizard page at a time. It fills an ITransformer
 * from a configuration source, writes pages back, and notifies registered listeners.
 */
public interface ITransformerConfiguration
{
    /**
     * 填充转换对象的信息。 从配置文件中，或通过GUI的反馈，填充相关信息。
     * 
     * @param transformer
     *            需要初始化的转换对象
     */
    public void fillTransformer(ITransformer transformer);
    
    /**
     * 填充指定页面的参数
     * @param transformer 需要初始化的转换对象
     * @param page 需要初始化的页面
     */
    public void fillPage(ITransformer transformer, String page);
    
    /**
     * 填充指定页面的参数
     * @param transformer 需要初始化的转换对象
     * @param page 需要初始化的页面
     * @param tryLoad 如果没有配置文件，是否返回成功
     * @return 是否填充成功
     */
    public boolean fillPage(ITransformer transformer, String page, boolean tryLoad);

    /**
     * 将指定页面的参数写到配置文件中
     * 
     * @param page
     *            指定页面的名称
     */
    public void writePage(ITransformer transformer, String page);
    
    /**
     * 写入转换对象
     * @param out  文件输出流
     */
    public void writeTransformer(ITransformer transformer, OutputStream out);

    /**
     * Adds a listener. Its counterpart is removeConfigurationListener, which should be called with
     * the same instance.
     */
    public void addConfigurationListener(ITransformerConfigurationListener listener);
        
    /**
     * 移除一个参数监听器
     * @param listener 要移除的参数监听器
     */
    public void removeConfigurationListener(ITransformerConfigurationListener listener);
    
    /**
     * 设置解密
     * @param descrypt
     */
    public void setDescrypt(boolean descrypt);
    
    /**
     * 设置调度日志管理类
     */
    public void setScheduleLogManager(ScheduleLogManager scheduleLogManager);
    
    
}
