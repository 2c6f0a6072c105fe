/*
 * Rewrites the CHANGE_TRACKING full-text index option: MANUAL becomes SYNC and AUTO becomes SYNC
 * TRANSACTION. Any other option, and any other value, is reduced to the channel text of its first
 * child, which drops the option.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class FulltextIndexWithOptionProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		return isNode(node, TSqlParser.Fulltext_index_with_optionContext.class);
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {

		// Every branch starts from visitChannel over the first child's source interval rather than
		// from the child's tokens, so options other than CHANGE_TRACKING emit no keyword.
		if (!node.getChild(0).getText().equalsIgnoreCase("CHANGE_TRACKING")) {
			return visitor.visitChannel(node.getChild(0).getSourceInterval());
		}

		// The value is read from the last child; a value other than MANUAL or AUTO falls through
		// to the final return.
		String value = node.getChild(node.getChildCount() - 1).getText();
		if (value.equalsIgnoreCase("MANUAL")) {
			return new StringBuilder(String.valueOf(visitor.visitChannel(node.getChild(0).getSourceInterval()))).append("SYNC")
					.toString();
		}

		else if (value.equalsIgnoreCase("AUTO")) {
			return new StringBuilder(String.valueOf(visitor.visitChannel(node.getChild(0).getSourceInterval()))).append("SYNC TRANSACTION")
					.toString();
		}
		return visitor.visitChannel(node.getChild(0).getSourceInterval());
	}

	@Override
	protected String doGetDesc() {
		return buildDesc("CHANGE_TRACKING", "SYNC");
	}
}
