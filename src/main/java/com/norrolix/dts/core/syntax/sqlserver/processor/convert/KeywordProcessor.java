/*
 * Double-quotes identifiers that isDmKeyWordReserved reports, in four node kinds: insert column
 * ids, column definition names, column aliases and the column part of full column names.
 * needProcess tests only the identifier part of each node. doProcess rebuilds the node text with
 * that part quoted, keeping hidden-channel text and visiting the other children as usual.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 1、给dm关键字加""双引号
 * 2、处理包含了关键字的对象名称，其他处理方式需要处理""双引号
 */
public class KeywordProcessor extends AbstractRuleProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        // Only the last child is tested; any earlier children are visited unchanged in doProcess.
        if (isNode(node, Insert_column_idContext.class) && isDmKeyWordReserved(node.getChild(node.getChildCount() - 1).getText())) {
            return true;
        }
        if (isNode(node, Column_definitionContext.class) && node.getChild(0) instanceof Id_Context && isDmKeyWordReserved(node.getChild(0).getText())) {
            return true;
        }
        // The alias test uses the whole node text, not just its first child.
        if (isNode(node, Column_aliasContext.class) && node.getChild(0) instanceof Id_Context && isDmKeyWordReserved(node.getText())) {
            return true;
        }
        if (isNode(node, Full_column_nameContext.class) && ((Full_column_nameContext) node).column_name != null && isDmKeyWordReserved(((Full_column_nameContext) node).column_name.getText())) {
            return true;
        }
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        if (isNode(ctx, Insert_column_idContext.class)) {
            int id_Index = ctx.getChildCount() - 1;
            StringBuilder str = new StringBuilder();
            // Channel text is added here only when the name is the sole child; when there are
            // earlier children, those are visited instead and supply the text before the name.
            if (id_Index == 0) {
                str.append(visitor.visitChannel(ctx));
            }
            str.append(visitChild(visitor, ctx, 0, id_Index));
            // For example, a reserved name X is written as "X".
            str.append("\"").append(ctx.getChild(id_Index).getText()).append("\"");

            return str.toString();
        }
        if (isNode(ctx, Column_definitionContext.class)) {
            StringBuilder str = new StringBuilder();
                str.append(visitor.visitChannel(ctx));
                str.append("\"").append(ctx.getChild(0).getText()).append("\"");
                // Children from index 1 on, the rest of the definition, are converted as usual.
                str.append(visitChild(visitor, ctx, 1));
            return str.toString();
        }
        if (isNode(ctx, Column_aliasContext.class)) {
            return new StringBuilder(String.valueOf(visitor.visitChannel(ctx))).append("\"").append(ctx.getText()).append("\"").toString();
        }
        if (isNode(ctx, Full_column_nameContext.class)) {
            StringBuilder str = new StringBuilder();
            for (int i = 0; i < ctx.getChildCount(); i++) {
                // Children are matched by identity against the column_name field, and the name is
                // tested again here. Only that part is quoted, while the other parts keep their
                // own conversion.
                if (ctx.getChild(i) == ((Full_column_nameContext) ctx).column_name) {
                    String column = ((Full_column_nameContext) ctx).column_name.getText();
                    if (isDmKeyWordReserved(column)) {
                        str.append(visitor.visitChannel(((Full_column_nameContext) ctx).column_name));
                        str.append("\"").append(column).append("\"");
                    } else {
                        str.append(visitChild(visitor, ctx.getChild(i)));
                    }
                } else {
                    str.append(visitChild(visitor, ctx.getChild(i)));
                }
            }
            return str.toString();
        }
        return null;
    }

    @Override
    public String doGetDesc() {
        return "add \"\"\" for keyword";
    }

    @Override
    public boolean existRelatedProcessor() {
        return true;
    }
}
