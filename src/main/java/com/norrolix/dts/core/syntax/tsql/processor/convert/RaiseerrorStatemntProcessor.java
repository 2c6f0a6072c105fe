/*
 * Converts RAISERROR into RAISE_APPLICATION_ERROR with the fixed code from ERR_CODE. Child 2 is
 * read as the message, and child 1, when it is not "(", as a leading error number. A double-quoted
 * message is re-quoted with single quotes before building the call.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class RaiseerrorStatemntProcessor extends BaseConvertProcessor {
	/**
	 * Static and not final, so every conversion uses its current value, -20000 unless changed
	 * elsewhere.
	 */
	private static int ERR_CODE = -20000;

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node,
			String otherProcessorResult) {
		return isNode(node, TSqlParser.Raiseerror_statementContext.class);
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node,
			String otherProcessorResult) {
		StringBuilder text = new StringBuilder();
		text.append(visitor.visitChannel(node));
		String errCode = "";
		String msg = "";

		msg = visitChild(visitor, node.getChild(2)).trim();
		if (msg.startsWith("\"") && msg.endsWith("\"")) {
			msg = new StringBuilder("'").append(msg.substring(1, msg.length() - 1)).append("'").toString();
		}
		// In the form RAISERROR 50001 'msg', child 1 is the number. In RAISERROR('msg', ...),
		// child 1 is the parenthesis and no number is taken.
		if (!"(".equals(node.getChild(1).getText())) {
			errCode = visit(visitor, node.getChild(1));
		}
		text.append( " RAISE_APPLICATION_ERROR (");
		text.append(ERR_CODE).append(",");
		// With an error number, the message's opening quote is cut so the text joins the prefix
		// literal, e.g. 50001 and 'Boom' become -20000,'sqlserver err_code:50001; Boom'. Other
		// messages are concatenated after the closed prefix literal.
		if(StringUtil.isNotEmpty(errCode)){
			text.append("'sqlserver err_code:").append(errCode).append("; ");
			if(msg.startsWith("'")){
				text.append(msg.substring(1));
			}else if(msg.toLowerCase().startsWith("n'")){
				text.append(msg.substring(2));
			}else{
				text.append("' || ").append(msg);
			}
		}else{
			// Without a number, only the message follows the code, so RAISERROR('Boom',16,1) gives
			// RAISE_APPLICATION_ERROR (-20000,'Boom'); severity and state are not emitted.
			text.append(msg);
		}
		text.append(")");
		return text.toString();
	}

	@Override
	public boolean existRelatedProcessor() {
		return true;
	}

	@Override
	public int getRelatedOrder() {
		return 5;
	}

	@Override
	protected String doGetDesc() {
		return buildDesc("raiseerror","raise_appllication_error");
	}

}
