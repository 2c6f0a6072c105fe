/*
 * Rewrites a T-SQL select element written as alias = expression into expression AS alias.
 * needProcess claims only Expression_elem_as nodes. doProcess visits child 2, the expression,
 * before child 0, the alias, so the two swap places in the output. It then appends a block comment
 * that holds the original source text.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class ExpressionElemAsProcessor extends BaseConvertProcessor {
    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        return isNode(node, TSqlParser.Expression_elem_asContext.class);
    }


    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        StringBuffer expressionElemAs = new StringBuffer();
        // 获取表达式语句
        expressionElemAs.append(" ").append(visitChild(visitor, ctx.getChild(2)));
        // 获取给表达式赋的别名
        expressionElemAs.append(" AS ").append(visitChild(visitor, ctx.getChild(0)));
        // 增加备注信息
        expressionElemAs.append(addBlockDtsComment(visitor, ctx.getText()));
        return expressionElemAs.toString();
    }

    @Override
    public String doGetDesc() {
        return buildDesc("column_alias '=' expression", "expression as column_alia");
    }

}
