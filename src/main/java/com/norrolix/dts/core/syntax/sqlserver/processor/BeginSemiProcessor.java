/*
 * Handles the separator node after BEGIN. When the node has text, that text goes through
 * addBlockDtsComment and the channel text for its interval is appended.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class BeginSemiProcessor extends AbstractRuleProcessor{

	@Override
	public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		String result = process(node, TSqlParser.Block_statement_begin_commaContext.class, (TSqlParser.Block_statement_begin_commaContext ctx) -> {
			 // An empty node returns "" rather than null, so this processor still yields a result
			 // when the separator is absent.
			 if(StringUtil.isEmpty(ctx.getText())){
				 return "";
			 }else{
				 return addBlockDtsComment(ctx.getText()) + visitor.visitChannel(ctx.getSourceInterval());
			 }
		});
		return result;
	}

	@Override
	public String getDesc() {
		return "begin;-> begin";
	}
}
