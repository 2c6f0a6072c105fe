/*
 * Rewrites a user-defined-type element that uses a static attribute, such as a::b(), into dot form
 * a.b(). needProcess accepts only nodes whose static_attr is set. doProcess renders every child
 * through the visitor, except :: tokens.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Udt_elemContext;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * UDT_ELEM a::b()
 * <pre>
 * a.b()
 * </pre>
 */
public class UdtElemProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		if (isNode(node, Udt_elemContext.class)) {
			Udt_elemContext temp = (Udt_elemContext) node;
			if (temp.static_attr != null)
				return true;
		}
		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		StringBuilder text = new StringBuilder();

		for (int i = 0; i < node.getChildCount(); i++) {
			// Compares the exact :: text. For a::b() this emits a, then a period, then the
			// remaining children rendered by the visitor.
			if ("::".equals(node.getChild(i).getText())) {
				text.append(".");
			} else {
				text.append(visitChild(visitor, node.getChild(i)));
			}
		}
		return text.toString();
	}

	@Override
	protected String doGetDesc() {
		return buildDesc("a::b()", "a.b()");
	}
}
