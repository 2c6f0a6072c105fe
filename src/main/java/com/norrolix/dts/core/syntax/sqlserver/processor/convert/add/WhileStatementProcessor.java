/*
 * Rewrites a WHILE statement into WHILE ... LOOP ... END LOOP; by rebuilding it from its visited
 * children. LOOP is inserted after the second child, and the body is made to end with a semicolon
 * before END LOOP is appended.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert.add;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseAddProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 
 * @ClassName: WhileStatementProcessor
 * @Description: while a do b 增加 loop...end loop
 * 
 */
public class WhileStatementProcessor extends BaseAddProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        return isNode(ctx, While_statementContext.class);
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < ctx.getChildCount(); i++) {
            text.append(visitChild(visitor, ctx.getChild(i)));
            if (i == 1) {
                // Child 0 is the WHILE keyword and child 1 the condition, so LOOP falls between
                // the condition and the loop body. It is added only once, whatever follows.
                text.append(" LOOP ");
            }
        }

        // The trimmed text is checked, so a body that already ends in ';' followed by whitespace
        // does not get a second semicolon.
        if (!text.toString().trim().endsWith(";")) {
            text.append(";");
        }

        text.append(StringUtil.LINE_SEPARATOR).append(" END LOOP;").append(StringUtil.LINE_SEPARATOR);
        return text.toString();
    }

    @Override
    public String doGetDesc() {
        return "add loop and end loop for while";
    }

}
