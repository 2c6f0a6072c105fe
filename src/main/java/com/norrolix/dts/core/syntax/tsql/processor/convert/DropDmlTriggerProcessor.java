/*
 * Splits a DROP DML TRIGGER node naming more than one trigger into separate output via
 * splitParamsToString. splitChilds carries the matched children from needProcess to doProcess and
 * is cleared in endProcess, which fixes that call order.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;

public class DropDmlTriggerProcessor extends BaseConvertProcessor {

    /**
     * Valid only between needProcess and endProcess for one node.
     */
    List<Integer> splitChilds = new ArrayList<>();

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        boolean need = isNode(node, TSqlParser.Drop_dml_triggerContext.class);
        if (!need) return need;
        splitChilds = getSplitChilds(visitor, node, t -> t instanceof TSqlParser.Simple_nameContext);
        // One Simple_nameContext child leaves nothing to split, so the node is not processed here.
        if (splitChilds.size() > 1) return true;
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        // Both trailing arguments are null, unlike the DDL trigger variant, which passes a suffix
        // mapper.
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
        return buildDesc("DROP DML TRIGGER","SPLIT DROP DML TRIGGER");
    }
}
