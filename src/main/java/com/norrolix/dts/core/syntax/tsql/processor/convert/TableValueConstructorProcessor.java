package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Derived_tableContext;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Table_value_constructorContext;

import org.antlr.v4.runtime.tree.ParseTree;

public class TableValueConstructorProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		// Only VALUES used as a derived table is rewritten. VALUES under any other parent is left
		// alone.
		if (isNode(node,Table_value_constructorContext.class) && isNode(node.getParent(),Derived_tableContext.class)) {
			return true;
		}

		return false;
	}
	
	/**
	 * VALUES (child 0) is replaced by SELECT, and the rest is converted starting at child 1. So
	 * VALUES (1, 2) becomes SELECT (1, 2).
	 */
	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
	    // 将table value 后面跟的值转换为select业务。
		return new StringBuilder(" SELECT").append(visitChild(visitor, node, 1)).toString();
	}

	@Override
	protected String doGetDesc() {
		return buildDesc("VALUES", "SELECT");
	}
}
