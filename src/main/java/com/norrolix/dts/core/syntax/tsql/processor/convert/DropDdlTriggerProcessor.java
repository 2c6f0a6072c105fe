/*
 * Rewrites a DROP DDL TRIGGER node that lists several triggers through splitParamsToString.
 * needProcess fills splitChilds, doProcess reads it for the same node and endProcess clears it, so
 * the three calls must come in that order.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;

public class DropDdlTriggerProcessor extends BaseConvertProcessor {

    /**
     * Set anew by each needProcess call and null once endProcess has run.
     */
    List<Integer> splitChilds = new ArrayList<>();

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        boolean need = isNode(node, TSqlParser.Drop_ddl_triggerContext.class);
        if (!need) return need;
        splitChilds = getSplitChilds(visitor, node, t -> t instanceof TSqlParser.Simple_nameContext);
        // Two or more matched names, e.g. t1, t2, lead to the split; a single name returns false.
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
        // The last argument maps any suffix text to an empty string, where the DML trigger variant
        // passes null.
        return splitParamsToString(visitor, node, splitChilds, null, suffix->"");
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("DROP DDL TRIGGER","SPLIT DROP DDL TRIGGER AND REMOVE ON {DATABASE | ALL SERVER}");
    }
}
