/*
 * Defines a conversion processor whose description pairs the select element form @a:=exp with
 * plain exp. needProcess answers false for every node, and doProcess returns the empty string
 * built from an empty buffer.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;

import org.antlr.v4.runtime.tree.ParseTree;

public class SelectExpressionElementProcessor extends BaseConvertProcessor{

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult)
    {
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult)
    {
        StringBuffer text = new StringBuffer();
        return text.toString();
    }

    @Override
    protected String doGetDesc()
    {
        return buildDesc("Select Expression Element @a:=exp","exp");
    }

}
