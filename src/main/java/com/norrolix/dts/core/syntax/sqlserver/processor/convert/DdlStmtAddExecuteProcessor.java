/*
 * Wraps a DDL clause in an EXECUTE IMMEDIATE '...' string when the clause sits directly in the
 * statements of a block body or an IF statement. doProcess keeps the text before the clause and
 * raises visitor.statmentAddExecute while the clause is converted. It then doubles the quotes in
 * the result so that it fits inside the string literal.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseAddProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;

public class DdlStmtAddExecuteProcessor extends BaseAddProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {		
		if (isNode(node, Ddl_clauseContext.class) && node.getParent() instanceof Sql_clausesContext
				&& (node.getParent().getParent() instanceof Block_statement_bodyContext
						|| node.getParent().getParent() instanceof If_statementContext))
			return true;
		else
			return false;

	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		StringBuilder text = new StringBuilder();
		text.append(visitor.visitChannel(node));
		text.append(StringUtil.LINE_SEPARATOR).append(" EXECUTE IMMEDIATE '");
		// The flag is lowered right after the child is visited, so it covers only this clause's
		// conversion.
		visitor.statmentAddExecute = true;
		text.append(processQuoteOfName(visitChild(visitor, node, 0), "'", false));
		visitor.statmentAddExecute = false;
		text.append("';");
		return text.toString();
	}

	private String processQuoteOfName(String name, String quote, boolean select) {
		if (StringUtil.isEmpty(quote) || name == null) {
			return name;
		}

		String temp = name;
		StringBuilder result = new StringBuilder();
		int index = -1;
		int quetoLength = quote.length();
		while ((index = temp.indexOf(quote)) != -1) {
			// A quote with "||" right after or right before it, within the remaining text, gets
			// two extra quotes unless select is set, so "a'||b" becomes "a'''||b". In the else
			// branch "it's" becomes "it''s".
			if ((temp.length() >= index + 3 && temp.substring(index + 1, index + 3).equals("||"))
					|| (index >= 2 && temp.substring(index - 2, index).equals("||"))) {
				result.append(temp.substring(0, index + quetoLength));
				if (!select) {
					result.append(quote).append(quote);
				}
				temp = temp.substring(index + quetoLength);

			} else {
				result.append(temp.substring(0, index + quetoLength)).append(quote);
				temp = temp.substring(index + quetoLength);
			}
		}
		result.append(temp);
		return result.toString();

	}

	@Override
	public String doGetDesc() {
		return "add execute immediate for ddl_clauses in block";
	}

}
