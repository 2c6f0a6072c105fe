/*
 * Matches a SHUTDOWN statement only when it has more than one child, so a bare SHUTDOWN passes
 * through unchanged.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Shutdown_statementContext;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 转换 SHUTDOWN 语句为Dameng 对应语句
 */
public class ShutdownStatementProcessor extends BaseConvertProcessor{

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		if(isNode(node,Shutdown_statementContext.class) && node.getChildCount()>1){
			return true;
		}
		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		StringBuffer text = new StringBuffer();
		// Only the first child is kept; every later child is dropped and replaced by the ABORT
		// keyword.
		text.append(visitChild(visitor, node.getChild(0)));
		text.append(" ABORT ");
		return text.toString();
	}

}
