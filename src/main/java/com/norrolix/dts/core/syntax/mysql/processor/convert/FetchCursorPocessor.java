/*
 * Removes the FROM keyword from a MySQL FETCH cursor statement and passes every other child
 * through conversion. doProcess walks the children in order. When the parsed from token is
 * present, it writes a single space in place of each child whose text equals that token's text.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * <FetchCurSor> ::= FETCH [[NEXT|PRIOR|FIRST|LAST|ABSOLUTE|RELATIVE]] [FROM] <CUR_VAR> INT [INTO <VAR>,<VAR>...] [<LOOP >]  [ END LOOP ];
 */
public class FetchCursorPocessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		return isNode(node, MySqlParser.FetchCursorContext.class);
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
		
		StringBuilder text = new StringBuilder();
		for(int i=0;i<ctx.getChildCount();i++) {
			// Without a FROM token, every child is converted and appended unchanged.
			if(((MySqlParser.FetchCursorContext)ctx).from == null) {
				text.append(visitChild(visitor, ctx.getChild(i)));
			}else {
				// Matching is by text, not by token identity: each child whose text equals the
				// from token's text is replaced.
				if(!((MySqlParser.FetchCursorContext)ctx).from.getText().equals(ctx.getChild(i).getText())) {
					text.append(visitChild(visitor, ctx.getChild(i)));
				}else {
					// The space keeps the tokens on either side of the removed FROM apart.
					text.append(" ");
				}
			}
		}
		return text.toString();
	}

	@Override
	public String doGetDesc() {
		return buildDesc("FETCH...FROM...", "FETCH...");
	}

}
