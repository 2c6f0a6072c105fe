/*
 * Rewrites DELETE statements that carry TOP or OUTPUT, and leaves other DELETEs alone. The
 * statement's children are converted in order, except the TOP node, the OUTPUT node and the ";",
 * which are set aside during the loop. The OUTPUT clause is then appended as RETURN plus its
 * second child, the TOP node as LIMIT plus its second child, and finally the semicolon if the
 * source had one. The result is that both clauses move to the end of the statement, RETURN before
 * LIMIT, whatever their original position.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class DeleteStatementProcessor extends BaseConvertProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        if (isNode(node, TSqlParser.Delete_statementContext.class)) {
            if (((TSqlParser.Delete_statementContext) node).output_clause() != null ||
                    ((TSqlParser.Delete_statementContext) node).delete_statement_top() != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        StringBuffer text = new StringBuffer();
        boolean hasSemi = false;
        TSqlParser.Delete_statement_topContext top = null;
        TSqlParser.Output_clauseContext output = null;
        for (int i = 0; i < node.getChildCount(); i++) {
            if (";".equals(node.getChild(i).getText())) {
                hasSemi = true;
            } else if (node.getChild(i) instanceof TSqlParser.Delete_statement_topContext) {
                top = (TSqlParser.Delete_statement_topContext) node.getChild(i);
            } else if (node.getChild(i) instanceof TSqlParser.Output_clauseContext) {
                output = (TSqlParser.Output_clauseContext) node.getChild(i);
            } else {
                text.append(visitChild(visitor, node.getChild(i)));
            }
        }
        if (output != null) {
            text.append(convertOutputToReturn(visitor, output));
        }
        if (top != null) {
            text.append(convertTopToLimit(visitor, top));
        }
        if (hasSemi) {
            text.append(";");
        }
        return text.toString();
    }

    private String convertOutputToReturn(BaseParseTreeVisitor visitor, TSqlParser.Output_clauseContext output) {
        StringBuffer text = new StringBuffer();
        // Only child 1 of the OUTPUT clause is converted; any further children of that clause are
        // not emitted.
        text.append(" RETURN ").append(visitChild(visitor, output, 1));
        return text.toString();
    }

    private String convertTopToLimit(BaseParseTreeVisitor visitor, TSqlParser.Delete_statement_topContext output) {
        StringBuffer text = new StringBuffer();
        // Uses the second child of the TOP node, the part right after the TOP keyword.
        text.append(" LIMIT ").append(visitChild(visitor, output,1));
        return text.toString();
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("DELETE STATEMENT TOP AND OUTPUT", "DM LIMIT AND RETURN");
    }
}
