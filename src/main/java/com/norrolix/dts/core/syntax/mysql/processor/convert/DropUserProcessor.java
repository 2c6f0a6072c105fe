/*
 * Splits a MySQL DROP USER that names several users into separate statements. needProcess tests
 * the node and also stores in splitChilds the list getSplitChilds returns for UserNameContext
 * children. doProcess depends on that list, set by the needProcess call just before it on the same
 * node, and endProcess discards it afterwards. This makes the instance hold per-node state across
 * the three calls.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * <pre>
 * 拆分删除用户
 * <SplitDropUser> ::= DROP USER <UserName>,[<UserName>].
 * </pre>
 *
 */

public class DropUserProcessor extends BaseConvertProcessor {

	/**
	 * Null until a matching needProcess runs, and null again after endProcess.
	 */
	private List<Integer> splitChilds;
	

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		boolean need = isNode(node, MySqlParser.DropUserContext.class);
		if (!need) {
			return need;
		}
		
		splitChilds = getSplitChilds(visitor, node, t -> {
			if (t instanceof MySqlParser.UserNameContext) {
				return true;
			} else {
				return false;
			}
		});

		// A single user name needs no splitting, so the node is declined.
		if (splitChilds.size() > 1) {
			return true;
		}

		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
		// No prefix or suffix is passed; splitParamsToString builds the statements from the
		// recorded children alone.
		return splitParamsToString(visitor, ctx,  splitChilds, null, null);
	}

	@Override
	protected void endProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		// The list is cleared and dropped so that a later node never sees entries from this one.
		if(splitChilds != null) {
			splitChilds.clear();
			splitChilds = null;
		}
	}
	
	@Override
	public String doGetDesc() {
		return buildDesc("SPLIT DROP USER", null);
	}

}
