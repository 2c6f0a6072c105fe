package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class DropEventProcessor extends BaseConvertProcessor {

	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		return isNode(node, MySqlParser.DropEventContext.class);
	}

	/**
	 * The whole statement becomes SP_DROP_JOB('name'), built from the unquoted text of the FullId
	 * child. If there are several FullId children, the last one wins. Other children, such as IF
	 * EXISTS, are not emitted.
	 */
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
		StringBuilder text = new StringBuilder();
		String fullId = null;
		for (int i = 0; i < ctx.getChildCount(); i++) {
			if ((ctx.getChild(i) instanceof MySqlParser.FullIdContext)) {
				fullId = ctx.getChild(i).getText().replace("`", "");
			}
		}
		text.append(visitor.visitChannel(ctx)).append("SP_DROP_JOB(").append("'").append(fullId).append("'").append(")");
		return text.toString();
	}

	public String doGetDesc() {
		return buildDesc("DROP EVENT", "SP_DROP_JOB");
	}
}
