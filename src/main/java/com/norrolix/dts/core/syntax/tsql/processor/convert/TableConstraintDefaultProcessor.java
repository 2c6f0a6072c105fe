/*
 * Converts a table constraint that has a DEFAULT token. The CLUSTERED or NONCLUSTERED word becomes
 * a CLUSTER prefix, child 0 is copied, and a filegroup from primary_key_options becomes USING
 * INDEX TABLESPACE. It reports related processors with related order 2, the same as
 * TableConstraintPrimaryProcessor, which can match the same node when it also has clustered() or
 * primary_key_options().
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Table_constraintContext;

import org.antlr.v4.runtime.tree.ParseTree;

public class TableConstraintDefaultProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		if(isNode(node,Table_constraintContext.class)) {
			if(((Table_constraintContext) node).DEFAULT()!=null) {
				return true;
			}
		}

		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
	    Table_constraintContext constraintNode = (Table_constraintContext)node;
        StringBuilder text = new StringBuilder();

        // 	    xxx primary key 主键
        //		{ CLUSTERED | NONCLUSTERED }
        // 		{
        //       ( column [ ASC | DESC ] [ ,...n ] )
        //		| FOR COLUMNS clause
        //		}
        if(constraintNode.clustered()!=null) {
            // not cluster </br>
            // cluster
            if("NONCLUSTERED".equalsIgnoreCase(constraintNode.clustered().getText()) && constraintNode.PRIMARY()!=null) {
                text.append(" NOT ");
            }
            
            text.append(" CLUSTER ");
        }

        // Only child 0 is visited, so the clustered word and the other children are not copied by
        // this processor.
        text.append(visitChild(visitor, node, 0));

        if(constraintNode.primary_key_options()!=null && constraintNode.primary_key_options().on_partition_or_filegroup()!=null) {
            text.append(" USING INDEX TABLESPACE ");
            text.append(visitChild(visitor, constraintNode.primary_key_options().on_partition_or_filegroup(),1));
        }
        
        return text.toString();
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
		return buildDesc(
				"(PRIMARY KEY | UNIQUE) clustered?'('column_name_list_with_order')' primary_key_options", 
				"([not] cluster)? (PRIMARY KEY | UNIQUE)'('column_name_list_with_order')'(using index tablespace tsname)?"
				);
	}
}
