/*
 * Converts a T-SQL TRY ... CATCH statement into one block. The try clauses become the body,
 * followed by EXCEPTION WHEN OTHERS THEN, the catch clauses and END. The try and catch parts are
 * converted separately through visitChild and joined with line separators.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * <pre>
 * 语法说明：
 * TRY   ...  CATCH  -->  BEGIN ...  EXCEPTION WHEN OTHERS THEN ... END
 * 示例：try ...catch  -> begin <try_clauses> exception when others then <catch_clauses> end
 * </pre>
 */
public class TryCatchProcessor  extends AbstractRuleProcessor {

    @Override
    public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        String result = process(node, TSqlParser.Try_catch_statementContext.class, ctx -> {
            StringBuilder text = new StringBuilder() ;
            // Whatever visitChannel yields for the statement is written first, so it stays ahead
            // of the generated BEGIN.
            text.append(visitor.visitChannel(ctx));
            text.append("BEGIN").append(StringUtil.LINE_SEPARATOR) ;
            text.append(visitChild(visitor,ctx.try_clauses));
            text.append(StringUtil.LINE_SEPARATOR).append("EXCEPTION WHEN OTHERS THEN ").append(StringUtil.LINE_SEPARATOR);
            // catch_clauses is null for an empty CATCH block. The handler then has no statements
            // between THEN and END.
            if(ctx.catch_clauses!=null) {
                text.append(visitChild(visitor,ctx.catch_clauses));
            }
            text.append(StringUtil.LINE_SEPARATOR).append("END").append(StringUtil.LINE_SEPARATOR);
            return text.toString();
        });
        return result;
    }

    @Override
    public String getDesc() {
        return "try ...catch -> begin <try_clauses> exception when others then <catch_clauses> end ";
    }

}
