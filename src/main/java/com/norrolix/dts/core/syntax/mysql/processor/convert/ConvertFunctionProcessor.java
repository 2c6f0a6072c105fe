/*
 * Rewrites MySQL CONVERT calls in one of two ways. A DataTypeFunctionCallContext whose first token
 * is convert, in any case, has its expression and type arguments swapped. A
 * DataTypeCharsetFunctionCallContext, the USING charset form, is cut down to its expression alone.
 * Both branches begin with the node's channel text from visitChannel, and they differ only in
 * which children are visited and in what order.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * convert function处理器,包括两种样式<br>
 * 
 * CONVERT(EXP,DATA_TYPE)、CONVERT(EXP USING charsetName)<br>
 * 
 * CONVERT(DATA_TYPE,EXP)、EXP
 *
 */
public class ConvertFunctionProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor parseTreeVisitor, ParseTree ctx, String otherProcessorResult) {
		return (isNode(ctx, MySqlParser.DataTypeFunctionCallContext.class)
				&& "convert".equalsIgnoreCase(ctx.getChild(0).getText()))
				|| isNode(ctx, MySqlParser.DataTypeCharsetFunctionCallContext.class);
	}

	@Override
	public String doProcess(BaseParseTreeVisitor parseTreeVisitor, ParseTree ctx, String otherProcessorResult) {
		// In the USING form, child 2 is the only child visited. The CONVERT keyword, the brackets,
		// USING and the charset name are all left out of the result.
		if (isNode(ctx, MySqlParser.DataTypeCharsetFunctionCallContext.class)) {
			// 不处理charsetName,(exp using charsetName)
			StringBuffer text = new StringBuffer();
			text.append(parseTreeVisitor.visitChannel(ctx));
			text.append(parseTreeVisitor.visit(ctx.getChild(2)));
			return text.toString();
		} else {

			StringBuffer text = new StringBuffer();
			// 将类型和表达式顺序调换
			// CONVERT(data_type,expr)
			text.append(parseTreeVisitor.visitChannel(ctx));
			// Children 0 and 1 are copied as they are. Children 4, 3 and 2 are then appended in
			// reverse, so child 4 and child 2 trade places around child 3. For example CONVERT(a,
			// CHAR) becomes CONVERT(CHAR,a), with the spacing taken from whatever each visit
			// returns.
			text.append(parseTreeVisitor.visit(ctx.getChild(0)));
			text.append(parseTreeVisitor.visit(ctx.getChild(1)));
			text.append(parseTreeVisitor.visit(ctx.getChild(4)));
			text.append(parseTreeVisitor.visit(ctx.getChild(3)));
			text.append(parseTreeVisitor.visit(ctx.getChild(2)));
			// 处理其余子节点
			text.append(visitChild(parseTreeVisitor, ctx, 5));
			return text.toString();
		}
	}

	@Override
	protected String doGetDesc() {
		return buildDesc("CONVERT(EXP,DATA_TYPE),CONVERT(EXP USING charsetName)", "CONVERT(DATA_TYPE,EXP),EXP");
	}

}
