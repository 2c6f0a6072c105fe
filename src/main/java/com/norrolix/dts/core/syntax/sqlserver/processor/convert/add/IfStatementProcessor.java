/*
 * Rewrites a SQL Server IF statement into the IF ... THEN ... END IF form. It rebuilds the
 * statement from its visited children, inserts THEN after the second child, and closes the block
 * with a semicolon and END IF. isFullStatement returns true for this rewrite.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert.add;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseAddProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 
 * @ClassName: IfStatementProcessor
 * @Description: if 语句增加 then 及 end if，必要时补分号
 */
public class IfStatementProcessor extends BaseAddProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        return isNode(ctx, If_statementContext.class);
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < ctx.getChildCount(); i++) {
            text.append(visitChild(visitor, ctx.getChild(i)));
            // Child 0 is the IF keyword and child 1 the condition, so THEN is placed between the
            // condition and the first branch. It is added only once, however many children follow.
            if (i == 1) {
                text.append(" THEN ");
            }
        }
        // The last branch must end with a semicolon before END IF is added. The text is trimmed
        // before the check, so a ';' followed by whitespace is not doubled.
        if (!text.toString().trim().endsWith(";")) {
            text.append(";");
        }
        text.append(StringUtil.LINE_SEPARATOR).append(" END IF;").append(StringUtil.LINE_SEPARATOR);
        return text.toString();
    }

    @Override
    public String doGetDesc() {
        return "add end and end if for if statement";
    }

    @Override
    public boolean isFullStatement() {
        return true;
    }

}
