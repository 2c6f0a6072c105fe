/*
 * Replaces named window references in OVER clauses with the definitions from the enclosing
 * SELECT's WINDOW clause, and wraps the WINDOW clause itself in a block comment. State is shared
 * through windowsMap. needProcess, for a qualifying OVER clause, first visits the SELECT's WINDOW
 * clause and proceeds only if the map holds an entry. doProcess then looks up the referenced name
 * and removes its entry.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Aggregate_windowed_functionContext;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Analytic_windowed_functionContext;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Id_Context;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Over_clauseContext;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Ranking_windowed_functionContext;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Select_statementContext;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Window_clauseContext;

import java.util.HashMap;
import java.util.Map;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * WINDOW_CLAUSE: 将 OVER 中引用的命名窗口替换为 WINDOW 子句中的定义，WINDOW 子句本身被注释掉
 */
public class WindowClauseProcessor extends BaseConvertProcessor {
	/**
	 * Maps upper-cased window names to their rendered definition text. The map lives on the
	 * processor instance, so entries persist across nodes until removed.
	 */
	private Map<String, String> windowsMap = new HashMap<String, String>();

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		// 仅针对指定的模式下才开启
		if (isNode(node, Over_clauseContext.class) && isWindowOverClause(node)) {
			ParseTree selectNode = getParent(node, Select_statementContext.class);
			// Only a WINDOW clause at child 1 of the SELECT statement is considered. An empty map
			// after visiting it leaves the OVER clause unprocessed.
			if (selectNode != null && selectNode.getChild(1) instanceof Window_clauseContext) {
				visitChild(visitor, selectNode.getChild(1));
				if (windowsMap.size() > 0)
					return true;
				else
					return false;
			} else {
				return false;
			}
		} else if (isNode(node, Window_clauseContext.class)) {
			// The stored definition is rendered from child 3 onward, or from child 4 when the
			// clause has a reference_window_name.
			int start = 3;
			if (Window_clauseContext.class.cast(node).reference_window_name != null) {
				start++;
			}
			// The key is the upper-cased text of the window name, as is the OVER clause's Id text
			// at lookup, so names match in any case.
			windowsMap.put(node.getChild(1).getText().toUpperCase(), visitChild(visitor, node, start));
			return true;
		}
		return false;
	}

	private boolean isWindowOverClause(ParseTree node) {
		boolean parentType = isNode(node.getParent(), Ranking_windowed_functionContext.class,
				Aggregate_windowed_functionContext.class, Analytic_windowed_functionContext.class);
		if (!parentType)
			return false;

		// Requires both a windowed-function parent and an Id_ child, meaning the OVER clause names
		// a window.
		for (int i = 0; i < node.getChildCount(); i++) {
			if (node.getChild(i) instanceof Id_Context)
				return true;
		}
		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		if (isNode(node, Window_clauseContext.class)) {
			// The whole WINDOW clause, rendered from child 0, is wrapped by addBlockDtsComment.
			return addBlockDtsComment(visitor, visitChild(visitor, node, 0));
		}

		String windows = "";
		for (int i = 1; i < node.getChildCount(); i++) {
			if (node.getChild(i) instanceof Id_Context) {
				windows = windowsMap.get(node.getChild(i).getText().toUpperCase());
				// Removing the entry after lookup leaves the map holding only definitions not yet
				// substituted.
				windowsMap.remove(node.getChild(i).getText().toUpperCase());
				break;
			}
		}

		// Child 0 is kept and the window's definition text is appended after it. An OVER clause
		// naming no recorded window is kept as written.
		if (windows == null)
			return visitChild(visitor, node, 0);
		// For OVER w, where w is recorded as (PARTITION BY a), the result is child 0 followed by
		// that recorded definition text.
		return visitChild(visitor, node.getChild(0)) + windows;
	}

	@Override
	protected String doGetDesc() {
		return buildDesc("SQLSERVER <winodw_clause>", "DM FORMAT");
	}
}
