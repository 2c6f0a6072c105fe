/*
 * Groups the rules of the flattening transform pass. The class never matches a node itself, since
 * needProcess always returns false and doProcess returns null. Its effect comes from the list
 * built in getRuleProcessors. That list holds one BaseRemoveProcessor for each create head of
 * procedures, functions, both trigger forms and views.
 */
package com.norrolix.dts.core.syntax.tsql.processor.transform;

import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.BaseRemoveProcessor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 数据库语法转换，扁平化转换
 */
public class TransformProcessors extends AbstractRuleProcessor {

    @Override
    public List<AbstractRuleProcessor> getRuleProcessors() {
        // A new list is built on each call, with the rules in the order they are added.
        List<AbstractRuleProcessor> processors = new ArrayList<>();
        // procedure 头不需要转换
        processors.add(new BaseRemoveProcessor(TSqlParser.Create_or_alter_procedure_headContext.class,
                "CREATE PROCEDURE HEAD"));
        // The function head is the only entry built with the four-argument constructor, which is
        // passed true and null.
        processors.add(new BaseRemoveProcessor(TSqlParser.Create_or_alter_function_headContext.class,
                "CREATE FUNCTION HEAD", true, null));
        // Plain and DML trigger heads are separate rule types that share one description.
        processors.add(new BaseRemoveProcessor(TSqlParser.Create_or_alter_trigger_headContext.class,
                "CREATE TRIGGER HEAD"));
        processors.add(new BaseRemoveProcessor(TSqlParser.Create_or_alter_dml_trigger_headContext.class,
                "CREATE TRIGGER HEAD"));
        processors.add(new BaseRemoveProcessor(TSqlParser.Create_view_headContext.class,
                "CREATE VIEW HEAD"));
        return processors;
    }

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node,
                               String otherProcessorResult) {

        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node,
                            String otherProcessorResult) {
        // 不匹配
        return null;
    }
}
