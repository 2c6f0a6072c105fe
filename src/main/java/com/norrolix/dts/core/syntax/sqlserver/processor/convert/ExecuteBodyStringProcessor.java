/*
 * Converts the body of an EXECUTE of a string. For the first and last children it keeps only what
 * visitChannel returns, and it converts every child between them.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;

public class ExecuteBodyStringProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		return isNode(node, Execute_body_stringContext.class);
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        StringBuilder text = new StringBuilder();
        for(int i = 0;i<ctx.getChildCount();i++) {
        	// For a body like ( 'sql' ), the parentheses at both ends are dropped and only the
        	// inner part is converted, so EXECUTE IMMEDIATE can take the string directly.
        	if(i==0 || i == ctx.getChildCount()-1 ) {
        		text.append(visitor.visitChannel(ctx.getChild(i)));
        	}else {
        		text.append(visitChild(visitor, ctx.getChild(i)));
        	}
        }
        return text.toString();
	}
	
	@Override
	public String doGetDesc() {
		return buildDesc("execute ('[sql]')", "execute immediate '[sql]'");
	}


}
