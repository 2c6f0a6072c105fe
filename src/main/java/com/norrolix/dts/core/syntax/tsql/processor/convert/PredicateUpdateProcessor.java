/*
 * Turns the trigger predicate UPDATE(col) into UPDATING. The output is the node's channel text,
 * the UPDATING keyword, and the text visitChild produces for the predicate from index 1.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class PredicateUpdateProcessor extends BaseConvertProcessor{

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node,
			String otherProcessorResult) {
		if(isNode(node, TSqlParser.PredicateContext.class)&&((TSqlParser.PredicateContext)node).UPDATE()!=null){
			return true;
		}
		return false;
	}
	
	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node,
			String otherProcessorResult) {
		StringBuilder text = new StringBuilder();
		text.append(visitor.visitChannel(node));
		text.append(" UPDATING ");
		text.append(visitChild(visitor, node,1));
		return text.toString();
	}
	

	protected String doGetDesc(){
		return buildDesc("UPATE(COL?)", "UPDATING(COL?)");
	}
}
