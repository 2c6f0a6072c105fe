/*
 * Replaces a local_id node whose whole text is @@TRANCOUNT, in any case, with the constant 1,
 * preceded by a comment from addToComment naming the original.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * @Desc:@@TRANCOUNT 转为1
 */
public class AtAtTrancountProcessor extends BaseConvertProcessor   {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node,String otherProcessorResult) {
        if (isNode(node, TSqlParser.Local_idContext.class) && ("@@TRANCOUNT".equalsIgnoreCase(node.getText()))){
            return true;
        }

        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node,String otherProcessorResult) {
        // Example: "IF @@TRANCOUNT > 0" becomes "IF" plus the comment, " 1 " and "> 0". The spaces
        // keep the digit apart from the tokens next to it.
        return addToComment(visitor, "@@TRANCOUNT", "1") + " 1 ";
    }

    @Override
    public String doGetDesc() {
        return this.buildDesc("@@TRANCOUNT", "1");
    }
}
