/*
 * Rewrites each string literal into double-quoted form and puts the visitor's channel text for the
 * node in front. needProcess matches every StringContext, and text that fits neither quoted form
 * is kept as it is.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.StringContext;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * string格式转换<br>
 * 双引号 "字符串"
 */
public class StringQuoteProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {		
		return isNode(node, StringContext.class);
	}
	
	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
	    String str = ctx.getText();
        if(str.startsWith("'")&& str.endsWith("'")) {
            str = new StringBuilder("\"").append(str.substring(1, str.length()-1)).append("\"").toString();
        }
        
        // An N-prefixed literal skipped the first check because it starts with N, so N'abc'
        // becomes "abc". The inner text, including any doubled quotes such as it''s, is copied
        // unchanged.
        if(str.toLowerCase().startsWith("n'") && str.endsWith("'")) {
            str = new StringBuilder("\"").append(str.substring(2, str.length()-1)).append("\"").toString();
        }
        
		return new StringBuilder(String.valueOf(visitor.visitChannel(ctx))).append(str).toString();
	}

	@Override
	public String doGetDesc() {
		return buildDesc("'a'", "\"a\"");
	}
}
