/*
 * Drops the N prefix from national string literals. needProcess picks Nstring nodes whose trimmed
 * text starts with n or N, and doProcess emits the channel text from visitChannel followed by the
 * literal minus its first character, so N'abc' becomes 'abc'.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class NstringProcessor  extends BaseConvertProcessor{

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node,
			String otherProcessorResult) {
		if(isNode(node, TSqlParser.NstringContext.class)){
			if(node.getText().trim().toLowerCase().startsWith("n")){
				return true;
			}
		}
		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx,
			String otherProcessorResult) {
		String nodeText = ctx.getText();
		return new StringBuilder().append(visitor.visitChannel(ctx)).append(nodeText.substring(1, nodeText.length())).toString();
	}

	
	public String doGetDesc(){
		return buildDesc("n'a'", "'a'");
	}
}
