/*
 * Cuts an EXECUTE argument that has more than one child down to its first child, so in @x OUTPUT
 * the trailing OUTPUT or OUT marker is dropped and only the value or variable stays.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;

public class ExecuteParamterProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		if(isNode(node, Execute_parameterContext.class)&&node.getChildCount()>1) {
			return true;
		}
		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        StringBuilder text = new StringBuilder();
        // Nothing from the dropped children, not even their channel text, is kept.
        text.append(visitChild(visitor, ctx.getChild(0)));
		return text.toString();
	}
	
	@Override
	public String doGetDesc() {
		return buildDesc("execute paramter(constant | local_id (OUTPUT | OUT)? | id_ | DEFAULT | NULL_)", 
				"(constant | local_id)");
	}

}
