package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class CharIndexProcessor extends AbstractRuleProcessor{

	@Override
	public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		String result = process(node, TSqlParser.CHARINDEXContext.class, (TSqlParser.CHARINDEXContext ctx) -> {
			String str = visit(visitor, ctx);
			// Everything after the first CHARINDEX, in any case, is kept. For example, "
			// charindex('a', s)" becomes " INSTR('a', s)". Text before the keyword is dropped.
			int index = str.toUpperCase().indexOf("CHARINDEX");
			String right = str.substring(index+"CHARINDEX".length());
			return " INSTR"+right;
		});
		return result;
	}

	@Override
	public String getDesc() {
		return "charindex -> instr";
	}

}
