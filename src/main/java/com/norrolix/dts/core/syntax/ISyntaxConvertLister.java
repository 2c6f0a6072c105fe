package com.norrolix.dts.core.syntax;

/**
 * 语法转换器进度，便于客户端观察语法转换规则进度操作
 */
public interface ISyntaxConvertLister {

	/**
	 * 用户是否取消当前操作
	 */
	boolean isCanceled();

	/**
	 * 客户端在每次转换规则后执行的操作
	 */
	void afterRuleProcessor(String ruleName, AbstractRuleProcessor processor,  String sourceSql, String ruleTransformSql);
	
}
