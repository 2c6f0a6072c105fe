/*
 * Splits a DO statement with several comma-separated expressions into separate statements, so DO
 * f(), g() becomes f(); g(). The DO keyword is not written; only the expression list under child 1
 * is written out.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class DoStatementPocessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		// Child 1 is the expression list; more than one child there means at least one comma, so a
		// DO with a single expression is left unchanged.
		if (isNode(node, MySqlParser.DoStatementContext.class) && node.getChild(1).getChildCount()>1) {
			return true;
		}
		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
		StringBuffer text = new StringBuffer();
		// Each child of the list is either an expression, visited as it stands, or a comma
		// separator.
		for (int i = 0; i < ctx.getChild(1).getChildCount(); i++) {
			if(",".equals(ctx.getChild(1).getChild(i).getText())) {
				// Each comma becomes a semicolon, with the comma's visitChannel text kept in front
				// of it.
				text.append(visitor.visitChannel(ctx.getChild(1).getChild(i))).append(";");
			} else {
				text.append(visitChild(visitor, ctx.getChild(1).getChild(i)));
			}
		}
		return text.toString();
	}

	@Override
	public String doGetDesc() {
		return buildDesc("DO EXPRESSION (',' EXPRESSION)*", "EXPRESSION (';' EXPRESSION)*");
	}
}
