/*
 * Drops the name from a named column default, so that CONSTRAINT name DEFAULT expr is emitted as
 * the default without its name.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Column_definition_elementContext;

import org.antlr.v4.runtime.tree.ParseTree;

public class ColumnDefinitionElementDefaultProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		// Both tokens are required; a plain DEFAULT element has no name to drop and is not
		// matched.
		if(isNode(node, Column_definition_elementContext.class) && 
				((Column_definition_elementContext)node).DEFAULT() != null && 
				((Column_definition_elementContext)node).CONSTRAINT() != null) {
			return true;
		}
		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		// The output is built by visitChild from index 2. When the element begins with CONSTRAINT
		// and a name, those first two children are not emitted.
		return visitChild(visitor, node, 2);
	}

	@Override
	public boolean existRelatedProcessor() {
		return true;
	}
	
	@Override
	public int getRelatedOrder() {
		return 3;
	}

	@Override
	protected String doGetDesc() {
		return buildDesc("column...constraint....default expression", "column...default expression");
	}

}
