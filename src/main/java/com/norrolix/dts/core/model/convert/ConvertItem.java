/*
 * Configuration item for one conversion: a source given as SQL text or a file, a destination SQL
 * or file, and a list of ConvertRule. Setting the source SQL or the source file also switches the
 * inherited item type to SQL or SQL_FILE, so whichever of the two setters runs last decides the
 * type. copyTo creates a new item and copyProperty fills in the base fields, source, destination
 * and a new list of rule copies.
 */
package com.norrolix.dts.core.model.convert;

import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.ICopy;
import com.norrolix.dts.core.model.ItemType;

import java.util.ArrayList;
import java.util.List;

/**
 * 类型转换的配置项，即多个表转换规则的集合
 *
 */
public class ConvertItem extends BaseItem {

	private static final long serialVersionUID = 8462952318503858199L;
	
	//`作为开始符
	public static final String FILE_START = "`";
	/**
	 * 数据源和目标的SQL
	 */
	private String sourceSql;
	private String sourceFile;
	private String destSql;
	private String destFile;
	
	private List<ConvertRule> rules;

	public String getSourceSql() {
		return sourceSql;
	}

	public void setSourceSql(String sql) {
		this.sourceSql = sql;
		setItemType(ItemType.SQL);
	}
	
	public String getSourceFile() {
		return sourceFile;
	}

	public void setSourceFile(String sql) {
		this.sourceFile = sql;
		setItemType(ItemType.SQL_FILE);
	}


	public String getDestSql() {
		return destSql;
	}
	
	public void setDestSql(String destSql) {
		this.destSql = destSql;
	}
	
	public String getDestFile() {
		return destFile;
	}

	public void setDestFile(String destFile) {
		this.destFile = destFile;
	}


	public List<ConvertRule> getRules() {
		return rules;
	}

	public void setRules(List<ConvertRule> rules) {
		this.rules = rules;
	}

	@Override
	public ICopy copyTo() {
		ConvertItem item = new ConvertItem();
		this.copyProperty(item);
		return item;
	}
	
	@Override
	protected void copyProperty(BaseItem Item){
		super.copyProperty(Item);
		((ConvertItem)Item).sourceSql = this.sourceSql;
		((ConvertItem)Item).sourceFile = this.sourceFile;
		((ConvertItem)Item).setDestSql(this.destSql);
		((ConvertItem)Item).setDestFile(this.destFile);
		
		// When rules is null, the target's rules are left as they are. Otherwise the target gets a
		// new list of what each rule's copyTo returns, so the two items never share one list.
		if(this.rules!=null){
			List<ConvertRule> nrules = new ArrayList<ConvertRule>();
			for(ConvertRule rule : this.rules){
				nrules.add(rule.copyTo());
			}
			((ConvertItem)Item).setRules(nrules);
		}
	}



}
