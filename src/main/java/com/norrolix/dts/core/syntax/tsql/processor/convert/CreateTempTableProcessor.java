/*
 * Claims DDL clauses inside procedural bodies that create a '#'-prefixed table, the case the
 * parent's needProcess rejects. It inherits the parent's doProcess, so these statements are also
 * wrapped in EXECUTE IMMEDIATE.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 创建临时表
 */
public class CreateTempTableProcessor extends DdlAndGrantClauseProcessor {
	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node,String otherProcessorResult) {
		// isPlSql receives the parent of the node here, while the parent class passes the node
		// itself.
		if(isNode(node, TSqlParser.Ddl_clauseContext.class)&&isPlSql(node.getParent())&&createTempTable(node.getChild(0))) {
			//只处理在sqlClauses中的ddl语句
			return true;
		}
		return false;
	}

	@Override
	protected String doGetDesc() {
		return buildDesc("CREATE_TEMP_TABLE_CLAUSE","EXECUTE IMMEDIATE 'CREATE_TEMP_TABLE_CLAUSE'");
	}
}
