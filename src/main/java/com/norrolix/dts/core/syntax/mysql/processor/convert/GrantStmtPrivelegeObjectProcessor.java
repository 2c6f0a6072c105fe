/*
 * Rewrites a whole GRANT statement and replaces any child whose text is FUNCTION with PROCEDURE.
 * Every other child is visited unchanged and in its original order. The processor reports related
 * processors at order 1 and applies to GRANT statements.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.convert.SyntaxStmtType;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class GrantStmtPrivelegeObjectProcessor extends BaseConvertProcessor {

    @Override
    public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        String result = process(node, MySqlParser.GrantStatementContext.class, ctx -> {
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < ctx.getChildCount(); i++) {
                // The check compares each child's full getText, case-insensitively, so only a
                // child whose entire text is FUNCTION matches, and a name such as myFunction does
                // not.
                if (StringUtil.equalsIgnoreCase(ctx.getChild(i).getText(), "FUNCTION")) {
                    // The visitChannel output for the matched child is emitted, followed by the
                    // literal PROCEDURE, in place of the child's normal visit. For example, GRANT
                    // EXECUTE ON FUNCTION f TO u then carries PROCEDURE where FUNCTION stood.
                    text.append(visitor.visitChannel(ctx.getChild(i))).append("PROCEDURE");
                } else {
                    // All children that do not match are visited as usual, which keeps the rest of
                    // the statement intact.
                    text.append(visitChild(visitor, ctx.getChild(i)));
                }
            }
            return text.toString();
        });
        return result;
    }

    @Override
    public String doGetDesc() {
        return this.buildDesc("FUNCTION", "PROCEDURE");
    }

    public SyntaxStmtType[] getStmtTypes() {
        return new SyntaxStmtType[] { SyntaxStmtType.GRANT };
    }

    @Override
    public boolean existRelatedProcessor() {
        return true;
    }

    @Override
    public int getRelatedOrder() {
        return 1;
    }
}
