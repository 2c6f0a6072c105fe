/*
 * Removes a doubled plus from a binary addition whose right operand starts with a unary plus, so
 * the output keeps a single '+'.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;

public class ExpressionOpProcessor extends BaseConvertProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        if(isNode(node, ExpressionContext.class) &&
                hasDoubleAdd(((ExpressionContext)node))
        ) {
            return true;
        }
        return false;
    }

    private boolean hasDoubleAdd(ExpressionContext node) {
        // Only a binary node whose operator is '+' qualifies; child 2 is the right operand, and
        // its first child must be a unary operator expression whose own operator is '+'.
        if(node.op==null || !node.op.getText().equals("+")){
            return false;
        }
        if((node.getChild(2).getChild(0) instanceof Unary_operator_expressionContext) && node.getChild(2).getChild(0).getChild(0).getText().equals("+")){
            return true;
        }
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        // Child 1, the binary '+', is dropped and the unary plus inside child 2 becomes the
        // operator, so "a + +b" gives "a" followed by "+b".
        return new StringBuilder()
                .append(visitChild(visitor, node.getChild(0)))
                .append(visitChild(visitor, node.getChild(2))).toString();
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("<STRING> ++ <STRING>", "<STRING> + <STRING>");
    }

}
