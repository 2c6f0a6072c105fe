/*
 * Wraps DDL clauses and GRANT statements that sit inside procedural bodies as EXECUTE IMMEDIATE
 * '<text>' dynamic statements, with single quotes escaped. DDL that creates a '#'-prefixed table
 * is excluded here and handled by the subclass through the shared createTempTable. isPlSql decides
 * body membership from the Sql_clauses ancestor.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 数据库中无法执行的DDL语句和DCL语句(grant等)需要做成动态语句,用EXECUTE IMMEDIATE来执行<br/>
 */
public class DdlAndGrantClauseProcessor extends BaseConvertProcessor {
	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node,String otherProcessorResult) {
		//如果是ddl_clause且不是临时表,或者是权限相关的则作动态语句处理
		if((isNode(node, TSqlParser.Ddl_clauseContext.class) && !createTempTable(node.getChild(0)) 
				|| isNode(node, TSqlParser.Grant_statementContext.class))
				&& isPlSql(node)) {//只处理在sqlClauses中的ddl语句
			return true;
		}
		return false;
	}
	
	protected boolean createTempTable(ParseTree node) {
		if(!isNode(node, TSqlParser.Create_tableContext.class)) {
			return false;
		}
		// Child 2 of a create table node is cast to Table_nameContext; a different node there
		// would fail the cast.
		TSqlParser.Table_nameContext tableName=(TSqlParser.Table_nameContext)node.getChild(2);
		if(tableName.table==null) {
			return false;
		}
		// Both #t and ##t count as temporary tables.
		if(tableName.table.getText().startsWith("#")) {
			return true;
		}
		return false;
	}
	
	protected boolean isPlSql(ParseTree node) {
		//查找sqlClauses节点
		ParseTree sqlClausesNode=getParent(node,new Class<?>[] {TSqlParser.Sql_clausesContext.class});
		// Code outside any Sql_clauses node is never treated as a procedural body.
		if(sqlClausesNode==null) {
			return false;
		}
		// A Sql_clauses whose grandparent is a Cfl_statementContext counts as being inside a body.
		if(isNode(sqlClausesNode.getParent().getParent(), TSqlParser.Cfl_statementContext.class)) {
			return true;
		}
		if(isNode(sqlClausesNode.getParent(), new Class<?>[] {
				TSqlParser.If_statement_elseifContext.class,
				TSqlParser.Create_or_alter_procedure_bodyContext.class,
				TSqlParser.Create_or_alter_trigger_bodyContext.class,
				TSqlParser.Func_body_returns_scalar_bodyContext.class
			})) {
			return true;
		}
		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node,String otherProcessorResult) {
		// The visited text of the clause is embedded inside a single-quoted literal, so
		// SQLUtil.processSingleQuoteOfName is applied to it. There is no space between IMMEDIATE
		// and the opening quote.
		String ddl=visitChild(visitor, node, 0);
		return new StringBuilder()
				.append(" EXECUTE IMMEDIATE'")
				.append(SQLUtil.processSingleQuoteOfName(ddl))
				.append("'").toString();
	}
	
	@Override
	protected String doGetDesc() {
		return buildDesc("DDL_CLAUSE","EXECUTE IMMEDIATE 'DDL_CLAUSE'");
	}
}
