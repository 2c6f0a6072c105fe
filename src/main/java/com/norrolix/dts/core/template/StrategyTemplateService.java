/*
 * Maps strategy templates to and from XML nodes through the reader and writer inherited from the
 * base service. Loading reads the name and plugin type attributes. It then takes each Strategy
 * child under Strategys, looks up a known config for that plugin type by name, fills in the value
 * and keeps it. Saving writes the same attributes and one Strategy element per config, with the
 * type written by name() and read back by valueOf.
 */
package com.norrolix.dts.core.template;

import com.norrolix.dts.Globals;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.StrategyConfigs;
import com.norrolix.dts.core.model.StrategyTemplate;
import com.norrolix.dts.core.model.Template;

import java.util.ArrayList;
import java.util.List;

/**
 * 策略模板的存储或读取类，按策略使用类别进行存储
 */
public class StrategyTemplateService extends BaseTemplateService {

	@Override
	protected Template doGetTempLate(Object node) {
		StrategyTemplate template = new StrategyTemplate();
		// 名称
		String name = xmlReader.getAttributeValue(node, "name");
		template.setName(name);
		// 插件类型
		String type = xmlReader.getAttributeValue(node, "type");
		// The attribute must hold a name that PluginType.valueOf accepts, which is what
		// doSaveTemplate writes with name().
		template.setPluginType(PluginType.valueOf(type));
		// 策略
		Object strategyConfigsNode = xmlReader.getNode(node, "Strategys");
		if (strategyConfigsNode != null) {

			List<Object> strategyConfigNodes = xmlReader.getNodeList(strategyConfigsNode, "Strategy");
			// When the reader gives no node list, the template comes back with its strategies
			// never set, the same as when the Strategys element is absent.
			if (strategyConfigNodes == null) {
				return template;
			}

			List<StrategyConfig> allConfigs = GlobalStrategyConfigs.getAllConfigs(template.getPluginType());
			List<StrategyConfig> configs = new ArrayList<StrategyConfig>();
			for (Object strategyConfigNode : strategyConfigNodes) {
				// 策略枚举
				String strategyName = xmlReader.getAttributeValue(strategyConfigNode, "name");
				// Entries without a name, or whose name matches no config known for this plugin
				// type, are skipped without notice, so the loaded list can be shorter than the
				// XML.
				if (strategyName == null) {
					continue;
				}

				StrategyConfig config = StrategyConfigs.getStrategy(allConfigs, strategyName);
				if (config == null) {
					continue;
				}
				// 策略值
				String value = xmlReader.getAttributeValue(strategyConfigNode, "value");
				Globals.fillStrategyConfigValue(config, value);
				configs.add(config);
			}

			template.setStrategys(configs);
		}

		return template;
	}

	@Override
	protected void doSaveTemplate(Object modeElement, Template ltemplate) {
		// 名称
		xmlWriter.addAttribute(modeElement, "name", ltemplate.getName());
		// 类型
		xmlWriter.addAttribute(modeElement, "type", ((StrategyTemplate) ltemplate).getPluginType().name());
		// 策略
		List<StrategyConfig> configs = ((StrategyTemplate) ltemplate).getStrategys();
		// Nothing under Strategys is written for a null or empty list, so loading such a template
		// back leaves its strategies unset.
		if (configs == null || configs.size() == 0)
			return;
		Object strategyConfigsNode = xmlWriter.addChildElement(modeElement, "Strategys");

		for (StrategyConfig config : configs) {
			Object strategyConfigNode = xmlWriter.addChildElement(strategyConfigsNode, "Strategy");
			xmlWriter.addAttribute(strategyConfigNode, "name", config.getName());
			xmlWriter.addAttribute(strategyConfigNode, "value", Globals.getStrategyConfigValueString(config));
		}
	}

}
