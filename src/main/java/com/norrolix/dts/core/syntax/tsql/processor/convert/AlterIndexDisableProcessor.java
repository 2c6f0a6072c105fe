/*
 * Turns ALTER INDEX ... DISABLE into an UNUSABLE statement. needProcess matches alter_index nodes
 * that have a DISABLE token, and doProcess rebuilds the statement from its leading children with
 * UNUSABLE in place of the rest.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class AlterIndexDisableProcessor extends BaseConvertProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        if (isNode(node, TSqlParser.Alter_indexContext.class)) {
            if (((TSqlParser.Alter_indexContext) node).DISABLE() != null) {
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
        // Only the children in the 0 to 3 range of the range overload are kept; everything after
        // that range, any semicolon included, is replaced by the single UNUSABLE keyword.
        stringBuilder.append(visitChild(visitor, node, 0, 3));
        stringBuilder.append(" UNUSABLE ");
        return stringBuilder.toString();

    }

    @Override
    protected String doGetDesc() {
        return buildDesc("alter index...disable", "alter index...unusable");
    }
}
