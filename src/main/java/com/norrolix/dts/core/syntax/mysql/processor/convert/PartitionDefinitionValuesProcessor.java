/*
 * Drops the IN keyword from partition value lists, turning VALUES IN(...) into VALUES (...). It
 * handles both single-value and vector list nodes. All other children are visited and written in
 * their original order.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNodeImpl;

public class PartitionDefinitionValuesProcessor extends BaseConvertProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        return isNode(node, new Class[]{ MySqlParser.PartitionListAtomContext.class, MySqlParser.PartitionListVectorContext.class } );
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        StringBuilder text = new StringBuilder();
        // Only a terminal child whose text is IN, ignoring case, is dropped. A non-terminal child
        // with the same text would still be visited.
        for (int i = 0; i < ctx.getChildCount(); i++) {
            /**
             *   MySQL : VALUES IN(NULL,1,2,3,4,5)
             *   DM : VALUES (NULL,1,2,3,4,5)
             */
            if((ctx.getChild(i) instanceof TerminalNodeImpl)
                && StringUtil.equalsIgnoreCase(ctx.getChild(i).getText(),"IN")){
                // Appending an empty string drops the IN token along with any text around it that
                // the visitor would have produced for it.
                text.append("");
            }else{
                text.append(visitChild(visitor, ctx.getChild(i)));
            }

        }
        return text.toString();
    }

    @Override
    public String doGetDesc() {
        return buildDesc("VALUES IN", "VALUES");
    }
}
