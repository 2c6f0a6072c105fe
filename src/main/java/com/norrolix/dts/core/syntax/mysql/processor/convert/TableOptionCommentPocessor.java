/*
 * Moves a table COMMENT option out of CREATE TABLE or ALTER TABLE into a separate COMMENT ON TABLE
 * ... IS ... statement. doProcess renders the comment string first. It then hands
 * removeAndAddToParent the four accepted parent types and a callback that builds the new statement
 * from that parent's name field.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class TableOptionCommentPocessor extends BaseConvertProcessor{

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node,
            String otherProcessorResult)
    {
        return isNode(node, MySqlParser.TableOptionCommentContext.class);
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult)
    {
        // With two children the string sits at index 1, as in COMMENT 'x'. Otherwise an equals
        // sign is at index 1 and the string at index 2.
        int i = ((MySqlParser.TableOptionCommentContext)ctx).getChildCount() == 2 ? 1 : 2;
        String comment = visitChild(visitor, ((MySqlParser.TableOptionCommentContext)ctx).getChild(i));
        
        return removeAndAddToParent(visitor, ctx, 
                new Class[]{MySqlParser.CopyCreateTableContext.class, 
                MySqlParser.QueryCreateTableContext.class, 
                MySqlParser.ColumnCreateTableContext.class,
                MySqlParser.AlterTableContext.class
                }, parent -> {
            StringBuilder text = new StringBuilder();
            // No space is appended after TABLE, so any separator has to come from the rendered
            // table name.
            text.append("COMMENT ON TABLE");
            if (parent instanceof MySqlParser.CopyCreateTableContext)
            {
                text.append(visitor.visit(((MySqlParser.CopyCreateTableContext)parent).name));
            }
            else if (parent instanceof MySqlParser.QueryCreateTableContext) {
                text.append(visitor.visit(((MySqlParser.QueryCreateTableContext)parent).name));
            }
            else if (parent instanceof MySqlParser.ColumnCreateTableContext) {
                text.append(visitor.visit(((MySqlParser.ColumnCreateTableContext)parent).name));
            }
            else {
                text.append(visitor.visit(((MySqlParser.AlterTableContext)parent).name));
            }
            // Example: CREATE TABLE t ... COMMENT = 'x' yields COMMENT ON TABLE, the rendered t,
            // IS 'x', a semicolon and a line break.
            text.append(" IS ").append(comment).append(";");
            text.append(StringUtil.LINE_SEPARATOR);
            return text.toString();
        });
    }

    @Override
    public String doGetDesc()
    {
        return buildDesc("TABLE..COMMENT '='? STRING...", "COMMENT ON...IS STRING");
    }

    @Override
    public boolean existRelatedProcessor()
    {
        return false;
    }

}
