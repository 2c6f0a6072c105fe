/*
 * Rewrites the SONAME clause of a user-defined function as EXTERNAL file USING C, so SONAME
 * 'lib.so' becomes EXTERNAL 'lib.so' USING C. The processor reports a related processor and takes
 * part in that ordering at position 3.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class CreateUdfFunctionSonameProcessor extends BaseConvertProcessor {
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		return isNode(node, MySqlParser.CreateUdfuntionSonameFileContext.class);
	}

	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
		StringBuffer text = new StringBuffer();
		// The visitChannel text of the SONAME keyword is kept in front of EXTERNAL, but the
		// keyword itself is not written.
		text.append(visitor.visitChannel(ctx.getChild(0))).append(" EXTERNAL");
		// The file text comes from visitChild starting at index 1, which leaves out the SONAME
		// keyword at index 0.
		text.append(visitChild(visitor, ctx, 1));
		text.append(" USING C");
		return text.toString();
	}

	public String doGetDesc() {
		return buildDesc("SONAME file", "EXTERNAL file USING C");
	}

	public boolean existRelatedProcessor() {
		return true;
	}

	@Override
	public int getRelatedOrder() {
		return 3;
	}
}
