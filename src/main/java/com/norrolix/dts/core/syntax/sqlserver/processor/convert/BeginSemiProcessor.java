/*
 * Handles a non-empty begin-comma block node, which doGetDesc describes as "begin;" to "begin".
 * Its text is left out of the output and kept only inside a block comment, followed by the node's
 * hidden-channel text.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class BeginSemiProcessor extends BaseConvertProcessor   {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node,String otherProcessorResult) {

        // Nodes that matched no tokens are skipped, because there is nothing to replace.
        if (isNode(node, TSqlParser.Block_statement_begin_commaContext.class) && StringUtil.isNotEmpty(node.getText())) {
            return true;
        }

        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx,String otherProcessorResult) {
        // The original text goes only into the comment, and the channel text follows the comment.
        return addBlockDtsComment(visitor,ctx.getText())+visitor.visitChannel(ctx.getSourceInterval());
    }

    @Override
    public String doGetDesc() {
        return buildDesc("begin;", "begin");
    }
}
