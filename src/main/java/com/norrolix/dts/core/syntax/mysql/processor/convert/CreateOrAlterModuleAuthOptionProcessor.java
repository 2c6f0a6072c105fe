/*
 * Converts the authentication option of a user in MySQL 5.6 and 8.0 CREATE USER statements and in
 * 8.0 ALTER USER statements. needProcess accepts a ModuleAuthOptionContext only when its
 * grandparent is one of those statement nodes. doProcess keeps child 0 and then either hands the
 * whole option to removeStatement or rewrites child 1. In the rewrite, the plugin clause goes
 * through removeStatement, BY, AS and USING all become BY, and the string literal switches its
 * single quotes to double quotes.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNodeImpl;

/**
 * "CREATE OR ALTER USER"语句的ModuleAuthOptionContext转换处理器。
 * 
 * <ul>
 * mysql:
 * <li>1.with plugin处理，移除with plugin。
 */
public class CreateOrAlterModuleAuthOptionProcessor extends BaseConvertProcessor {
    
	@Override
	public boolean needProcess(BaseParseTreeVisitor parseTreeVisitor, ParseTree ctx,String otherProcessorResult) {
        if (isNode(ctx, MySqlParser.ModuleAuthOptionContext.class) && checkParentType(ctx)) {
            return true;
        }
        return false;
    }
    
	/**
	 * 支持的语法：
	 * <li>password
	 * <li>BY RANDOM PASSWORD
	 * <li>BY 'auth_string'
	 * <li>WITH auth_plugin
	 * <li>AS 'auth_string'
	 * <li>USING 'auth_string'
	 * <li>WITH aut_plugin By/AS/USING 'auth_string'
	 * <li>WITH auth_plugin
	 */
	@Override
	public String doProcess(BaseParseTreeVisitor parseTreeVisitor, ParseTree ctx,String otherProcessorResult) {
		StringBuilder sb = new StringBuilder();
		sb.append(visit(parseTreeVisitor, ctx.getChild(0)));

		ParseTree context = ctx.getChild(1);
		// A password option or a plain plugin option has no string to keep, so the whole node goes
		// to removeStatement and the text collected so far is not used.
		if (isNode(context, new Class[] { MySqlParser.PasswordModuleOptionContext.class,
				MySqlParser.PlainPluginAuthOptionContext.class })) {
			return removeStatement(parseTreeVisitor, ctx);
		} else {
			// with auth_plugin by RANDOM PASSWORD
			// with auth_plugin By/AS/USING 'auth_string'
			// By/AS/USING 'auth_string'
			for (int i = 0; i < context.getChildCount(); i++) {
				ParseTree child = context.getChild(i);
				if (child instanceof MySqlParser.WithAuthPluginContext) {
					sb.append(removeStatement(parseTreeVisitor, child));
				} else if (child instanceof TerminalNodeImpl
						&& (child.getText().equalsIgnoreCase("BY") || child.getText().equalsIgnoreCase("AS") || child.getText().equalsIgnoreCase("USING"))) {
					sb.append(" BY");
				} else if (child instanceof MySqlParser.String_literalContext) {
					// Every single quote in the literal becomes a double quote, so 'pw' is written
					// as "pw".
					sb.append(visitChild(parseTreeVisitor, child).replace("'", "\""));
				} else {
					sb.append(visitChild(parseTreeVisitor, child));
				}
			}

			return sb.toString();
		}
	}
    
	@Override
    protected String doGetDesc() {
        return buildDesc("PROCESS MODULE AUTH OPTION",null);
    }
    
    /**
     * The check looks at the grandparent, not the parent. ctx must have a parent, or the second
     * getParent call throws.
     */
    private boolean checkParentType(ParseTree ctx) {
    	ParseTree tempParent = ctx.getParent();
		if ((tempParent.getParent() instanceof MySqlParser.AlterUserMysqlV80Context)
				|| (tempParent.getParent() instanceof MySqlParser.CreateUserMysqlV80Context)
				|| tempParent.getParent() instanceof MySqlParser.CreateUserMysqlV56Context) {
			return true;
		} else {
			return false;
		}
    }

}
