/*
 * Splits a MySQL 5.6 style CREATE USER or ALTER USER that carries several user specifications or
 * auth options into separate pieces. needProcess stores the child indexes of those parts in
 * splitIndexs, doProcess passes them to splitParamsToString, and endProcess clears the list. For
 * this reason the three calls must run in that order for one node before the next node is checked.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 拆分CREATE USER / ALTER USER（MySQL 5.6）语句中的多个用户认证选项<br>
 * 
 */
public class UserAuthOptionSplitProcessor extends BaseConvertProcessor {

	/** 需要处理的解析点 */
	private List<Integer> splitIndexs;

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		boolean need = isNode(node, MySqlParser.AlterUserMysqlV56Context.class, MySqlParser.CreateUserMysqlV56Context.class);
		if (!need) {
			return need;
		}
		// 获取需要改写的解析点
		splitIndexs = getSplitChilds(visitor, node,
				t -> (t instanceof MySqlParser.UserAuthOptionContext || t instanceof MySqlParser.UserSpecificationContext));

		// A statement with only one such part, or none, needs no split.
		if (splitIndexs.size() > 1) {
			return true;
		}

		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
		return splitParamsToString(visitor, ctx, splitIndexs, null, null);
	}

	@Override
	protected void endProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		// splitIndexs is still null while no node has reached getSplitChilds.
		if (splitIndexs == null) {
			return;
		}
		splitIndexs.clear();
	}

	/**
	 * 获取处理描述
	 */
	@Override
	public String doGetDesc() {

		return buildDesc("SPLIT CREATE OR ALTER USER AUTH OPTION", null);
	}

	/*
	 * @see com.norrolix.dts.core.syntax.BaseConvertProcessor#existRelatedProcessor(
	 * )
	 */
	@Override
	public boolean existRelatedProcessor() {
		return true;
	}

	/*
	 * @see com.norrolix.dts.core.syntax.BaseConvertProcessor#getRelatedOrder()
	 */
	@Override
	public int getRelatedOrder() {
		return 1;
	}

}
