/*
 * Splits a T-SQL ALTER TABLE DROP statement that lists several columns or constraints into one
 * statement per name. needProcess claims the node only when there is more than one drop item, an
 * item with more than one id, or an item with a WITH clause; in every other case it returns false.
 * doProcess repeats the shared head before each name and joins the statements with semicolons.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 分隔alter table table_name drop column id_
 */
public class AlterTableDropColumnConstraintProcessor extends BaseConvertProcessor {
    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        boolean need = isNode(node, TSqlParser.Alter_table_drop_column_constraintContext.class);
        if (!need) {
            return need;
        }
        // A single item with one name and no WITH clause fails all three checks and reaches the
        // final false.
        if (((TSqlParser.Alter_table_drop_column_constraintContext) node).drop_column_constraints().drop_column_constraint().size() > 1) {
            return true;
        }
        if (((TSqlParser.Alter_table_drop_column_constraintContext) node).drop_column_constraints().
                drop_column_constraint().stream().filter(ctx -> ctx.id_().size() > 1).findFirst().orElse(null) != null) {
            return true;
        }
        if (((TSqlParser.Alter_table_drop_column_constraintContext) node).drop_column_constraints().
                drop_column_constraint().stream().filter(ctx -> ctx.WITH() != null).findFirst().orElse(null) != null) {
            return true;
        }
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        StringBuilder text = new StringBuilder();
        // The head, children in the range 0 to 4, is the part before the drop list and is prefixed
        // to every generated statement.
        String head = visitChild(visitor, node, 0, 4);
        for(TSqlParser.Drop_column_constraintContext ctx : ((TSqlParser.Alter_table_drop_column_constraintContext) node).drop_column_constraints().
                drop_column_constraint()) {
            // Each id yields one statement carrying its own item's COLUMN or CONSTRAINT keyword;
            // for example DROP COLUMN a, b becomes head COLUMN a;head COLUMN b.
            for (TSqlParser.Id_Context id_Context : ctx.id_()) {
                text.append(head);
                if (ctx.COLUMN() != null) {
                    text.append(visitChild(visitor, ctx.COLUMN()));
                }
                if (ctx.CONSTRAINT() != null) {
                    text.append(visitChild(visitor, ctx.CONSTRAINT()));
                }
                text.append(visitChild(visitor, id_Context)).append(";");
            }
        }
        // Removes the semicolon after the last statement, so the result ends with the last name;
        // this relies on the loop having written at least one statement.
        text = text.deleteCharAt(text.length()-1);
        return text.toString();
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("alter table drop column id_(','id_)*",
                "alter table drop column id_;alter table drop column id_");
    }
}
