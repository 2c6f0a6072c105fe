/*
 * Rewrites T-SQL declarations and moves the recorded ones to the top of function and procedure
 * bodies. The stages are tried in order, and the first non-null result is returned. DECLARE
 * statements and cursor declarations go through recordDeclares, which stores each distinct text in
 * the shared declares list. When a scalar function body, table function body or procedure body is
 * processed, addDeclares puts the whole list before the body text and then empties it. A
 * declaration recorded outside any such body therefore stays in the list and ends up before the
 * next body processed.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser.*;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;

public class DeclareProcessor extends AbstractRuleProcessor {
	/**
	 * Distinct declaration texts, each ending in a semicolon, kept in order of first recording
	 * until a body flushes them.
	 */
	private List<String> declares = new ArrayList<>();

	@Override
	public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		// A statement not starting with DECLARE is visited whole and recorded. A non-table DECLARE
		// is rendered from child 1 on, so the keyword is dropped. A table-variable DECLARE gives
		// null here, and the later stages are tried.
		String result = process(node, Declare_statementContext.class, ctx -> {
			if (!ctx.getChild(0).getText().equalsIgnoreCase("declare"))
				return recordDeclares(visit(visitor, ctx));

			boolean tableType = ctx.tabletype != null;
			if (!tableType)
				return recordDeclares(visitChild(visitor, ctx, 1));

			return null;
		});
		if (result != null)
			return result;

		result = process(node, Declare_localsContext.class, ctx -> {
			// With fewer than two children this stage gives null and leaves the node unchanged.
			if (ctx.getChildCount() < 2)
				return null;

			StringBuilder text = new StringBuilder();
			// Only Declare_local children are emitted, each followed by ";", so children local,
			// ",", local become "local1;local2;". Unlike the other DECLARE forms, this result is
			// not added to declares.
			for (int i = 0; i < ctx.getChildCount(); i++) {
				if (ctx.getChild(i) instanceof TSqlParser.Declare_localContext) {
					text.append(visitChild(visitor, ctx.getChild(i))).append(";");
				}
			}

			return text.toString();
		});
		if (result != null)
			return result;

		result = process(node, Declare_cursorContext.class, ctx -> {
			// Cursors declared with a select, either directly or through the set-cursor form, are
			// left alone.
			if (ctx.select != null || (ctx.declare_set_cursor != null && ctx.declare_set_cursor.select != null))
				return null;

			StringBuilder text = new StringBuilder();

			text.append(visitor.visitChannel(ctx.getSourceInterval()));
			// Children [DECLARE, c, CURSOR, FOR, ...] come out as the channel text, then "CURSOR c
			// FOR ...", because child 0 is never rendered.
			if (ctx.getChildCount() >= 3) {
				// put the cursor keyword part before the cursor name
				text.append(visitChild(visitor, ctx.getChild(2)));
				text.append(visitChild(visitor, ctx.getChild(1)));
				for (int i = 3; i < ctx.getChildCount(); i++) {
					text.append(visitChild(visitor, ctx.getChild(i)));
				}
			} else {
				// In the short form only the name is rendered, and " CURSOR;" is appended after
				// it.
				text.append(visitChild(visitor, ctx.getChild(1)));
				text.append(" CURSOR;");
			}
			// Trailing whitespace is ignored in this check, and a semicolon is added only when
			// none is there.
			if (!text.toString().trim().endsWith(";"))
				text.append(";");

			return recordDeclares(text.toString());
		});
		if (result != null)
			return result;

		result = process(node, Func_body_returns_scalar_bodyContext.class,
				ctx -> addDeclares(ctx, visit(visitor, ctx)));
		if (result != null)
			return result;

		result = process(node, Func_body_returns_table_bodyContext.class,
				ctx -> addDeclares(ctx, visit(visitor, ctx)));
		if (result != null)
			return result;

		result = process(node, Create_or_alter_procedure_bodyContext.class, ctx -> {
			// A procedure body keeps the text another processor already produced for it, and the
			// declarations go in front of that text.
			if (otherProcessorResult != null)
				return addDeclares(ctx, otherProcessorResult);
			return addDeclares(ctx, visit(visitor, ctx));
		});
		if (result != null)
			return result;

		return null;
	}

	/**
	 * Duplicates are found by exact string match after addEndSemi, so two declarations that differ
	 * only in case or spacing are both kept.
	 */
	private String recordDeclares(String ctxText) {
		ctxText = addEndSemi(ctxText);
		if (!declares.contains(ctxText)) {
			declares.add(ctxText);
		}

		return addBlockDtsComment(ctxText);
	}

	/**
	 * The result is a space, then each declaration on its own line, then ctxText; with an empty
	 * list it is just " " plus ctxText. The list is cleared afterwards so that one body's
	 * declarations are not put into the next body.
	 */
	private String addDeclares(ParseTree ctx, String ctxText) {
		StringBuilder text = new StringBuilder();

		text.append(" ");
		for (String declare : declares) {
			text.append(declare).append(StringUtil.LINE_SEPARATOR);
		}

		text.append(ctxText);

		declares.clear();

		return text.toString();
	}

	@Override
	public boolean existRelatedProcessor() {
		return true;
	}

	@Override
	public int getRelatedOrder() {
		return 1;
	}

	@Override
	public String getDesc() {
		return "declare ->";
	}
}
