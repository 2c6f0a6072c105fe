/*
 * Rebuilds each procedure parameter as a leading space, then the name, the mode if present, the
 * type and default, and finally any text visited from an empty mode node. The optional AS after
 * the name shifts the later children by one.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 存储过程参数转换为DM格式：name [mode] type_and_def
 */
public class ProcedureParamProcessor extends BaseConvertProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor,ParseTree node, String otherProcessorResult) {
        return isNode(node, TSqlParser.Procedure_paramContext.class);
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor,ParseTree ctx, String otherProcessorResult) {
        String as = ctx.getChild(1).getText();
        String type_and_def = "";
        String mode = "";
        String modeComment="";//用于记录注释
        // With AS, the type is child 2 and the mode is child 3; without it they are children 1 and
        // 2.
        if (as.equalsIgnoreCase("as")) {
            type_and_def = visitChild(visitor,ctx.getChild(2));
            // A mode node without tokens can still visit to text such as comments, which is kept
            // and written after the type so that it does not split the name from the type.
            if (StringUtil.isEmpty(ctx.getChild(3).getText())) {
                mode = "";
                modeComment = visitChild(visitor,ctx.getChild(3));
            } else {
                mode = visitChild(visitor,ctx.getChild(3));
                modeComment = "";
            }
        } else {
            type_and_def = visitChild(visitor,ctx.getChild(1));
            if (StringUtil.isEmpty(ctx.getChild(2).getText())) {
                mode = "";
                modeComment = visitChild(visitor,ctx.getChild(2));
            } else {
                mode = visitChild(visitor,ctx.getChild(2));
                modeComment = "";
            }
        }
        
        StringBuilder text=new StringBuilder();
        // Trimmed because the builder adds its own single space before the name.
        String name=visitChild(visitor,ctx.getChild(0)).trim();
        text.append(" ").append(name);
        if(StringUtil.isNotEmpty(mode))
            text.append(" ").append(mode);
        text.append(" ").append(type_and_def);
        if(StringUtil.isNotEmpty(modeComment))
            text.append(" ").append(modeComment);
        return text.toString();
    }

    @Override
    public String doGetDesc() {
        return buildDesc("procedure param","dm param format");
    }

}
