/*
 * Rewrites SAVE TRAN / SAVE TRANSACTION into a SAVEPOINT statement by walking the rule's children
 * in order. The SAVE keyword is replaced in place, a following TRAN or TRANSACTION keyword is
 * dropped, and every remaining child is converted and kept.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * <pre>
 * save (tran | transaction) id_?--> save (id_ | local_id)?
 * 示例：
 *      SAVE TRAN id;  ->  SAVEPOINT ID;
 *      SAVE TRANSACTION id;  ->  SAVEPOINT ID;
 *      SAVE TRAN @ID;  ->  SAVEPOINT @ID;
 * </pre>
 */
public class TransactionSaveIdProcessor extends AbstractRuleProcessor {

    @Override
    public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        String result = process(node, TSqlParser.Transaction_statement_save_idContext.class, ctx -> {
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < ctx.getChildCount(); i++) {
                if (i==0){
                    // The SAVE keyword's own text is never emitted. Only what visitChannel yields
                    // for its source interval is kept, so text carried before SAVE stays in front
                    // of the new SAVEPOINT keyword.
                    text.append(visitor.visitChannel(ctx.getChild(i).getSourceInterval())).append("SAVEPOINT");
                }else if(i==1 && (ctx.getChild(i).getText().equalsIgnoreCase("tran")||ctx.getChild(i).getText().equalsIgnoreCase("transaction"))){
                    // TRAN / TRANSACTION 关键字直接丢弃
                }else {
                    // A semicolon follows each kept child, so SAVE TRAN @ID gives SAVEPOINT, the
                    // converted @ID and ";". A bare SAVE TRAN with no name yields only SAVEPOINT
                    // with no semicolon.
                    text.append(visitChild(visitor, ctx.getChild(i)));
                    text.append(";") ;
                }
            }
            return text.toString();
        });
        return result;
    }

    @Override
    public String getDesc() {
        return "save (tran | transaction) (id_ | local_id)? -> save (id_ | local_id)?";
    }

}
