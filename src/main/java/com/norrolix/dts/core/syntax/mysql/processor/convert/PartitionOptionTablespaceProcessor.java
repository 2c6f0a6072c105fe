/*
 * Drops the equals sign from a TABLESPACE partition option: a PartitionOptionTablespace node is
 * rewritten as its visited first child, one space, and its visited third child, with the child
 * between them left out.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class PartitionOptionTablespaceProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree parseTree, String childResult) {
	    // doProcess reads child 2, so the node needs at least three children to qualify.
	    if(isNode(parseTree, MySqlParser.PartitionOptionTablespaceContext.class) && parseTree.getChildCount() > 2) {
	    	return true;
        }
		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree parseTree, String childResult) {
		StringBuilder text = new StringBuilder();
		text.append(visitChild(visitor,parseTree.getChild(0))).append(" ").append(visitChild(visitor,parseTree.getChild(2)));
		return text.toString();
	}
	@Override
	public String doGetDesc() {
		return buildDesc("TABLESPACE = TABLESPACE_NAME", "TABLESPACE  TABLESPACE_NAME");
	}
}
