/*
 * Splits a DROP FUNCTION node that names several functions, recognised as
 * Func_proc_name_schemaContext children, into separate output through splitParamsToString.
 * needProcess fills splitChilds, doProcess consumes it and endProcess clears it, in that order.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;

public class DropFunctionProcessor extends BaseConvertProcessor {

    /**
     * Per-node state shared by the three overridden calls; null after endProcess.
     */
    List<Integer> splitChilds = new ArrayList<>();

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        boolean need = isNode(node, TSqlParser.Drop_functionContext.class);
        if (!need) return need;
        splitChilds = getSplitChilds(visitor, node, t -> t instanceof TSqlParser.Func_proc_name_schemaContext);
        // More than one match, e.g. DROP FUNCTION f1, f2, is required; a lone name returns false.
        if (splitChilds.size() > 1) return true;
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        return splitParamsToString(visitor, node, splitChilds, null,null);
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
        return buildDesc("DROP FUNCTION","SPLIT DROP FUNCTION");
    }
}
