/*
 * Converts a T-SQL TRY...CATCH statement into a single BEGIN ... EXCEPTION WHEN OTHERS THEN ...
 * END block. Output starts with the channel text for the node and BEGIN. Children from index 2 on
 * are walked once: terminal tokens are dropped and rule nodes are rendered through visitChild. A
 * BEGIN token followed by CATCH inserts the EXCEPTION line between the two sections.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNodeImpl;

public class TryCatchProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		return isNode(node, TSqlParser.Try_catch_statementContext.class);
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
		StringBuilder text = new StringBuilder();
		text.append(visitor.visitChannel(ctx));
		text.append("BEGIN").append(StringUtil.LINE_SEPARATOR);
		boolean isTry = true, isCatch = false;
		// Starting at 2 drops the first two children; the BEGIN appended above stands in for them.
		for (int i = 2; i < ctx.getChildCount(); i++) {
			if (ctx.getChild(i).getText().equalsIgnoreCase("BEGIN") && i + 1 < ctx.getChildCount()
					&& ctx.getChild(i + 1).getText().equalsIgnoreCase("CATCH")) {
				isTry = false;
				isCatch = true;
				text.append(StringUtil.LINE_SEPARATOR).append("EXCEPTION WHEN OTHERS THEN ").append(StringUtil.LINE_SEPARATOR);
				continue;
			}
			// Terminal tokens never reach the output, including the CATCH right after the matched
			// BEGIN; only rule nodes are rendered.
			if (ctx.getChild(i) instanceof TerminalNodeImpl)
				continue;
			if (isTry)
				text.append(visitChild(visitor, ctx.getChild(i)));
			if (isCatch)
				text.append(visitChild(visitor, ctx.getChild(i)));
		}
		text.append(StringUtil.LINE_SEPARATOR).append("END").append(StringUtil.LINE_SEPARATOR);
		return text.toString();
	}

	@Override
	public String doGetDesc() {
		return buildDesc("try ...catch", "begin <try_clauses> exception when others then <catch_clauses> end");

	}

}
