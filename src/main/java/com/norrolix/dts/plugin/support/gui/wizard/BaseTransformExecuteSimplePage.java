package com.norrolix.dts.plugin.support.gui.wizard;

/**
 * <b>BaseTransformExecuteSimplePage</b>针对转换工具的执行页的简化版的基本页面 <br>
 */
public class BaseTransformExecuteSimplePage extends BaseExecuteSimplePage {

}
