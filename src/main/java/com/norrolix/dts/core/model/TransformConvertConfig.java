/*
 * Strategy option that carries a list of conversion rules and can produce a new option holding a
 * copy of each rule.
 */
package com.norrolix.dts.core.model;

import com.norrolix.dts.core.model.convert.ConvertRule;

import java.util.ArrayList;
import java.util.List;

public class TransformConvertConfig extends StrategyOptionConfig {

	private static final long serialVersionUID = -6937182574985758016L;

	private List<ConvertRule> convertRules;

	public List<ConvertRule> getConvertRules() {
		return convertRules;
	}

	public void setConvertRules(List<ConvertRule> convertRules) {
		this.convertRules = convertRules;
	}

	/**
	 * A null rule list stays null in the result. Only the rule list is set on the new object, so
	 * no other inherited state is carried over here.
	 */
	@Override
	public StrategyOptionConfig copyTo() {
		TransformConvertConfig ret = new TransformConvertConfig();
		List<ConvertRule> newRules = null;
		if (this.convertRules != null) {
			newRules = new ArrayList<>();
			for (ConvertRule rule : convertRules) {
				newRules.add(rule.copyTo());
			}
		}
		ret.setConvertRules(newRules);
		return ret;
	}

}
