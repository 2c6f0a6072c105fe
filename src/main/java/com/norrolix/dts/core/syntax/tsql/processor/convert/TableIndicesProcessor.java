/*
 * Turns an index defined inside CREATE TABLE or ALTER TABLE into a CREATE INDEX statement. Its
 * text is built in a callback that removeAndAddToParent calls with a parent of one of those two
 * classes. The callback writes CREATE, an optional CLUSTER and UNIQUE, INDEX name ON the parent's
 * table, and the column lists in brackets. It ends with a STORAGE clause built from the filegroup
 * and the FILLFACTOR option.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Alter_tableContext;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Create_tableContext;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Create_table_index_optionContext;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Table_indicesContext;

import org.antlr.v4.runtime.tree.ParseTree;

public class TableIndicesProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		return isNode(node, Table_indicesContext.class);
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		return removeAndAddToParent(visitor, node, new Class[] {Alter_tableContext.class,Create_tableContext.class}, (parent)->{
		    Table_indicesContext indexNode = (Table_indicesContext) node;
	        StringBuilder text = new StringBuilder();
	        
	        // [ CLUSTERED | NONCLUSTERED ] INDEX index_name [ ASC | DESC ] 
	        text.append("CREATE ");
	        // CLUSTERED
	        if(indexNode.clustered()!=null && "clustered".equalsIgnoreCase(indexNode.clustered().getText())) {
	            text.append(" CLUSTER ");
	        }
	        
	        if(indexNode.UNIQUE() !=null) {
	            text.append(" UNIQUE ");
	        }
	        
	        text.append(" INDEX ");
	        text.append(visitChild(visitor, indexNode.id_()));
	        
	        
	        text.append(" ON ");
	        
	        // table_name
	        text.append(visitChild(visitor, parent.getChild(2)));
	        
	        text.append("(");
	        // If both column lists are present, both are written inside the same pair of brackets.
	        if(indexNode.column_name_list_with_order()!=null) {
	            text.append(visitChild(visitor, indexNode.column_name_list_with_order()));
	        }
	        
	        if(indexNode.column_name_list()!=null) {
	            text.append(visitChild(visitor, indexNode.column_name_list()));
	        }
	        text.append(")");
	        
	        String partitionOrFilegroup = null;
	        // table_indices_tail() is read without a null check, so a matched index node is
	        // expected to carry a tail.
	        if(indexNode.table_indices_tail().on_partition_or_filegroup()!=null) {
	            partitionOrFilegroup = visitChild(visitor, indexNode.table_indices_tail().on_partition_or_filegroup(),1);
	        }
	        
	        String fillFactor = null;
	        if(indexNode.table_indices_tail().create_table_index_options()!=null) {
	            // FILLFACTOR = fillfactor
	            Create_table_index_optionContext createTableIndexOptionNode = indexNode.table_indices_tail().create_table_index_options().create_table_index_option().stream().filter(indexOptionNode->indexOptionNode.FILLFACTOR()!=null).findFirst().orElse(null);
	            if(createTableIndexOptionNode!=null) {
	                fillFactor = visitChild(visitor, createTableIndexOptionNode.DECIMAL());
	            }
	        }
	        
	        // STORAGE follows the closing bracket with no space and holds whichever parts are set.
	        // ON fg with FILLFACTOR 80 gives STORAGE(ON fg FILLFACTOR 80), and FILLFACTOR 80 alone
	        // gives STORAGE( FILLFACTOR 80).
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
	        
	        return text.toString();
		});
    }

	@Override
	protected String doGetDesc() {
		return buildDesc("create table... index", "create index");
	}
}
