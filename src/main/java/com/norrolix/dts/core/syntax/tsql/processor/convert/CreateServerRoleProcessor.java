/*
 * Rewrites CREATE SERVER ROLE as CREATE ROLE. The converted first child is emitted, then the
 * children in the range from index 2 to 4, so child 1 never reaches the output.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class CreateServerRoleProcessor extends BaseConvertProcessor {
	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node,String otherProcessorResult) {
		return isNode(node, TSqlParser.Create_server_roleContext.class);
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node,String otherProcessorResult) {
		StringBuilder text=new StringBuilder();
		text.append(visitChild(visitor, node.getChild(0)));
		// Starting at index 2 rather than 1 is what drops the second child; changing either bound
		// changes which parts of the statement survive.
		text.append(visitChild(visitor, node, 2, 4));
		return text.toString();
	}
	
	@Override
	protected String doGetDesc() {
		return buildDesc("CREATE SERVER ROLE","CREATE ROLE");
	}
}
