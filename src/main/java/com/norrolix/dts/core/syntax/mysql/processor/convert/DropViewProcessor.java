/*
 * Splits a MySQL DROP VIEW that names several views into separate statements. needProcess tests
 * the node and also stores in splitChilds the list getSplitChilds returns for FullIdContext
 * children. doProcess depends on that list, set by the needProcess call just before it on the same
 * node, and endProcess discards it. This makes the instance hold per-node state across these
 * calls.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 拆分 DROP VIEW 
 * <SplitDropView> ::= DROP VIEW [IF EXISTS] <FullId>[,<FullId>]... [RESTRICT | CASCADE]
 *
 */
public class DropViewProcessor extends BaseConvertProcessor {

	/**
	 * Null until a matching needProcess runs, and reset to null by endProcess.
	 */
	private List<Integer> splitChilds;

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {

		boolean need = isNode(node, MySqlParser.DropViewContext.class);
		if (!need) {
			return need;
		}

		splitChilds = getSplitChilds(visitor, node, t -> {
			if (t instanceof MySqlParser.FullIdContext) {
				return true;
			} else {
				return false;
			}
		});

		// A single view name needs no splitting, so the node is declined.
		if (splitChilds.size() > 1) {
			return true;
		}

		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
		
		// Null prefix and suffix: splitParamsToString works from the recorded FullId children
		// alone.
		return splitParamsToString(visitor, ctx,  splitChilds, null, null);
	}

	@Override
	protected void endProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		// Clearing here keeps children from this statement out of the next one.
		if (splitChilds != null) {
			splitChilds.clear();
			splitChilds = null;
		}
	}

	@Override
	public String doGetDesc() {
		return buildDesc("DROP VIEW", null);
	}

}
