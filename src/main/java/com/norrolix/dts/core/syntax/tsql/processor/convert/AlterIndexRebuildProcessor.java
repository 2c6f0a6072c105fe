/*
 * Handles ALTER INDEX ... REBUILD with an output keyword of the same name. needProcess matches
 * alter_index nodes that carry a rebuild_partition child, and doProcess keeps the statement's
 * leading children and appends REBUILD.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class AlterIndexRebuildProcessor extends BaseConvertProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        if (isNode(node, TSqlParser.Alter_indexContext.class)) {
            if (((TSqlParser.Alter_indexContext) node).rebuild_partition() != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean existRelatedProcessor() {
        return true;
    }

    @Override
    public int getRelatedOrder() {
        return 2;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        StringBuilder stringBuilder = new StringBuilder();
        // Any partition or option text inside rebuild_partition lies past the 0 to 3 range, so it
        // is dropped along with a trailing semicolon, and only REBUILD is written.
        stringBuilder.append(visitChild(visitor, node, 0, 3));
        stringBuilder.append(" REBUILD ");
        return stringBuilder.toString();
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("alter index...rebuild", "alter index...rebuild");
    }
}
