package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Update_elemContext;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * UPDATE_ELEM
 * <pre>
 * a=a+1
 * --->
 * a=a+1
 *
 * a+=1
 * --->
 * a=a+(1)
 * </pre>
 */
public class UpdateElemProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		if (isNode(node, Update_elemContext.class)) {
			Update_elemContext temp = (Update_elemContext) node;
			// 非udt变量
			if (temp.udt_column_name == null)
				return true;
		}
		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		Update_elemContext elemNode = (Update_elemContext) node;

		StringBuilder text = new StringBuilder();
		String columnName = null;
		// When both a column and a local variable are present, the column at child 2 becomes the
		// target, and the variable takes the column's new value by RETURN ... INTO at the end of
		// the UPDATE.
		if (elemNode.full_column_name() != null && elemNode.local_id() != null) {
			columnName = visitChild(visitor, node.getChild(2));
			ParseTree update = node.getParent();
			int end = update.getChildCount() - 1;
			ParseTree last = update.getChild(";".equals(update.getChild(end).getText()) ? end - 1 : end);
			last.setAddSemiBeforeAddText(false);
			last.setAddText(node, " RETURN " + columnName.trim() + " INTO " + visitChild(visitor, elemNode.local_id()).trim());
		} else {
			columnName = visitChild(visitor, node.getChild(0));
		}

		String expression = visitChild(visitor, elemNode.expression());
		text.append(visitor.visitChannel(node));

		text.append(columnName);
		text.append("=");

		// A compound operator loses its trailing '=', so "+=" gives "+", and the expression is
		// bracketed, so a*=b+1 becomes a=a*(b+1).
		if (elemNode.assignment_operator() != null) {
			text.append(columnName);
			String assignmentOpt = elemNode.assignment_operator().getText();
			text.append(assignmentOpt.substring(0, assignmentOpt.length() - 1));
			expression = "(" + expression + ")";
		}

		text.append(expression);
		return text.toString();
	}

	@Override
	protected String doGetDesc() {
		return buildDesc("update elem", "dm elem");
	}
}
