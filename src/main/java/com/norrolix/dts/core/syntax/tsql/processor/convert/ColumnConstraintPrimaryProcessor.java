/*
 * Rewrites a column constraint that carries a clustered keyword or non-empty primary key options.
 * An optional constraint name is copied first, and the clustered keyword is moved ahead as [NOT]
 * CLUSTER. The remaining children are copied in order without the clustered and options subtrees.
 * A filegroup in the options is appended as a USING INDEX TABLESPACE clause. It reports a related
 * processor with order 2.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Column_constraintContext;

import org.antlr.v4.runtime.tree.ParseTree;

public class ColumnConstraintPrimaryProcessor extends BaseConvertProcessor {

	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		if (isNode(node, Column_constraintContext.class) && 
				(((Column_constraintContext) node).clustered() != null || 
				(((Column_constraintContext) node).primary_key_options() != null && 
				((Column_constraintContext) node).primary_key_options().getChildCount() >0))) {
			return true;
		}
		return false;
	}

	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		Column_constraintContext constraintNode = (Column_constraintContext) node;
		StringBuilder text = new StringBuilder();

		int i = 0;
		// With a named constraint, the first two children are emitted through visitChild(..., 0,
		// 2). The loop below then starts at index 2 so they are not copied a second time.
		if (constraintNode.constraint != null) {
			text.append(visitChild(visitor, node, 0, 2));
			i = 2;
		}
		
		if (constraintNode.clustered() != null) {
			// NOT is added when NONCLUSTERED is given; otherwise the clustered
			// keyword becomes plain CLUSTER.
			if("NONCLUSTERED".equalsIgnoreCase(constraintNode.clustered().getText())) {
				text.append(" NOT ");
			}
			text.append(" CLUSTER ");
		}
		for (; i < node.getChildCount(); i++) {
			// The identity comparisons skip the clustered and options subtrees, because both are
			// emitted separately, before and after this loop.
			if(constraintNode.clustered() != node.getChild(i) && constraintNode.primary_key_options() != node.getChild(i)) {
				text.append(visitChild(visitor, node.getChild(i)));
			}
		}
		
		
		if(constraintNode.primary_key_options() != null && constraintNode.primary_key_options().on_partition_or_filegroup() != null) {
			text.append(" USING INDEX TABLESPACE ");
			// Child 1 of the partition-or-filegroup node is used. For example, if that node reads
			// ON fg1 and child 1 is fg1, the output ends with USING INDEX TABLESPACE fg1.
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
		return buildDesc("(PRIMARY KEY | UNIQUE) clustered? primary_key_options", "([not] cluster)? (PRIMARY KEY | UNIQUE)(using index tablespace tsname)?");
	}

}
