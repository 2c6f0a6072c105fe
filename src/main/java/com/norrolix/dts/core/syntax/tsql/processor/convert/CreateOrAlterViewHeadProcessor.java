/*
 * Turns an ALTER view head into CREATE OR REPLACE VIEW <name>. This happens only while item is
 * null, and only for view heads that carry an ALTER token. The output joins the visitor's channel
 * output, the fixed keywords, the visited VIEW token and the visited simple name.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class CreateOrAlterViewHeadProcessor extends BaseConvertProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        if(item!=null){
            return false;
        }
        // View heads without ALTER are not processed, and a non-null item blocks this processor
        // for every node.
        if(isNode(node, TSqlParser.Create_view_headContext.class) && ((TSqlParser.Create_view_headContext) node).ALTER()!=null){
            return true;
        }
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        StringBuilder text = new StringBuilder();
        text.append(visitor.visitChannel(node));
        // Keywords before VIEW are replaced by this fixed text instead of being copied.
        text.append(" CREATE OR REPLACE ");
        text.append(visitChild(visitor, ((TSqlParser.Create_view_headContext) node).VIEW()));
        text.append(visitChild(visitor, ((TSqlParser.Create_view_headContext) node).simple_name()));
        return text.toString();
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("create or alter|alter view", "create or replace view");
    }
}
