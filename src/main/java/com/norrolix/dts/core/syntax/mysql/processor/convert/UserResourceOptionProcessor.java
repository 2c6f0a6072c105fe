/*
 * For an ALTER USER resource option, replaces a MAX_USER_CONNECTIONS option with text that adds
 * LIMIT SESSION_PER_USER before the option's value. Every other resource option gets null from the
 * lambda.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.model.convert.SyntaxStmtType;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

// ALTER USER .. MAX_USER_CONNECTIONS(mysql) -> LIMIT SESSION_PER_USER
public class UserResourceOptionProcessor extends BaseConvertProcessor {

    @Override
    public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {

        String result = process(node, MySqlParser.UserResourceOptionContext.class, ctx -> {
            // The first child's text is trimmed and compared case-insensitively, so
            // max_user_connections also matches.
            if ("MAX_USER_CONNECTIONS".equalsIgnoreCase(ctx.getChild(0).getText().trim())) {
                // Builds the visitChannel output of child 0, then " LIMIT SESSION_PER_USER", then
                // the visited child 1. MAX_USER_CONNECTIONS 10 thus carries LIMIT SESSION_PER_USER
                // followed by the visited 10.
                return new StringBuilder(String.valueOf(visitor.visitChannel(ctx.getChild(0))))
                        .append(" LIMIT SESSION_PER_USER").append(visitChild(visitor,ctx,1)).toString();
            }
            // Options such as MAX_QUERIES_PER_HOUR are not matched here, and the lambda returns
            // null for them.
            return null;
        });

        return result;
    }

    @Override
    public String doGetDesc() {
        return this.buildDesc("MAX_USER_CONNECTIONS", "LIMIT SESSION_PER_USER");
    }

    @Override
    public SyntaxStmtType[] getStmtTypes() {
        return new SyntaxStmtType[] {SyntaxStmtType.ALTER_USER};
    }
}
