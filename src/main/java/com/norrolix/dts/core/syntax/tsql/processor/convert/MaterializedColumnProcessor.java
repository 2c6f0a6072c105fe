/*
 * Rewrites a computed column definition, 'name COMPUTE|AS expression' with an optional
 * MATERIALIZED or NOT MATERIALIZED, into DM's 'name AS(expression)'.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class MaterializedColumnProcessor extends BaseConvertProcessor {


    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        return isNode(node, TSqlParser.Materialized_column_definitionContext.class);
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        StringBuilder text = new StringBuilder();
        // Only child 0, the column id, and child 2, the expression, are written. The COMPUTE or AS
        // word at child 1 and any suffix after child 2 are dropped, so 'c COMPUTE a + b
        // MATERIALIZED' gives 'c AS(a + b)'.
        text.append(visitChild(visitor, node.getChild(0)));
        text.append(" AS(");
        text.append(visitChild(visitor, node.getChild(2)));
        text.append(")");
        return text.toString();
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("id_ (compute|as) expression [materialized|not materialized]","id_ as(expression)");
    }

}
