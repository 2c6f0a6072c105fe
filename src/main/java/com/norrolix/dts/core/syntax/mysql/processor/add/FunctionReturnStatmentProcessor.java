/*
 * Wraps a function body that is a bare return statement in an AS BEGIN ... END block. It acts only
 * when the ReturnStatementContext's direct parent is a CreateFunctionContext. The first child is
 * rendered, a semicolon is added if one is missing, and END closes the block, with line separators
 * around both keywords.
 */
package com.norrolix.dts.core.syntax.mysql.processor.add;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseAddProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 用于转换函数主体使用
 *
 *
 *  <return_statment>
 *      :return begin ....
 *  end
 */
public class FunctionReturnStatmentProcessor extends BaseAddProcessor{
    @Override
    public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        return process(node, MySqlParser.ReturnStatementContext.class,ctx->{
            // A return statement with any other parent, such as one nested inside a block, makes
            // the callback return null and is not wrapped.
            if(!(ctx.getParent() instanceof MySqlParser.CreateFunctionContext)){
                return null;
            }
            StringBuffer text = new StringBuffer();
            text.append(StringUtil.LINE_SEPARATOR);
            text.append("AS BEGIN").append(StringUtil.LINE_SEPARATOR);
            text.append(visitChild(visitor, ctx, 0));
            // The check runs on the trimmed text, so a rendered body ending in ";" followed only
            // by whitespace gets no second semicolon, while one ending in any other character gets
            // ";" appended.
            if(!text.toString().trim().endsWith(";"))
            {
                text.append(";");
            }
            text.append(StringUtil.LINE_SEPARATOR).append("END")
                    .append(StringUtil.LINE_SEPARATOR);
            return text.toString();

        });
    }

    @Override
    protected String doGetDesc() {
        return "FUNCTION RETURN STATEMENT ADD AS BEGIN...END";
    }
}
