/*
 * Converts MySQL DESCRIBE, DESC and EXPLAIN statements. A statement with a
 * DescribeConnectionContext child is removed through removeStatement. One starting with DESC or
 * DESCRIBE gets that keyword replaced by EXPLAIN, and the rest is converted as it is. Any other
 * form, such as one already starting with EXPLAIN, is visited without change by this processor.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * EXPLAIN,EXPLAIN_TABLE,EXPLAIN_PLAN：获得一条SQL语句的执行信息
 * 
 * <pre>
 * <FullDescribeStatement> ::= {EXPLAIN | DESCRIBE | DESC} [{EXTENDED | PARTITIONS | FORMAT = TRADITIONAL}] <ExplainableStmt> | {EXPLAIN | DESCRIBE | DESC} {<DescribeTableClause> | <DescribeConnection>};
 * ::= 与 EXPLAIN_TABLE,EXPLAIN_PLAN等效
 * </pre>
 */
public class FullDescribeStatementProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		return isNode(node, MySqlParser.FullDescribeStatementContext.class);
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		
		// The connection form is checked first, so a DESC of a connection is removed rather than
		// turned into EXPLAIN.
		for(int i=0;i<node.getChildCount();i++) {
			if(isNode(node.getChild(i), MySqlParser.DescribeConnectionContext.class)) {
				return removeStatement(visitor, node);
			}
		}
		
		// The comparison trims the text and ignores case, so "desc" or "Describe" also match.
		if("DESC".equalsIgnoreCase(node.getChild(0).getText().trim()) || "DESCRIBE".equalsIgnoreCase(node.getChild(0).getText().trim())) {
			// The leading channel text of the keyword is kept, and the children from index 1 on
			// are appended after EXPLAIN.
			return new StringBuilder(String.valueOf(visitor.visitChannel(node.getChild(0)))).append("EXPLAIN").append(visitChild(visitor,node,1)).toString();
		}
		
		return visit(visitor,node);
	}

	@Override
	protected String doGetDesc() {
		return buildDesc("FULL DESCRIBE STATEMENT", "EXPLAIN");
	}
}
