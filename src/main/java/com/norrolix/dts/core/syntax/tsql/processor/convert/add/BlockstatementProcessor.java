/*
 * Adds a placeholder statement to T-SQL BEGIN...END blocks whose body has no real statements.
 * needProcess accepts a block with no clauses, or a block whose every clause, once visited, is
 * judged a block comment by isBlockComment. doProcess then re-emits every child of the block and
 * inserts a PRINT just before the END token.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert.add;

import com.norrolix.dts.core.syntax.BaseAddProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class BlockstatementProcessor extends BaseAddProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node,
                               String otherProcessorResult) {
        boolean need = this.isNode(node, TSqlParser.Block_statementContext.class);
        if (!need) {
            return false;
        }
        TSqlParser.Block_statementContext blockNode = (TSqlParser.Block_statementContext) node;
        // A null clause list counts as an empty body, so the block is processed.
        if (blockNode.sql_clauses() == null) {
            return true;
        }

        // A single clause whose visited text is not a block comment is enough to leave the whole
        // block untouched.
        for (TSqlParser.Sql_clausesContext sqlNode : blockNode.sql_clauses()) {
            if (!this.isBlockComment(this.visitChild(visitor, sqlNode))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node,
                            String otherProcessorResult) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < node.getChildCount(); i++) {
            // The child is compared by identity with END(), so the PRINT lands right before END.
            // For example, BEGIN END becomes roughly BEGIN PRINT 'EMPTY SQL BY DM_DTS'; END, with
            // whitespace as visitChild returns it.
            if (node.getChild(i) == ((TSqlParser.Block_statementContext) node).END()) {
                text.append(" PRINT 'EMPTY SQL BY DM_DTS';");
            }
            text.append(this.visitChild(visitor, node.getChild(i)));
        }
        return text.toString();
    }

    @Override
    public boolean isFullStatement() {
        return true;
    }

    @Override
    protected String doGetDesc() {
        return "add empty sql for block";
    }

}
