/*
 * Gives BaseRepFunctionProcessor the PATINDEX context type, the before and after descriptions, and
 * the replacement text built in doReplace.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.BaseRepFunctionProcessor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;

public class PatindexProcessor extends BaseRepFunctionProcessor{
    
    @Override
    protected String getFromFuncDesc() {
        return "PATINDEX(E1,E2)";
    }

    @Override
    protected String getToFuncDesc() {
        return "REGEXP_INSTR(e2,e1)";
    }

    /**
     * Keeps the parentheses and comma but swaps argument children 2 and 4. Child 0 is replaced.
     * A literal pattern is rewritten as a regular expression, so PATINDEX('%a%', c) becomes
     * REGEXP_INSTR(c,'a.*').
     */
    @Override
    protected String doReplace(BaseParseTreeVisitor visitor, ParseTree ctx) {
        StringBuffer text = new StringBuffer();
        // Channel text before the call is kept, and a space separates it from REGEXP_INSTR.
        text.append(visitor.visitChannel(ctx)).append(" REGEXP_INSTR");
        text.append(visitChild(visitor, ctx.getChild(1)));// (
        text.append(visitChild(visitor, ctx.getChild(4))); // e2
        text.append(visitChild(visitor, ctx.getChild(3))); // ,
        // The class in the convert package has the same simple name as this one, so it must be
        // fully qualified. Only the pattern is converted to a regular expression, not the searched
        // expression.
        text.append(com.norrolix.dts.core.syntax.sqlserver.processor.convert.PatindexProcessor.toRegexp(visitChild(visitor, ctx.getChild(2)))); // e1
        text.append(visitChild(visitor, ctx.getChild(5))); // )
        return text.toString();
    }

    @Override
    protected Class<? extends ParseTree> getCtxClass() {
        return PATINDEXContext.class;
    }

    @Override
    public String getDesc() {
        return "patindex(e1,e2) -> regexp_instr(e2,e1)";
    }

}
