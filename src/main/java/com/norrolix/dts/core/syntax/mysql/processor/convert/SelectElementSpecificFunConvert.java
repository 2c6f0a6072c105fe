/*
 * Swaps the two arguments of a CONVERT call that appears in a SELECT element. It acts only when
 * the parent is a specific function call and the grandparent is a select function element. Calls
 * that are not CONVERT, or that do not have exactly six children, are visited normally. It applies
 * to SELECT statements.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.convert.SyntaxStmtType;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class SelectElementSpecificFunConvert extends BaseConvertProcessor {
    @Override
    public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        // Outside the SELECT function element position this returns null and makes no rewrite.
        if (isFromSelectElement(node)) {
            String result = this.process(node, MySqlParser.DataTypeFunctionCallContext.class, ctx -> {
                // Requires a first child with the text CONVERT and exactly six children, that is
                // CONVERT ( arg , type ); any other shape falls through to this.visit below.
                if (StringUtil.equalsIgnoreCase(ctx.getChild(0).getText(), "CONVERT") && ctx.getChildCount() == 6) {
                    StringBuilder text = new StringBuilder();
                    // Visits the children in order 0,1,4,3,2,5, so CONVERT(x, CHAR), with children
                    // CONVERT ( x , CHAR ), comes out as CONVERT(CHAR,x). The comma at 3 stays in
                    // the middle.
                    text.append(visitChild(visitor, ctx.getChild(0)))
                            .append(visitChild(visitor, ctx.getChild(1)))
                            .append(visitChild(visitor, ctx.getChild(4)))
                            .append(visitChild(visitor, ctx.getChild(3)))
                            .append(visitChild(visitor, ctx.getChild(2)))
                            .append(visitChild(visitor, ctx.getChild(5)));
                    return text.toString();
                }
                return this.visit(visitor, ctx);
            });
            return result;
        }
        return null;
    }

    @Override
    public String doGetDesc() {
        return this.buildDesc("SELECTELEMENT SPECIFICFUN CONVERT(ARG, DATATYPE)", "CONVERT(DATATYPE, ARG)");

    }

    /**
     * The grandparent is read only after the parent passed the instanceof test, so a non-null
     * parent is guaranteed at that point.
     */
    protected boolean isFromSelectElement(ParseTree node) {
        if (node.getParent() instanceof MySqlParser.SpecificFunctionCallContext
                && node.getParent().getParent() instanceof MySqlParser.SelectFunctionElementContext) {
            return true;

        }
        return false;
    }

    public SyntaxStmtType[] getStmtTypes() {
        return new SyntaxStmtType[] { SyntaxStmtType.SELECT };
    }
}
