/*
 * Handles the comma node in a create-table column list. Non-empty text is passed to
 * addBlockDtsComment, and the channel text for its interval follows. An empty node returns null,
 * unlike BeginSemiProcessor, which returns "" in that case.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class CreateTableCommaProcessor extends AbstractRuleProcessor {

	@Override
	public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		String result = process(node, TSqlParser.Create_table_commaContext.class,
				(TSqlParser.Create_table_commaContext ctx) -> {
					if (StringUtil.isEmpty(ctx.getText())) {
						return null;
					}
					return addBlockDtsComment(ctx.getText()) + visitor.visitChannel(ctx.getSourceInterval());
				});
		return result;
	}

	@Override
	public String getDesc() {
		return "remove \",\" for columns";
	}

}
