/*
 * Builds a fixed set of built-in strategy templates once, in a static initializer, and serves them
 * filtered by plugin type. If a path is given, user templates loaded through
 * StrategyTemplateService follow them in the result. Each built-in template is a named list of
 * StrategyConfig entries derived from GlobalStrategyConfigs and given tuned values. getTemplate
 * searches that combined list by name.
 */
package com.norrolix.dts.core.transformer;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.FldrOption;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.StrategyConfigs;
import com.norrolix.dts.core.model.StrategyTemplate;
import com.norrolix.dts.core.model.Template;
import com.norrolix.dts.core.template.StrategyTemplateService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class StrategySystemTemplates {

	public static final String TEMPLATE_BIG_OBJECTS = "big_objects";
	public static final String TEMPLATE_BIG_DATAS = "big_datas";
	public static final String TEMPLATE_BIG_OBJECTS_AND_DATAS = "big_objects_and_datas";
	/**
	 * Filled only by createSystemTemplate during class initialization, and read afterwards by
	 * getTemplates.
	 */
	private static final List<StrategyTemplate> SYSTEM_TEMPLATES = new ArrayList<StrategyTemplate>();
	static {
		// Five templates result: big_objects for TRANSFORM, COMPARE and ESTIMATE; big_datas for
		// TRANSFORM only; and a TRANSFORM template that joins both lists.
		createSystemTemplate(PluginType.TRANSFORM, TEMPLATE_BIG_OBJECTS, getBigObjectsStrategys(PluginType.TRANSFORM));
		createSystemTemplate(PluginType.COMPARE, TEMPLATE_BIG_OBJECTS, getBigObjectsStrategys(PluginType.COMPARE));
		createSystemTemplate(PluginType.ESTIMATE, TEMPLATE_BIG_OBJECTS, getBigObjectsStrategys(PluginType.ESTIMATE));
		createSystemTemplate(PluginType.TRANSFORM, TEMPLATE_BIG_DATAS, getBigDatasStrategys(PluginType.TRANSFORM));

		// The combined template calls both builders again, so it gets its own list instead of
		// sharing one with the templates above.
		List<StrategyConfig> strategys = new ArrayList<StrategyConfig>();
		strategys.addAll(getBigObjectsStrategys(PluginType.TRANSFORM));
		strategys.addAll(getBigDatasStrategys(PluginType.TRANSFORM));
		createSystemTemplate(PluginType.TRANSFORM, TEMPLATE_BIG_OBJECTS_AND_DATAS, strategys);
	}

	private static List<StrategyConfig> getBigObjectsStrategys(PluginType pluginType) {
		List<StrategyConfig> strategys = new ArrayList<StrategyConfig>();
		StrategyConfig strategy = StrategyConfigs.copyStrategyConfig(GlobalStrategyConfigs.fillThreadCount);
		strategy.setValue(8);
		strategys.add(strategy);

		strategy = StrategyConfigs.copyStrategyConfig(GlobalStrategyConfigs.itemBufSize);
		strategy.setValue(8);
		strategys.add(strategy);

		strategy = StrategyConfigs.copyStrategyConfig(GlobalStrategyConfigs.taskBufSize);
		strategy.setValue(8);
		strategys.add(strategy);

		strategy = StrategyConfigs.copyStrategyConfig(GlobalStrategyConfigs.threadCount);
		strategy.setValue(16);
		strategys.add(strategy);

		// Only TRANSFORM adds the three parallel-create flags, so its list has seven entries while
		// COMPARE and ESTIMATE get only the first four.
		if (pluginType == PluginType.TRANSFORM) {
			strategy = StrategyConfigs.copyStrategyConfig(GlobalStrategyConfigs.createTableParallel);
			strategy.setValue(true);
			strategys.add(strategy);

			strategy = StrategyConfigs.copyStrategyConfig(GlobalStrategyConfigs.createIndexParallel);
			strategy.setValue(true);
			strategys.add(strategy);

			strategy = StrategyConfigs.copyStrategyConfig(GlobalStrategyConfigs.createPkParallel);
			strategy.setValue(true);
			strategys.add(strategy);
		}

		return strategys;
	}

	private static List<StrategyConfig> getBigDatasStrategys(PluginType pluginType) {
		List<StrategyConfig> strategys = new ArrayList<StrategyConfig>();

		// The batch settings come from a dedicated factory; the six entries after it follow the
		// copy-then-set pattern.
		StrategyConfig strategy = StrategyConfigs.newDataBatchStrategy(GlobalStrategyConfigs.globalDataBatch, 4096, 8,
				4096, 4096, 8, 4096);
		strategys.add(strategy);

		strategy = StrategyConfigs.copyStrategyConfig(GlobalStrategyConfigs.globalFldr);
		strategy.setValue(true);
		strategys.add(strategy);

		strategy = StrategyConfigs.copyStrategyConfig(GlobalStrategyConfigs.globalFldrOption);
		FldrOption fldrOption = new FldrOption();
		fldrOption.setMulti(true);
		strategy.setValue(fldrOption);
		strategys.add(strategy);

		strategy = StrategyConfigs.copyStrategyConfig(GlobalStrategyConfigs.globalParallelImp);
		strategy.setValue(8);
		strategys.add(strategy);

		strategy = StrategyConfigs.copyStrategyConfig(GlobalStrategyConfigs.globalParallelExp);
		strategy.setValue(8);
		strategys.add(strategy);

		strategy = StrategyConfigs.copyStrategyConfig(GlobalStrategyConfigs.batchMaxSize);
		strategy.setValue(2048);
		strategys.add(strategy);

		strategy = StrategyConfigs.copyStrategyConfig(GlobalStrategyConfigs.batchLobMaxSize);
		strategy.setValue(2048);
		strategys.add(strategy);

		return strategys;
	}

	private static StrategyTemplate createSystemTemplate(PluginType type, String name,
			List<StrategyConfig> strategys) {
		StrategyTemplate template = new StrategyTemplate();
		template.setName(name);
		template.setPluginType(type);
		template.setType(1);
		template.setStrategys(strategys);
		SYSTEM_TEMPLATES.add(template);
		return template;
	}

	/**
	 * A null path is passed, so only built-in templates of the given type are returned.
	 */
	public static List<Template> getSystemTemplates(PluginType type) {
		return getTemplates(type, -1, null);
	}

	public static List<Template> getTemplates(PluginType type, int pluginId, String path) {
		List<Template> templates = new ArrayList<Template>();
		// Built-in templates are added first, so they come before loaded ones in the result.
		templates.addAll(
				SYSTEM_TEMPLATES.stream().filter(template -> template.getPluginType() == type).collect(Collectors.toList()));

		// An empty or null path skips loading altogether.
		if (StringUtil.isEmpty(path)) {
			return templates;
		}

		// Any failure while loading or casting is swallowed. The loaded list is collected before
		// addAll, so a failure adds none of the loaded templates, and the caller still gets the
		// built-in ones.
		try {
			StrategyTemplateService service = new StrategyTemplateService();
			List<Template> temps = service.getTemplates(new File(path));
			// Each loaded template is cast to StrategyTemplate so its plugin type can be read.
			templates.addAll(temps.stream().filter(template -> ((StrategyTemplate)template).getPluginType() == type)
					.collect(Collectors.toList()));
		} catch (Exception e) {
		}
		return templates;
	}

	public static Template getTemplate(PluginType type, int pluginId, String path, String name) {
		List<Template> templates = getTemplates(type, pluginId, path);
		// The first template whose name matches is returned, so a built-in template wins over a
		// loaded one with the same name; the method returns null when nothing matches.
		for (Template temp : templates) {
			if (StringUtil.equals(name, temp.getName())) {
				return temp;
			}
		}
		return null;
	}
}
