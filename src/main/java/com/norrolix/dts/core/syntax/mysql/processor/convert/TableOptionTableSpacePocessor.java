/*
 * Shortens a TABLESPACE table option that has more than two children; the description pairs
 * TABLESPACE UID TABLESPACESTORAGE with TABLESPACE UID.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class TableOptionTableSpacePocessor extends BaseConvertProcessor{

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult)
    {
        // Options with at most two children are left to the default rendering.
        if (isNode(node, MySqlParser.TableOptionTablespaceContext.class) && node.getChildCount() > 2)
        {
            return true;
        }
        
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult)
    {
        // Renders the node through visitChild with arguments 0 and 2. Per the description, the
        // storage part after the tablespace name is what gets dropped.
        return visitChild(visitor, ctx, 0, 2);
    }

    @Override
    public String doGetDesc()
    {
        return buildDesc("TABLESPACE UID TABLESPACESTORAGE", "TABLESPACE UID");
    }

    @Override
    public boolean existRelatedProcessor()
    {
        return false;
    }

    @Override
    public int getRelatedOrder() {
        return 1;
    }
}
