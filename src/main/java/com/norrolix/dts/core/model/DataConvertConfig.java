/*
 * Holds the list of data conversion rules and writes them onto the column pairs of a transform
 * item. For each pair, fillToColumn finds the first rule that matches the source column and has a
 * template. It then copies that template's expression and masking settings to both columns. copyTo
 * copies each rule into a new list.
 */
package com.norrolix.dts.core.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @表名：数据转换配置
 * 
 */
public class DataConvertConfig extends StrategyOptionConfig {

	private static final long serialVersionUID = -2474411786276401563L;

	private List<DataConvertRule> rules;

	public List<DataConvertRule> getRules() {
		return rules;
	}

	public void setRules(List<DataConvertRule> rules) {
		this.rules = rules;
	}

	@Override
	public DataConvertConfig copyTo() {
		DataConvertConfig config = new DataConvertConfig();
		if (rules != null) {
			List<DataConvertRule> newRules = new ArrayList<DataConvertRule>();
			for (DataConvertRule rule : rules) {
				newRules.add(rule.copyTo());
			}
			config.setRules(newRules);
		}
		return config;
	}

	public void fillToColumn(BaseItem item) {
		List<DataConvertRule> ruleList = getRules();
		if (ruleList == null || ruleList.size() == 0) {
			return;
		}
		// Keys are destination columns and values are source columns; the item must be a
		// TransformItem or the cast fails.
		Map<Column, Column> map = ((TransformItem) item).getColumnsMap();
		map.entrySet().forEach(entry -> {
			Column src = entry.getValue();
			Column dest = entry.getKey();
			if (src == null || dest == null) {
				return;
			}
			for (DataConvertRule rule : ruleList) {
				// Rules are tried in list order; a matching rule without a template is passed
				// over, so a later rule can still apply.
				if (!rule.match(src)) {
					continue;
				}
				DataConvertTemplate template = rule.getDataConvertTemplate();
				if (template == null) {
					continue;
				}
				src.setDatabaseExpr(template.getCategory() == DataConvertType.DB_FUN);
				src.setExpression(template.getFunExp());
				src.setDynDataMask(template.getCategory() == DataConvertType.DYN_MASK);
				src.setPolicyFun(template.getPolicyFun());
				src.setDynMaskFun(template.getDynMaskFun());
				src.setLoadFunJarName(template.getJarFileName());

				dest.setDatabaseExpr(template.getCategory() == DataConvertType.DB_FUN);
				dest.setExpression(template.getFunExp());
				dest.setDynDataMask(template.getCategory() == DataConvertType.DYN_MASK);
				dest.setPolicyFun(template.getPolicyFun());
				dest.setDynMaskFun(template.getDynMaskFun());
				dest.setLoadFunJarName(template.getJarFileName());
				// Returning from the lambda ends work on this pair only, so at most one rule is
				// applied per pair before moving to the next entry.
				return;
			}
		});
	}

}
