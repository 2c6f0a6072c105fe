/*
 * Turns STORED in a generated column constraint into VIRTUAL. needProcess records the indexes of
 * STORED keyword children in storedNodeList and accepts the node only when it finds at least one.
 * doProcess rebuilds the children with VIRTUAL at those indexes, and endProcess empties the list.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNodeImpl;

public class ColumnDefinitionGeneratedProcessor extends BaseConvertProcessor {

	private List<Integer> storedNodeList = new ArrayList<Integer>();

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		boolean need = isNode(node, MySqlParser.GeneratedColumnConstraintContext.class);
		if(!need) {
			return need;
		}
		// The list is shared between calls, so it is emptied before each scan; otherwise indexes
		// from an earlier constraint would replace children of this one.
		storedNodeList.clear();
		
		for (int i = 0; i < node.getChildCount(); i++) {
			if (node.getChild(i) instanceof TerminalNodeImpl && StringUtil.equalsIgnoreCase(node.getChild(i).getText(), "STORED")) {
				storedNodeList.add(i);
			}
		}
		
		if(storedNodeList.size() > 0) {
			return true;
		}
		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
		StringBuilder text = new StringBuilder();

		// 将 STORED 替换为 VIRTUAL，其余子节点原样输出
		for (int i = 0; i < ctx.getChildCount(); i++) {
			if (storedNodeList.contains(i)) {
				// Only the channel text before the STORED keyword is kept, followed by VIRTUAL.
				text.append(visitor.visitChannel(ctx.getChild(i))).append("VIRTUAL");
			} else {
				text.append(visitChild(visitor, ctx.getChild(i)));
			}
		}

		return text.toString();
	}
	
	@Override
	protected void endProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		storedNodeList.clear();
	}

	@Override
	public String doGetDesc() {
		return buildDesc("STORED", "VIRTUAL");
	}

}
