/*
 * Converts DROP EXTERNAL TABLE to DROP TABLE by re-emitting every child of the node except the
 * EXTERNAL keyword.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class DropExternalTableProcessor extends BaseConvertProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        return isNode(node, TSqlParser.Drop_external_tableContext.class);
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        StringBuilder text = new StringBuilder();

        // Children are visited in order and joined with no separator, e.g. DROP, EXTERNAL, TABLE,
        // t yields the visits of DROP, TABLE and t.
        for (int i = 0; i < node.getChildCount(); i++) {
            // Compared by identity against the node's own EXTERNAL token, so only that terminal is
            // skipped.
            if (node.getChild(i) != ((TSqlParser.Drop_external_tableContext) node).EXTERNAL()) {
                text.append(visitChild(visitor, node.getChild(i)));
            }
        }
        return text.toString();
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("DROP EXTERNAL TABLE", "DROP TABLE");
    }

}
