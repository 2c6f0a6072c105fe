/*
 * Turns a VALUES constructor used as a derived table in FROM into a parenthesised chain of SELECTs
 * joined by UNION ALL, one SELECT per row. Column aliases from the item's alias list are matched
 * to each row's expressions by position, so every branch carries the same column names.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;

public class FromDerivedTableProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {

		boolean need = isNode(node, TSqlParser.Table_source_itemContext.class);
		if (!need) {
			return need;
		}
		TSqlParser.Table_source_itemContext itemNode = (TSqlParser.Table_source_itemContext) node;
		// Items without a derived table, and derived tables that are not built from VALUES, are
		// left to other processors.
		if (null == itemNode.derived_table()) {
			return false;
		}
		if (null != itemNode.derived_table().table_value_constructor()) {
			return true;
		}
		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {

		TSqlParser.Table_source_itemContext itemNode = (TSqlParser.Table_source_itemContext) node;
		StringBuilder text = new StringBuilder();
		List<String> aliasNames = new ArrayList<>();

		if (itemNode.column_alias_list() != null) {
			// Aliases are visited once here and reused for every row: the i-th alias names the
			// i-th expression of each row.
			for (TSqlParser.Column_aliasContext c : itemNode.column_alias_list().alias) {
				aliasNames.add(visitChild(visitor, c));
			}
		}

		text.append(visitor.visitChannel(node));
		text.append("(");

		List<TSqlParser.Expression_list_Context> expressionLists = itemNode.derived_table().table_value_constructor().exps;
		boolean first = true;
		// Example: VALUES (1, 2), (3, 4) with aliases (a, b) yields "( SELECT 1 AS a,2 AS b UNION
		// ALL  SELECT 3 AS a,4 AS b)".
		for (TSqlParser.Expression_list_Context expressionList : expressionLists) {
			if (!first) {
				text.append(" UNION ALL ");
			}
			
			text.append(" SELECT ");
			List<TSqlParser.ExpressionContext> expressions = expressionList.exp;
			for (int i = 0; i < expressions.size(); i++) {
				text.append(visitChild(visitor, expressions.get(i)));
				// Expressions beyond the number of aliases get no AS, and an empty alias list
				// leaves every expression unnamed.
				if (aliasNames.size() > i) {
					text.append(" AS ").append(aliasNames.get(i));
				}
				if (i != expressions.size() - 1) {
					text.append(",");
				}
			}
			
			first = false;
		}
		text.append(")");

		return text.toString();
	}

	@Override
	protected String doGetDesc() {
		return buildDesc("from (values (1, 2), (3, 4)) as mytable(a, b);",
				"from (select 1 as a,2 as b union all select 3 as a,4 as b)");
	}
}
