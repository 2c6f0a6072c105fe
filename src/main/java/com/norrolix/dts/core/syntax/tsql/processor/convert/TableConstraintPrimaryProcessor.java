/*
 * Rebuilds a table constraint that has a clustered() or primary_key_options() child into the form
 * shown in its descriptor. The constraint name, if any, is copied first, followed by a NOT/CLUSTER
 * prefix chosen by the key kind. Next come the remaining children, with the clustered word
 * replaced and the options dropped. Last comes a USING INDEX TABLESPACE clause taken from the
 * options' filegroup.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Table_constraintContext;

import org.antlr.v4.runtime.tree.ParseTree;

public class TableConstraintPrimaryProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		if(isNode(node,Table_constraintContext.class)) {
			if(((Table_constraintContext) node).clustered()!=null || ((Table_constraintContext) node).primary_key_options()!=null ) {
				return true;
			}
		}

		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
	    Table_constraintContext constraintNode = (Table_constraintContext)node;
        StringBuilder text = new StringBuilder();
        
        // 	    CONSTRAINT xxx primary key 主键
        //		{ CLUSTERED | NONCLUSTERED }
        // 		{
        //       ( column [ ASC | DESC ] [ ,...n ] )
        //		| FOR COLUMNS clause
        //		}
        int i = 0;
        // The first two children, the CONSTRAINT keyword and its name, must come before the
        // cluster prefix. Setting i to 2 keeps the loop below from copying them again.
        if(constraintNode.constraint!=null) {
            text.append(visitChild(visitor, node,0,2));
            i = 2;
        }
            
        boolean uniqueClusterKey = false;
        if(constraintNode.clustered()!=null) {
            // UNIQUE CLUSTERED KEY
            // UNIQUE          CLUSTER(默认建立聚簇唯一索引)
            // UNIQUE NONCLUSTERED KEY
            // UNIQUE NOT CLUSTER
            // PRIMARY KEY [ CLUSTERED ]
            // PRIMARY KEY NOT CLUSTER
            boolean unique = constraintNode.UNIQUE()!=null;
            // UNIQUE CLUSTERED becomes CLUSTER before the constraint and KEY in place of the
            // clustered word. For example, CONSTRAINT uq UNIQUE CLUSTERED (a) gives roughly
            // CONSTRAINT uq CLUSTER UNIQUE KEY(a). UNIQUE NONCLUSTERED gets no prefix and loses
            // the word.
            if(unique) {
                if(!"NONCLUSTERED".equalsIgnoreCase(constraintNode.clustered().getText())) {
                    text.append(" CLUSTER ");
                    uniqueClusterKey = true;
                }
            }else {
                // not cluster </br>
                // cluster
                if("NONCLUSTERED".equalsIgnoreCase(constraintNode.clustered().getText())) {
                    text.append(" NOT ");
                }
                text.append(" CLUSTER ");
            }
        }

        for(;i<node.getChildCount();i++) {
            if(constraintNode.clustered()==node.getChild(i)){
                if(uniqueClusterKey) {
                    text.append(" KEY");
                }
            }else if(constraintNode.primary_key_options()==node.getChild(i)) {
                // 忽略
            }else {
                text.append(visitChild(visitor, node.getChild(i)));
            }
        }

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
		return buildDesc("(PRIMARY KEY | UNIQUE) clustered?'('column_name_list_with_order')' primary_key_options", "([not] cluster)? (PRIMARY KEY | UNIQUE)'('column_name_list_with_order')'(using index tablespace tsname)?");
	}
}
