/*
 * Rewrites an ENCRYPTED column element as ENCRYPT WITH <string> MANUAL|AUTO BY <id or string>. The
 * string operand is copied after ENCRYPT WITH, and the id-or-string operand follows BY. It reports
 * a related processor with order 4.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Column_definition_elementContext;

import org.antlr.v4.runtime.tree.ParseTree;

public class ColumnDefinitionElementEncryptedProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		if(isNode(node, Column_definition_elementContext.class) && 
				((Column_definition_elementContext)node).ENCRYPTED() !=null) {
			return true;
		}
		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		Column_definition_elementContext columnNode = (Column_definition_elementContext)node;
		StringBuilder text = new StringBuilder();
    	text.append(" ENCRYPT WITH ").append(visitChild(visitor, columnNode.string()));
    	// Only the presence of the DETERMINISTIC token is checked; every element without it gets
    	// AUTO.
    	if(columnNode.DETERMINISTIC() != null) {
    		text.append(" MANUAL ");
    	}else {
    		text.append(" AUTO ");
    	}
    	// The operand after BY is visited on its own, so any keywords around it in the source
    	// element are not copied.
    	text.append(" BY ").append(visitChild(visitor, columnNode.id_or_string()));
		return text.toString();
	}

	@Override
	public boolean existRelatedProcessor() {
		return true;
	}
	
	@Override
	public int getRelatedOrder() {
		return 4;
	}

	@Override
	protected String doGetDesc() {
		return buildDesc("column...encrypted...", "dm column...encrypt...");
	}
}
