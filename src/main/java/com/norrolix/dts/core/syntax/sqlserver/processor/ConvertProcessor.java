/*
 * Trims extra arguments from CONVERT calls. The first pass handles CONVERT nodes: it keeps
 * children 0 through 4 and the last child, and drops those in between. Only when that pass yields
 * null does a second pass run, on scalar-function nodes named convert. There, the children of the
 * argument node past the third are passed to addBlockDtsComment instead of being dropped.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class ConvertProcessor extends AbstractRuleProcessor {

	@Override
	public String process(BaseParseTreeVisitor visitor, ParseTree node, String otheProcessorResult) {
		String result = process(node, TSqlParser.CONVERTContext.class, (TSqlParser.CONVERTContext ctx) -> {
			StringBuilder text = new StringBuilder();
			for (int i = 0; i < ctx.getChildCount(); i++) {
				// For a node with children CONVERT ( t , e , s ), indexes 0 to 4 and 7 are kept,
				// giving CONVERT(t,e).
				if (i <= 4 || i == ctx.getChildCount() - 1) {
					text.append(visitChild(visitor, ctx.getChild(i)));
				}
			}
			return text.toString();
		});
		if (result != null) {
			return result;
		}
		result = process(node, TSqlParser.SCALAR_FUNCTIONContext.class, (TSqlParser.SCALAR_FUNCTIONContext ctx) -> {
			if(!ctx.getChild(0).getText().equalsIgnoreCase("convert")){
				return null;
			}
			StringBuilder text = new StringBuilder();
			for (int i = 0; i < ctx.getChildCount(); i++) {
				// Child 2 is the argument node. Its children 0 to 2, e.g. "a , b", are kept
				// inline, and the rest, e.g. ", c", is collected for the comment.
				if (i == 2) {
					StringBuilder remove = new StringBuilder();
					for (int j = 0; j < ctx.getChild(i).getChildCount(); j++) {
						if (j >= 3) {
							remove.append(visitChild(visitor, ctx.getChild(i).getChild(j)));
						} else {
							text.append(visitChild(visitor, ctx.getChild(i).getChild(j)));
						}
					}
					// Nothing is added when the argument node has three or fewer children.
					if(remove.length()>0){
						text.append(addBlockDtsComment(remove.toString()));
					}
				} else {
					text.append(visitChild(visitor, ctx.getChild(i)));
				}
			}
			return text.toString();
		});
		return result;
	}

	@Override
	public String getDesc() {
		return "convert(m1,m2,m3...)->convert(m1,m2)";
	}
}
