/*
 * Rewrites a + expression as || when at least one operand is a quoted string literal. needProcess
 * checks the op token and the text of children 0 and 2. doProcess keeps every child except index
 * 1, the operator, which becomes " || ".
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * str1+str2->str1||str2
 */
public class StringAddProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		boolean need = isNode(node, TSqlParser.ExpressionContext.class);
		if(!need) {
			return need;
		}
		TSqlParser.ExpressionContext exNode = (TSqlParser.ExpressionContext)node;
		if (exNode.op==null || !exNode.op.getText().equalsIgnoreCase("+")) {
			return false;
		}
		// 左右有一边的孩子是string,则判定为字符串相加
		if (expressionIsString(exNode.getChild(0)) || expressionIsString(exNode.getChild(2))) {
			return true;
		}
		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < ctx.getChildCount(); i++) {
			if (i == 1) {
				text.append(" || ");
			} else {
				text.append(visitChild(visitor, ctx.getChild(i)));
			}
		}
		return text.toString();
	}
	
	private boolean expressionIsString(ParseTree ctx) {
		String text = ctx.getText();
		if(text.startsWith("'") && text.endsWith("'")) {
			return true;
		}
		return false;
	}

	@Override
	public String doGetDesc() {
		return buildDesc("string1+string2", "string1 || string 2");
	}

}
