/*
 * Converts DROP LOGIN into DROP USER by writing a fixed keyword pair followed by the visited child
 * at index 2.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class DropLoginProcessor extends BaseConvertProcessor {
    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        return isNode(node, TSqlParser.Drop_loginContext.class);
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        StringBuilder text = new StringBuilder();

        text.append("DROP USER ");
        // Only child 2 is visited; children 0 and 1 are replaced by the literal and any later
        // children are not written.
        text.append(visitChild(visitor, node.getChild(2)));

        return text.toString();
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("DROP LOGIN", "DROP USER");
    }

}
