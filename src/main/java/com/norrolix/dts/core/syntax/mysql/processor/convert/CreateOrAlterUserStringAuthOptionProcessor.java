/*
 * Swaps single quotes for double quotes in the string literals of an IDENTIFIED BY string auth
 * option. It does this only when that option belongs to a CREATE USER or ALTER USER statement in
 * the 8.0 form, or to a CREATE USER in the 5.6 form; all other children are copied as visited.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 将 IDENTIFIED BY 后面字符串的单引号改为双引号
 */
public class CreateOrAlterUserStringAuthOptionProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		if (isNode(node, MySqlParser.StringAuthOptionContext.class)) {
			if (isFromCreateOrAlterUser(node)) {
				return true;
			}
		}
		return false;
	}

	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < ctx.getChildCount(); i++) {// 遍历所有子节点，包括被跳过的节点
			String cText = visitChild(visitor, ctx.getChild(i));

			if (ctx.getChild(i) instanceof MySqlParser.String_literalContext) {
				// Every single quote in the visited literal text is replaced, including any inside
				// the string.
				cText = cText.replace("'", "\"");
			}

			text.append(cText);
		}
		return text.toString();
	}

	@Override
	public String doGetDesc() {
		return buildDesc("IDENTIFIED BY STRING_LITERAL (REPLACE STRING_LITERAL)? (RETAIN CURRENT PASSWORD)?",
				"IDENTIFIED BY STRING_LITERAL");
	}

	/**
	 * Checks the grandparent: the option's parent is taken as the user auth option, and that
	 * node's parent must be one of the three statement types.
	 */
	protected boolean isFromCreateOrAlterUser(ParseTree node) {
		node = node.getParent();// UserAuthOptionContext
		if (!(node.getParent() instanceof MySqlParser.AlterUserMysqlV80Context
				|| node.getParent() instanceof MySqlParser.CreateUserMysqlV80Context
				|| node.getParent() instanceof MySqlParser.CreateUserMysqlV56Context)) {
			return false;
		}
		return true;
	}
}
