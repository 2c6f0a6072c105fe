/*
 * Converts DROP FULLTEXT INDEX to DROP CONTEXT INDEX by copying each child's visited text and
 * swapping the FULLTEXT token for a literal.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class DropFulltextIndexProcessor extends BaseConvertProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        return isNode(node, TSqlParser.Drop_fulltext_indexContext.class);
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < node.getChildCount(); i++) {
            // Identity check against the node's own FULLTEXT token; no other child is replaced.
            if (node.getChild(i) == ((TSqlParser.Drop_fulltext_indexContext) node).FULLTEXT()) {
                // The FULLTEXT token is never visited, so the literal supplies its own leading
                // space to keep a gap after the text before it.
                text.append(" CONTEXT");
            } else {
                text.append(visitChild(visitor, node.getChild(i)));
            }
        }
        return text.toString();
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("DROP FULLTEXT INDEX", "DROP CONTEXT INDEX");
    }
}
