/*
 * Splits a LOCK TABLES statement into one LOCK TABLE statement per lock element. needProcess finds
 * the element positions and stores them in splitIndexs. doProcess passes those positions to
 * splitParamsToString with a prefix rewrite from TABLES to TABLE. endProcess then clears the list,
 * so the three calls must run in that order on the same node.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 *      LOCK TABLES t1 ..., t2 ...
 *
 *      ===>
 *
 *      LOCK TABLE t1 ...; LOCK TABLE t2 ...
 */
public class LockTableProcessor extends BaseConvertProcessor{

    /**
     * Per-instance state written by needProcess and read by doProcess. A needProcess call for
     * another node in between would replace it.
     */
    List<Integer> splitIndexs;

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        boolean need = isNode(node, MySqlParser.LockTablesContext.class);
        if(!need)return need;
        // Records the positions of the LockTableElement children.
        splitIndexs = getSplitChilds(visitor, node, 
                t -> t instanceof MySqlParser.LockTableElementContext);
        // Two or more elements always need splitting. A single element is processed only when the
        // second child is TABLES, so LOCK TABLE t READ is left unchanged.
        if(splitIndexs.size() > 1)return true;
        if ("tables".equalsIgnoreCase(node.getChild(1).getText())) {
            return true;
        } else  {
            return false;
        }
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        return splitParamsToString(visitor, ctx, splitIndexs, pre -> {
            return StringUtil.replaceAll(pre, "TABLES", "TABLE", false);
        }, null);
    }

    @Override
    protected void endProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        // The list is still null if needProcess never reached a LOCK TABLES node.
        if(splitIndexs==null) return;
        splitIndexs.clear();
    }

    @Override
    public String doGetDesc() {
        return buildDesc("LOCK TABLES", "LOCK TABLE");
    }
}
