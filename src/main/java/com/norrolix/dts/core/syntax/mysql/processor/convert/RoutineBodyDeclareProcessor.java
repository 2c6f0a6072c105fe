/*
 * Rewrites a routine block that contains DECLARE items into one leading DECLARE section, with
 * handlers turned into exception branches placed before END. needProcess accepts a
 * BlockStatementContext only if one of its direct children is a variable, cursor, condition or
 * handler declaration. doProcess walks the children once, in order, and sorts their rendered text
 * into four places: declarations, handlers, the END child, and everything else. It then joins them
 * as the DECLARE section, the other children, the handlers and END. Declarations nested below the
 * direct children are not seen by either method.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;

public class RoutineBodyDeclareProcessor extends BaseConvertProcessor{
    
    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult)
    {
        boolean need = isNode(ctx, MySqlParser.BlockStatementContext.class);
        if (!need) {
            return need;
        }
        
        for(int i=0; i<ctx.getChildCount(); i++)
        {
            if (ctx.getChild(i) instanceof MySqlParser.DeclareVariableContext
                    ||ctx.getChild(i) instanceof MySqlParser.DeclareCursorContext
                    ||ctx.getChild(i) instanceof MySqlParser.DeclareConditionContext
                    ||ctx.getChild(i) instanceof MySqlParser.DeclareHandlerContext)
            {
                return true;
            }
        }
        
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult)
    {
        // oldText collects, in source order, every child that is neither a declaration nor the END
        // statement.
        StringBuilder oldText = new StringBuilder();
        List<String> declareVariableList = new ArrayList<>();
        List<String> declareHandlerList = new ArrayList<>();
        String end = "";
        for(int i=0; i<ctx.getChildCount(); i++)
        {
            if (ctx.getChild(i) instanceof MySqlParser.DeclareVariableContext)
            {
                declareVariableList.add(visitChild(visitor, ctx.getChild(i), 1));
            }
            else if (ctx.getChild(i) instanceof MySqlParser.DeclareCursorContext)
            {
                declareVariableList.add(visitChild(visitor, ctx.getChild(i), 1));
            }
            else if (ctx.getChild(i) instanceof MySqlParser.DeclareConditionContext)
            {
                // A condition declaration keeps the channel text of its first child and replaces
                // its third child (index 2) with the word EXCEPTION. Every other child is visited
                // unchanged.
                StringBuffer condition = new StringBuffer();
                for(int j=0; j<ctx.getChild(i).getChildCount(); j++)
                {
                    if (j == 0)
                    {
                        condition.append(visitor.visitChannel(ctx.getChild(i).getChild(j)));
                    }
                    else if (j==2)
                    {
                        condition.append(" EXCEPTION ");
                    }
                    else 
                    {
                        condition.append(visit(visitor, ctx.getChild(i).getChild(j)));
                    }
                }
                declareVariableList.add(condition.toString());
            }
            else if (ctx.getChild(i) instanceof MySqlParser.DeclareHandlerContext)
            {
              //handler进行改造为oracle的exception，handler过程相关的语句
                StringBuffer handerStr = new StringBuffer();
                // Only the channel text of child 0 is kept, and children 1 to 3 are never emitted,
                // so the condition list that starts at index 4 follows WHEN directly.
                handerStr.append(visitor.visitChannel(ctx.getChild(i).getChild(0)));
                // Only the first handler opens the EXCEPTION section and later ones add just WHEN.
                // Two handlers therefore render as EXCEPTION WHEN a THEN ... WHEN b THEN ....
                handerStr.append(declareHandlerList.isEmpty() ? " EXCEPTION WHEN " : " WHEN ");
                for(int j=4;j<ctx.getChild(i).getChildCount();j++ ){
                    // Several conditions in one handler are joined with OR, and the comma's
                    // channel text is kept ahead of it.
                    if(",".equals(ctx.getChild(i).getChild(j).getText())){
                        handerStr.append(visitor.visitChannel(ctx.getChild(i).getChild(j))).append(" OR ");
                    }else  if (ctx.getChild(i).getChild(j) instanceof MySqlParser.ProcedureSqlStatementContext) {
                        handerStr.append(" THEN").append(StringUtil.LINE_SEPARATOR);
                        handerStr.append(visit(visitor, ctx.getChild(i).getChild(j)));
                    }else  if(ctx.getChild(i).getChild(j).getText().equalsIgnoreCase("NOTFOUND")){
                        handerStr.append(" NO_DATA_FOUND ");
                    }else{
                        handerStr.append(visit(visitor, ctx.getChild(i).getChild(j)));
                    }
                }
                declareHandlerList.add(handerStr.toString());
            }
            else
            {
                if (ctx.getChild(i) instanceof MySqlParser.EndStatementContext)
                {
                    end = visitChild(visitor, ctx.getChild(i));
                }
                else 
                {
                    oldText.append(visitChild(visitor, ctx.getChild(i)));
                }
            }
        }
        // Returns null when no declaration children were found, which needProcess already rules
        // out.
        if (declareVariableList.size() == 0 && declareHandlerList.size()==0) {
            return null;
        }
        
        StringBuilder text = new StringBuilder();
        if (declareVariableList.size() > 0) {
            text.append(StringUtil.LINE_SEPARATOR).append("DECLARE").append(StringUtil.LINE_SEPARATOR);
        }
        for(String declareVariable : declareVariableList) {
            text.append(declareVariable);
        }
        // Example: for a block whose direct children are BEGIN, DECLARE x INT, a handler, SELECT
        // and END, the output is a newline, DECLARE, the x declaration, a newline, the BEGIN and
        // SELECT text, the handler's EXCEPTION WHEN branch, then END.
        text.append(StringUtil.LINE_SEPARATOR).append(oldText);
        
        for(String declareHandler : declareHandlerList) {
            text.append(declareHandler);
        }
        
        text.append(end);
        return text.toString();
    }

    @Override
    public String doGetDesc()
    {
        return buildDesc("MYSQL DECLARE","DM DECLARE(LOCATION AND FORMAT)");
    }
    
    @Override
    public boolean isFullStatement()
    {
        return true;
    }
    
    @Override
    public boolean existRelatedProcessor()
    {
        return true;
    }

    @Override
    public int getRelatedOrder()
    {
        return 1;
    }
}
