/*
 * Rewrites a T-SQL ROLLBACK TRAN or ROLLBACK TRANSACTION statement that names a savepoint into a
 * ROLLBACK TO SAVEPOINT statement. Only nodes of the rollback-id rule are handled, and the output
 * is rebuilt from the converted text of the first and third children.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * <pre>
 * rollback id -> rollback to savepoint
 * 示例：
 *      ROLLBACK TRAN  id-> rollback to savepoint id
 *      ROLLBACK TRANSACTION  id-> rollback to savepoint id
 * </pre>
 */
public class TransactionRollbackIdProcessor  extends AbstractRuleProcessor {

    @Override
    public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        String result = process(node, TSqlParser.Transaction_statement_rollback_idContext.class, ctx -> {
            // Child 0 is the ROLLBACK keyword, child 1 must read TRAN or TRANSACTION in any case,
            // and child 2 is the name. For example, ROLLBACK TRAN sp1 becomes the converted
            // ROLLBACK, then " TO SAVEPOINT ", then sp1 and a terminating semicolon.
            if((ctx.getChild(1).getText().equalsIgnoreCase("tran")||ctx.getChild(1).getText().equalsIgnoreCase("transaction")) && ctx.getChildCount()>=3) {
                StringBuilder text = new StringBuilder();
                text.append(visitChild(visitor,ctx.getChild(0)));
                text.append(" TO SAVEPOINT ");
                text.append(visitChild(visitor, ctx.getChild(2))) ;
                text.append(";");
                return text.toString();
            }
            // When the keyword or the name does not match, only the ROLLBACK keyword is kept and
            // every later child is dropped.
            return visitChild(visitor,ctx.getChild(0));
        });
        return result;
    }

    @Override
    public String getDesc() {
        return "rollback id -> rollback to savepoint";
    }

}
