/*
 * Changes the base visitor's text insertion so that a procedure body node emits the text gathered
 * in its add-text map once, ahead of its own text, and then empties the map; every other node uses
 * the base behaviour.
 */
package com.norrolix.dts.core.syntax.sqlserver;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * <p>Description: sqlserver语法树访问器</p>
 *
 */
public class SqlServerParseTreeVisitor extends BaseParseTreeVisitor {
    @Override
    protected String addText(ParseTree node, String before) {
        //sqlserver解析时已经按照语句对注释进行收集，当存在注释时进行一个整句的批量添加，需要处理CREATE_OR_ALTER_PROCEDURE_BODY会出现两次的问题
        if (node instanceof TSqlParser.Create_or_alter_procedure_bodyContext) {
            TSqlParser.Create_or_alter_procedure_bodyContext bodyCtx = (TSqlParser.Create_or_alter_procedure_bodyContext) node;
            if (bodyCtx.getAddTextMap() == null || bodyCtx.getAddTextMap().size() == 0) {
                return before;
            }

            StringBuffer text = new StringBuffer();
            // Values are appended in the map's iteration order with no separator between them,
            // then a line separator and the node's own text.
            bodyCtx.getAddTextMap().entrySet().forEach(entry -> {
                text.append(entry.getValue());
            });

            // Emptying the map makes any later call for the same body node return before
            // unchanged.
            bodyCtx.getAddTextMap().clear();
            text.append(StringUtil.LINE_SEPARATOR);
            text.append(before);
            return text.toString();
        }

        return super.addText(node, before);
    }
}
