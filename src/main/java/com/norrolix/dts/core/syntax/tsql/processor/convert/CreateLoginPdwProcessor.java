/*
 * Converts a login statement into a create-user statement. With a non-empty password token it
 * appends IDENTIFIED BY and the password re-quoted in double quotes, plus PASSWORD_POLICY 0 when
 * CHECK_POLICY is OFF; without one it appends the node's children from index 3 onward unchanged.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ParseTree;

public class CreateLoginPdwProcessor extends BaseConvertProcessor {


    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor,ParseTree node,String otherProcessorResult){
        return isNode(node, TSqlParser.Create_login_pdwContext.class);
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
    	String createPart = new StringBuilder(String.valueOf(visitChild(visitor, node.getChild(0))))
    			.append(" USER")
    			.append(visitChild(visitor, node.getChild(2)))
    			.toString();
    	Token password = ((TSqlParser.Create_login_pdwContext)node).password;
    	if(password != null && StringUtil.isNotEmpty(password.getText())){
    		StringBuilder text = new StringBuilder();
        	String pwd =password.getText();
            if(pwd.startsWith("'") && pwd.endsWith("'")){
                pwd = pwd.substring(1, pwd.length() -1);
            }
            // A password already wrapped in double quotes is kept as is; anything else, after its
            // single quotes are stripped, goes through SQLUtil.processDoubleQuoteOfName and the
            // result is wrapped in double quotes.
            if(!pwd.startsWith("\"") || !pwd.endsWith("\"")){
                pwd = new StringBuilder("\"").append(SQLUtil.processDoubleQuoteOfName(pwd))
                        .append("\"").toString();
            }
            text.append(" IDENTIFIED BY ").append(pwd);
            //检测密码校验策略，如果是off则禁用密码校验
            for (int i = 3; i < node.getChildCount(); i++) {
                // The scan stops at the first CHECK_POLICY token and reads its value two children
                // later, as in CHECK_POLICY = OFF; an ON value, or no child at that index, adds
                // nothing.
                if(StringUtil.equalsIgnoreCase("CHECK_POLICY", node.getChild(i).getText())){
                    if(i + 2 < node.getChildCount()
                            && StringUtil.equalsIgnoreCase("OFF", node.getChild(i + 2).getText())){
                        text.append(" PASSWORD_POLICY 0");
                    }
                    break;
                }  
            }
        	return new StringBuilder(createPart)
        			.append(text.toString())
        			.toString();
    	}else{
    		return new StringBuilder(createPart)
    				.append(visitChild(visitor, node,3)).toString();
    	}
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("SQLServer Create Login", "DM Create User");
    }
}
