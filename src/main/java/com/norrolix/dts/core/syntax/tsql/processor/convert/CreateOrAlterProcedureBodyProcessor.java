/*
 * Wraps a procedure or trigger body in BEGIN ... END; when the body is not already a single block
 * or TRY/CATCH statement. needProcess decides whether wrapping is needed. doProcess visits the
 * children to learn whether anything other than comments is present, and emits a PRINT placeholder
 * when the body is empty or holds only comments. isFullStatement returns true for this processor.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class CreateOrAlterProcedureBodyProcessor extends BaseConvertProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        if(isNode(node, new Class[]{TSqlParser.Create_or_alter_procedure_bodyContext.class, TSqlParser.Create_or_alter_trigger_bodyContext.class}) &&
                (node.getChildCount()>0 && noBeginAndEnd(node) || node.getChildCount()==0)){
            return true;
        }
        return  false;
    }

    private boolean noBeginAndEnd(ParseTree node) {
        // The test looks three levels down the first child for a block or TRY/CATCH statement. A
        // body with two or more children always counts as unwrapped, even if it starts with such a
        // block.
        if(node.getChildCount()>1 || !isNode(node.getChild(0).getChild(0).getChild(0), new Class[]{TSqlParser.Block_statementContext.class, TSqlParser.Try_catch_statementContext.class})){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        StringBuilder text = new StringBuilder();
        text.append(StringUtil.LINE_SEPARATOR);
        text.append("BEGIN");
        text.append(StringUtil.LINE_SEPARATOR);
        StringBuilder body = new StringBuilder();
        boolean hasNoComment = false;
        // Each child is visited here only to test its output. hasNoComment becomes true as soon as
        // one child's output is not a comment according to visitor.isComment.
        for (int i=0; i<node.getChildCount(); i++){
            String sql = visitChild(visitor, node.getChild(i));
            body.append(sql);
            if(!visitor.isComment(sql)){
                hasNoComment = true;
            }
        }
        // With zero children the loop never runs, so hasNoComment stays false and the placeholder
        // is used. Output made only of whitespace is treated as empty as well.
        if(hasNoComment && !StringUtil.isEmpty(body.toString().trim())){
            text.append(visitChild(visitor, node, 0));
        }else{
            // The PRINT statement keeps the generated BEGIN ... END block from being empty.
            text.append("PRINT 'EMPTY SQL BY DM_DTS';");
        }
        text.append(StringUtil.LINE_SEPARATOR);
        text.append("END;");
        return text.toString();
    }

    @Override
    protected String doGetDesc() {
        return buildDesc( "<sqls>", "BEGIN <sqls> END;");
    }

    @Override
    public boolean existRelatedProcessor() {
        return true;
    }

    @Override
    public int getRelatedOrder() {
        return 1;
    }

    @Override
    public boolean isFullStatement() {
        return true;
    }
}
