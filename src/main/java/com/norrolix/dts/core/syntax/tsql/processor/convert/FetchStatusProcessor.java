/*
 * Replaces @@FETCH_STATUS = 0 and = -1 comparisons with cursor attribute tests on the cursor of
 * the most recent FETCH. needProcess records the cursor name whenever it meets a fetch statement
 * and, for a matching predicate, parses the compared value into fetchStatus. doProcess reads both
 * fields, and endProcess clears fetchStatus. The FETCH must be visited before the predicate that
 * tests it, as in a FETCH followed by WHILE @@FETCH_STATUS = 0.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;

public class FetchStatusProcessor extends BaseConvertProcessor {
    /**
     * Compared value parsed by needProcess, read by doProcess and reset to null by endProcess.
     */
    Integer fetchStatus = null;
    /**
     * Cursor of the last FETCH seen, the one that @@fetch_status reports on. "cur" until a FETCH
     * has been seen.
     */
    private String cursorName = "cur";

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        if(isNode(node, Fetch_cursorContext.class)) {
            // Fetch nodes only update the name and are never processed here; "FETCH NEXT FROM c1"
            // makes a later "= 0" test become "c1%FOUND".
            cursorName = visitChild(visitor, ((Fetch_cursorContext) node).cursor_name()).trim();
            return false;
        }
        if(!isNode(node, PredicateContext.class)) {
            return false;
        }
        boolean need = node.getChild(0) instanceof ExpressionContext &&
                node.getChild(0).getText().equalsIgnoreCase("@@fetch_status") &&
                node.getChild(1) instanceof Comparison_operatorContext &&
                ((Comparison_operatorContext) node.getChild(1)).EQUAL()!=null;
        if(need) {
            try {
                // getText joins tokens without spaces, so "- 1" parses as -1; a value that is not
                // an integer literal, such as a variable, leaves the predicate unmatched.
                fetchStatus = Integer.valueOf(node.getChild(2).getText());
                return true;
            } catch (Exception e) {
            }
            return false;
        }else {
            return need;
        }
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        if(fetchStatus == null) {
            return null;
        }
        // Only 0 and -1 are mapped, to the cursor of the last FETCH. Other values return null.
        if(fetchStatus==0) {
            return new StringBuilder()
                    .append(visitor.visitChannel(node))
                    .append(cursorName).append("%FOUND").toString();
        }
        if(fetchStatus==-1) {
            return new StringBuilder()
                    .append(visitor.visitChannel(node))
                    .append(cursorName).append("%NOTFOUND").toString();
        }
        return null;
    }

    @Override
    protected void endProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        fetchStatus = null;
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("@@FETCH_STATUS= 0 or -1", "cur%FOUND or cur%NOTFOUND");
    }

}
