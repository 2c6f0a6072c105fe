/*
 * Replaces the T-SQL not-greater and not-less operators with their equivalents: !> becomes <= and
 * !< becomes >=. Every other comparison operator is left unmatched.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Comparison_operatorContext;

import org.antlr.v4.runtime.tree.ParseTree;

public class ComparisonOperatorProessor extends BaseConvertProcessor {
	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		if(isNode(node, Comparison_operatorContext.class) && (StringUtil.equals(node.getText(), "!>") || StringUtil.equals(node.getText(), "!<"))) {
			return true;
		}
		return false;
	}
	
	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		if (StringUtil.equals(node.getText(), "!>")) {
			return "<=";
		}else {
			return ">=";
		}
	}
	
	@Override
	protected String doGetDesc() {
		return buildDesc("!> !<", "<= >=");
	}
}
