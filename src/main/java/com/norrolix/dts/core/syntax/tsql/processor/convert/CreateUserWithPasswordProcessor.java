/*
 * Converts CREATE USER ... WITH PASSWORD into CREATE USER ... IDENTIFIED BY "<password>". When a
 * schema name is present, it adds a second ALTER USER ... ON SCHEMA statement after ";" and a line
 * separator.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class CreateUserWithPasswordProcessor extends BaseConvertProcessor {
	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node,String otherProcessorResult) {
		return isNode(node, TSqlParser.Create_user_with_passwordContext.class);
	}
	
	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node,String otherProcessorResult) {
		StringBuilder text=new StringBuilder();
		text.append(visitChild(visitor, node, 0, 3));
		text.append(" IDENTIFIED BY ");
		String password=((TSqlParser.Create_user_with_passwordContext)node).password.getText();
		// Surrounding single quotes are stripped first, for example 'abc' becomes abc.
		if(password.startsWith("'") && password.endsWith("'")) {
			password = password.substring(1, password.length()-1);
		}
		// A value already wrapped in double quotes is kept as is. Any other value is passed
		// through SQLUtil.processDoubleQuoteOfName and wrapped in double quotes, so abc becomes
		// "abc".
		if(!password.startsWith("\"") || !password.endsWith("\"")) {
			password = new StringBuilder().append("\"").append(SQLUtil.processDoubleQuoteOfName(password)).append("\"").toString();
		}
		text.append(password);
		TSqlParser.Id_Context tableNode = ((TSqlParser.Create_user_with_passwordContext)node).schema_name;
		// An absent or empty schema name produces no ALTER USER statement.
		if(tableNode !=null && StringUtil.isNotEmpty(tableNode.getText())) {
			text.append(";").append(StringUtil.LINE_SEPARATOR);
			// Child 2 is written as the user name of the ALTER USER statement.
			text.append("ALTER USER").append(visitChild(visitor, node.getChild(2))).append(" ON SCHEMA").append(visitChild(visitor,tableNode));
		}
		return text.toString();
	}
	
	@Override
	protected String doGetDesc() {
		return buildDesc("CREATE USER <NAME> WITH <PASSWORD> <OPTIONS>","CREATE USER <NAME> IDENTIFIED BY <PASSWORD>");
	}
}
