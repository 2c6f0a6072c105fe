/*
 * Drops WITH CHECK or WITH NOCHECK from ALTER TABLE ... ADD CONSTRAINT and expresses it as a
 * trailing VALIDATE or NOVALIDATE. doProcess copies the children in order but skips the WITH pair
 * and holds back a direct semicolon child. It then appends the validation keyword and finally the
 * semicolon, so the statement still ends with it.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/** alter table with(check|nocheck) add constraint... -> alter table add constraint...
 * with()语句位于add_constraint后 */
public class AlterTableAddConstraintProcessor extends BaseConvertProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        return isNode(node, TSqlParser.Alter_table_add_constraintContext.class);
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        StringBuilder stringBuilder = new StringBuilder();
        boolean hasNocheck = false;
        boolean hasSemi = false;
        TSqlParser.Alter_table_add_constraintContext context = (TSqlParser.Alter_table_add_constraintContext) node;
        for (int i = 0; i < node.getChildCount(); i++) {
            // WITH and the token after it are skipped as a pair; the i++ here plus the loop's own
            // increment moves past both.
            if (context.WITH() == node.getChild(i)) {
                // CHECK/NOCHECK follows WITH
                if (context.NOCHECK() != null && context.NOCHECK() == node.getChild(i + 1)) {
                    hasNocheck = true;
                }
                i++;
                continue;
            }
            if (";".equals(node.getChild(i).getText())) {
                hasSemi = true;
            } else {
                stringBuilder.append(this.visitChild(visitor, node.getChild(i)));
            }
        }
        // Without any WITH the flag stays false and VALIDATE is written; for example ALTER TABLE t
        // WITH NOCHECK ADD CONSTRAINT c CHECK (x > 0); becomes ALTER TABLE t ADD CONSTRAINT c
        // CHECK (x > 0) NOVALIDATE ;
        if (hasNocheck) {
            stringBuilder.append(" NOVALIDATE ");
        } else {
            stringBuilder.append(" VALIDATE ");
        }
        if (hasSemi) {
            stringBuilder.append(";");
        }
        return stringBuilder.toString();
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("alter table with(check|nocheck) add constraint...", "alter table add constraint...validate|novalidate");
    }
}
