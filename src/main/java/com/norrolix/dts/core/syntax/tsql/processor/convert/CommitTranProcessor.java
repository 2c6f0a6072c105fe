/*
 * Rewrites COMMIT by keeping only its first child, so the remaining children, such as a
 * transaction name, are dropped. A DELAYED_DURABILITY option becomes NOWAIT when an ON token is
 * present and WAIT otherwise.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Commit_tranContext;

import org.antlr.v4.runtime.tree.ParseTree;

public class CommitTranProcessor extends BaseConvertProcessor{

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		return isNode(node, Commit_tranContext.class);
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		StringBuilder text = new StringBuilder();
		Commit_tranContext commitNode = (Commit_tranContext)node;
		text.append(visitChild(visitor, node.getChild(0)));
		if(commitNode.DELAYED_DURABILITY() != null) {
			// For example, DELAYED_DURABILITY = ON yields COMMIT NOWAIT, while = OFF yields COMMIT
			// WAIT.
			if(commitNode.ON() != null) {
				text.append(" NOWAIT ");
			}else {
				text.append(" WAIT ");
			}
		}
		return text.toString();
	}

	@Override
	protected String doGetDesc() {
		return buildDesc("commit [[tran|transaction] <name>]", "commit");
	}

}
