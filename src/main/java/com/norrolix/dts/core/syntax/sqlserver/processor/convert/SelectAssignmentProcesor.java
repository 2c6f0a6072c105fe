/*
 * Turns the variable assignments of a select list into a column list followed by INTO and the
 * variable list. needProcess claims a select list when any element is an assignment. doProcess
 * writes the other elements first, skips the separator after each assignment, and then appends the
 * collected columns and variables in the same order.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 
 * @up:<br>
 *     1.将 SELECT @a=a,@b=b 转换为 SELECT a,b INTO @a,@b<br>
 * 
 */
public class SelectAssignmentProcesor extends BaseConvertProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        boolean need = isNode(node, TSqlParser.Select_listContext.class);
        if(!need){
            return need;
        }
        ParseTree child0 = null;
        for (int i = 0; i < node.getChildCount(); i++) {
            // getChild(0) is the element's first child; for a separator token it is null, so the
            // instanceof test fails.
            child0 = node.getChild(i).getChild(0);
            if (child0 instanceof TSqlParser.Select_list_elem_localContext) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otheProcessorResult) {
        StringBuilder text = new StringBuilder();
        List<TSqlParser.Select_list_elem_localContext> localList = new ArrayList<TSqlParser.Select_list_elem_localContext>();
        ParseTree child0 = null;
        for (int i = 0; i < ctx.getChildCount(); i++) {
            child0 = ctx.getChild(i).getChild(0);
            if (child0 instanceof TSqlParser.Select_list_elem_localContext) {
                localList.add((TSqlParser.Select_list_elem_localContext) child0);
            } else {
                // 跳过紧跟在赋值项之后的分隔符
                if (i == 0 || !(ctx.getChild(i - 1).getChild(0) instanceof TSqlParser.Select_list_elem_localContext)) {
                    text.append(visitChild(visitor, ctx.getChild(i)));
                }
            }
        }
        if (localList.size() > 0) {
            StringBuilder columns = new StringBuilder();
            StringBuilder vars = new StringBuilder();
            for (int i = 0; i < localList.size(); i++) {
                // Child 2 is the assigned expression and child 0 is the variable, so @a=a, @b=b
                // gives the string " a,b INTO @a,@b ".
                columns.append(visitChild(visitor, localList.get(i).getChild(2)));// 转换后的表达式,列名
                vars.append(visitChild(visitor, localList.get(i).getChild(0)));// 转换后的变量
                if (i != localList.size() - 1) {
                    columns.append(",");
                    vars.append(",");
                }
            }
            text.append(" ").append(columns).append(" INTO ").append(vars).append(" ");
        }
        return text.toString();
    }

    @Override
    public boolean existRelatedProcessor() {
        return true;
    }

    @Override
    public String doGetDesc() {
        return buildDesc("select a=a,b=b","select a,b into a,b");
    }

}
