/*
 * Turns a create-aggregate head into a function head by keeping the first child, putting FUNCTION
 * in place of child 1 and then emitting the children from index 2 onward.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class CreateAggregateHeadProcessor extends BaseConvertProcessor {


    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor,ParseTree node,String otherProcessorResult){
        return isNode(node, TSqlParser.Create_aggregate_headContext.class);
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        StringBuilder text = new StringBuilder();
        text.append(visitChild(visitor, node.getChild(0)));
        text.append(" FUNCTION");
        // Child 1 is never visited, so its text is dropped; only the leading keyword and the
        // children from index 2 onward reach the output.
        text.append(visitChild(visitor, node, 2));

        return text.toString();
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("CREATE AGGREATE", "CREATE FUNCTION");
    }
}
