/*
 * Turns an inline column INDEX clause into a separate CREATE INDEX statement, moved to the
 * enclosing CREATE or ALTER TABLE through removeAndAddToParent. The table comes from child 2 of
 * that table node, and the column comes from the enclosing column definition. A STORAGE clause is
 * added when a filegroup or a FILLFACTOR option is present. The text ends with a semicolon and a
 * line separator.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Alter_tableContext;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Column_definitionContext;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Column_indexContext;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Create_tableContext;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Create_table_index_optionContext;

import org.antlr.v4.runtime.tree.ParseTree;

public class ColumnIndexProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		return isNode(node, Column_indexContext.class);
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		return removeAndAddToParent(visitor, node, new Class<?>[] { Alter_tableContext.class, Create_tableContext.class }, 
				parent -> {
			Column_indexContext indexNode = (Column_indexContext)node;
			StringBuilder text = new StringBuilder();
			text.append("CREATE ");
			
			// Only CLUSTERED adds CLUSTER; NONCLUSTERED or a missing keyword leaves a plain INDEX.
			if(indexNode.clustered() != null && "clustered".equalsIgnoreCase(indexNode.clustered().getText())) {
				text.append(" CLUSTER ");
			}
			
			text.append(" INDEX ");
			text.append(visitChild(visitor, indexNode.index_name));

			text.append(" ON ");
			text.append(visitChild(visitor, parent.getChild(2)));

			text.append("(");
			Column_definitionContext columnDefinitionNode = (Column_definitionContext)getParent(node, new Class<?>[] { Column_definitionContext.class });
			text.append(visitChild(visitor, columnDefinitionNode.id_()));
			text.append(")");
			
			//storage
			String partitionOrFilegroup = null;
			if(indexNode.on_partition_or_filegroup() != null) {
				// As in the primary key constraint processor, child 1 of the
				// partition-or-filegroup node is the storage target.
				partitionOrFilegroup = visitChild(visitor, indexNode.on_partition_or_filegroup(),1);
			}
			
			String fillFactor = null;
			if(indexNode.create_table_index_options() != null) {
				// Only the first option that carries FILLFACTOR is used; any later one is ignored.
				Create_table_index_optionContext createTableIndexOptionNode = indexNode.create_table_index_options().create_table_index_option().stream()
						.filter(n->n.FILLFACTOR() != null).findFirst().orElse(null);
				if(createTableIndexOptionNode != null) {
					 fillFactor = visitChild(visitor, createTableIndexOptionNode.DECIMAL());
				}
			}
			
			// If the filegroup renders as fg1 and the fill factor as 80, this gives STORAGE(ON fg1
			// FILLFACTOR 80). With only the fill factor it gives STORAGE( FILLFACTOR 80), and with
			// neither no STORAGE clause is written.
			if(StringUtil.isNotEmpty(partitionOrFilegroup) || StringUtil.isNotEmpty(fillFactor)) {
				text.append("STORAGE(");
				if(StringUtil.isNotEmpty(partitionOrFilegroup)) {
					text.append("ON ").append(partitionOrFilegroup);
				}
				
				if(StringUtil.isNotEmpty(fillFactor)) {
					text.append(" FILLFACTOR ").append(fillFactor);
				}
				
				text.append(")");
			}
			
			text.append(";").append(StringUtil.LINE_SEPARATOR);
			return text.toString();
		});
	}

	
	@Override
	protected String doGetDesc() {
		return buildDesc("column index", "create index");
	}
}
