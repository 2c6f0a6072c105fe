/*
 * Splits a DROP TABLE node that names several tables, matched as Table_nameContext children, into
 * separate output through splitParamsToString. State passes through splitChilds from needProcess
 * to doProcess, and endProcess clears it afterwards.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;

public class DropTableProcessor extends BaseConvertProcessor {

    /**
     * Null once endProcess has run; only needProcess refills it.
     */
    List<Integer> splitChilds = new ArrayList<>();

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        boolean need = isNode(node, TSqlParser.Drop_tableContext.class);
        if (!need) return need;
        splitChilds = getSplitChilds(visitor, node, t -> t instanceof TSqlParser.Table_nameContext);
        // e.g. DROP TABLE a, b yields two matches and is split, while DROP TABLE a is not.
        if (splitChilds.size() > 1) return true;
        return false;
    }

    @Override
    protected void endProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        if (splitChilds != null) {
            splitChilds.clear();
            splitChilds = null;
        }
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        return splitParamsToString(visitor, node, splitChilds,null,null);
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("DROP TABLE","SPLIT DROP TABLE");
    }
}
