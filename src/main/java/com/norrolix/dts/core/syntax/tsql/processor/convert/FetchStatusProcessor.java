package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;

public class FetchStatusProcessor extends BaseConvertProcessor {
    /**
     * Carries the compared value from needProcess to doProcess for the same node. endProcess
     * resets it to null.
     */
    Integer fetchStatus = null;

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        if(!isNode(node, PredicateContext.class)) {
            return false;
        }
        // Matches only "@@fetch_status = n" using the EQUAL operator. The variable name is
        // compared ignoring case.
        boolean need = node.getChild(0) instanceof ExpressionContext &&
                node.getChild(0).getText().equalsIgnoreCase("@@fetch_status") &&
                node.getChild(1) instanceof Comparison_operatorContext &&
                ((Comparison_operatorContext) node.getChild(1)).EQUAL()!=null;
        if(need) {
            try {
                // The right side must parse as an integer; "-1" does. Anything else, such as a
                // variable, leaves the predicate unconverted.
                fetchStatus = Integer.valueOf(node.getChild(2).getText());
                return true;
            } catch (Exception e) {
            }
            return false;
        }else {
            return need;
        }
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        if(fetchStatus == null) {
            return null;
        }
        // Only 0 and -1 are mapped, and the emitted cursor name is always "cur". Other values
        // return null.
        if(fetchStatus==0) {
            return new StringBuilder()
                    .append(visitor.visitChannel(node))
                    .append("cur%FOUND").toString();
        }
        if(fetchStatus==-1) {
            return new StringBuilder()
                    .append(visitor.visitChannel(node))
                    .append("cur%NOTFOUND").toString();
        }
        return null;
    }

    @Override
    protected void endProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        fetchStatus = null;
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("@@FETCH_STATUS= 0 or -1", "cur%FOUND or cur%NOTFOUND");
    }

}
