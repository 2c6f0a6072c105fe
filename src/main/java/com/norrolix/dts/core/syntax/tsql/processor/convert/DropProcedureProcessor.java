/*
 * Splits a DROP PROCEDURE or DROP PROC node that names several procedures into separate output
 * through splitParamsToString and spells the PROC keyword out as PROCEDURE. needProcess fills
 * splitChilds, doProcess consumes it and endProcess clears it, in that order.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;

public class DropProcedureProcessor extends BaseConvertProcessor {

    List<Integer> splitChilds = new ArrayList<>();

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        boolean need = isNode(node, TSqlParser.Drop_procedureContext.class);
        if (!need) return need;
        splitChilds = getSplitChilds(visitor, node, t -> t instanceof TSqlParser.Func_proc_name_schemaContext);
        if (splitChilds.size() > 1) return true;
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        return splitParamsToString(visitor, node, splitChilds, pre->convertProcToProcedure(pre),null);
    }

    private String convertProcToProcedure(String pre){
        // Text that already holds the long form, in any case, is returned unchanged.
        if(pre.toUpperCase().indexOf("PROCEDURE")!=-1){
            return pre;
        }

        StringBuilder text = new StringBuilder();
        // The index comes from the upper-cased copy but slices the original, keeping the casing
        // around the keyword, e.g. drop proc gives drop PROCEDURE; text without PROC in any case
        // would make indexOf return -1 and substring throw.
        text.append(pre.substring(0,pre.toUpperCase().indexOf("PROC")));
        text.append("PROCEDURE");
        text.append(pre.substring(pre.toUpperCase().indexOf("PROC")+4,pre.length()));
        return text.toString();
    }

    @Override
    protected void endProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        if (splitChilds != null) {
            splitChilds.clear();
            splitChilds = null;
        }
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("DROP PROCEDURE", "SPLIT DROP PROCEDURE AND TURN PROC TO PROCEDURE");
    }
}
