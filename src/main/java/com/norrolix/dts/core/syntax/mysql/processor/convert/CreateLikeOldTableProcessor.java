/*
 * Drops the brackets around LIKE in CREATE TABLE ... (LIKE old_table), giving CREATE TABLE ...
 * LIKE old_table. doProcess walks the LikeOldTableContext children in order and visits each of
 * them except the two brackets.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 建表like语句处理器。
 *
 */
public class CreateLikeOldTableProcessor extends BaseConvertProcessor {
	
	@Override
	public boolean needProcess(BaseParseTreeVisitor parseTreeVisitor, ParseTree ctx,String otherProcessorResult) {
		return isNode(ctx, MySqlParser.LikeOldTableContext.class);
	}

	@Override
	public String doProcess(BaseParseTreeVisitor parseTreeVisitor, ParseTree ctx,String otherProcessorResult) {
		StringBuilder sb = new StringBuilder();
		MySqlParser.LikeOldTableContext lotCtx = (MySqlParser.LikeOldTableContext) ctx;
		for (int i = 0; i < lotCtx.getChildCount(); i++) {
			ParseTree child = lotCtx.getChild(i);
			// The bracket tokens are found by comparing each child with the context's own bracket
			// accessors. The closing bracket is skipped. The opening bracket becomes a single
			// space, so the text before it does not run into LIKE.
			if (child.equals(lotCtx.RR_BRACKET())) {
				continue;
			} else if (child.equals(lotCtx.LR_BRACKET())) {
				sb.append(" ");
			} else {
				sb.append(visit(parseTreeVisitor, child));
			}
		}
    	return sb.toString();
	}
	
	@Override
	protected String doGetDesc() {
		return buildDesc("(LIKE tableName)", "LIKE tableName");
	}
	
}
