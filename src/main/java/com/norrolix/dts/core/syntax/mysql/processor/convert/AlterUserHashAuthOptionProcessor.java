/*
 * Rewrites a hash-style auth option that sits directly inside a 5.7-style ALTER USER. The auth
 * plugin child is dropped, and the WITH keyword is replaced by EXTERNALLY, keeping WITH's
 * visitChannel output in front of it. All other children are rendered unchanged. For any other
 * parent, process returns null without calling the helper. CreateUserHashAuthOptionProcessor
 * performs the same rewrite for CREATE USER parents.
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
public class AlterUserHashAuthOptionProcessor extends BaseConvertProcessor
{

    @Override
    public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        // The parent test runs on the raw node before the helper matches the context type, so a
        // hash auth option under another statement never reaches the callback.
        if(isFromAlterUser(node)) {
            String result = AlterUserHashAuthOptionProcessor.this.process(node, MySqlParser.HashAuthOptionContext.class, ctx -> {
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
        return buildDesc("IDENTIFIED WITH <AUTHPLUGIN>",
                "IDENTIFIED EXTERNALLY");
    }

    /***
     * 该节点否来自alter user语句
     * @param node
     * @return
     */
    protected boolean isFromAlterUser(ParseTree node){
        // Only an immediate AlterUserMysqlV57Context parent counts, so a hash auth option under
        // the 5.6-style ALTER USER form gives false.
        if(node.getParent() instanceof MySqlParser.AlterUserMysqlV57Context){
            return true;
        }
        return false;
    }

    @Override
    public SyntaxStmtType[] getStmtTypes() {
        return new SyntaxStmtType[]{SyntaxStmtType.ALTER_USER};
    }
}
