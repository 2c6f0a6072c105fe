package com.norrolix.dts.core.model.convert;

import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.BaseModel;
import com.norrolix.dts.core.model.ICopy;
import com.norrolix.dts.core.syntax.AbstractRuleProcessor;

/**
 * A syntax conversion rule: its name and description, whether it is on by default or chosen, and
 * the processor that applies it. Saved configurations keep only the names; the processor is looked
 * up again by name, so it is not serialized.
 */
public class ConvertRule extends BaseModel implements ICopy {

	private static final long serialVersionUID = 4950264302153386734L;

	private String name;

	private String desc;

	private boolean isDefault;

	private boolean checked;

	private transient AbstractRuleProcessor processor;

	/**
	 * The item being converted, handed to the processor before a run.
	 */
	private transient BaseItem item;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public AbstractRuleProcessor getProcessor() {
		return processor;
	}

	public void setProcessor(AbstractRuleProcessor processor) {
		this.processor = processor;
	}

	public BaseItem getItem() {
		return item;
	}

	public void setItem(BaseItem item) {
		this.item = item;
	}

	/**
	 * The processor and item are shared with the copy, the rest is copied.
	 */
	@Override
	public ConvertRule copyTo() {
		ConvertRule rule = new ConvertRule();
		rule.setName(name);
		rule.setDesc(desc);
		rule.setDefault(isDefault);
		rule.setChecked(checked);
		rule.setProcessor(processor);
		rule.setItem(item);
		return rule;
	}

	@Override
	public String toString() {
		return name;
	}
}
