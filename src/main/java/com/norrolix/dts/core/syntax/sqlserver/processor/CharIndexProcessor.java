package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class CharIndexProcessor extends AbstractRuleProcessor{

	@Override
	public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		String result = process(node, TSqlParser.CHARINDEXContext.class, (TSqlParser.CHARINDEXContext ctx) -> {
			// The name and its hidden text become " INSTR", and the first two arguments
			// (children 2 and 4) change places: "charindex('a', s)" becomes " INSTR( s,'a')".
			StringBuilder text = new StringBuilder(" INSTR");
			for (int i = 1; i < ctx.getChildCount(); i++) {
				text.append(visitChild(visitor, ctx.getChild(i == 2 ? 4 : i == 4 ? 2 : i)));
			}
			return text.toString();
		});
		return result;
	}

	@Override
	public String getDesc() {
		return "charindex -> instr";
	}

}
