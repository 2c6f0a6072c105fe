/*
 * Replaces the FUNCTION privilege object with PROCEDURE. A PrivilegeObject node whose text equals
 * FUNCTION, ignoring case, becomes the visitChannel result for its first child followed by
 * PROCEDURE. It also reports a related processor with order 1 through existRelatedProcessor and
 * getRelatedOrder.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class PrivelegeObjectProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree parseTree, String childResult) {
		if(isNode(parseTree, MySqlParser.PrivilegeObjectContext.class) && StringUtil.equalsIgnoreCase(parseTree.getText(), "FUNCTION")) {
			return true;
		}
		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree parseTree, String childResult) {

		// The original FUNCTION text is not emitted; only the visitChannel result for child 0
		// comes before PROCEDURE.
		return new StringBuilder(String.valueOf(visitor.visitChannel(parseTree.getChild(0)))).append("PROCEDURE").toString();
	}

	@Override
	public String doGetDesc() {
		return buildDesc("FUNCTION", "PROCEDURE");
	}
	@Override
	public boolean existRelatedProcessor() {

		return true;
	}
	@Override
	public int getRelatedOrder() {

		return 1;
	}
	

}
