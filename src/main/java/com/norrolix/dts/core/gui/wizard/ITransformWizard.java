/*
 * Gives wizard pages access to the transformer that their wizard works on.
 */
package com.norrolix.dts.core.gui.wizard;

import com.norrolix.dts.core.transformer.ITransformer;

/**
 * 转换参数配置步骤的顺序对话框接口
 * 
 */
public interface ITransformWizard
{
    public ITransformer getTransformer();

    public void setTransformer(ITransformer transformer);
}
