/*
 * Converts a create-database statement into CREATE SCHEMA, keeping the first child and the name at
 * child 2.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class CreateDatabaseProcessor extends BaseConvertProcessor {


    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor,ParseTree node,String otherProcessorResult){
        return isNode(node, TSqlParser.Create_databaseContext.class);
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        StringBuilder text = new StringBuilder();
        // SQLServer中的create database等同效标准的create_schema，所以结果解析为create schema	
    	text.append(visitChild(visitor, node.getChild(0)));
    	text.append(" SCHEMA");
    	// Only child 2 is visited after SCHEMA, so everything after the name, such as database
    	// options, is dropped; the output is the first child, SCHEMA and the visited name.
    	text.append(visitChild(visitor, node.getChild(2)));
        return text.toString();
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("CREATE DATABASE <NAME> OPTION", "CREATE SCHEMA <NAME>");
    }
}
