/*
 * Splits a DROP INDEX node holding several index clauses into separate output through
 * splitParamsToString. Clauses are recognised as either of the two context types that
 * DropIndexRelationalOrXmlOrSpatial and DropIndexBackwardCompatibleProcessor handle. splitChilds
 * passes from needProcess to doProcess and is cleared in endProcess.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;

public class DropIndexProcessor extends BaseConvertProcessor {

    /**
     * Null after endProcess; reassigned by each needProcess call.
     */
    List<Integer> splitChilds = new ArrayList<>();

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        boolean need = isNode(node, TSqlParser.Drop_indexContext.class);
        if (!need) return need;
        // Both clause forms count toward the total, so one clause of each kind still leads to a
        // split.
        splitChilds = getSplitChilds(visitor, node, t -> t instanceof TSqlParser.Drop_relational_or_xml_or_spatial_indexContext ||
                t instanceof TSqlParser.Drop_backward_compatible_indexContext);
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
        return buildDesc("DROP INDEX", "SPLIT DROP INDEX");
    }
}
