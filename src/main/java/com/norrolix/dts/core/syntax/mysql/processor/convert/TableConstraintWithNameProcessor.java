/*
 * Gives a name to a CONSTRAINT clause that has none. When ConstraintWithNameContext has a single
 * child, the rendered node is followed by a generated name; otherwise the node is rendered
 * unchanged.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import java.util.UUID;

import org.antlr.v4.runtime.tree.ParseTree;

public class TableConstraintWithNameProcessor extends BaseConvertProcessor{

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor,
            ParseTree node, String otherProcessorResult)
    {
        return isNode(node, MySqlParser.ConstraintWithNameContext.class);
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult)
    {
        if (node.getChildCount() == 1)
        {
            return new StringBuilder(String.valueOf(visit(visitor, node))).append(generateConstriantName()).toString();
        }
        return visit(visitor, node);
    }
    @Override
    protected String doGetDesc()
    {
        return buildDesc("CONSTRAINT","CONSTRAINT <name>");
    }
    
    /**
     * The name is a fixed prefix plus the first 8 hex digits of a random UUID with its dashes
     * removed; for example, 123e4567-e89b-... gives 123e4567. Each call yields a new name, so
     * repeated conversions of the same input do not reproduce it.
     */
    protected String generateConstriantName()
    {
        return new StringBuilder(" DM_CONS_CONVERT_")
                .append(UUID.randomUUID().toString().replace("-", "").substring(0, 8)) //默认取UUID的前8位
                .toString();
    }

}
