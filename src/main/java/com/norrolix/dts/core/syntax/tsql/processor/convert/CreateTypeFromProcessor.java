package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class CreateTypeFromProcessor extends BaseConvertProcessor {
	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node,String otherProcessorResult) {
		return isNode(node, TSqlParser.Create_type_fromContext.class);
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node,String otherProcessorResult) {
		// Only the trailing FROM keyword is replaced, matched in any source case. Names in the
		// head keep their original case.
		String head = visitChild(visitor, node.getChild(0));
		head = head.replaceFirst("(?i)\\bFROM(\\s*)$","AS$1");
		return new StringBuilder(
				head)
				.append(visitChild(visitor, node.getChild(1)))
				.toString();
	}
	
	@Override
	protected String doGetDesc() {
		return buildDesc("FROM DATATYPE [NULL|NOT NULL]","AS DATATYPE");
	}
}
