/*
 * Rewrites INSERT ... SET col = expr, ... into a parenthesised column list followed by
 * VALUES(...). It collects the column side and the expression side of each updated element into
 * two parallel buffers, in the same order.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class InsertStatementSetProcessor extends BaseConvertProcessor {
    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        return isNode(node, MySqlParser.InsertStatementSetContext.class);
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        StringBuffer colNames=new StringBuffer();
        StringBuffer expressions=new StringBuffer();

        int elementCount=0;
        // Starts at 1 because child 0 is written separately below. Children that are not updated
        // elements, such as separating commas, are skipped.
        for (int i = 1; i < ctx.getChildCount(); i++) {
            if (ctx.getChild(i) instanceof MySqlParser.UpdatedElementContext) {
                if (elementCount>0){
                    colNames.append(",");
                    expressions.append(",");
                }
                // Child 0 of an updated element is the column and child 2 is the expression; child
                // 1 sits between them. For SET a=1, b=2 the result is (a,b) VALUES(1,2).
                colNames.append(visitChild(visitor, ctx.getChild(i).getChild(0)));
                expressions.append(visitChild(visitor, ctx.getChild(i).getChild(2)));
                elementCount++;
            }
        }

        StringBuffer text= new StringBuffer();
        // Only what visitChannel returns for the first child is written. The first child's own
        // text is not added.
        text.append(visitor.visitChannel(ctx.getChild(0)));
        text.append("(").append(colNames).append(")");
        text.append(" VALUES(").append(expressions).append(")");
        return text.toString();
    }

    @Override
    public String doGetDesc() {
        return buildDesc("SET STMT","VALUES STMT");
    }

    @Override
    public boolean existRelatedProcessor() {
        return true;
    }

    @Override
    public int getRelatedOrder() {
        return 5;
    }

}
