/*
 * Fills in a missing comma. When the constraints-comma node has no text, it returns the node's
 * channel text followed by ",". A node that already holds text, such as an existing comma, returns
 * null.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class ColumnDefConstraintsCommaProcessor extends AbstractRuleProcessor{

	@Override
	public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		String result = process(node, TSqlParser.Column_def_table_constraints_commaContext.class, (TSqlParser.Column_def_table_constraints_commaContext ctx) -> {
			if(StringUtil.isEmpty(ctx.getText())){
				return visitor.visitChannel(ctx)+",";
			}
			return null;
		});
		return result;
	}

	@Override
	public String getDesc() {
		return "add \",\" for constraints";
	}
}
