/*
 * Replaces a SERIAL DEFAULT VALUE column constraint with NOT NULL UNIQUE IDENTITY(1,1), keeping in
 * front the channel text that visitor.visitChannel gives for its first child.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class ColumnDefinitionSerialDefaultValueProcessor extends BaseConvertProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        return isNode(node, MySqlParser.SerialDefaultColumnConstraintContext.class);
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        // The constraint's other children are not visited, so none of the source form remains
        // after that prefix.
        return new StringBuilder(String.valueOf(visitor.visitChannel(ctx.getChild(0)))).append("NOT NULL UNIQUE IDENTITY(1,1)").toString();
    }

    @Override
    public String doGetDesc() {
        return buildDesc("SERIAL DEFAULT VALUE", "NOT NULL UNIQUE IDENTITY(1,1)");
    }
}
