/*
 * Rewrites a MAX_USER_CONNECTIONS resource option into LIMIT SESSION_PER_USER with the same
 * amount, except when the option sits directly under a GRANT statement.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 处理UserResourceOption中的关键词MAX_USER_CONNECTIONS - 使用LIMIT关键字 描述：
 * ALTER USER MAX_USER_CONNECTIONS numbers; --> ALTER USER LIMIT
 * SESSION_PER_USER numbers;
 *
 * @see com.norrolix.dts.core.syntax.BaseConvertProcessor#needProcess(com.norrolix.dts.core.syntax.BaseParseTreeVisitor,
 *      org.antlr.v4.runtime.tree.ParseTree, java.lang.String)
 */
public class UserResourceOptionConvertProcessor extends BaseConvertProcessor {

	/*
	 * @see com.norrolix.dts.core.syntax.BaseConvertProcessor#needProcess(com.
	 * norrolix.dts.core.syntax.BaseParseTreeVisitor,
	 * org.antlr.v4.runtime.tree.ParseTree, java.lang.String)
	 */
	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		// The keyword test trims and ignores case. Only the direct parent is checked for GRANT, so
		// an option nested deeper under a GRANT still matches.
		if (isNode(node, MySqlParser.UserResourceOptionContext.class) && !isNode(node.getParent(), MySqlParser.GrantStatementContext.class) && "MAX_USER_CONNECTIONS".equalsIgnoreCase(node.getChild(0).getText().trim())) {
			return true;
		}
		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {

		// Child 0, the keyword, contributes only its channel output and child 1 is the amount, so
		// 'MAX_USER_CONNECTIONS 10' becomes 'LIMIT SESSION_PER_USER' followed by the rendered 10.
		return new StringBuilder().append(visitor.visitChannel(ctx.getChild(0))).append(" LIMIT SESSION_PER_USER")
				.append(visitChild(visitor, ctx, 1)).toString();
	}

	/*
	 * @see com.norrolix.dts.core.syntax.BaseConvertProcessor#doGetDesc()
	 */
	@Override
	public String doGetDesc() {

		return buildDesc("MAX_USER_CONNECTIONS", "LIMIT SESSION_PER_USER");
	}
}
