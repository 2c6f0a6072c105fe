/*
 * Converts THROW into RAISE_APPLICATION_ERROR with the fixed code ERR_CODE, -20000. When an
 * original error number is present, it is written into the message text instead. Only the error
 * number and the message are read, so any other THROW argument is not carried over.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Throw_statementContext;

import org.antlr.v4.runtime.tree.ParseTree;

public class ThrowStatementProcessor extends BaseConvertProcessor {
	private static int ERR_CODE = -20000;

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		return isNode(node, Throw_statementContext.class);
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		StringBuilder text = new StringBuilder();

		text.append(visitor.visitChannel(node));

		String errCode = null;
		if (((Throw_statementContext) node).throw_error_number() != null) {
			errCode = visitChild(visitor, ((Throw_statementContext) node).throw_error_number());
		}

		String msg = null;
		if (((Throw_statementContext) node).throw_message() != null) {
			// 用双引号包含时需要转换为单引号包含
			msg = visitChild(visitor, ((Throw_statementContext) node).throw_message()).trim();
			if (msg.startsWith("\"") && msg.endsWith("\"")) {
				msg = new StringBuilder("'").append(msg.substring(1, msg.length() - 1)).append("'").toString();
			}
		}

		text.append(" RAISE_APPLICATION_ERROR (");
		text.append(ERR_CODE).append(",");

		// When there is no message, '' is used. With an error number this leaves only the closing
		// quote, giving 'sqlserver err_code:N; '.
		if (StringUtil.isEmpty(msg)) {
			msg = "''";
		}

		// With an error number, the message's opening quote, or its N', is stripped so that
		// everything forms one literal. For example, THROW 50001, 'Bad', 1 gives
		// RAISE_APPLICATION_ERROR (-20000,'sqlserver err_code:50001; Bad').
		if (StringUtil.isNotEmpty(errCode)) {
			text.append("'sqlserver err_code:").append(errCode).append("; ");
			
			if (msg.startsWith("'")) {
				text.append(msg.substring(1));
			} else if (msg.toLowerCase().startsWith("n'")) {
				text.append(msg.substring(2));
			} else {
				text.append("'");
			}
		} else {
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
		return buildDesc("throw", "raise_appllication_error");
	}

}
