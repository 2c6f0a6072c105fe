/*
 * Drops WITH table hints by returning an empty string for every table-hint node. For example, FROM
 * dbo.a WITH (tablock) keeps only the table.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * <pre>
 * 语法说明：
 * with_table_hints -> ""
 * 示例：
 * SELECT * FROM dbo.a  With (tablock) --> SELECT * FROM dbo.a
 * </pre>
 */
public class WithTableHintProcessor extends AbstractRuleProcessor {

    @Override
    public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        return process(node, TSqlParser.With_table_hintsContext.class,ctx->"");
    }

    @Override
    public String getDesc() {
        return "remove with_table_hints";
    }
}
