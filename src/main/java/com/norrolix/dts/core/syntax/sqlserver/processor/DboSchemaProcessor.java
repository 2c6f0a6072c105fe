/*
 * Removes a dbo schema qualifier from object names. Passes run in order over table names, several
 * function or procedure name forms, and user-defined type elements, and the first non-null result
 * is returned. Each pass checks whether the qualifier is dbo, bare or in quotes or brackets. If it
 * is, removeDaoSchema rebuilds the node.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class DboSchemaProcessor extends AbstractRuleProcessor {

    @Override
    public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        String result = process(node, TSqlParser.Table_nameContext.class, (TSqlParser.Table_nameContext ctx) -> {
            // A table name without a table part returns null, whatever its schema.
            if (ctx.table == null) {
                return null;
            }
            if (ctx.schema != null && (isDbo(ctx.schema.getText()))) {
                return removeDaoSchema(visitor, ctx, ctx.schema);
            }
            return null;
        });

        // A non-null result ends the method, so later passes run only when the earlier ones all
        // returned null.
        if (result != null) {
            return result;
        }
        result = process(node,
                TSqlParser.Func_proc_name_server_database_schemaContext.class,
                (TSqlParser.Func_proc_name_server_database_schemaContext ctx) -> {
            if (ctx.schema != null && (isDbo(ctx.schema.getText()))) {
                return removeDaoSchema(visitor, ctx, ctx.schema);
            }
            return null;
        });

        if (result != null) {
            return result;
        }

        result = process(node, TSqlParser.Func_proc_name_database_schemaContext.class,
                (TSqlParser.Func_proc_name_database_schemaContext ctx) -> {
            if (ctx.schema != null && (isDbo(ctx.schema.getText()))) {
                return removeDaoSchema(visitor, ctx, ctx.schema);
            }
            return null;

        });

        if (result != null) {
            return result;
        }

        result = process(node, TSqlParser.Udt_elemContext.class, (TSqlParser.Udt_elemContext ctx) -> {
            // For type elements, the qualifier checked is the udt_column_name field rather than a
            // schema field.
            if (ctx.udt_column_name != null && (isDbo(ctx.udt_column_name.getText()))) {
                return removeDaoSchema(visitor, ctx, ctx.udt_column_name);
            }
            return null;
        });

        if (result != null) {
            return result;
        }

        result = process(node, TSqlParser.Func_proc_name_schemaContext.class,
                (TSqlParser.Func_proc_name_schemaContext ctx) -> {
            if (ctx.schema != null && (isDbo(ctx.schema.getText()))) {
                return removeDaoSchema(visitor, ctx, ctx.schema);
            }
            return null;
        });
        if (result != null) {
            return result;
        }

        result = process(node, TSqlParser.Func_proc_name_schemaContext.class,
                (TSqlParser.Func_proc_name_schemaContext ctx) -> {
            if (ctx.schema != null && (isDbo(ctx.schema.getText()))) {
                return removeDaoSchema(visitor, ctx, ctx.schema);
            }
            return null;
        });
        if (result != null) {
            return result;
        }
        // Reached only when no pass rewrote the node.
        return null;
    }

    /**
     * Case-insensitive match against three spellings: dbo, "dbo" and [dbo]. For example DBO and
     * [DBO] match, while dbo2 does not.
     */
    private boolean isDbo(String text){
        if ("dbo".equalsIgnoreCase(text)
                || ("\"dbo\"".equalsIgnoreCase(text))
                || "[dbo]".equalsIgnoreCase(text)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rebuilds ctx child by child. The qualifier child and the child right after it, such as a
     * separator, contribute only their channel text, and every other child is visited. With
     * children dbo . Orders, the output is the channel text of dbo and of the dot, then the
     * visited Orders.
     */
    private String removeDaoSchema(BaseParseTreeVisitor visitor, ParseTree ctx, ParseTree removeSchema) {
        StringBuffer text = new StringBuffer();
        int removeSchemaIndex = -1;
        for (int i = 0; i < ctx.getChildCount(); i++) {
            // Children are compared by identity, so removeSchema must be a direct child of ctx;
            // otherwise every child is visited and nothing is removed.
            if (ctx.getChild(i) == removeSchema) {
                text.append(visitor.visitChannel(ctx.getChild(i)));
                removeSchemaIndex = i;
            } else if (removeSchemaIndex != -1 && i - 1 == removeSchemaIndex) {
                text.append(visitor.visitChannel(ctx.getChild(i)));
            } else {
                text.append(visitChild(visitor, ctx.getChild(i)));
            }
        }
        return text.toString();
    }

    @Override
    public String getDesc() {
        return "remove dbo.";
    }

}
