/*
 * Converts a T-SQL TRY...CATCH statement into a single BEGIN ... EXCEPTION WHEN OTHERS THEN ...
 * END block. doProcess walks the children and sends rendered statement subtrees to the try text
 * until it meets the BEGIN CATCH pair. After that, subtrees go to a separate catch buffer, which
 * is appended after the handler header.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Try_catch_statementContext;

import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNodeImpl;

@SuppressWarnings("Duplicates")
public class TryCatchProcessor extends BaseConvertProcessor {
	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		if (isNode(node, Try_catch_statementContext.class)) {
			return true;
		}
		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
		StringBuilder text = new StringBuilder();
		// The visitor's channel text for the node comes first, ahead of the replacement BEGIN.
		text.append(visitor.visitChannel(ctx));

		text.append("BEGIN").append(StringUtil.LINE_SEPARATOR);

		boolean isTry = true;
		boolean isCatch = false;

		StringBuilder catchText = new StringBuilder();
		// Starts at index 2, skipping the two opening tokens that the single BEGIN above replaces.
		for (int i = 2; i < ctx.getChildCount(); i++) {
			// "BEGIN",现在是catch块
			if (ctx.getChild(i).getText().equalsIgnoreCase("BEGIN") && i + 1 < ctx.getChildCount()
					&& ctx.getChild(i + 1).getText().equalsIgnoreCase("CATCH")) {
				// From here on, subtrees go to catchText. The handler header is written into the
				// try text at once, so it sits between the two bodies.
				isTry = false;
				isCatch = true;

				text.append(StringUtil.LINE_SEPARATOR).append("EXCEPTION WHEN OTHERS THEN ")
						.append(StringUtil.LINE_SEPARATOR);

				// Skips the BEGIN token. The CATCH after it is a terminal and is dropped by the
				// check below.
				continue;
			} else if (ctx.getChild(i).getText().equalsIgnoreCase("END") && i + 1 < ctx.getChildCount()
					&& ctx.getChild(i + 1).getText().equalsIgnoreCase("CATCH")
					&& (StringUtil.isEmpty(catchText.toString().trim())
							|| visitor.isComment(catchText.toString().trim()))) {
				// 当前处理为空的，加入一行约定的sql
				catchText.append("PRINT \"EMPTY SQL BY DM_DTS\";");
			}

			// Keyword tokens such as END, TRY and CATCH are dropped; only non-terminal children
			// are rendered.
			if (ctx.getChild(i) instanceof TerminalNodeImpl) {
				continue;
			}

			if (isTry) {
				text.append(visitChild(visitor, ctx.getChild(i)));
			}

			if (isCatch) {
				catchText.append(visitChild(visitor, ctx.getChild(i)));
			}

		}
		// When the catch body held only whitespace or comments, it now carries the placeholder
		// PRINT statement added above.
		text.append(catchText.toString());

		text.append(StringUtil.LINE_SEPARATOR).append("END").append(StringUtil.LINE_SEPARATOR);
		return text.toString();
	}

	@Override
	public String doGetDesc() {
		return buildDesc("try ...catch", "begin <try_clauses> exception when others then <catch_clauses> end");
	}
}
