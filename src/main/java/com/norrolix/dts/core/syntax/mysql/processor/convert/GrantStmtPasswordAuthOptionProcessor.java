/*
 * Inside a GRANT statement, turns a password auth option (user name with IDENTIFIED BY [PASSWORD]
 * and a password) into just the user name. The parent check guards the rewrite, and the lambda
 * runs for PasswordAuthOptionContext nodes. It is registered for GRANT only.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.model.convert.SyntaxStmtType;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class GrantStmtPasswordAuthOptionProcessor extends BaseConvertProcessor {
    @Override
    public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        // Returns null for any node whose direct parent is not a GrantStatementContext.
        if (isFromGrantStmt(node)) {
            String result = process(node, MySqlParser.PasswordAuthOptionContext.class, ctx -> {
                StringBuilder text = new StringBuilder();
                // Only UserNameContext children are visited and appended, so u@h IDENTIFIED BY
                // 'pw' becomes the visited text of u@h and the password is dropped.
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
        return this.buildDesc("<USER_NAME> [IDENTIFIED BY [PASSWORD] <PASSWORD>", "<USER_NAME>");

    }

    /**
     * Compares the direct parent only; a grandparent GRANT is not enough.
     */
    protected boolean isFromGrantStmt(ParseTree node) {
        return node.getParent() instanceof MySqlParser.GrantStatementContext;
    }

    public SyntaxStmtType[] getStmtTypes() {
        return new SyntaxStmtType[] { SyntaxStmtType.GRANT };
    }
}
