/*
 * Rewrites a function that returns a table variable into a pipelined function over generated
 * types. It first emits an object type, named "type_" plus the converted variable name, holding
 * the declared columns, then a table type of that object named after the variable. It then
 * re-emits the function's children, replacing the RETURNS clause with RETURN name PIPELINED AS and
 * the body. Inside the body, INSERT ... VALUES into that variable becomes PIPE ROW, and the body's
 * return statement is dropped.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 处理:
 * return @tableVar这种语法
 */
public class FuncBodyReturnsTableProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		if (isNode(node, TSqlParser.Create_or_alter_functionContext.class)
				&& (((TSqlParser.Create_or_alter_functionContext) node).func_body_returns_table() != null)) {
			return true;
		}

		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {

		TSqlParser.Create_or_alter_functionContext funNode = (TSqlParser.Create_or_alter_functionContext) node;
		TSqlParser.Func_body_returns_tableContext returnTableNode = funNode.func_body_returns_table();

		StringBuilder text = new StringBuilder();
		//根据表的名字声明类型名字
		String tableName = visitChild(visitor, returnTableNode.local_id()).trim();
		String typeName = new StringBuilder("type_").append(tableName).toString();
		text.append(" CREATE OR REPLACE TYPE ");
		text.append(typeName);
		text.append(" AS OBJECT (");

		TSqlParser.Table_type_definitionContext tableDefNode = returnTableNode.table_type_definition();
		TSqlParser.Column_def_table_constraintsContext colDefNode = tableDefNode.column_def_table_constraints();
		List<TSqlParser.Column_def_table_constraintContext> colDefNodes = colDefNode.column_def_table_constraint();
		for (int i = 0; i < colDefNodes.size(); i++) {
			if (colDefNodes.get(i).getChild(0) instanceof TSqlParser.Column_definitionContext) {
				TSqlParser.Column_definitionContext columnDefinitionNode = (TSqlParser.Column_definitionContext) colDefNodes
						.get(i).getChild(0);
				// Column definition elements and inline index clauses are skipped, so each object
				// attribute keeps only the column's other children.
				for (int j = 0; j < columnDefinitionNode.getChildCount(); j++) {
					// 排除掉列定义元素和索引定义
					if (!(columnDefinitionNode.getChild(j) instanceof TSqlParser.Column_definition_elementContext)
							&& !(columnDefinitionNode
									.getChild(j) instanceof TSqlParser.Column_indexContext)) {
						text.append(visitChild(visitor, columnDefinitionNode.getChild(j)));
					}
				}

			} else {
				// Entries that are not column definitions are copied whole.
				text.append(visitChild(visitor, colDefNodes.get(i)));
			}

			if (i != colDefNodes.size() - 1) {
				text.append(",");
			}
		}

		// Both type statements come before the function text, because they are appended before any
		// child of the function node.
		text.append(");").append(StringUtil.LINE_SEPARATOR);
		text.append("CREATE OR REPLACE TYPE ").append(tableName).append(" AS TABLE OF ").append(typeName);
		text.append(";").append(StringUtil.LINE_SEPARATOR);

		for (int i = 0; i < node.getChildCount(); i++) {
			if (node.getChild(i) == returnTableNode) {
				text.append(" RETURN ");
				text.append(tableName);
				text.append(" PIPELINED ");
				text.append(" AS ");
				if (returnTableNode.as_external_name() != null) {
					text.append(visitChild(visitor, returnTableNode.as_external_name())); // 外部方法
				}

				if (returnTableNode.func_body_returns_table_body() != null) {
					TSqlParser.Func_body_returns_table_bodyContext tableBodyNode = returnTableNode
							.func_body_returns_table_body();
					for (int j = 0; j < tableBodyNode.getChildCount(); j++) {
						// The body's own return statement is skipped, so it does not appear in the
						// output.
						if (tableBodyNode.getChild(j) == tableBodyNode.func_body_returns_table_return()) {
							continue;
						}

						/**
						 * insert into @tableVar(colName,colName,..) values (value,value,..)
						 * 此处处理,将values转换成 pipe row(typeName(value,value,...));
						 */
						if (tableBodyNode.getChild(j) instanceof TSqlParser.Sql_clausesContext && // insert
								tableBodyNode.getChild(j).getChild(0) instanceof TSqlParser.Dml_clauseContext
								&& tableBodyNode.getChild(j).getChild(0).getChild(0) instanceof TSqlParser.Insert_statementContext) { // tableVar是否与上面声明的表变量变量名一致
							TSqlParser.Insert_statementContext insertNode = (TSqlParser.Insert_statementContext) tableBodyNode
									.getChild(j).getChild(0).getChild(0);
							// The target is matched by its converted, trimmed text against the
							// variable name; inserts into other targets are copied unchanged.
							if ((insertNode.ddl_object() != null
									&& visitChild(visitor, insertNode.ddl_object()).trim().equals(tableName))) {
								TSqlParser.Insert_statement_valueContext valueNode = insertNode
										.insert_statement_value();

								// insert into tableVar values(value1,value2,...)
								if (valueNode.getChild(0) instanceof TSqlParser.Table_value_constructorContext) {
									text.append(" PIPE ROW(");
									text.append(typeName);
									// Visiting from the constructor's second child skips the
									// VALUES keyword, so VALUES (1, 'a') becomes PIPE
									// ROW(type_t(1, 'a'));.
									text.append(visitChild(visitor,  valueNode.getChild(0), 1));
									text.append(");");
								} else {
									// Inserts into the variable fed by anything other than a
									// VALUES constructor are kept as written.
									text.append(visitChild(visitor, tableBodyNode.getChild(j)));
								}

							} else {
								text.append(visitChild(visitor, tableBodyNode.getChild(j)));
							}

						} else {
							text.append(visitChild(visitor, tableBodyNode.getChild(j)));
						}
					}
				}
			} else {
				text.append(visitChild(visitor, node.getChild(i)));
			}
		}

		return text.toString();
	}

	@Override
	protected String doGetDesc() {
		return buildDesc("returns ...table", "return table type object");
	}
}
