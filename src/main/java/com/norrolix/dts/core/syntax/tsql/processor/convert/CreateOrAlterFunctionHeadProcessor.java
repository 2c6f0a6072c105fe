/*
 * Turns an ALTER function head into a CREATE OR REPLACE head. needProcess accepts only function
 * heads that carry an ALTER token, and only while item is null. doProcess rebuilds the text from
 * the visitor's channel output for the node, the fixed keywords, the visited FUNCTION token and
 * the visited function name.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class CreateOrAlterFunctionHeadProcessor extends BaseConvertProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        if(item!=null){
            return false;
        }
        // Heads without ALTER are not processed. The cast is only reached after isNode has matched
        // the type.
        if(isNode(node, TSqlParser.Create_or_alter_function_headContext.class)&& ((TSqlParser.Create_or_alter_function_headContext) node).ALTER()!=null){
            return true;
        }
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        StringBuilder text = new StringBuilder();
        text.append(visitor.visitChannel(node));
        // Any keyword before FUNCTION, such as ALTER or CREATE OR ALTER, is replaced by this fixed
        // text rather than copied.
        text.append(" CREATE OR REPLACE ");
        text.append(visitChild(visitor, ((TSqlParser.Create_or_alter_function_headContext) node).FUNCTION()));
        text.append(visitChild(visitor, ((TSqlParser.Create_or_alter_function_headContext) node).funcName));
        return text.toString();
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("create or alter|alter function", "create or replace function");
    }

    /**
     * This override and getRelatedOrder report to the base class that a related processor exists,
     * with order 1.
     */
    @Override
    public boolean existRelatedProcessor() {
        return true;
    }

    @Override
    public int getRelatedOrder() {
        return 1;
    }
}
