/*
 * Rewrites an external create-aggregate clause: the first two child tokens are dropped and
 * replaced by the fixed text PARALLEL_ENABLE AGGREGATE USING, followed by the rest of the node.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class CreateAggregateExternalProcessor extends BaseConvertProcessor {


    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor,ParseTree node,String otherProcessorResult){
        return isNode(node, TSqlParser.Create_aggregate_externalContext.class);
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        StringBuilder text = new StringBuilder();
        // Whatever visitor.visitChannel returns for the node's source interval is emitted first,
        // so that text stays ahead of the replacement keywords.
        text.append(visitor.visitChannel(node.getSourceInterval()));
        text.append(" PARALLEL_ENABLE AGGREGATE USING");
        text.append(visitChild(visitor, node, 2));
        return text.toString();
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("EXTERNAME NAME", "PARALLEL_ENABLE AGGREGATE USING");
    }
}
