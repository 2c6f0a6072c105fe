/*
 * Replaces the RETURNS keyword of an aggregate's return clause with RETURN and keeps the rest of
 * the clause from child 1 onward.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class CreateAggregateReturnsProcessor extends BaseConvertProcessor {


    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor,ParseTree node,String otherProcessorResult){
        return isNode(node, TSqlParser.Create_aggregate_returnsContext.class);
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        StringBuilder text = new StringBuilder();
        // Child 0 is not visited; the visitChannel output for the node's interval goes first, so
        // that text is kept in front of the new keyword.
        text.append(visitor.visitChannel(node.getSourceInterval()));
        text.append(" RETURN");
        text.append(visitChild(visitor, node, 1));
        return text.toString();
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("RETURNS", "RETURN");
    }
}
