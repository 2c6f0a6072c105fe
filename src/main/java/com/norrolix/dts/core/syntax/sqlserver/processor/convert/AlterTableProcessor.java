/*
 * Rebuilds an ALTER TABLE statement child by child, visiting each child normally except in two
 * token patterns. ALTER followed by COLUMN becomes " MODIFY", and both tokens are consumed. An ADD
 * whose next child is a constraint list starting with a DEFAULT table constraint becomes " ALTER
 * COLUMN ", and AlterTableDefaultForProcessor then turns that constraint into SET DEFAULT.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNodeImpl;

public class AlterTableProcessor extends BaseConvertProcessor {
	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		return isNode(node, TSqlParser.Alter_tableContext.class);
	}
	
	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < node.getChildCount(); i++) {
			// Both tokens must be terminals, and the bounds check keeps getChild(i+1) in range
			// when ALTER is the last child.
			if((node.getChild(i) instanceof TerminalNodeImpl) && node.getChild(i).getText().equalsIgnoreCase("ALTER") &&
					i + 1 < node.getChildCount() && (node.getChild(i+1) instanceof TerminalNodeImpl) && node.getChild(i+1).getText().equalsIgnoreCase("COLUMN")) {
				// Example: "ALTER COLUMN c INT" emits " MODIFY" and then visits c and INT.
				sb.append(" MODIFY");
				//跳过 column
				i++;
			} else if (node.getChild(i) instanceof TerminalNodeImpl && node.getChild(i).getText().equalsIgnoreCase("ADD")
					&& i + 1 < node.getChildCount()
					&& node.getChild(i + 1) instanceof TSqlParser.Column_def_table_constraintsContext
					&& node.getChild(i + 1).getChild(0) instanceof TSqlParser.Column_def_table_constraintContext
					&& node.getChild(i + 1).getChild(0).getChild(0) instanceof TSqlParser.Table_constraintContext
					&& node.getChild(i + 1).getChild(0).getChild(0).getChild(0).getText().equalsIgnoreCase("default")) {
				// The ADD token itself is dropped. Only the first constraint in the list is
				// checked for DEFAULT.
				sb.append(" ALTER COLUMN ");
			}
			else {
				sb.append(visitChild(visitor, node.getChild(i)));
			}
		}
		return sb.toString();
	}
	
	@Override
	public String doGetDesc() {
		return buildDesc("ALTER COLUMN", "MODIFY ");
	}
	
}
