/*
 * Rewrites a detailed REVOKE node and turns a FUNCTION privilege object into PROCEDURE. Every
 * other child is visited in order. The processor reports related processors at order 1 and is
 * registered for REVOKE statements.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.convert.SyntaxStmtType;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class RevokePrivelegeObjectProcessor extends BaseConvertProcessor {
    @Override
    public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        String result = process(node, MySqlParser.DetailRevokeContext.class, ctx -> {
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < ctx.getChildCount(); i++) {
                // Both conditions must hold: the child is a PrivilegeObjectContext, and its full
                // text equals FUNCTION, ignoring case. Any other token whose text is FUNCTION is
                // left alone, unlike the GRANT counterpart, which checks text only.
                if (ctx.getChild(i) instanceof MySqlParser.PrivilegeObjectContext
                        && StringUtil.equalsIgnoreCase(ctx.getChild(i).getText(), "FUNCTION")) {
                    // For REVOKE EXECUTE ON FUNCTION f FROM u, the privilege-object child is
                    // emitted as its visitChannel output followed by PROCEDURE.
                    text.append(visitor.visitChannel(ctx.getChild(i))).append("PROCEDURE");
                } else {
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
        return new SyntaxStmtType[] { SyntaxStmtType.REVOKE };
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
