/*
 * Drops KEY from a UNIQUE KEY column constraint by rendering only part of the constraint node, so
 * 'UNIQUE KEY' comes out as 'UNIQUE'.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 针对唯一键约束中，KEY关键字删除不影响执行 描述：UNIQUE KEY column_name；--> UNIQUE column_name；
 */
public class UniqueKeyColumnConstraintProcessor extends BaseConvertProcessor {

    /*
     * @see
     * com.norrolix.dts.core.syntax.BaseConvertProcessor#needProcess(com.norrolix.dts.core.syntax.BaseParseTreeVisitor,
     * org.antlr.v4.runtime.tree.ParseTree, java.lang.String)
     */
    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        // Every UniqueKeyColumnConstraintContext is rewritten, whatever its children.
        return isNode(node, MySqlParser.UniqueKeyColumnConstraintContext.class);
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {

        // Only the children picked by indexes 0 and 1 are rendered; the rest of the node is left
        // out of the output.
        return visitChild(visitor, node, 0, 1);
    }

    /*
     * @see com.norrolix.dts.core.syntax.BaseConvertProcessor#doGetDesc()
     */
    @Override
    protected String doGetDesc() {
        return buildDesc("UNIQUE KEY", "UNIQUE");
    }

}
