/*
 * Moves a MASKED column element out of the column definition and into the enclosing CREATE or
 * ALTER TABLE by using removeAndAddToParent. The lambda builds a DBMS_RLS.ADD_MASK call from the
 * table's schema and name, the column name and the mask string. It finds the table statement and
 * the column definition by walking up from the node. The function and method arguments are always
 * the literal NULL.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Alter_tableContext;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Column_definitionContext;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Column_definition_elementContext;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Create_tableContext;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Table_nameContext;

import org.antlr.v4.runtime.tree.ParseTree;

public class ColumnDefinitionElementMaskedProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		if(isNode(node, Column_definition_elementContext.class) && 
				((Column_definition_elementContext)node).MASKED() !=null) {
			return true;
		}
		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		return removeAndAddToParent(visitor, node, new Class<?>[] { Alter_tableContext.class,Create_tableContext.class }, ctx -> {
			StringBuilder text = new StringBuilder();
			text.append("DBMS_RLS.ADD_MASK(");
			ParseTree createOrAlterTableNode = getParent(node ,new Class<?>[] { Create_tableContext.class, Alter_tableContext.class });
			 // Child 2 of the CREATE/ALTER TABLE node is cast to a table name without a check, so
			 // the statement must hold its table name in that position.
			 Table_nameContext tableNameNode = (Table_nameContext)createOrAlterTableNode.getChild(2);
			 // An unqualified table name passes the literal NULL as the schema; for example, table
			 // t gives ADD_MASK(NULL,t,...).
			 text.append(tableNameNode.schema == null ?"NULL":visitChild(visitor, tableNameNode.schema));
			 text.append(",");
			 text.append(visitChild(visitor, tableNameNode.table));
			 text.append(",");
			 // The column name is taken from the nearest enclosing column definition, so the
			 // element must sit inside one.
			 Column_definitionContext columnDefinitionNode = (Column_definitionContext)getParent(node ,new Class<?>[] { Column_definitionContext.class });
			 text.append(visitChild(visitor, columnDefinitionNode.id_()));
			 
			 //function
			 text.append(",");
			 text.append("NULL");
			 
			 // function_method
			 text.append(",");
			 text.append("NULL");
			 
			 //optional :
			 text.append(",");
			 // The element's mask string, as the visitor renders it, becomes the final argument
			 // and closes the call.
			 text.append(visitChild(visitor, ((Column_definition_elementContext)node).STRING()));
			 text.append(")");
			return text.toString();
		});
	}



	@Override
	public boolean existRelatedProcessor() {
		return true;
	}
	
	@Override
	public int getRelatedOrder() {
		return 2;
	}

	@Override
	protected String doGetDesc() {
		return buildDesc("masked with..", "dbms_rls.add_mask");
	}
}
