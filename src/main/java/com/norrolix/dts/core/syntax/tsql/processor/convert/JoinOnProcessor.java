/*
 * Drops the join hint word LOOP, MERGE or HASH from a T-SQL join. needProcess matches every
 * Join_onContext node, and doProcess copies its children in order, leaving out the hint tokens.
 * For example, 'INNER HASH JOIN t ON ...' is written without the HASH token.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNode;

public class JoinOnProcessor extends BaseConvertProcessor {


    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        return isNode(node, TSqlParser.Join_onContext.class);
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        // Children are visited one at a time rather than as one node so that a skipped token
        // contributes nothing to the result.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < node.getChildCount(); i++) {
            ParseTree child = node.getChild(i);
            // Any token child whose text equals one of these words, in any case, is skipped. All
            // other children are written unchanged.
            if (child instanceof TerminalNode && (StringUtil.equalsIgnoreCase(child.getText(), "LOOP") || StringUtil.equalsIgnoreCase(child.getText(), "MERGE") || StringUtil.equalsIgnoreCase(child.getText(), "HASH"))) {
                continue;
            }
            text.append(visitChild(visitor, child));
        }
        return text.toString();
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("LOOP | HASH | MERGE | REMOTE", "HASH");
    }

}
