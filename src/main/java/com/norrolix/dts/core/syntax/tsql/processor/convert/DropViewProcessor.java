/*
 * Splits a DROP VIEW node that names several views, matched as Simple_nameContext children, into
 * separate output through splitParamsToString. needProcess stores the matches in splitChilds,
 * doProcess reads them for the same node and endProcess clears them.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;

public class DropViewProcessor extends BaseConvertProcessor {

    /**
     * Per-node state; null after endProcess until the next needProcess call.
     */
    List<Integer> splitChilds = new ArrayList<>();

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        boolean need = isNode(node, TSqlParser.Drop_viewContext.class);
        if (!need) return need;
        splitChilds = getSplitChilds(visitor, node, t -> t instanceof TSqlParser.Simple_nameContext);
        // More than one view name is needed for the split; one name returns false.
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
    public String doGetDesc() {
        return buildDesc("DROP VIEW","SPLIT DROP VIEW");
    }
}
