/*
 * Registers the built-in data conversion templates in a static list and looks them up by display
 * name. Each name constant is resolved through the message bundle when the class loads. The static
 * block then builds one template per constant, each naming a conversion function, a category and
 * its parameters. Callers get a new list from getSystemTemplates, or a single template from
 * getSystemTemplate.
 */
package com.norrolix.dts.core.transformer;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.ConvertFunParam;
import com.norrolix.dts.core.model.DataConvertTemplate;
import com.norrolix.dts.core.model.DataConvertType;
import com.norrolix.dts.core.model.Template;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 字段数据转换系统内置模板
 */
public class DataConvertSystemTemplates {
	/**
	 * Declared before the static block, so these display names are already resolved when it runs.
	 * They hold the resolved message text, not the key.
	 */
	public final static String TEMPLATE_CHAR_TRIM = getSystemTemplateShowName("char_trim");
	public final static String TEMPLATE_CHAR_TRIM_LEFT = getSystemTemplateShowName("char_trim_left");
	public final static String TEMPLATE_CHAR_TRIM_RIGHT = getSystemTemplateShowName("char_trim_right");
	public final static String TEMPLATE_PHONE_NUMBER_COVER = getSystemTemplateShowName("phone_number_cover");
	public final static String TEMPLATE_ID_CARD_COVER = getSystemTemplateShowName("id_card_cover");
	public final static String TEMPLATE_BANK_CARD_COVER = getSystemTemplateShowName("bank_card_cover");

	private static final List<DataConvertTemplate> SYSTEM_TEMPLATES;

	public static List<Template> getSystemTemplates() {
		List<Template> templates = new ArrayList<Template>();

		// Copies the references into a new list, so adding to or removing from the result leaves
		// the registry unchanged, while the template objects stay shared.
		templates.addAll(SYSTEM_TEMPLATES);

		return templates;
	}
	public static DataConvertTemplate getSystemTemplate(String name) {
		// Matches on the display name, so the first registered template with that name wins. A
		// name with no match makes Optional.get throw NoSuchElementException.
		return (DataConvertTemplate)getSystemTemplates().stream().filter(temp -> temp.getName().equals(name)).findFirst().get();
	}

	// 注册系统内置模板
	static {
		// Must be created before the helper calls below, since createDataConvertTempalte appends
		// to it.
		SYSTEM_TEMPLATES = new ArrayList<DataConvertTemplate>();
		createDataConvertTempalte(TEMPLATE_CHAR_TRIM,"trim", DataConvertType.STRING,null,
				null, new ConvertFunParam[] {new ConvertFunParam("param0", "String", "<?>")});
		createDataConvertTempalte(TEMPLATE_CHAR_TRIM_LEFT,"ltrim", DataConvertType.STRING,null,
				null, new ConvertFunParam[] {new ConvertFunParam("param0", "String", "<?>")});
		createDataConvertTempalte(TEMPLATE_CHAR_TRIM_RIGHT,"rtrim", DataConvertType.STRING,null,
				null, new ConvertFunParam[] {new ConvertFunParam("param0", "String", "<?>")});
		// The three masking templates share one function and one parameter layout, and differ only
		// in their two Integer arguments.
		createDataConvertTempalte(TEMPLATE_PHONE_NUMBER_COVER,"cover_chars_in_range", DataConvertType.STA_MASK,null,
					null, new ConvertFunParam[] {new ConvertFunParam("param0","String", "<?>"),
					new ConvertFunParam("param1", "Integer", "4"), new ConvertFunParam("param2", "Integer", "7"),
					new ConvertFunParam("param3", "Character", "*")});
		createDataConvertTempalte(TEMPLATE_ID_CARD_COVER,"cover_chars_in_range", DataConvertType.STA_MASK,null,
					null, new ConvertFunParam[] {new ConvertFunParam("param0","String", "<?>"),
					new ConvertFunParam("param1", "Integer", "4"), new ConvertFunParam("param2", "Integer", "14"),
					new ConvertFunParam("param3", "Character", "*")});
		createDataConvertTempalte(TEMPLATE_BANK_CARD_COVER,"cover_chars_in_range", DataConvertType.STA_MASK,null,
						null, new ConvertFunParam[] {new ConvertFunParam("param0","String", "<?>"),
						new ConvertFunParam("param1", "Integer", "1"), new ConvertFunParam("param2", "Integer", "12"),
						new ConvertFunParam("param3", "Character", "*")});

	}

	protected static DataConvertTemplate createDataConvertTempalte(String name, String funName, DataConvertType category, String policyFun, 
			String dynMaskFun, ConvertFunParam[] params) {
		DataConvertTemplate convertTemplate = new DataConvertTemplate();
		convertTemplate.setName(name);
		// 1：系统内置模板
		convertTemplate.setType(1);
		convertTemplate.setFunName(funName);
		convertTemplate.setCategory(category);
		// Arrays.asList gives a fixed-size list backed by the passed array, so the params list
		// cannot grow.
		convertTemplate.setParams(Arrays.asList(params));
		convertTemplate.setPolicyFun(policyFun);
		convertTemplate.setDynMaskFun(dynMaskFun);
		// Each call appends to the shared registry as a side effect. A later template with an
		// existing name is shadowed by the earlier one in lookups.
		SYSTEM_TEMPLATES.add(convertTemplate);

		return convertTemplate;
	}

	/**
	 * 系统内置模板显示名称
	 * 
	 * @param name
	 *            模板名称
	 * @return 显示名称
	 */
	public static String getSystemTemplateShowName(String name) {

		// The key is the dts.template.name prefix plus the short name, for example char_trim.
		return Messages.getMessage("dts.template.name." + name);
	}
}
