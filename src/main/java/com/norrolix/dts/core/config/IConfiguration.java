package com.norrolix.dts.core.config;

import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.ITransformer;

import java.io.OutputStream;

/**
 * Reads and writes a plugin's saved task configuration (an XML document held in the plugin's
 * metadata), one wizard page at a time. fillPage reads a page of the document into the metadata,
 * writePage writes the metadata of a page into the document, and write saves the whole document.
 */
public interface IConfiguration
{
    /**
     * Fills every page at run time, as a task started from a saved file needs.
     */
    public void fill(IPluginer pluginer);

    /**
     * 填充所有页面
     * 
     * @param runtime
     *            true when the task is about to run (paths of uploaded files are mapped, sessions
     *            are prepared for use); false while a wizard or editor shows the pages
     */
    public void fill(IPluginer pluginer, boolean runtime);

    /**
     * 填充指定页面的参数（设计时）
     */
    public void fillPage(IPluginer pluginer, String pageName);

    /**
     * 填充指定页面的参数
     * 
     * @return false when there is no document, the document belongs to another plugin, or it
     *         has no element for the page
     */
    public boolean fillPage(IPluginer pluginer, String pageName, boolean runtime);

    /**
     * Fills every page of a transformer; the older name of fill.
     */
    public default void fillTransformer(ITransformer transformer)
    {
        fill(transformer);
    }

    /**
     * 将指定页面的参数写到配置文档中，并通知监听器
     */
    public void writePage(IPluginer pluginer, String pageName);

    /**
     * 将配置文档写到输出流（UTF-8），写完后关闭输出流
     */
    public void write(IPluginer pluginer, OutputStream out);

    /**
     * Writes a transformer's document; the older name of write.
     */
    public default void writeTransformer(ITransformer transformer, OutputStream out)
    {
        write(transformer, out);
    }

    public void addConfigurationListener(IConfigurationListener listener);

    public void addConfigurationListener(ITransformerConfigurationListener listener);

    public void removeConfigurationListener(IConfigurationListener listener);

    public void removeConfigurationListener(ITransformerConfigurationListener listener);

    /**
     * 设置是否解密配置文件中的密码
     */
    public void setDescrypt(boolean descrypt);
}
