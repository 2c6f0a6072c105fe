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
		// The name and its hidden text become " INSTR". INSTR takes the searched string first, so
		// the first two arguments (children 2 and 4) change places: "charindex('a', s)" becomes
		// " INSTR( s,'a')".
		StringBuilder text = new StringBuilder(" INSTR");
		for (int i = 1; i < ctx.getChildCount(); i++) {
			text.append(visitChild(visitor, ctx.getChild(i == 2 ? 4 : i == 4 ? 2 : i)));
		}
		return text.toString();
	}

	@Override
	public String doGetDesc() {
		return buildDesc("charindex", "instr");
	}
}
