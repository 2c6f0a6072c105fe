package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.BaseRepFunctionProcessor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 
 * @up:<br>
 *     1.PATINDEX(E1,E2) 转 REGEXP_INSTR(E2,E1)<br>
 */

public class PatindexProcessor extends BaseRepFunctionProcessor{

    @Override
    protected String getFromFuncDesc() {
        return "PATINDEX(E1,E2)";
    }

    @Override
    protected String getToFuncDesc() {
        return "REGEXP_INSTR(e2,e1)";
    }

    @Override
    protected String doReplace(BaseParseTreeVisitor visitor, ParseTree ctx) {
        StringBuffer text = new StringBuffer();
        text.append(visitor.visitChannel(ctx)).append(" REGEXP_INSTR");
        text.append(visitChild(visitor,ctx.getChild(1)));
        text.append(visitChild(visitor,ctx.getChild(4)));
        text.append(visitChild(visitor,ctx.getChild(3)));
        text.append(visitChild(visitor,ctx.getChild(2)));
        text.append(visitChild(visitor,ctx.getChild(5)));
        return text.toString();
    }

    @Override
    protected Class<? extends ParseTree> getCtxClass() {
        return TSqlParser.PATINDEXContext.class;
    }
    
    @Override
    public String doGetDesc() {
        return buildDesc("patindex(e1,e2)","regexp_instr(e2,e1)");
    }
}
