/*
 * Wraps identifiers flagged by isDmKeyWordReserved in double quotes in four places: insert column
 * ids, column definitions, column aliases and full column names. The handlers are tried in that
 * order and the first non-null result is returned. When none of them applies, the method returns
 * null.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;

public class KeywordProcessor extends AbstractRuleProcessor {

    @Override
    public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        String result = process(node, Insert_column_idContext.class, ctx -> {
            // The identifier is the last child, and any earlier children are emitted first through
            // visitChild with bounds 0 and id_Index. Channel text is added directly only when the
            // identifier is the sole child.
            int id_Index = ctx.getChildCount() - 1;
            if(isDmKeyWordReserved(ctx.getChild(id_Index).getText())) {
                StringBuilder str = new StringBuilder();
                if(id_Index == 0) {
                    str.append(visitor.visitChannel(ctx));
                }
                str.append(visitChild(visitor, ctx, 0, id_Index));
                str.append("\"");
                str.append(ctx.getChild(id_Index).getText());
                str.append("\"");
                return str.toString();
            }
            return null;
        });
        if(result != null) {
            return result;
        }
        
        result = process(node, Column_definitionContext.class, ctx -> {
            // Only the leading identifier is quoted, and the children from position 1 on come from
            // visitChild.
            if(ctx.getChild(0) instanceof Id_Context && isDmKeyWordReserved(ctx.getChild(0).getText())) {
                StringBuilder str = new StringBuilder();
                str.append(visitor.visitChannel(ctx));
                str.append("\"");
                str.append(ctx.getChild(0).getText());
                str.append("\"");
                str.append(visitChild(visitor, ctx,1));
                return str.toString();
            }
            return null;
        });
        if(result != null) {
            return result;
        }
        
        result = process(node, Column_aliasContext.class, ctx -> {
            // The whole alias text, not just its first child, is checked against the reserved
            // list.
            if(ctx.getChild(0) instanceof Id_Context && isDmKeyWordReserved(ctx.getText())) {
                return new StringBuilder(String.valueOf(visitor.visitChannel(ctx))).append("\"").append(ctx.getText()).append("\"").toString();
            }
            return null;
        });
        if(result != null) {
            return result;
        }
        
        result = process(node, Full_column_nameContext.class, ctx -> {
            if(ctx.column_name == null) {
                return null;
            }
            StringBuilder str = new StringBuilder();
            // Children are copied in order and only the column_name child is swapped. For x.y with
            // y flagged, the output is x."y", and the other parts are never quoted here.
            for(int i = 0; i < ctx.getChildCount(); i++) {
                if(ctx.getChild(i) == ctx.column_name) {
                    String column = ctx.column_name.getText();
                    if(isDmKeyWordReserved(column)) {
                        str.append("\"").append(column).append("\"");
                    }else {
                        str.append(visitChild(visitor, ctx.getChild(i)));
                    }
                    
                }else {
                    str.append(visitChild(visitor, ctx.getChild(i)));
                }
            }
            return str.toString();
        });
        if(result != null) {
            return result;
        }
        
        return null;
    }

    @Override
    public String getDesc() {
        return "add \"\"\" for keyword";
    }
}
