/*
 * Turns 'ELSE IF' into DM's single ELSEIF keyword when the else branch holds an IF statement. It
 * works with IfStatementProcessor. That processor, finding its IF under this else-if node through
 * the nearest Sql_clauses ancestor, skips its own IF keyword and END IF. The result is one ELSEIF
 * part, and only the outer IF closes the chain.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class IfStatementElseIfProcessor extends BaseConvertProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        if (isNode(node, TSqlParser.If_statement_elseifContext.class) && isIfStatement(node.getChild(1))) {
            return true;
        }
        return false;
    }

    /**
     * The check follows first children only: child, then Cfl_statement, then If_statement. Any
     * other first statement in the branch leaves ELSE IF to other handling.
     */
    private boolean isIfStatement(ParseTree child) {
        if (child.getChild(0) instanceof TSqlParser.Cfl_statementContext
                && child.getChild(0).getChild(0) instanceof TSqlParser.If_statementContext) {
            return true;
        }
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {

        String sqls = visitChild(visitor, node, 1);
        // A blank or comment-only branch gets a placeholder PRINT so the branch still has a
        // statement.
        if (StringUtil.isEmpty(sqls.trim()) || (visitor.isComment(sqls.trim()))) {
            sqls +=  "PRINT \"EMPTY SQL BY DM_DTS\";";
        }
        // The whole ELSE child text is upper-cased and every 'ELSE' in it is replaced, so 'else '
        // becomes 'ELSEIF '. The branch text follows with its case unchanged.
        return visitChild(visitor, node.getChild(0)).toUpperCase().replace("ELSE", "ELSEIF") + sqls;
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("ELSE IF", "ELSEIF");
    }

}
