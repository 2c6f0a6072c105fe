/*
 * Splits a MySQL DROP TABLE into one DROP statement per table and leaves out the TEMPORARY
 * keyword. needProcess fires only when TEMPORARY appears or the TablesContext child has more than
 * one child. doProcess sorts the children into a prefix, the converted table list and a
 * RESTRICT/CASCADE suffix. It then writes prefix, table and suffix once for each name, separating
 * the statements with a semicolon and a line break.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * <pre>
 * <SplitDropTable> ::=  DROP [TEMPORARY] TABLE [IF EXISTS] <TableName>,[<TableName>]... [RESTRICT | CASCADE]
 * </pre>
 *
 */
public class DropTableProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		boolean need = isNode(node, MySqlParser.DropTableContext.class);
		if (!need) {
			return need;
		}
		
		for(int i = 0; i<node.getChildCount();i++) {
			if(StringUtil.equalsIgnoreCase("TEMPORARY", node.getChild(i).getText())) {
				return true;
			}else if(node.getChild(i) instanceof MySqlParser.TablesContext && node.getChild(i).getChildCount()>1) {
				return true;
			}
		}

		// A single table without TEMPORARY is declined.
		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
		StringBuilder prefix = new StringBuilder();
		StringBuilder suffix = new StringBuilder();
		String tables = "";
		//<table> [RESTRICT | CASCADE]
		StringBuilder text = new StringBuilder();
		for(int i = 0; i<ctx.getChildCount(); i++) {
			if(StringUtil.equalsIgnoreCase("TEMPORARY", ctx.getChild(i).getText())) {
				/**
				 * 忽略 TEMPORARY 关键字
				 */
				//:TODO 处理临时表
				prefix.append("");
			}else if(ctx.getChild(i) instanceof MySqlParser.TablesContext) {
				// tables holds the converted text of the whole list; it is split on commas below.
				tables = visitChild(visitor, ctx.getChild(i));
			}else if(StringUtil.equalsIgnoreCase("RESTRICT", ctx.getChild(i).getText()) 
					|| StringUtil.equalsIgnoreCase("CASCADE", ctx.getChild(i).getText())) {
				// The suffix is repeated after every split statement, so each table is dropped
				// with the same RESTRICT or CASCADE.
				suffix.append(visitChild(visitor, ctx.getChild(i)));
			}else {
				// Every other child, such as DROP, TABLE or IF EXISTS, joins the prefix in order
				// and is repeated in front of each table.
				prefix.append(visitChild(visitor, ctx.getChild(i)));
			}
		}
		
		// Splitting assumes no converted table name holds a comma. Example: prefix "DROP TABLE IF
		// EXISTS", tables "a, b" and suffix " CASCADE" produce "DROP TABLE IF EXISTS a CASCADE;"
		// and then "DROP TABLE IF EXISTS b CASCADE" on the next line.
		String tableNames[] = tables.split(",");
		for (int i = 0; i < tableNames.length; i++) {
			/**
			 * 处理[RESTRICT | CASCADE]
			 */
			text.append(prefix).append(new StringBuilder(" ").append(tableNames[i].trim()).toString()).append(suffix);
			// Only statements between others get a semicolon; the last one is left without one.
			if (i != (tableNames.length - 1)) {
				/**
				 * 将复合语句分割
				 */
				text.append(";");
				text.append(StringUtil.LINE_SEPARATOR);
			}
		}
		return text.toString();
	}

	@Override
	protected String doGetDesc() {
		return buildDesc("SPLIT DROP TABLE", null);
	}

}
