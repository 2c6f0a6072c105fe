/*
 * Converts procedure and function parameter modes to the target keywords and writes each one after
 * whatever visitChannel returns for the node's source interval.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 存储过程和函数参数模式转换：OUTPUT转为OUT，READONLY转为IN
 */
public class ProcedureParamModeProcessor extends BaseConvertProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor,ParseTree node, String otherProcessorResult) {
        if(isNode(node, TSqlParser.Procedure_param_modeContext.class)){
            // OUT is already in target form, so it is left to ordinary visiting.
            if(!node.getText().equalsIgnoreCase("out"))
               return true;
        }
        
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor,ParseTree ctx, String otherProcessorResult) {
        String str = ctx.getText();
        // The checks ignore case; a mode that is neither output nor readonly is written with its
        // original text.
        if(str.equalsIgnoreCase("output"))
            str="OUT";
        if(str.equalsIgnoreCase("readonly"))
            str="IN";
        return visitor.visitChannel(ctx.getSourceInterval())+str;
    }

    @Override
    public String doGetDesc() {
        return buildDesc("procedure param mode(output|readonly)","(out|in)");
    }

}
