/*
 * Rewrites the old-style index reference owner.table.index to owner.index, dropping the table or
 * view part. One scan of the children picks out the labelled owner_name and index_name, then the
 * output is rebuilt from those two values.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class DropIndexBackwardCompatibleProcessor extends BaseConvertProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        return isNode(node, TSqlParser.Drop_backward_compatible_indexContext.class);
    }

    /**
     * [ owner_name. ] table_or_view_name.index_name
     */
    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        StringBuilder text = new StringBuilder();

        String owner_name = null;
        String index_name = null;

        // Children are matched by identity with the labelled fields; any other child, such as the
        // table or view name, is ignored.
        for (int i = 0; i < node.getChildCount(); i++) {
            if (node.getChild(i) == ((TSqlParser.Drop_backward_compatible_indexContext) node).owner_name) {
                // Trimmed so the dot join has no stray whitespace.
                owner_name = visitChild(visitor, node.getChild(i)).trim();
            } else if (node.getChild(i) == ((TSqlParser.Drop_backward_compatible_indexContext) node).index_name) {
                index_name = visitChild(visitor, node.getChild(i)).trim();
            }
        }

        // Whatever visitChannel returns for the node goes first, before the rebuilt name.
        text.append(visitor.visitChannel(node));
        // Example: dbo.orders.ix_a gives dbo.ix_a, while orders.ix_a, with no owner, gives ix_a.
        if (StringUtil.isNotEmpty(owner_name)) {
            text.append(owner_name).append(".");
        }
        text.append(index_name);

        return text.toString();
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("[ owner_name. ] table_or_view_name.index_name", "remove table_or_view_name");
    }
}
