/*
 * Swaps the order of a two-keyword index type, so UNIQUE CLUSTER becomes CLUSTER UNIQUE; types
 * with any other number of children are not handled.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class CreateIndexTypeProcessor extends BaseConvertProcessor {


    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor,ParseTree node,String otherProcessorResult){
        if(isNode(node, TSqlParser.Create_index_typeContext.class)){
            // 只处理由两个关键字组成的索引类型
            if(node.getChildCount() == 2){
                return true;
            }
        }
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        StringBuilder text = new StringBuilder();
        //交换两个关键字的顺序
        text.append(visitChild(visitor, node.getChild(1)));
        text.append(visitChild(visitor, node.getChild(0)));
        return text.toString();
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("UNIQUE CLUSTER", "CLUSTER UNIQUE");
    }
}
