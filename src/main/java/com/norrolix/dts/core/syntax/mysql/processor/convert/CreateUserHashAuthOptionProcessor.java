/*
 * Rewrites a hash-style auth option whose direct parent is a 5.6- or 5.7-style CREATE USER. The
 * auth plugin child is dropped, WITH becomes EXTERNALLY with its visitChannel output kept, and the
 * other children are rendered as they are. For any other parent, process returns null.
 * AlterUserHashAuthOptionProcessor applies the same rewrite under ALTER USER. The processor is
 * registered for CREATE USER statements.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.convert.SyntaxStmtType;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 *  create语句和alter语句都会使用
 * 外部用户(AS)报错。
 *
 */
public class CreateUserHashAuthOptionProcessor extends BaseConvertProcessor
{

    @Override
    public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        // The parent is checked before the helper runs, so the same context under ALTER USER is
        // handled by the ALTER USER processor instead.
        if(isFromCreateUser(node)) {
            String result = CreateUserHashAuthOptionProcessor.this.process(node, MySqlParser.HashAuthOptionContext.class, ctx -> {
                StringBuilder text = new StringBuilder();
                for (int i = 0; i < ctx.getChildCount(); i++) {
                    if (ctx.getChild(i) instanceof MySqlParser.AuthPluginContext) {
                        text.append("");
                    } else if (StringUtil.equalsIgnoreCase("WITH", ctx.getChild(i).getText())) {
                        text.append(visitor.visitChannel(ctx.getChild(i))).append("EXTERNALLY");
                    } else {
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
    public  String doGetDesc(){
        return buildDesc("WITH AUTH_PLUGIN(AS STRING_LITERAL)?",
                "EXTERNALLY (AS STRING_LITERAL)?");
    }

    /***
     * 该节点否来自create user语句
     * @param node
     * @return
     */
    protected boolean isFromCreateUser(ParseTree node){
        // Both CREATE USER grammar forms are accepted, but only as the node's immediate parent.
        if(node.getParent() instanceof MySqlParser.CreateUserMysqlV57Context
                ||node.getParent() instanceof MySqlParser.CreateUserMysqlV56Context){
            return true;
        }
        return false;
    }

    @Override
    public SyntaxStmtType[] getStmtTypes() {
        return new SyntaxStmtType[]{SyntaxStmtType.CREATE_USER};
    }
}
