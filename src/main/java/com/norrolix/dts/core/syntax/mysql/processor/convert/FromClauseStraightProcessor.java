/*
 * Replaces MySQL STRAIGHT_JOIN, matched as a StraightJoinKeyContext node, with INNER JOIN. Only
 * the join keyword is rewritten, and the text visitChannel yields for its first child is kept in
 * front of it.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * <pre>
 * 其他不兼容
 *
 * STRAINGHT_JOIN 与 INNER JOIN 的区别
 * </pre>
 * 
 */

public class FromClauseStraightProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		/**
		 * STRAIGHT_JOIN ： 告诉优化器，在join过程中，以straight_join关键字前面的表为驱动表，后面的表为被驱动表
		 */
		return isNode(node, MySqlParser.StraightJoinKeyContext.class);
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
		// The result is a plain INNER JOIN, so the table-order directive of STRAIGHT_JOIN is not
		// carried over; the joined tables sit outside this node and are untouched.
		return new StringBuilder(String.valueOf(visitor.visitChannel(ctx.getChild(0)))).append("INNER JOIN").toString();
	}

	@Override
	public String doGetDesc() {
		return buildDesc("STRAINGHT_JOIN", "INNER JOIN");
	}

}
