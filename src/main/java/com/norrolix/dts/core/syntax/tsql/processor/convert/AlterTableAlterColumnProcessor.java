/*
 * Rewrites ALTER TABLE ... ALTER COLUMN in one of three ways, chosen by the column modifier. A
 * plain column change becomes MODIFY with the visited column definition. A MASKED modifier becomes
 * a DBMS_RLS.ADD_MASK or DBMS_RLS.DROP_MASK call built from the schema, table and column names,
 * and any other modifier removes the statement.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class AlterTableAlterColumnProcessor extends BaseConvertProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        return isNode(node, TSqlParser.Alter_table_alter_columnContext.class);
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        StringBuilder stringBuilder = new StringBuilder();
        TSqlParser.Alter_table_alter_columnContext context = (TSqlParser.Alter_table_alter_columnContext) node;
        if (context.column_modifier() == null) {
            // The children in the 0 to 3 range of the range overload form the head, and MODIFY
            // plus the column definition follow, so ALTER COLUMN is replaced by MODIFY.
            stringBuilder.append(this.visitChild(visitor, node, 0, 3));
            stringBuilder.append(" MODIFY ");
            stringBuilder.append(this.visitChild(visitor, context.column_definition()));
            if (context.SEMI() != null) {
                stringBuilder.append(";");
            }
            return stringBuilder.toString();
        }

        // A modifier without MASKED has no counterpart in this conversion, so the whole statement
        // is removed.
        if (context.column_modifier().MASKED() == null) {
            return this.removeStatement(visitor, node);
        }

        // ADD selects the add call, and a MASKED modifier without ADD is treated as a drop. The
        // arguments are the schema, or the literal NULL when the table name has no schema, then
        // table, column, two literal NULLs and the mask STRING as written; for example t.c with
        // 'default()' gives DBMS_RLS.ADD_MASK(NULL,t,c,NULL,NULL,'default()').
        if (context.column_modifier().ADD() != null) {
            stringBuilder.append("DBMS_RLS.ADD_MASK(");
            stringBuilder.append(context.table_name().schema == null ? "NULL" : this.visitChild(visitor, context.table_name().schema));
            stringBuilder.append(",");
            stringBuilder.append(this.visitChild(visitor, context.table_name().table));
            stringBuilder.append(",");
            stringBuilder.append(this.visitChild(visitor, context.column_modifier().id_()));
            stringBuilder.append(",");
            stringBuilder.append("NULL");
            stringBuilder.append(",");
            stringBuilder.append("NULL");
            stringBuilder.append(",");
            stringBuilder.append(this.visitChild(visitor, context.column_modifier().STRING()));
            stringBuilder.append(")");
            return stringBuilder.toString();
        } else {
            // The drop call takes only the schema or NULL, the table and the column; neither mask
            // call writes a semicolon, even when the source has one.
            stringBuilder.append("DBMS_RLS.DROP_MASK(");
            stringBuilder.append(context.table_name().schema == null ? "NULL" : this.visitChild(visitor, context.table_name().schema));
            stringBuilder.append(",");
            stringBuilder.append(this.visitChild(visitor, context.table_name().table));
            stringBuilder.append(",");
            stringBuilder.append(this.visitChild(visitor, context.column_modifier().id_()));
            stringBuilder.append(")");
            return stringBuilder.toString();
        }
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("alter table...alter column...", "alter table...modify...");
    }
}
