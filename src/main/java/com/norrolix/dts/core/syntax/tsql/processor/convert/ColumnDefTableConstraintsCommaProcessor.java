/*
 * Decides the separator between column definitions and table constraints. An empty separator node
 * becomes a comma. A non-empty separator is removed when the element after it is an XML column set
 * definition. In the two other combinations, needProcess returns false.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Column_def_table_constraintContext;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Column_def_table_constraints_commaContext;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Column_set_definitionContext;

import org.antlr.v4.runtime.tree.ParseTree;

public class ColumnDefTableConstraintsCommaProcessor extends BaseConvertProcessor {
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		boolean need = isNode(node, Column_def_table_constraints_commaContext.class);
		if(!need) {
			return need;
		}
		// The next node is cast to a column-or-constraint element without a type check, so a
		// separator must always be followed by such an element.
		ParseTree nextNode = getNextNode(node);
		boolean removeNextNode = false;
		removeNextNode= ((Column_def_table_constraintContext)nextNode).getChild(0) instanceof Column_set_definitionContext;
		
		//1. 正常情况 nextChild 是 column_def_table_constraint,不是 xml column_set
		if(node.getChildCount() > 0 && removeNextNode) {
			return true;
		}
		
		// An empty separator before an ordinary element is the case in which doProcess returns a
		// comma.
		if(node.getChildCount() == 0 && !removeNextNode) {
			return true;
		}
		
		return false;
	}

	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		if(node.getChildCount() == 0) {
			return ",";
		}
		return removeStatement(visitor,node);
	}

	@Override
	protected String doGetDesc() {
		return "add ; for columns or constraints";
	}
}
