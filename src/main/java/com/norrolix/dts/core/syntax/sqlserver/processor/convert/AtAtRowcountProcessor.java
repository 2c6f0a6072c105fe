/*
 * Replaces a local_id node whose whole text is @@ROWCOUNT, in any case, with SQL%ROWCOUNT,
 * preceded by a comment from addToComment that records the original and the replacement.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * @Desc:@@ROWCOUNT转为SQL%ROWCOUNT
 */
public class AtAtRowcountProcessor extends BaseConvertProcessor   {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node,String otherProcessorResult) {
        if (isNode(node, TSqlParser.Local_idContext.class) && ("@@ROWCOUNT".equalsIgnoreCase(node.getText()))){
            return true;
        }

        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node,String otherProcessorResult) {
        // The node's hidden-channel text is not re-emitted, so the surrounding spaces keep the
        // replacement from merging with the tokens next to it.
        return addToComment(visitor, "@@ROWCOUNT", "SQL%ROWCOUNT") + " SQL%ROWCOUNT ";
    }

    @Override
    public String doGetDesc() {
        return this.buildDesc("@@ROWCOUNT", "SQL%ROWCOUNT");
    }
}
