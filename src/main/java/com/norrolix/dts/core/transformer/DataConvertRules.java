/*
 * Builds the built-in column conversion rules once, when the class loads, by pairing a column-type
 * match with a system template looked up by its display name. The three trim rules match columns
 * of type char and the three masking rules match varchar. getSystemRules hands back all six in a
 * fixed order.
 */
package com.norrolix.dts.core.transformer;

import com.norrolix.dts.core.model.ColumnMatch;
import com.norrolix.dts.core.model.DataConvertRule;

/**
 * 字段数据转换默认规则
 */
public class DataConvertRules {
	public static DataConvertRule CHAR_TRIM;
	public static DataConvertRule CHAR_TRIM_LEFT;
	public static DataConvertRule CHAR_TRIM_RIGHT;
	public static DataConvertRule ID_CARD;
	public static DataConvertRule PHONE_NUMBER;
	public static DataConvertRule BANK_CARD;
	// 系统默认规则
	public static DataConvertRule[] getSystemRules() {
		// A new array on each call, so callers cannot reorder the shared set, though the rule
		// objects themselves are shared.
		return new DataConvertRule[] { CHAR_TRIM,CHAR_TRIM_LEFT,CHAR_TRIM_RIGHT,ID_CARD, PHONE_NUMBER, BANK_CARD };
	}

	static {
		// Running this block first initialises DataConvertSystemTemplates. getSystemTemplate
		// throws when a display name is not registered, which would fail this class's
		// initialisation.
		CHAR_TRIM = new DataConvertRule(new ColumnMatch[] {
                // 应用在字段类型为char的规则
                new ColumnMatch("type", "=", "char", null) },
                DataConvertSystemTemplates.getSystemTemplate(DataConvertSystemTemplates.TEMPLATE_CHAR_TRIM));
		CHAR_TRIM_LEFT = new DataConvertRule(new ColumnMatch[] {
				// 应用在字段类型为char的规则
				new ColumnMatch("type", "=", "char", null) },
                DataConvertSystemTemplates.getSystemTemplate(DataConvertSystemTemplates.TEMPLATE_CHAR_TRIM_LEFT));
		CHAR_TRIM_RIGHT = new DataConvertRule(new ColumnMatch[] {
				// 应用在字段类型为char的规则
				new ColumnMatch("type", "=", "char", null) },
                DataConvertSystemTemplates.getSystemTemplate(DataConvertSystemTemplates.TEMPLATE_CHAR_TRIM_RIGHT));

		ID_CARD = new DataConvertRule(new ColumnMatch[] {
				// 应用在字段类型为varchar的规则
				new ColumnMatch("type", "=", "varchar", null),
				},
				DataConvertSystemTemplates.getSystemTemplate(DataConvertSystemTemplates.TEMPLATE_ID_CARD_COVER));

		PHONE_NUMBER = new DataConvertRule(new ColumnMatch[] {
				// 应用在字段类型为varchar的规则
				new ColumnMatch("type", "=", "varchar", null),
				},
				DataConvertSystemTemplates.getSystemTemplate(DataConvertSystemTemplates.TEMPLATE_PHONE_NUMBER_COVER));

		BANK_CARD = new DataConvertRule(new ColumnMatch[] {
				// 应用在字段类型为varchar的规则
				new ColumnMatch("type", "=", "varchar", null),
				},
				DataConvertSystemTemplates.getSystemTemplate(DataConvertSystemTemplates.TEMPLATE_BANK_CARD_COVER));
	}
}
