/*
 * Rewrites the DISTINCTROW select modifier to DISTINCT. needProcess matches only a
 * SelectDistinctContext whose whole text is DISTINCTROW in any letter case, so other modifiers
 * pass through untouched.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class SelectDistinctProcessor extends BaseConvertProcessor{
    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult)
    {
        if (isNode(node, MySqlParser.SelectDistinctContext.class))
        {
            if (StringUtil.equalsIgnoreCase(node.getText(), "DISTINCTROW"))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult)
    {
        // The channel text that visitChannel returns for the node is kept in front, and the
        // DISTINCTROW keyword itself is replaced by DISTINCT.
        return new StringBuilder(String.valueOf(visitor.visitChannel(ctx))).append("DISTINCT").toString();
    }

    @Override
    public String doGetDesc()
    {
        return buildDesc("SELECT DISTINCTROW", "SELECT DISTINCT");
    }
    
}
