/*
 * Converts a MySQL user password option in ALTER USER. The plain option form goes through
 * visitChild with the bounds 0 and 2. REUSE INTERVAL becomes PASSWORD_REUSE_TIME. The
 * login-attempt and lock-time options are visited unchanged, and any other extended option removes
 * the statement.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class AlterUserPasswordOptionProcessr extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		if (!isNode(node, new Class[]{MySqlParser.UserPasswordOptionContext.class,
				MySqlParser.UserPasswordOptionExtendsContext.class})) {
			return false;
		}
		return true;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
		if (ctx instanceof MySqlParser.UserPasswordOptionContext) {
			return visitChild(visitor, ctx, 0, 2);
		}
		MySqlParser.UserPasswordOptionExtendsContext ctxExt = (MySqlParser.UserPasswordOptionExtendsContext) ctx;
		// This branch needs both REUSE and INTERVAL; the output is the new keyword followed by
		// child 3 alone, so the option's other children are not emitted.
		if (ctxExt.REUSE() != null && ctxExt.INTERVAL() != null) {
			return new StringBuilder(" PASSWORD_REUSE_TIME").append(visitChild(visitor, ctxExt, 3)).toString();
		}
		if (ctxExt.FAILED_LOGIN_ATTEMPTS() != null || ctxExt.PASSWORD_LOCK_TIME() != null) {
			return visit(visitor, ctxExt);
		}
		// ctx其他类型的子节点			   
		// 不支持 
		return removeStatement(visitor, ctxExt);
	}

	@Override
	public String doGetDesc() {
		return buildDesc("PASSWORD EXPIRE( DEFAULT|NEVER|INTERVAL <DECIMAL_sLITERAL> DAY)?", "PASSWORD EXPIRE");
	}
}
