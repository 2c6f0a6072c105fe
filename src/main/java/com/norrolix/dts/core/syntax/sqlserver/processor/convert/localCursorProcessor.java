/*
 * Wraps cursors declared over a temporary table or with the LOCAL option in BEGIN ... END blocks.
 * Table-name and option nodes are only observed in needProcess, setting flags that a cursor
 * declaration resets before visiting its children and reads afterwards. A qualifying declaration
 * records the cursor name and opens BEGIN, and closing that cursor emits the matching END. Cursors
 * left open get their END lines after a trigger or procedure body's leading block statement, or
 * else after the body.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import java.util.HashMap;
import java.util.Map;

import org.antlr.v4.runtime.tree.ParseTree;

public class localCursorProcessor extends BaseConvertProcessor {
	// 当前Statment中是否有使用临时表
	private boolean statmentHasTempTable = false;

	// 当前局部游标类型对应游标名称名称map
	private Map<String, Boolean> cursorFromTempMap = new HashMap<String, Boolean>();

	// 是否local局部游标
	private boolean isLocalCursor = false;
	
	/**
	 * Set when a trigger or procedure body begins with a block statement, so that statement rather
	 * than the body appends the END lines; cleared once it has.
	 */
	private boolean addEndCursor = false;

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {

		// Table names only ever set the flag, so after a cursor's query is visited it reflects
		// whether any table name seen was temporary.
		if (isNode(ctx, TSqlParser.Table_nameContext.class)) {
			statmentHasTempTable = statmentHasTempTable || (((TSqlParser.Table_nameContext) ctx).table != null && ((TSqlParser.Table_nameContext) ctx).table
					.getChild(0) instanceof TSqlParser.Temp_idContext);
			return false;
		}
		
		if (isNode(ctx, TSqlParser.Full_table_nameContext.class)) {
			statmentHasTempTable = statmentHasTempTable || (((TSqlParser.Full_table_nameContext) ctx).table != null && ((TSqlParser.Full_table_nameContext) ctx).table
					.getChild(0) instanceof TSqlParser.Temp_idContext);
			return false;
		}

		if (isNode(ctx, TSqlParser.Declare_set_cursor_common_partialContext.class)) {
			// Only a partial whose whole text is LOCAL counts; the flag stays set until the next
			// cursor declaration resets it.
			isLocalCursor = isLocalCursor || ctx.getText().equalsIgnoreCase("local");
			return false;
		}

		// Only cursor declarations carrying a SELECT, directly or under the set-cursor form, are
		// handled.
		if (isNode(ctx, TSqlParser.Declare_cursorContext.class)
				&& (((TSqlParser.Declare_cursorContext) ctx).select != null
						|| (((TSqlParser.Declare_cursorContext) ctx).declare_set_cursor != null
								&& ((TSqlParser.Declare_cursorContext) ctx).declare_set_cursor.select != null))) {
			return true;
		}

		if (isNode(ctx, TSqlParser.Close_cursor_statementContext.class)) {
			// Closing a cursor that was never wrapped is left to other processing.
			if (cursorFromTempMap == null || cursorFromTempMap.size() == 0)
				return false;
			if (cursorFromTempMap.get(((TSqlParser.Close_cursor_statementContext) ctx).name.getText()) != null) {
				return true;
			} else {
				return false;
			}
		}

		if (isNode(ctx, TSqlParser.Cfl_statementContext.class)) {
			//只在trigger或procedure内补充游标闭合
			if(!addEndCursor) {
				return false;
			}
			// The statement must sit directly in the clause list of a trigger or procedure body,
			// so nested control-flow statements don't get the END lines.
			if (ctx.getParent() != null && ctx.getParent() instanceof TSqlParser.Sql_clausesContext) {
				ParseTree rootParent = ctx.getParent().getParent();
				if (rootParent == null) {
					return false;
				}
				if (rootParent instanceof TSqlParser.Create_or_alter_trigger_bodyContext
						|| rootParent instanceof TSqlParser.Create_or_alter_procedure_bodyContext) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
		
		
		if (isNode(ctx, TSqlParser.Create_or_alter_trigger_bodyContext.class)) {
			// A body whose first statement is a control-flow block defers the END lines to that
			// block; any other body is handled only if some cursor is still unclosed.
			if (((TSqlParser.Create_or_alter_trigger_bodyContext) ctx).getChild(0)
					.getChild(0) instanceof TSqlParser.Cfl_statementContext 
					&& ((TSqlParser.Create_or_alter_trigger_bodyContext) ctx).getChild(0)
					.getChild(0).getChild(0) instanceof TSqlParser.Block_statementContext) {
				addEndCursor = true;
				return false;
			}else {
				if (cursorFromTempMap.size() == 0) {
					return false;
				}else {
					return true;
				}
			}
		}
		
		if (isNode(ctx, TSqlParser.Create_or_alter_procedure_bodyContext.class)) {
			if (((TSqlParser.Create_or_alter_procedure_bodyContext) ctx).getChild(0)
					.getChild(0) instanceof TSqlParser.Cfl_statementContext 
					&& ((TSqlParser.Create_or_alter_procedure_bodyContext) ctx).getChild(0)
					.getChild(0).getChild(0) instanceof TSqlParser.Block_statementContext) {
				addEndCursor = true;
				return false;
			}else {
				if (cursorFromTempMap.size() == 0) {
					return false;
				}else {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	protected void endProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
	}
	
	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otheProcessorResult) {
		
		if (isNode(ctx, TSqlParser.Declare_cursorContext.class)) {
			// 游标声明，重置局部临时表提示
			statmentHasTempTable = false;
			isLocalCursor = false;
			String text = visit(visitor, ctx);

			// A cursor selecting from a temporary table becomes its declaration after addEndSemi,
			// a line break, BEGIN and a CURSOR BLOCK comment; other declarations fall through and
			// return null.
			if (statmentHasTempTable || isLocalCursor) {
				cursorFromTempMap.put(((TSqlParser.Declare_cursorContext) ctx).name.getText(), true);
				text = addEndSemi(text);
				return new StringBuilder(String.valueOf(text)).append(StringUtil.LINE_SEPARATOR).append("BEGIN").append(addLineDtsComment(visitor, "CURSOR BLOCK;")).toString();
			}
		}

		if (isNode(ctx, TSqlParser.Close_cursor_statementContext.class)) {
			// The name is removed first so getCursorEndSql does not emit a second END for this
			// cursor.
			cursorFromTempMap.remove(((TSqlParser.Close_cursor_statementContext) ctx).name.getText());
			String text = visit(visitor, ctx);
			text = addEndSemi(text);
			// A semicolon is added if the text still lacks one, so the statement is terminated
			// before the END line.
			if(!text.trim().endsWith(";")) {
				text += ";";
			}
			return new StringBuilder(text).append(StringUtil.LINE_SEPARATOR).append("END;").append(addLineDtsComment(visitor, "END CURSOR " + ((TSqlParser.Close_cursor_statementContext) ctx).name.getText() + ";")).toString();
		}
		
		if (isNode(ctx, TSqlParser.Cfl_statementContext.class)) {
			StringBuilder text = new StringBuilder();
			text.append(visit(visitor, ctx));
			text.append(getCursorEndSql(visitor));
			// Reset so a later control-flow statement in the same body doesn't append END lines
			// again.
			addEndCursor = false;
			return text.toString();
		}
		
		if (isNode(ctx, TSqlParser.Create_or_alter_trigger_bodyContext.class)) {
			StringBuilder text = new StringBuilder();
			text.append(visit(visitor, ctx));
			text.append(getCursorEndSql(visitor));
			return text.toString();
		}
		
		if (isNode(ctx, TSqlParser.Create_or_alter_procedure_bodyContext.class)) {
			StringBuilder text = new StringBuilder();
			text.append(visit(visitor, ctx));
			text.append(getCursorEndSql(visitor));
			return text.toString();
		}
		return null;
	}
	
	private String getCursorEndSql(BaseParseTreeVisitor visitor) {
		StringBuilder text = new StringBuilder();
		// One END per cursor still open; HashMap iteration leaves the order of their comments
		// unspecified. Clearing the map afterwards keeps these cursors from being closed twice.
		for(Map.Entry<String, Boolean> entry : cursorFromTempMap.entrySet()) {
			text.append(StringUtil.LINE_SEPARATOR).append("END;").append(addLineDtsComment(visitor, "END CURSOR " + entry.getKey() + ";"));
		}
		cursorFromTempMap.clear();
		return text.toString();
	}

	@Override
	public boolean existRelatedProcessor() {
		return true;
	}

	@Override
	public String doGetDesc() {
		return buildDesc("local cursor", "DM cursor(loction and format)");
	}

	@Override
	public boolean isFullStatement() {
		return true;
	}
}
