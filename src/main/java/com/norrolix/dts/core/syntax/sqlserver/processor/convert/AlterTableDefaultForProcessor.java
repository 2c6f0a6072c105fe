/*
 * Rewrites a DEFAULT table constraint found directly under an ALTER TABLE's column/constraint list
 * into a "column SET DEFAULT(value)" clause, and passes any other constraint in that position
 * through by visiting it. needProcess requires the exact three-level parent chain. doProcess
 * expects the DEFAULT form to hold the value at child 1 and the column name at child 3. It pairs
 * with AlterTableProcessor, which emits " ALTER COLUMN " in place of the ADD token before such a
 * constraint.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * Alter table alter column default for parse convert.
 */
public class AlterTableDefaultForProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		// The parent chain must match exactly; a table constraint under any other ancestry is not
		// handled here.
		if (isNode(node, TSqlParser.Table_constraintContext.class) &&
				node.getParent() instanceof TSqlParser.Column_def_table_constraintContext &&
				node.getParent().getParent() instanceof TSqlParser.Column_def_table_constraintsContext &&
				node.getParent().getParent().getParent() instanceof TSqlParser.Alter_tableContext) {
			return true;
		}
		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		StringBuilder sb = new StringBuilder();
		// Only a constraint whose first token is DEFAULT is rewritten; other constraint kinds go
		// to the else branch unchanged.
		if (node.getChild(0).getText().equalsIgnoreCase("DEFAULT")) {
			String columnName = visitChild(visitor, node.getChild(3));
			sb.append(columnName);
			sb.append(" SET DEFAULT(");
			String value = visitChild(visitor, node.getChild(1));
			//处理如 DEFAULT 'abc' 这类默认值带有 '' 括起来的字符串修改为 "" 括起来的字符串和前缀 n 的情况
			value = value.trim();
			// Example: 'abc' becomes "abc". Text that starts with '|| or ends with ||' is left as
			// is.
			if (value.startsWith("'") && (!value.startsWith("'||")) && value.endsWith("'") && (!value.endsWith("||'"))) {
				value = new StringBuilder("\"").append(value.substring(1, value.length() - 1)).append("\"").toString();
			}
			// Example: N'abc' or n'abc' becomes "abc". The first check never matched this text,
			// because it starts with N rather than a quote.
			if (value.toLowerCase().startsWith("n'") && value.endsWith("'")) {
				value = new StringBuilder("\"").append(value.substring(2, value.length() - 1)).append("\"").toString();
			}
			sb.append(value);
			sb.append(")");
			// Children 0 to 3 were emitted above, so output continues from child 4.
			sb.append(visitChild(visitor, node, 4));
		} else {
			sb.append(visitChild(visitor, node, 0));
		}
		return sb.toString();
	}

	@Override
	public String doGetDesc() {
		return buildDesc("ALTER TABLE ADD DEFAULT", "ALTER COLUMN SET DEFAULT");
	}
}
