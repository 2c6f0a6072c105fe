package com.norrolix.dts.core.model;

import java.util.List;

/**
 * A named set of strategy settings for one plugin type.
 */
public class StrategyTemplate extends Template {

	private static final long serialVersionUID = 8101460386512740633L;

	private PluginType pluginType;

	private List<StrategyConfig> strategys;

	public PluginType getPluginType() {
		return pluginType;
	}

	public void setPluginType(PluginType pluginType) {
		this.pluginType = pluginType;
	}

	public List<StrategyConfig> getStrategys() {
		return strategys;
	}

	public void setStrategys(List<StrategyConfig> strategys) {
		this.strategys = strategys;
	}

	/**
	 * The strategies are copied one by one, so editing the target never changes this template.
	 */
	@Override
	public void copyTo(Template template) {
		super.copyTo(template);
		StrategyTemplate strategyTemplate = (StrategyTemplate) template;
		strategyTemplate.setPluginType(pluginType);
		strategyTemplate.setStrategys(StrategyConfigs.copyStrategyConfigs(strategys));
	}
}
