/*
 * Turns @@fetch_status comparisons into cursor attribute tests, using state carried between calls.
 * needProcess records the cursor name whenever it meets an OPEN statement, so that OPEN must be
 * checked before the comparison. After that it selects a node made of the expression
 * @@fetch_status, the operator "=" and either 0 or -1. doProcess writes cur%FOUND for 0 and
 * cur%NOTFOUND for -1, each preceded by a comment holding the original text.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * @Desc:@@fetch_status转为光标%FOUND，%NOTFOUND
 */
public class AtAtFetchStatusProcessor extends BaseConvertProcessor   {
    /**
     * Name of the most recently opened cursor; each new OPEN overwrites it. While it is null, no
     * comparison is selected.
     */
    private String currOpenCursor ;

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node,String otherProcessorResult) {
        if (isNode(node, TSqlParser.Open_cursor_statementContext.class)) {
            // The OPEN statement is not converted here; its name is only remembered.
            currOpenCursor = ((TSqlParser.Open_cursor_statementContext)node).name.getText();
            return false;
        }
        boolean need = !isNode(node, TSqlParser.Open_cursor_statementContext.class);
        if (!need) return need;
        // The child-count check guarantees that child 2 exists. Example: "@@FETCH_STATUS = 0" has
        // the children expression, "=" and "0", and the name matches in any case.
        if(currOpenCursor!=null && node.getChild(0) instanceof  TSqlParser.ExpressionContext && node.getChildCount()>2
                && node.getChild(1) instanceof TSqlParser.Comparison_operatorContext && node.getChild(0).getText().equalsIgnoreCase("@@fetch_status")){
            // Other operators such as <>, or other values such as -2, return false and are not
            // converted.
            if((node.getChild(2).getText().equalsIgnoreCase("0") || node.getChild(2).getText().equalsIgnoreCase("-1"))){
                if (node.getChild(1).getText().equals("=") && node.getChild(2).getText().equalsIgnoreCase("0")){
                    return true;
                }else if(node.getChild(1).getText().equals("=") && node.getChild(2).getText().equalsIgnoreCase("-1")){
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx,String otherProcessorResult) {
        if(ctx.getChild(1).getText().equals("=") && ctx.getChild(2).getText().equalsIgnoreCase("0")) {
            // Example: after OPEN c1, "@@fetch_status=0" becomes the comment text followed by
            // c1%FOUND.
            return addToComment(visitor, "@@fetch_status=0", currOpenCursor + "%FOUND")
                    + currOpenCursor + "%FOUND";
        }else  if(ctx.getChild(1).getText().equals("=") && ctx.getChild(2).getText().equalsIgnoreCase("-1")){
            return addToComment(visitor, "@@fetch_status=-1", currOpenCursor+ "%NOTFOUND")+ currOpenCursor+ "%NOTFOUND";
        }
        currOpenCursor=null;
        return null;
    }

    @Override
    public String doGetDesc() {
        return this.buildDesc(" @@fetch_status", "cur%[NOT]FOUND");
    }
}
