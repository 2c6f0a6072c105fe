/*
 * Rewrites a TRUNCATE statement node with exactly two children, the keyword and the table name,
 * into TRUNCATE TABLE followed by the name, as the description string states.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 描述：truncate table tablename;
 */
public class TruncateTableProcessor extends BaseConvertProcessor {


    /*
     * @see com.norrolix.dts.core.syntax.BaseConvertProcessor#needProcess(com.norrolix.dts.core.syntax.BaseParseTreeVisitor,
     * org.antlr.v4.runtime.tree.ParseTree, java.lang.String)
     */
    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        // Nodes with any other child count are not rewritten here.
        if (isNode(node, MySqlParser.TruncateTableContext.class) && node.getChildCount() == 2) {
            return true;
        }
        return false;
    }


    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {

        // Child 0 gives the keyword and child 1 gives the table name, with ' TABLE' written
        // between the two renderings.
        StringBuilder text = new StringBuilder();
        // [TRUNCATE, TABLE_NAME]
        text.append(visitChild(visitor, ctx.getChild(0))).append(" TABLE").append(visitChild(visitor, ctx.getChild(1)));
        return text.toString();
    }


    /*
     * @see com.norrolix.dts.core.syntax.BaseConvertProcessor#doGetDesc()
     */
    @Override
    protected String doGetDesc() {
        // Pairs the source form with the target form for the conversion description.
        return buildDesc("TRUNCATE [TABLE] TABLE_NAME", "TRUNCATE TABLE TABLE_NAME");
    }
}
