/*
 * Adds the SAVEPOINT keyword to a ROLLBACK statement that lacks it. Every non-Uid child is copied,
 * and the savepoint name is moved to the end after SAVEPOINT.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class RollbackSavepointProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree parseTree, String childResult) {
		boolean need = isNode(parseTree, MySqlParser.RollbackStatementContext.class);
		if (!need)
			return need;

		// Any child whose text is SAVEPOINT, ignoring case, rules the statement out, since the
		// keyword is already there.
		for (int i = 0; i < parseTree.getChildCount(); i++) {
			if (StringUtil.equalsIgnoreCase(parseTree.getChild(i).getText(), "SAVEPOINT")) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree parseTree, String childResult) {
		StringBuilder text = new StringBuilder();
		String uid = "";
		// The Uid child is held back and appended after SAVEPOINT, so ROLLBACK TO sp1 becomes
		// ROLLBACK TO, then SAVEPOINT, then sp1. If there are several Uid children, only the last
		// one is kept.
		for (int i = 0; i < parseTree.getChildCount(); i++) {
			if (StringUtil.equalsIgnoreCase(parseTree.getChild(i).getText(), "SAVEPOINT")) {
				return null;
			} else {
				if (parseTree.getChild(i) instanceof MySqlParser.UidContext) {
					uid = visitChild(visitor, parseTree.getChild(i));
				} else {
					text.append(visitChild(visitor, parseTree.getChild(i)));
				}
			}
		}
		return text.append(" SAVEPOINT").append(uid).toString();
	}

	@Override
	public String doGetDesc() {
		return buildDesc("ROLLBACK SAVEPOINT", null);
	}
}
