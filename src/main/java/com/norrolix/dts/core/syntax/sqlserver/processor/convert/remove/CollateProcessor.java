/*
 * Strips COLLATE clauses from column definitions and from expressions. Column definition elements
 * go through the base remove logic, driven by getCtxClass and needRemove. When that logic returns
 * null, an expression node that has a collate part is removed through doRemove.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert.remove;

import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.BaseRemoveProcessor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 
 * @ClassName: CollateProcessor
 * @Description: 去除collate collation_name
 */
public class CollateProcessor extends BaseRemoveProcessor {

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        // The base class result takes priority; expressions are checked only when it is null.
        String result = super.doProcess(visitor, ctx, otherProcessorResult);
        if (result != null) {
            return result;
        }

        if (isNode(ctx, ExpressionContext.class)) {
            // An expression without a collate part yields null here and is not removed.
            if (((ExpressionContext) ctx).collate == null) {
                return null;
            }
            return doRemove(visitor, ctx);
        }

        return result;
    }

    /**
     * Column definition elements are the node type that the base remove logic checks with
     * needRemove.
     */
    @Override
    protected Class<? extends ParseTree> getCtxClass() {
        return Column_definition_elementContext.class;
    }

    @Override
    protected boolean needRemove(BaseParseTreeVisitor visitor, ParseTree ctx) {
        // 删除 [collate collation_name]
        if (((Column_definition_elementContext) ctx).collation_name != null) {
            // A column definition element is removed only when it carries a collation name.
            return true;
        }
        return false;
    }

    @Override
    protected String doGetDesc() {
        return "remove collate collation_name";
    }

}
