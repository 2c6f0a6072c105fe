/*
 * Splits a T-SQL ALTER TABLE ADD that lists column definitions and table constraints into separate
 * statements. needProcess claims the node when the list has more than one entry, or when an entry
 * is a DEFAULT constraint or has a connection node. doProcess sorts entries into ADD text and
 * ALTER ... SET DEFAULT text, skips CONNECTION constraints, and writes every ADD statement before
 * every ALTER statement. It also reports a related processor with order 10 to the base class.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 分隔alter table table_name add a int, b int
 */
public class AltertTableAddColumnDefProcessor extends BaseConvertProcessor {
    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        boolean need = isNode(node, TSqlParser.Alter_table_add_column_defContext.class);
        if (!need) {
            return need;
        }
        if (((TSqlParser.Alter_table_add_column_defContext) node).column_def_table_constraints().column_def_table_constraint().size() > 1) {
            return true;
        }
        // A single entry still needs rewriting when it is a DEFAULT constraint or has a connection
        // node, since neither is copied as a plain ADD clause.
        if (((TSqlParser.Alter_table_add_column_defContext) node).column_def_table_constraints().
                column_def_table_constraint().stream().filter(ctx -> ctx.table_constraint() != null &&
                        (ctx.table_constraint().DEFAULT() != null || ctx.table_constraint().connection_node() != null)).findFirst().orElse(null) != null) {
            return true;
        }
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        List<String> addColumnStrs = new ArrayList<>();
        List<String> alterColumnStrs = new ArrayList<>();
        for(TSqlParser.Column_def_table_constraintContext ctx : ((TSqlParser.Alter_table_add_column_defContext) node).column_def_table_constraints().
                column_def_table_constraint()) {
            // A DEFAULT constraint becomes a column default: a constraint with default 0 on column
            // qty yields the text qty SET DEFAULT 0, later written as head ALTER qty SET DEFAULT
            // 0.
            if (ctx.table_constraint() != null && ctx.table_constraint().DEFAULT() != null) {
                StringBuilder temp = new StringBuilder();
                temp.append(visitChild(visitor, ctx.table_constraint().column)).append(" SET DEFAULT ").
                        append(visitChild(visitor, ctx.table_constraint().constant_expr));
                alterColumnStrs.add(temp.toString());
            } else if (ctx.table_constraint() != null && ctx.table_constraint().CONNECTION() != null) {
                // CONNECTION 约束不做转换，直接跳过
            } else {
                addColumnStrs.add(visitChild(visitor, ctx));
            }
        }
        // When every entry was a CONNECTION constraint nothing is left to write, so the whole
        // statement is removed.
        if (addColumnStrs.size() == 0 && alterColumnStrs.size() == 0) {
            return removeStatement(visitor, node);
        }
        StringBuilder text = new StringBuilder();
        String head = visitChild(visitor, node, 0, 3);
        // ADD statements come first, keeping a column added by the same source statement ahead of
        // an ALTER on it; each statement ends with its own semicolon, the last included.
        for (String addColumnStr : addColumnStrs) {
            text.append(head).append(" ADD ").append(addColumnStr).append(";");
        }
        for (String addColumnStr : alterColumnStrs) {
            text.append(head).append(" ALTER ").append(addColumnStr).append(";");
        }
        return text.toString();
    }

    @Override
    public boolean existRelatedProcessor() {
        return true;
    }

    @Override
    public int getRelatedOrder() {
        // BracketProcessor in this set reports 1 for the same order value.
        return 10;
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("alter table add...",
                "dm alter table add or alter...");
    }
}
