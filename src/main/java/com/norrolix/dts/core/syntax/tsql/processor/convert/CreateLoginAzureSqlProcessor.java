/*
 * Converts a login statement into a create-user statement: it keeps the first child and the name
 * at child 2, then appends IDENTIFIED BY and the password at child 6, re-quoted in double quotes.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class CreateLoginAzureSqlProcessor extends BaseConvertProcessor {


    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor,ParseTree node,String otherProcessorResult){
        return isNode(node, TSqlParser.Create_login_azure_sqlContext.class);
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        StringBuilder text = new StringBuilder();
    	text.append(visitChild(visitor, node.getChild(0))).append(" USER");
    	text.append(visitChild(visitor, node.getChild(2)));
    	text.append(" IDENTIFIED BY ");
        String pwd =node.getChild(6).getText();
        // A password like 'p"w' loses its single quotes and is then wrapped in double quotes with
        // inner double quotes doubled, giving "p""w"; a value already in double quotes is left
        // unchanged.
        if(pwd.startsWith("'") && pwd.endsWith("'")){
            pwd = pwd.substring(1, pwd.length() -1);
        }
        if(!pwd.startsWith("\"") || !pwd.endsWith("\"")){
            pwd = new StringBuilder("\"").append(pwd.replace("\"", "\"\"")).append("\"").toString();
        }
        text.append(pwd);
        return text.toString();
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("SQLServer Create Login", "DM Create User");
    }
}
