/*
 * Holds one selected conversion operation node for display in an evaluation view: whether it
 * converts, its rule name, its layering position and a rule description. copyTo returns a separate
 * object, but the copy shares the same String references.
 */
package com.norrolix.dts.core.model.estimate;

import com.norrolix.dts.core.model.BaseModel;
import com.norrolix.dts.core.model.ICopy;

/**
 * @desc 用于评估见面展示选中的转换操作节点信息
 */
public class EstimateConvertNode extends BaseModel implements ICopy {

	private static final long serialVersionUID = -714103029388410048L;
	
	/** 是否转换**/
	private boolean convert;
	
	/** 规则名**/
	private String ruleName;
	
	/** 所在层叠位置**/
	private String position;
	
	/** 规则描述**/
	private String desc;

	public boolean isConvert() {
		return convert;
	}

	public void setConvert(boolean convert) {
		this.convert = convert;
	}

	public String getRuleName() {
		return ruleName;
	}

	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	@Override
	public EstimateConvertNode copyTo() {
		
		// Each of the four fields is set through its setter, so a field added later stays unset in
		// copies unless it is also set here.
		EstimateConvertNode node = new EstimateConvertNode();
		node.setConvert(convert);
		node.setRuleName(ruleName);
		node.setPosition(position);
		node.setDesc(desc);
		
		return node;
	}

	
	
}
