/*
 * Rewrites a DROP INDEX target so that only its first two children are emitted, leaving out the
 * trailing table part.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert.remove;

import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.BaseRemoveProcessor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 
 * @ClassName: DropIndexTableProcessor
 * @Description: 去除drop_index中的table
 */
public class DropIndexTableProcessor extends BaseRemoveProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        return isNode(ctx, Drop_relational_or_xml_or_spatial_indexContext.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        // Only children 0 and 1 are passed to visitChild. Any later children, such as an ON table
        // clause, produce no output.
        return visitChild(visitor, ctx, 0, 1);
    }

    @Override
    public String doGetDesc() {
        return "remove on table of drop_index";
    }

}
