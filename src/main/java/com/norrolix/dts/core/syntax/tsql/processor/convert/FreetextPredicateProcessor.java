/*
 * Rewrites a FREETEXT predicate as CONTAINS and keeps what follows the keyword.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;

public class FreetextPredicateProcessor extends BaseConvertProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        // Matches only when the first token's text equals FREETEXT, ignoring case.
        if(isNode(node, Freetext_predicateContext.class)&&
                //label: 转存为contains
                "FREETEXT".equalsIgnoreCase(node.getChild(0).getText())
        ) {
            return true;
        }
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node,
                            String otherProcessorResult) {
        // The FREETEXT token and its leading hidden text are not written; the leading space keeps
        // CONTAINS apart from the token before it, and the rest comes from visitChild at child
        // index 1.
        return new StringBuilder().append(" CONTAINS")
                .append(visitChild(visitor, node, 1))
                .toString();
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("FREETEXT","CONTAINS");
    }

}
