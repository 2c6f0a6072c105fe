/*
 * Handles a two-child ON <name> storage clause of an index: a "DEFAULT" name is kept only as a
 * block comment, and any other name is wrapped into a STORAGE clause.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class CreateIndexOnProcessor extends BaseConvertProcessor {


    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor,ParseTree node,String otherProcessorResult){
        if(isNode(node, TSqlParser.Create_index_onContext.class)){
            // 只处理 ON <name> 这种两个子节点的形式
            if(node.getChildCount() == 2){
                return true;
            }
        }
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        StringBuilder text = new StringBuilder();
        // ON "default" 被注释掉，其他名称转换为 STORAGE (ON <name>)
        
        if(StringUtil.equalsIgnoreCase(node.getChild(1).getText(), "\"DEFAULT\"")){
            return addBlockDtsComment(visitor, visitChild(visitor, node,0));
        }else{ 
        	text.append(" STORAGE (").append(visitChild(visitor, node,0)).append(")");
        }
        return text.toString();
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("ON <NAME>", "STORAGE (ON <NAME>)");
    }
}
