package com.norrolix.dts.plugin.mysql.dm7.gui.wizard.estimate;

import com.norrolix.dts.plugin.support.gui.wizard.estimate.BaseEstimateModePage;

/**
 * 功能：空页面
 */
public class EstimateModePage extends BaseEstimateModePage {

}
