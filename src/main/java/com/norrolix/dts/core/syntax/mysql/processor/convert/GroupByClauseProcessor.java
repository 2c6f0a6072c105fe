/*
 * Rewrites MySQL GROUP BY a, b [WITH ROLLUP] into GROUP BY [ROLLUP] (a,b). needProcess gathers the
 * GroupByItemContext children into groupByItems. It sets withRollup when any child other than an
 * item or a comma appears, and it declines a single item without rollup. doProcess depends on that
 * state from the needProcess call just before it on the same node, and endProcess resets it.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * SELECT ORDER BY, GROUP BY 语法方言不兼容
 * <GroupBy>≈ GROUP BY {<ROLLUP>} (GROUPBYITEMS)
 */
public class GroupByClauseProcessor extends BaseConvertProcessor {
	/**
	 * Item nodes of the node most recently accepted; shared between needProcess, doProcess and
	 * endProcess.
	 */
	private List<ParseTree> groupByItems = new ArrayList<>();
	boolean withRollup = false;

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		boolean need = isNode(node, MySqlParser.GroupByClauseContext.class);
		if (!need) {
			return need;
		}
		// Reset on every matching test so that items from an earlier node never leak into this
		// one.
		groupByItems.clear();
		withRollup = false;
		/**
		 * GROUP BY <groupbyitem> {, <groupbyitem>}... [<WITH> ROLLUP]
		 * 
		 * mysql 生成的语法树为   n=0 GROUP   n=1 BY   n>=2 group items  
		 */
		for (int i = 2; i < node.getChildCount(); i++) {
			// Scanning starts at index 2 because children 0 and 1 are the GROUP and BY keywords.
			if(node.getChild(i) instanceof MySqlParser.GroupByItemContext) {
				groupByItems.add(node.getChild(i));
			}else {
				/**
				 * 跳过逗号
				 */
				if(!",".equals(node.getChild(i).getText())) {
					// Any child that is not an item and not a comma sets the flag, for example the
					// WITH and ROLLUP tokens in GROUP BY a WITH ROLLUP.
					withRollup = true;
				}
			}
		}
		/**
		 * 判断是否处理
		 */
		if(!withRollup && groupByItems.size() <=1) {
			// GROUP BY a is declined. GROUP BY a, b is accepted even without rollup and becomes
			// GROUP BY (a,b).
			return false;
		}
		return true;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
		StringBuilder text = new StringBuilder();

		// Writes the GROUP BY keywords from the leading children.
		text.append(visitChild(visitor, ctx,0,2));
		
		if(withRollup) {
			// ROLLUP goes before the parenthesised list, and the original WITH and ROLLUP children
			// are never written, so GROUP BY a, b WITH ROLLUP becomes GROUP BY  ROLLUP (a,b).
			text.append("  ROLLUP ");
		}
		
		// Commas are rebuilt between items without spaces; the original comma children are not
		// visited.
		text.append("(");
		for(int i=0;i<groupByItems.size();i++) {
			if(i>0) {
				text.append(",");
			}
			text.append(visitChild(visitor, groupByItems.get(i)));
		}
		text.append(")");
		
		return text.toString();
	}

	@Override
	protected void endProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		// Same reset as in needProcess, so no state outlives the node.
		groupByItems.clear();
		withRollup = false;
	}

	@Override
	public String doGetDesc() {
		return buildDesc("GROUP BY GROUPBYITEMS [ WITH ROLLUP]", "GROUP BY [ROLLUP] (GROUPBYITEMS)");
	}

}
