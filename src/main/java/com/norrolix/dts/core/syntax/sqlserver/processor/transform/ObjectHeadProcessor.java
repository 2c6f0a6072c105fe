/*
 * Drops the header of CREATE/ALTER procedure, function and trigger statements and of CREATE VIEW
 * statements. needProcess matches the five head contexts from the sqlserver parser, and doProcess
 * answers with an empty string, so nothing from a matched head reaches the output.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.transform;

import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class ObjectHeadProcessor extends AbstractRuleProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        return isNode(node, TSqlParser.Create_or_alter_procedure_headContext.class, TSqlParser.Create_or_alter_function_headContext.class,
                TSqlParser.Create_or_alter_trigger_headContext.class, TSqlParser.Create_or_alter_dml_trigger_headContext.class,
                TSqlParser.Create_view_headContext.class);
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        // Returning "" instead of visiting the children discards the whole subtree, including
        // every keyword and object name inside the head.
        return "";
    }

    @Override
    public String doGetDesc() {
        return "remove head for procedure/function/trigger/view";
    }
}
