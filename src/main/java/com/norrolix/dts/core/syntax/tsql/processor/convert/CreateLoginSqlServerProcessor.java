/*
 * The user name at child 2 is visited once and reused in both CREATE USER and an optional ALTER
 * USER ... ON SCHEMA statement built from default_database. On the password path the options from
 * child 3 onward are scanned for CHECK_POLICY and UNLOCK before the default-database statement is
 * added.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ParseTree;

/**
 *  具体处理参考：
 *	简单形式：
 *	    ::=CREATE LOGIN<login_personal_name>WITH<option_list1>；
 *	    ::=CREATE LOGIN<login_personal_name>FROM WINDOWS <windows_option>；
 *	<option_list1>  ::=PASSWORD=<password>[HASHED][MUST_CHANGE]<option_list2>
 *	<option_list2>  ::=,<option_list2>|
 *	<windows_option>::=WITH<option1_list>|
 *	<option1_list>  ::=<option2_list>
 *	    |DEFAULT_DATABASE=<database>[DEFAULT_LANGUAGE=<language>]
 *	    |DEFAULT_LANGUAGE=<language>[DEFAULT_DATABASE=<database>]
 *	<option2_list>  ::=<login_option_1>[<login_option_2>]
 *	<login_option1> ::=DEFAULT_DATABASE=<database>|DEFAULT_LANGUAGE=<language
 *	>
 *	<login_option2> ::=,CHECK_POLICY={ON|OFF}
 *	    |,CHECK_EXPIRATION={ON|OFF}
 *	    |,CREDENTIAL=<credential_name>
 * 转换为 DM 的 CREATE USER，并关闭新建用户的密码策略；没有密码时整条语句被注释掉。
 */
public class CreateLoginSqlServerProcessor extends BaseConvertProcessor {


    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor,ParseTree node,String otherProcessorResult){
        return isNode(node, TSqlParser.Create_login_sql_serverContext.class);
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
    	String userPart = visitChild(visitor, node.getChild(2));
    	String createPart = new StringBuilder(String.valueOf(visitChild(visitor, node.getChild(0))))
    			.append(" USER")
    			.append(userPart)
    			.toString();
    	Token password = ((TSqlParser.Create_login_sql_serverContext)node).password;
    	// A null password token and a token with empty text both take the block-comment branch.
    	if(password != null && StringUtil.isNotEmpty(password.getText())){
    		StringBuilder pwdPart = new StringBuilder();
        	String pwd =password.getText();
            if(pwd.startsWith("'") && pwd.endsWith("'")){
                pwd = pwd.substring(1, pwd.length() -1);
            }
            if(!pwd.startsWith("\"") || !pwd.endsWith("\"")){
                pwd = new StringBuilder("\"").append(SQLUtil.processDoubleQuoteOfName(pwd))
                        .append("\"").toString();
            }
            // PASSWORD_POLICY 0 is appended here unconditionally, which is why the CHECK_POLICY
            // result below is guarded by indexOf and never adds it a second time.
            pwdPart.append(" IDENTIFIED BY ").append(pwd).append(" PASSWORD_POLICY 0");
            boolean CHECK_POLICY_OFF = false;
            boolean ACCOUNT_UNLOCK = false;
            // Unlike CreateLoginPdwProcessor, this scan does not stop at the first match: every
            // CHECK_POLICY followed two children later by OFF, and any UNLOCK token among children
            // 3 onward, sets its flag.
            for (int i = 3; i < node.getChildCount(); i++) {
                if(StringUtil.equalsIgnoreCase("CHECK_POLICY", node.getChild(i).getText())){
                    if(i + 2 < node.getChildCount()
                            && StringUtil.equalsIgnoreCase("OFF", node.getChild(i + 2).getText())){
                        CHECK_POLICY_OFF = true;
                    }
                }
                if(StringUtil.equalsIgnoreCase("UNLOCK", node.getChild(i).getText())){
                    ACCOUNT_UNLOCK = true;
                }
            }
            if(CHECK_POLICY_OFF && pwdPart.indexOf(" PASSWORD_POLICY 0") < 0){
                pwdPart.append(" PASSWORD_POLICY 0");
            }
            // ACCOUNT UNLOCK always comes after the policy text, so the password part reads
            // IDENTIFIED BY "pw" PASSWORD_POLICY 0 ACCOUNT UNLOCK.
            if(ACCOUNT_UNLOCK){
                pwdPart.append(" ACCOUNT UNLOCK");
            }
            //默认数据库转换为用户的默认模式
            TSqlParser.Id_Context  database = ((TSqlParser.Create_login_sql_serverContext)node).default_database;
            // With default database sales and user bob, the output gains a semicolon and line
            // separator and then ALTER USER bob ON SCHEMA sales; with no default database it stays
            // a single statement.
            if(database != null && StringUtil.isNotEmpty(database.getText())){
                pwdPart.append(";").append(StringUtil.LINE_SEPARATOR);
                pwdPart.append("ALTER USER").append(userPart)
                        .append(" ON SCHEMA").append(visitChild(visitor, database));
            }
        	return new StringBuilder(createPart)
        			.append(pwdPart.toString())
        			.toString();
    	}else{
    	    return addBlockDtsComment(visitor,visitChild(visitor, node, 0));
    	}
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("SQLServer Create Login", "DM Create User");
    }
}
