/*
 * Drops the optional equals sign from a tablespace MAX_SIZE clause, so MAX_SIZE = 10M becomes
 * MAX_SIZE 10M. The processor reports a related processor and takes part in that ordering at
 * position 6.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class CreateTableSpaceNdbMaxSizeProcessor extends BaseConvertProcessor {
	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {

		// Three or more children means the = token is present at index 1; without it the clause is
		// left to default visiting.
		if (isNode(node, MySqlParser.CreateTablespaceMaxContext.class) && node.getChildCount() >= 3) {
			return true;
		}
		return false;
	}
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < ctx.getChildCount(); i++) {
			// Child 1 is the = sign; a single space takes its place so the keyword and the value
			// stay apart.
			if (i == 1) {
				text.append(" ");
			} else {
				text.append(visitChild(visitor, ctx.getChild(i)));
			}
		}
		return text.toString();
	}

	public String doGetDesc() {
		return buildDesc("MAX_SIZE [=]", "MAX_SIZE");
	}

	public boolean existRelatedProcessor() {
		return true;
	}

	@Override
	public int getRelatedOrder() {
		return 6;
	}
}
