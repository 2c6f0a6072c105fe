/*
 * Rewrites the short REVOKE form into REVOKE ALL PRIVILEGES followed by the FROM keyword and its
 * user list. The privilege list and any GRANT OPTION part of the statement are dropped.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class RevokeStmtShortRevokeProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree parseTree, String childResult) {
		return isNode(parseTree, MySqlParser.ShortRevokeContext.class);
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree parseTree, String childResult) {
		// This fixed prefix stands in for every child before FROM, none of which is emitted.
		String prefix = " REVOKE ALL PRIVILEGES";
		StringBuilder text = new StringBuilder();
		text.append(prefix);
		// Only the FROM keyword, the user-name children and the commas between them are kept.
		// Every other child, including GRANT OPTION, produces no text.
		for (int i=0;i<parseTree.getChildCount(); i++) {
			if(StringUtil.equalsIgnoreCase(parseTree.getChild(i).getText(), "FROM")) {
				text.append(visitChild(visitor, parseTree.getChild(i)));
			}else if(parseTree.getChild(i) instanceof MySqlParser.UserNameContext) {
				text.append(visitChild(visitor, parseTree.getChild(i)));
			}else if(",".equals(parseTree.getChild(i).getText()) && i > 0
					&& parseTree.getChild(i - 1) instanceof MySqlParser.UserNameContext) {
				text.append(visitChild(visitor, parseTree.getChild(i)));
			}else {
				text.append("");
			}
		}
		return text.toString();
	}

	@Override
	public String doGetDesc() {
		return buildDesc("REVOKE ALL PRIVILEGES ',' GRANT OPTION", "REVOKE ALL [PRIVILEGES]");
	}
}
