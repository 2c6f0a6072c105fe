/*
 * Renames ordinary variables by passing the text of each local_id that does not start with @@
 * through processAt. It keeps the hidden-channel text, such as whitespace, that comes before the
 * variable. Names starting with @@ are excluded, which leaves @@ROWCOUNT and @@TRANCOUNT to their
 * own processors.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * sqlserver local_id(@)的自动转换，排除类似于@@FETCH_STATUS类型的无需转换的情况
 */
public class AtProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		if (isNode(node, TSqlParser.Local_idContext.class) && !node.getText().startsWith("@@")) {
			return true;
		}
		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
		String text = ctx.getText();
		// Repeats the @@ exclusion from needProcess and returns null for such a name.
		if (text.startsWith("@@")) {
			return null;
		}
		text = processAt(visitor, text);
		// getText leaves out hidden tokens, so the channel text is added back in front of the
		// renamed variable.
		return visitor.visitChannel(ctx.getSourceInterval()) + text;
	}

	@Override
	public String doGetDesc() {
		return this.buildDesc("@", "DM_");
	}

}
