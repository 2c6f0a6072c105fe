/*
 * Maps the T-SQL UNICODE function to ASCII by renaming the function in UNICODE call nodes. The
 * actual rewrite is delegated to the base class's replaceFunName.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.BaseRepFunctionProcessor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * <pre>
 * 语法说明：
 * UNICODE -> ascii
 * 示例：
 *  SELECT UNICODE('A') -> SELECT ASCII('A')
 * </pre>
 */
public class UnicodeProcessor extends BaseRepFunctionProcessor {

    @Override
    protected String getFromFuncDesc() {
        return "UNICODE";
    }

    @Override
    protected String getToFuncDesc() {
        return "ASCII";
    }

    @Override
    protected String doReplace(BaseParseTreeVisitor visitor, ParseTree ctx) {
        // Only the function name changes, so UNICODE('A') becomes ASCII('A') with the same
        // argument.
        return replaceFunName(visitor,ctx,"UNICODE","ASCII");
    }

    @Override
    protected Class<? extends ParseTree> getCtxClass() {
        return TSqlParser.UNICODEContext.class;
    }

    @Override
    public String getDesc() {
        return "unicode -> ascii";
    }
}
