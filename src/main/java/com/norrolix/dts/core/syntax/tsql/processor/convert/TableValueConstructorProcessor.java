/*
 * Replaces a VALUES table constructor with a chain of SELECTs joined by UNION ALL, keeping the
 * node's channel text in front. It does this only where the constructor is the direct child of a
 * derived table.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Derived_tableContext;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Expression_list_Context;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Table_value_constructorContext;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;

public class TableValueConstructorProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		if (isNode(node,Table_value_constructorContext.class) && isNode(node.getParent(),Derived_tableContext.class)) {
			return true;
		}

		return false;
	}
	
	/**
	 * Each row becomes a SELECT of its values, and the rows are joined by UNION ALL. So
	 * VALUES (1, 2), (3, 4) becomes SELECT 1, 2 UNION ALL SELECT 3, 4.
	 */
	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
	    // 将table value 后面跟的值转换为select业务。
		StringBuilder text = new StringBuilder(visitor.visitChannel(node));
		List<Expression_list_Context> rows = ((Table_value_constructorContext) node).exps;
		for (Expression_list_Context row : rows) {
			// The first row is recognised by reference to rows.get(0) and gets SELECT. Only the
			// expression lists in exps are visited, so the brackets and commas between rows, which
			// are other children of the node, are not copied.
			text.append(row == rows.get(0) ? " SELECT " : " UNION ALL SELECT ").append(visitChild(visitor, row));
		}
		return text.toString();
	}

	@Override
	protected String doGetDesc() {
		return buildDesc("VALUES", "SELECT");
	}
}
