/*
 * Rewrites a USE statement into SET SCHEMA with the same schema name.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 处理USE UID 描述：USE UID 改为 SET SCHEMA UID
 * 
 */
public class UseStatmentProcessor extends BaseConvertProcessor {


    /*
     * @see
     * com.norrolix.dts.core.syntax.BaseConvertProcessor#needProcess(com.norrolix.dts.core.syntax.BaseParseTreeVisitor,
     * org.antlr.v4.runtime.tree.ParseTree, java.lang.String)
     */
    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        // Every USE statement node is rewritten; the name is not checked.
        return isNode(node, MySqlParser.UseStatementContext.class);
    }


    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {

        StringBuffer text = new StringBuffer();

        // Child 0, the USE keyword, is replaced, so only its channel output is kept before the new
        // keywords.
        text.append(visitor.visitChannel(ctx.getChild(0)));

        text.append(" SET SCHEMA ");
        // Child 1 is the schema name, rendered through the visitor, so 'USE db' becomes 'SET
        // SCHEMA' followed by that rendering.
        text.append(visitChild(visitor, ctx.getChild(1)));
        return text.toString();
    }

    /*
     * @see com.norrolix.dts.core.syntax.BaseConvertProcessor#doGetDesc()
     */
    @Override
    protected String doGetDesc() {
        return buildDesc("USE UID", "SET SCHEMA UID");
    }

}
