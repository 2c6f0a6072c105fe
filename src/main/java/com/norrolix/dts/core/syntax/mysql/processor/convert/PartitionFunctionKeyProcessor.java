/*
 * Rewrites MySQL [LINEAR] HASH and KEY partition clauses. A PartitonLinearHash node with more than
 * one child becomes the channel text of its first child followed by its visited second child. A
 * PartitonLinearKey node becomes the channel text of its first child followed by HASH.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class PartitionFunctionKeyProcessor extends BaseConvertProcessor {
	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree parseTree, String childResult) {
		if(isNode(parseTree, MySqlParser.PartitonLinearHashContext.class) && parseTree.getChildCount() > 1 || isNode(parseTree, MySqlParser.PartitonLinearKeyContext.class)) {
			return true;
		}
		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree parseTree, String childResult) {
		if (parseTree instanceof MySqlParser.PartitonLinearHashContext) {
			return new StringBuilder().append(visitor.visitChannel(parseTree.getChild(0)))
					.append(visitChild(visitor, parseTree.getChild(1))).toString();
		}else if(parseTree instanceof MySqlParser.PartitonLinearKeyContext) {
			// Only child 0's channel text is kept; none of the KEY node's children are visited.
			return new StringBuilder().append(visitor.visitChannel(parseTree.getChild(0))).append(" HASH ").toString();
		}
		return null;
	}
	@Override
	public String doGetDesc() {
		return buildDesc("[LINEAR] HASH|KEY", "HASH");
	}
}
