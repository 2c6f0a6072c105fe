/*
 * Reduces a user-auth option inside a GRANT statement to its first child, converted through
 * visitChild, and writes nothing for the children after it. It applies only when the
 * UserAuthOptionContext's direct parent is a GrantStatementContext. The class also reports a
 * related processor with related order 0.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class GrantUserAuthOptionProcessor extends BaseConvertProcessor{

    @Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		// The same node under any other parent is declined.
		if (isNode(node, MySqlParser.UserAuthOptionContext.class) && isNode(node.getParent(), MySqlParser.GrantStatementContext.class)) {
			return true;
		}
		return false;
	}

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
		// Only child 0 is written; every later child of the option is dropped from the output.
		return visitChild(visitor, ctx.getChild(0));
    }

    @Override
    public String doGetDesc() {
        return buildDesc("GRANT ...TO USERNAME [OPTION]", "GRANT ...TO USERNAME [OPTION]");
    }

	@Override
	public boolean existRelatedProcessor() {
		return true;
	}

	@Override
	public int getRelatedOrder() {
		return 0;
	}
}
