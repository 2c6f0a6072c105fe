/*
 * Inside a GRANT statement, reduces a hash-style auth option to its user name and drops the
 * IDENTIFIED WITH plugin part. The check on the parent comes first, and the text is built only for
 * HashAuthOptionContext nodes. It applies to GRANT statements only.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.model.convert.SyntaxStmtType;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class GrantStmtHashAuthOptionProcessor extends BaseConvertProcessor {
    @Override
    public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        // Only a node whose direct parent is a GrantStatementContext is rewritten; in every other
        // position this method returns null.
        if (isFromGrantStmt(node)) {
            String result = process(node, MySqlParser.HashAuthOptionContext.class, ctx -> {
                StringBuilder text = new StringBuilder();
                // Keeps UserNameContext children in their order and skips the rest, so u@h
                // IDENTIFIED WITH p AS 'x' yields only the visited text of u@h.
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
        return this.buildDesc("USERNAME IDENTIFIED WITH AUTHPLUGIN(AS STRING_LITERAL)?", "USERNAME");

    }

    /**
     * Looks at the immediate parent only, so an auth option nested any deeper under a GRANT does
     * not match.
     */
    protected boolean isFromGrantStmt(ParseTree node) {
        return node.getParent() instanceof MySqlParser.GrantStatementContext;
    }

    public SyntaxStmtType[] getStmtTypes() {
        return new SyntaxStmtType[] { SyntaxStmtType.GRANT };
    }
}
