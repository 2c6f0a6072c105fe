/*
 * Rewrites a select list that assigns to variables into "values INTO variables" form. Each child
 * whose first child is a local assignment element is collected, and other children are visited in
 * place. A child that directly follows a collected element is dropped. The collected elements are
 * written last: their child 2 values joined by commas, then INTO, then their child 0 targets
 * joined by commas.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 对应select_list节点，转换形如select A=B的赋值语句为select B into A
 */
public class SelectAssignmentProcesor extends AbstractRuleProcessor
{
    @Override
    public String process(BaseParseTreeVisitor visitor, ParseTree node, String otheProcessorResult)
    {
        String result = process(node, TSqlParser.Select_listContext.class, ctx ->
        {
            StringBuilder text = new StringBuilder();
            List<TSqlParser.Select_list_elem_localContext> localList = new ArrayList<>();
            ParseTree child0 = null;
            for(int i=0;i<ctx.getChildCount();i++)
            {
                child0 = ctx.getChild(i).getChild(0);
                if (child0 instanceof TSqlParser.Select_list_elem_localContext){
                    localList.add((TSqlParser.Select_list_elem_localContext)child0);
                }
                else{
                    // A child that directly follows an assignment element is skipped. For "@a=x,
                    // @b=y" the children are element, comma, element, so the comma is dropped and
                    // the lists are rejoined with their own commas.
                    if (i==0||!(ctx.getChild(i-1).getChild(0) instanceof TSqlParser.Select_list_elem_localContext))
                    {
                        text.append(visitChild(visitor, ctx.getChild(i)));
                    }
                }
            }
            if (localList.size() > 0)
            {
                StringBuilder columns = new StringBuilder();
                StringBuilder vars = new StringBuilder();
                for(int i=0;i<localList.size();i++)
                {
                    // Child 2 of each element supplies the selected value and child 0 the target,
                    // kept in the same order in both lists.
                    columns.append(visitChild(visitor, localList.get(i).getChild(2)));
                    vars.append(visitChild(visitor, localList.get(i).getChild(0)));
                    if (i != localList.size()-1)
                    {
                        columns.append(",");
                        vars.append(",");
                    }
                }
                // Worked through for "@a=x, @b=y", this appends " x,y INTO @a,@b "; the spaces on
                // both sides separate it from the neighbouring text.
                text.append(" ").append(columns).append(" INTO ").append(vars).append(" ");

            }
            // A list with no assignment elements returns just the text of the visited children, so
            // it is not null.
            return text.toString();
        });
        return result;
    }

    @Override
    public boolean existRelatedProcessor()
    {
        return true;
    }

    @Override
    public String getDesc()
    {
        return "select a=a,b=b -> select a,b into a,b";
    }

}
