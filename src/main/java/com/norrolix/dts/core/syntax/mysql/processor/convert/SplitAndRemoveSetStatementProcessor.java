/*
 * Splits a SET statement with several assignments into separate SET statements and comments out
 * selected assignments. doProcess reads the children after child 0 as three-child groups separated
 * by commas. A group is commented out when its first child matches removeKeywords or its third
 * child is on or off. If any group is kept, the result is child 0 followed by all groups;
 * otherwise the whole statement goes through removeStatement.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import java.util.Arrays;
import java.util.HashSet;

import org.antlr.v4.runtime.tree.ParseTree;

public class SplitAndRemoveSetStatementProcessor extends BaseConvertProcessor{

    /**
     * Lower-case words checked by needRemove against lower-cased node text, so letter case in the
     * source does not matter.
     */
    HashSet<String> removeKeywords = new HashSet<String>(Arrays.asList("global","session","local","password","autocommit"));
    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult)
    {
        // More than three children means child 0 plus at least one complete three-child
        // assignment.
        if (isNode(node, new Class[]{MySqlParser.SetVariableContext.class, MySqlParser.SetNewValueInsideTriggerContext.class}) && node.getChildCount() > 3)
        {
            return true;
        }
        
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult)
    {
        StringBuffer text = new StringBuffer();
        StringBuffer set = new StringBuffer();
        int setCount = 0;
        boolean remove = false;
        boolean hasSet = false;
        for(int i=1; i<ctx.getChildCount(); i++)
        {
            if (",".equals(ctx.getChild(i).getText()))
            {
                // Once an assignment has been kept, the ";" plus new "SET " prefix goes into the
                // next assignment's buffer, so it is commented out together with that assignment
                // when it is removed.
                if (hasSet) {
                    set.append(";").append(StringUtil.LINE_SEPARATOR).append("SET ");
                }
                // A comma starts a new group, so the position counter and the remove flag are
                // reset for the next assignment.
                setCount = 0;
                remove = false;
                continue;
            }else {
                set.append(visit(visitor, ctx.getChild(i)));
            }
            
            //每3个子节点是作为一个SET语句来处理的
            if (setCount==0 && needRemove(ctx.getChild(i)))
            {
                remove = true;
            }
            
            if ((setCount+1)%3 == 0)
            {
                // Example: SET autocommit = 0, @x = 1 comments out the first group. No group has
                // been kept yet, so the comma adds no prefix, and the result is SET, the commented
                // first group, then @x = 1.
                if (remove || "on".equalsIgnoreCase(ctx.getChild(i).getText()) || "off".equalsIgnoreCase(ctx.getChild(i).getText()))
                {
                    text.append(addBlockDtsComment(visitor, set.toString()));
                }
                else 
                {
                    text.append(set.toString());
                    hasSet = true;
                }
                set = new StringBuffer();
            }
            setCount++;
        }
        if (hasSet) {
            return new StringBuilder(String.valueOf(visit(visitor, ctx.getChild(0)))).append(text.toString()).toString();
        }
        else {
            return removeStatement(visitor, ctx);
        }
    }
    
    protected boolean needRemove(ParseTree ctx)
    {
        // Matches either the node's whole text or the text of one of its direct children. A name
        // node whose first child is GLOBAL matches, but deeper descendants are not inspected.
        if (removeKeywords.contains(ctx.getText().toLowerCase())) {
            return true;
        }
        for(int i=0;i<ctx.getChildCount();i++) {
            if(removeKeywords.contains(ctx.getChild(i).getText().toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected String doGetDesc()
    {
        return buildDesc("SPLIT SET STATEMENT AND REMOVE SOME SET STATEMENT" , null);
    }
    
    @Override
    public boolean existRelatedProcessor()
    {
        return false;
    }

}
