/*
 * Turns 'KILL STATS JOB job_id' into a call to SP_STOP_RUNNING_JOB with that job id. needProcess
 * requires a Kill_stats_job node as the second child, so it never matches the same node as
 * KillProcessProcessor, which requires a Kill_process node there.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class KillStatsJobProcessor extends BaseConvertProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        if(isNode(node, TSqlParser.Kill_statementContext.class) && isNode(node.getChild(1), TSqlParser.Kill_stats_jobContext.class)){
            return true;
        }
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        StringBuilder text = new StringBuilder();
        text.append(visitor.visitChannel(node));
        text.append(" SP_STOP_RUNNING_JOB(/*TODO*/").append(visitChild(visitor, node.getChild(1).getChild(2))).append(")");
        return text.toString();
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("kill stat job job_id","sp_stop_running_job(job_id)");
    }

}
