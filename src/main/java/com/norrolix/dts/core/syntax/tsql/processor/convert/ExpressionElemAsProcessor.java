/*
 * Reorders a three-child select element written as alias = expression into expression AS alias.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;

public class ExpressionElemAsProcessor extends BaseConvertProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        if(isNode(node, Expression_elemContext.class)&&node.getChildCount()==3) {
            return true;
        }
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        StringBuilder text = new StringBuilder();
        // Leading hidden text is written first; the '=' child and its own hidden text are not
        // written.
        text.append(visitor.visitChannel(node));
        // Example: "total = price * qty" gives "price * qty AS total", with both sides converted
        // before they are reordered.
        String alias = visitChild(visitor, node.getChild(0));
        String expression = visitChild(visitor, node.getChild(2));
        text.append(expression);
        text.append(" AS ");
        text.append(alias);
        return text.toString();
    }

    @Override
    public String doGetDesc() {
        return buildDesc("alias = expression", "expression as alias");
    }

}
