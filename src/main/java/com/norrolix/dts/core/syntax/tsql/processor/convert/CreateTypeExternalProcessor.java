/*
 * Rewrites EXTERNAL NAME <name> as AS <name>. Child 0's tokens are replaced by what
 * visitor.visitChannel returns for child 0's source interval, followed by the literal AS and the
 * visit from child 2; child 1 is dropped.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class CreateTypeExternalProcessor extends BaseConvertProcessor {
	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node,String otherProcessorResult) {
		return isNode(node, TSqlParser.Create_type_externalContext.class);
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node,String otherProcessorResult) {
		// AS is appended with no surrounding spaces, so any spacing must come from the channel
		// text and from the visit of child 2.
		return new StringBuilder()
				.append(visitor.visitChannel(node.getChild(0).getSourceInterval()))
				.append("AS")
				.append(visitChild(visitor, node, 2))
				.toString();
	}
	
	@Override
	protected String doGetDesc() {
		return buildDesc("EXTERNAL NAME <NAME>","AS <NAME>");
	}
}
