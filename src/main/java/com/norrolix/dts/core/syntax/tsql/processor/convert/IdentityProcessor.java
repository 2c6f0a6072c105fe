/*
 * Matches every IDENTITYContext node and emits ROWNUM in its place, carrying over only the channel
 * text the visitor returns for the node.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 将identity()转化为rownum
 *
 */
public class IdentityProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {

		return isNode(node, TSqlParser.IDENTITYContext.class);
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otheProcessorResult) {
		StringBuffer text = new StringBuffer();
		// The node's own tokens, including any arguments, are not written. The whole call
		// collapses to ' ROWNUM ', with a space on each side to keep it apart from the
		// neighbouring text.
		text.append(visitor.visitChannel(ctx));
		text.append(" ROWNUM ");
		return text.toString();
	}

	@Override
	public String doGetDesc() {
		return buildDesc("identity()","rownum");
	}

}
