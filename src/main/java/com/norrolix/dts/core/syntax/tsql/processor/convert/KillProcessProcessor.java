/*
 * Turns 'KILL session_id' into a call to SP_CLOSE_SESSION with that id. needProcess accepts a KILL
 * statement whose second child is a Kill_process node not starting with UOW. This leaves the UOW
 * form untouched, and leaves the stats-job form to KillStatsJobProcessor.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class KillProcessProcessor extends BaseConvertProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        if (isNode(node, TSqlParser.Kill_statementContext.class) && isNode(node.getChild(1), TSqlParser.Kill_processContext.class) && !"UOW".equalsIgnoreCase(node.getChild(1).getChild(0).getText())) {
            return true;
        }
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        StringBuilder text = new StringBuilder();
        text.append(visitor.visitChannel(node));
        text.append(" SP_CLOSE_SESSION (/*TODO*/").append(visitChild(visitor, node.getChild(1).getChild(0))).append(")");
        return text.toString();
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("kill session_id", "SP_CLOSE_SESSION(session_id)");
    }

}
