/*
 * Converts column visibility: VISIBLE is removed and INVISIBLE becomes NOT VISIBLE, with the
 * channel text before its first child kept in front.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class ColumnDefinitionVisibilityProcessor extends BaseConvertProcessor{

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        if (!isNode(node, MySqlParser.VisibilityColumnConstraintContext.class)
                && !isNode(node, MySqlParser.InvisibilityColumnConstraintContext.class)) {
            return false;
        }
        return true;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        // The whole text of the constraint node is compared ignoring case, so each branch matches
        // only when the node holds that single word.
        if(StringUtil.equalsIgnoreCase(ctx.getText(), "VISIBLE")) {
            // 删除子节点
            return "";
        }
        if(StringUtil.equalsIgnoreCase(ctx.getText(), "INVISIBLE")) {
            return new StringBuilder(String.valueOf(visitor.visitChannel(ctx.getChild(0)))).append("NOT VISIBLE").toString();
        }
        // Any other text yields an empty string, which removes the constraint just as VISIBLE
        // does.
        return "";
    }

    @Override
    public String doGetDesc() {
        return buildDesc("VISIBLE | INVISIBLE", "<DELETE> | NOT VISIBLE");
    }
}
