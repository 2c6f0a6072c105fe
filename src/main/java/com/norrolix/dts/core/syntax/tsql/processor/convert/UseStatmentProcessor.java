/*
 * Turns a T-SQL USE statement into SET SCHEMA with the same name, so use MSTestDb becomes SET
 * SCHEMA MSTestDb.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Use_statementContext;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * USE_STATEMENT: USE ID_;
 * <p/>
 * <pre>
 * use MSTestDb
 * --->
 * SET SCHEMA MSTestDb
 * </pre>
 */
public class UseStatmentProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		return isNode(node, Use_statementContext.class);
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
		StringBuffer text = new StringBuffer();
		// Keeps the visitor's channel text for the USE token but drops the token itself. SET
		// SCHEMA and the rendered child 1 take its place.
		text.append(visitor.visitChannel(ctx.getChild(0)));
		text.append(" SET SCHEMA ");
		text.append(visitChild(visitor, ctx, 1));
		return text.toString();
	}

	@Override
	protected String doGetDesc() {
		return buildDesc("USE database_name", "SET SCHEMA database_name");
	}

}
