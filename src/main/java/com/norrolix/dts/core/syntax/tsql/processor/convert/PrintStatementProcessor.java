/*
 * Rewrites a PRINT whose node has more than two children, meaning a message plus extra arguments.
 * Only the keyword (child 0) and the message (child 1) are emitted, and the remaining children are
 * dropped.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class PrintStatementProcessor extends BaseConvertProcessor{

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node,String otherProcessorResult) {
		if(isNode(node, TSqlParser.Print_statementContext.class)&&node.getChildCount()>2){
			return true;
		}
		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node,
			String otherProcessorResult) {
		StringBuffer text = new StringBuffer();
		text.append(visitChild(visitor, node.getChild(0)));
		String value = visitChild(visitor, node.getChild(1));
		value = value.trim();
		// A double-quoted message is re-quoted with single quotes, so PRINT "done", @x becomes
		// PRINT 'done'. Any other message is kept as visited.
		if(value.startsWith("\"")&&value.endsWith("\"")){
			text.append(" '").append(value.subSequence(1, value.length()-1)).append("'");
		}else{
			text.append(" ").append(value);
		}
		return text.toString();
	}

	protected String doGetDesc(){
		return buildDesc("print msg,params", "pring msg");
	}
}
