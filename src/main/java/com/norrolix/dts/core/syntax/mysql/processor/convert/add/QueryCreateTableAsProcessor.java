package com.norrolix.dts.core.syntax.mysql.processor.convert.add;

import com.norrolix.dts.core.syntax.BaseAddProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 创建表时省略了 AS 关键字的情况下补上 AS </br>
 * 例如: </br>
 * 'create table table_name select ...'</br>
 * 改为 'create table table_name as select ...'</br>
 * 
 * @see MySqlParser#queryCreateTableAs()
 */
public class QueryCreateTableAsProcessor extends BaseAddProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        // This is skipped when the node's whole text is just "as" (any case), so an existing AS is
        // not doubled.
        if (this.isNode(node, MySqlParser.QueryCreateTableAsContext.class) && !"as".equalsIgnoreCase(node.getText())) {
            return true;
        }
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        // The spaces on both sides keep AS from running into the table name or the SELECT.
        return " AS ";
    }

    @Override
    protected String doGetDesc() {
        return "ADD AS FOR CREATE TABLE ...SELECT";
    }

}
