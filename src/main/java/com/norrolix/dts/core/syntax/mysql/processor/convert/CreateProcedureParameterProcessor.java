/*
 * Reorders a stored procedure parameter from MySQL's direction-name-type form into
 * name-direction-type, so IN p INT becomes p IN INT and INOUT becomes OUT IN. Only parameters with
 * exactly three children, that is with a direction keyword, are taken. Each part is built
 * separately in the loop and then assembled in the new order.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class CreateProcedureParameterProcessor extends BaseConvertProcessor {

	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		if (isNode(node, new Class[] { MySqlParser.ProcedureParameterContext.class }) && node.getChildCount() == 3) {
			return true;
		}
		return false;
	}

	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
		StringBuilder text = new StringBuilder();
		String direction = "";// in, out, inout
		String uid = "";
		String dataType = "";

		// Direction keywords are matched by their text, ignoring case; IN and OUT keep their
		// original spelling, while INOUT is always written as OUT IN.
		for (int i = 0; i < ctx.getChildCount(); i++) {
			if (StringUtil.equalsIgnoreCase(ctx.getChild(i).getText(), "IN")
					|| StringUtil.equalsIgnoreCase(ctx.getChild(i).getText(), "OUT")) {
				direction = new StringBuilder(String.valueOf(visitor.visitChannel(ctx.getChild(0))))
						.append(ctx.getChild(i).getText()).toString();
			} else if (StringUtil.equalsIgnoreCase(ctx.getChild(i).getText(), "INOUT")) {
				direction = new StringBuilder(String.valueOf(visitor.visitChannel(ctx.getChild(0)))).append("OUT IN")
						.toString();
			} else if ((ctx.getChild(i) instanceof MySqlParser.UidContext)) {
				// Every part is prefixed with the visitChannel text of child 0, not of its own
				// child.
				uid = new StringBuilder(String.valueOf(visitor.visitChannel(ctx.getChild(0))))
						.append(visitChild(visitor, ctx.getChild(i))).toString();
			} else if ((ctx.getChild(i) instanceof MySqlParser.DataTypeContext)) {
				dataType = new StringBuilder(String.valueOf(visitor.visitChannel(ctx.getChild(0))))
						.append(visitChild(visitor, ctx.getChild(i))).toString();
			}
		}
		// The output is the visitChannel text of child 0, then the uid, direction and data type,
		// each followed by one space, so the result ends with a space.
		text.append(visitor.visitChannel(ctx.getChild(0))).append(new StringBuilder(String.valueOf(uid)).append(" ").toString())
				.append(new StringBuilder(String.valueOf(direction)).append(" ").toString())
				.append(new StringBuilder(String.valueOf(dataType)).append(" ").toString());
		return text.toString();
	}

	public String doGetDesc() {
		return buildDesc("(IN|OUT|INOUT)? <UID> <DATATYPE>", "<UID> (IN|OUT|OUT IN) <DATATYPE>");
	}
}
