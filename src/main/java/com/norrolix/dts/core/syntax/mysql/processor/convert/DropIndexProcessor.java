/*
 * Rewrites a MySQL DROP INDEX statement into one that keeps only the index name, leaving out the
 * ON table part and any intime-action option. needProcess accepts only DropIndexContext nodes, and
 * doProcess rebuilds the text from three parts: the channel output of the first child, fixed
 * keywords, and the index-name child.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 
 * <DropIndex> ::= DROP INDEX [IntimeAction] <Uid> ON <TableName>
 * 转换为 DROP INDEX <Uid>
 *
 */

public class DropIndexProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		return isNode(node, MySqlParser.DropIndexContext.class);
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
		StringBuilder text = new StringBuilder();
		// Output begins with what visitChannel returns for child 0, placed ahead of the rewritten
		// keywords.
		text.append(visitor.visitChannel(ctx.getChild(0)));

		text.append("DROP INDEX");
		// Children are DROP(0), INDEX(1), then an optional intime action, so the index name sits
		// at child 2 when that action is absent and at child 3 when it is present; no later child
		// is written.
		text.append(visitChild(visitor, ctx.getChild( ((MySqlParser.DropIndexContext)ctx).intimeAction == null?2:3)));

		return text.toString();
	}

	@Override
	protected String doGetDesc() {
		return buildDesc("MYSQL DROP INDEX", "DM DROP INDX");
	}

}
