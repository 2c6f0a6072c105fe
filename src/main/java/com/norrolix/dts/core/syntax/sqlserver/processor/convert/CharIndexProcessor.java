package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * CHARINDEX函数转为INSTR
 */
public class CharIndexProcessor extends BaseConvertProcessor {
	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		return isNode(node, TSqlParser.CHARINDEXContext.class);
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
		String str = visit(visitor, ctx);
		// Everything before the first CHARINDEX (in any case) is dropped. Example: "charindex('a',
		// s)" becomes " INSTR('a', s)", with the arguments in the same order.
		int index = str.toUpperCase().indexOf("CHARINDEX");
		String right = str.substring(index + "CHARINDEX".length());
		return " INSTR" + right;
	}

	@Override
	public String doGetDesc() {
		return buildDesc("charindex", "instr");
	}
}
