/*
 * Removes table COMMENT options from MySQL ALTER TABLE statements by giving each matched comment
 * option empty replacement text, but only when the visited node sits under an
 * alter-by-table-option node inside an ALTER TABLE.
 */
package com.norrolix.dts.core.syntax.mysql.processor.remove;

import com.norrolix.dts.core.model.convert.SyntaxStmtType;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.BaseRemoveProcessor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class AlterTableOptionCommentProcessor extends BaseRemoveProcessor {

    @Override
    public String process(BaseParseTreeVisitor baseParseTreeVisitor, ParseTree parseTree, String tempResult) {
        if(isFromAlterTableContext(parseTree)) {
            // The lambda ignores its context and always yields an empty string as the comment
            // option's new text.
            return process(parseTree, MySqlParser.TableOptionCommentContext.class,
                    ctx -> "");
        }
        return null;
    }

    @Override
    public String getDesc() {
        return deleteDesc(getStmtTypes(), "AlterTableOptionComment");
    }

    public boolean isFromAlterTableContext(ParseTree parseTree) {
        // Checks exactly two levels up, so a comment option reached through any other parent chain
        // returns false.
        if(parseTree.getParent() instanceof MySqlParser.AlterByTableOptionContext && parseTree.getParent().getParent() instanceof MySqlParser.AlterTableContext) {
            return true;
        }
        return false;
    }

    @Override
    public SyntaxStmtType[] getStmtTypes() {
        return new SyntaxStmtType[]{SyntaxStmtType.ALTER_TABLE};
    }

}
