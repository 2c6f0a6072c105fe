/*
 * Replaces a select-list element whose expression is the built-in IDENTITY function with ROWNUM.
 * needProcess checks the exact chain: element, expression, built-in function call, IDENTITY.
 * doProcess writes ROWNUM after the element's hidden-channel text, then a block comment with the
 * original function text, then the remaining children of the expression element.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;

public class IdentityProcessor extends BaseConvertProcessor {


    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
    	boolean need = isNode(node, Select_list_elemContext.class);
        if(!need){
            return need;
        }
        if(node.getChild(0) instanceof Expression_elemContext  &&
                node.getChild(0).getChild(0) instanceof ExpressionContext &&
                node.getChild(0).getChild(0).getChild(0) instanceof BUILT_IN_FUNCContext &&
                node.getChild(0).getChild(0).getChild(0).getChild(0) instanceof IDENTITYContext){
            return true;
        }
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otheProcessorResult) {
        StringBuffer str = new StringBuffer();
        str.append(visitor.visitChannel(ctx)).append(" ROWNUM ");
        str.append(addBlockDtsComment(visitor, ctx.getChild(0).getChild(0).getChild(0).getText()));
        // Starts at 1 to skip the IDENTITY expression, so anything after it, such as an alias, is
        // converted as usual.
        for(int i = 1; i < ctx.getChild(0).getChildCount(); i++){
            str.append(visitor.visit(ctx.getChild(0).getChild(i)));
        }
        return str.toString();
    }

    @Override
    public String doGetDesc() {
        return buildDesc("identity()", "rownum");
    }
}
