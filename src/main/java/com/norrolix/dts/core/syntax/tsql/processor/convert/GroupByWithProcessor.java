/*
 * Rewrites GROUP BY ... WITH CUBE or WITH ROLLUP into the function form CUBE(...) or ROLLUP(...).
 * needProcess accepts a Group_by_with node only when its first child is a group-by item. doProcess
 * rebuilds the text from the item children and the trailing type word.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class GroupByWithProcessor extends BaseConvertProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        if (isNode(node, TSqlParser.Group_by_withContext.class) && (node.getChild(0) instanceof TSqlParser.Group_by_itemContext)) {
            return true;
        }
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        // When the node ends in ')', only the children up to the bound childCount - 4 are written
        // and the trailing ones are left out.
        if (node.getChild(node.getChildCount() - 1).getText().equals(")")) {
            return this.visitChild(visitor, node, 0, node.getChildCount() - 4);
        }
        else {
            // The columns are read up to the bound childCount - 2 and then trimmed. The last child
            // is the type word, e.g. ROLLUP.
            String columns = this.visitChild(visitor, node, 0, node.getChildCount() - 2).trim();
            String withType = node.getChild(node.getChildCount() - 1).getText();
            // Parentheses are added only when the text does not already both start with '(' and
            // end with ')'. For example, columns 'a, b' with ROLLUP become ' ROLLUP(a, b)', where
            // the leading space separates the result from the text before it.
            if(!(columns.startsWith("(")&&columns.endsWith(")"))) {
            	columns = new StringBuilder("(").append(columns).append(")").toString();
            }
            return new StringBuilder(" ").append(withType).append(columns).toString();
        }
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("GROUP BY COLUMNS WITH (CUBE|ROLLUP)", "GOURP BY (CUBE|ROLLUP)(COLUMNS)");
    }

}
