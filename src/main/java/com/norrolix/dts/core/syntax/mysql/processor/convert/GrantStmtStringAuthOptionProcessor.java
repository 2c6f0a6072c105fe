/*
 * Inside a GRANT statement, reduces a string auth option to only its user name. That option can
 * hold an optional WITH plugin, BY a string literal and an optional RETAIN CURRENT PASSWORD. The
 * lambda is applied to StringAuthOptionContext nodes once the parent check passes. It is
 * registered for GRANT statements.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.model.convert.SyntaxStmtType;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class GrantStmtStringAuthOptionProcessor extends BaseConvertProcessor {
    @Override
    public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        // Nodes not directly under a GrantStatementContext get null here.
        if (isFromGrantStmt(node)) {
            String result = process(node, MySqlParser.StringAuthOptionContext.class, ctx -> {
                StringBuilder text = new StringBuilder();
                // Appends only the UserNameContext children, so u@h IDENTIFIED WITH p BY 'x'
                // RETAIN CURRENT PASSWORD yields just the visited u@h and every other child is
                // discarded.
                for (int i = 0; i < ctx.getChildCount(); i++) {
                    if (ctx.getChild(i) instanceof MySqlParser.UserNameContext) {
                        text.append(visitChild(visitor, ctx.getChild(i)));
                    }
                }
                return text.toString();
            });
            return result;
        }
        return null;
    }

    @Override
    public String doGetDesc() {
        return this.buildDesc("USERNAME IDENTIFIED (WITH AUTHPLUGIN)? BY STRING_LITERAL (RETAIN CURRENT PASSWORD)?",
                "<USER_NAME>");

    }

    /**
     * Only the immediate parent counts; an option placed deeper in a GRANT tree is not treated as
     * part of the statement.
     */
    protected boolean isFromGrantStmt(ParseTree node) {
        return node.getParent() instanceof MySqlParser.GrantStatementContext;
    }

    public SyntaxStmtType[] getStmtTypes() {
        return new SyntaxStmtType[] { SyntaxStmtType.GRANT };
    }
}
