/*
 * Rewrites a FREETEXT PROPERTY(column, expression) clause down to the column name alone, dropping
 * the keyword, the parentheses and the property expression.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class FreetextPredicatePropertyProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {

		return isNode(node, TSqlParser.Freetext_predicate_propertyContext.class);
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {

		// Only the first Full_column_name child is used, with a leading space so it does not run
		// into the previous token; with no such child the result is an empty string, which drops
		// the whole clause.
		for (int i = 0; i < node.getChildCount(); i++) {
			ParseTree parseTree = node.getChild(i);
			if (parseTree instanceof TSqlParser.Full_column_nameContext) {
				return new StringBuilder(" ").append(visitChild(visitor, parseTree)).toString();
			}
		}

		return "";
	}

	@Override
	protected String doGetDesc() {
		return buildDesc(" PROPERTY '(' full_column_name ',' expression ')'", "full_column_name");
	}
}
