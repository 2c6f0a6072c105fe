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
		// The head is upper-cased before the replace so that FROM matches in any source case. As a
		// result the whole head, including any names in it, comes out upper-case.
		String head = visitChild(visitor, node.getChild(0)).toUpperCase();
		head = head.replace("FROM","AS");
		return new StringBuilder(
				head)
				.append(visitChild(visitor, (ParseTree)node.getChild(1)))
				.toString();
	}
	
	@Override
	protected String doGetDesc() {
		return buildDesc("FROM DATATYPE [NULL|NOT NULL]","AS DATATYPE");
	}
}
