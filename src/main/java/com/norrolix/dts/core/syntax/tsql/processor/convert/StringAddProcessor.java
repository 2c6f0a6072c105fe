/*
 * Turns a binary + into || when either operand is written as a single-quoted literal. needProcess
 * reads the operator token and the text of children 0 and 2. doProcess copies the children through
 * visitChild and puts ' || ' in place of child 1.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.ExpressionContext;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 含字符串常量的 + 运算转换为 || 连接
 */
public class StringAddProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		boolean need = isNode(node, ExpressionContext.class);
		if (!need) {
			return need;
		}

		ExpressionContext exNode = (ExpressionContext)node;
		// Only the operand text is tested, so 'a' + col matches, while col + 1 and an N'a' operand
		// do not.
		if(exNode.op!=null && exNode.op.getText().equalsIgnoreCase("+") && (expressionIsString(exNode.getChild(0)) || expressionIsString(exNode.getChild(2)))) {
			return true;
		}
		
		return false;
	}
	
	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < ctx.getChildCount(); i++) {
			if(i==1) {
				text.append(" || ");
			}else {
				text.append(visitChild(visitor, ctx.getChild(i)));
			}
		}

		return text.toString();
	}

	private boolean expressionIsString(ParseTree ctx) {
		String text = ctx.getText();
		if(text.startsWith("'") && text.endsWith("'") ) {
			return true;
		}
		
		return false;
	}

	@Override
	public String doGetDesc() {
		return buildDesc("string1+string2", "string1 || string 2");
	}
}
