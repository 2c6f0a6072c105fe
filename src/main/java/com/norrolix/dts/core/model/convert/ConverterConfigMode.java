/*
 * Converter configuration on top of BaseConfigMode: source SQL, a rule list, a data source type
 * string, and a flag saying whether the rule configuration has been initialized. All accessors
 * store and return the same references, with no checks or copies.
 */
package com.norrolix.dts.core.model.convert;

import com.norrolix.dts.core.model.BaseConfigMode;

import java.util.List;

public class ConverterConfigMode extends BaseConfigMode{

	private static final long serialVersionUID = 7650331230290358498L;
	
	//数据源是SQL或者文件
	private String sourceSql;
	
	private List<ConvertRule> rules;
	
	private String dataSourceType;
    /**
     * Defaults to false; in this class only setRuleConfigInitialized changes it.
     */
    private boolean ruleConfigInitialized;
    public boolean isRuleConfigInitialized()
    {
        return this.ruleConfigInitialized;
    }
    public void setRuleConfigInitialized(boolean value)
    {
        this.ruleConfigInitialized = value;
    }
	public String getSourceSql() {
		return sourceSql;
	}

	public void setSourceSql(String sourceSql) {
		this.sourceSql = sourceSql;
	}

	public List<ConvertRule> getRules() {
		return rules;
	}

	public void setRules(List<ConvertRule> rules) {
		this.rules = rules;
	}

	public String getDataSourceType() {
		return dataSourceType;
	}
	public void setDataSourceType(String dataSourceType) {
		this.dataSourceType = dataSourceType;
	}

}
