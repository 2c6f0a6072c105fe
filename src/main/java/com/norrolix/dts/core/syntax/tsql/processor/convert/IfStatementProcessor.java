/*
 * Rewrites a T-SQL IF into DM's IF ... THEN ... END IF form by walking the IF node's children in
 * order. THEN is inserted after the condition child. END IF is added at the end unless the IF is
 * the body of an else-if node, in which case the IF is written as a continuation of the outer IF.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class IfStatementProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		return isNode(node, TSqlParser.If_statementContext.class);
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {

		StringBuilder text = new StringBuilder();
		ParseTree sqlClause = getParent(node, TSqlParser.Sql_clausesContext.class);
		// True when the nearest enclosing Sql_clauses node sits directly under an else-if node.
		// Such an IF starts at child 1, skipping its IF keyword so the ELSEIF written before it
		// stands alone, and it gets no END IF of its own.
		boolean elseIf = sqlClause != null && sqlClause.getParent() instanceof TSqlParser.If_statement_elseifContext;
		int i = 0;
		if (elseIf) {
			i = 1;
		}
		for (; i < node.getChildCount(); i++) {
			String value = visitChild(visitor, node.getChild(i));
			text.append(value);
			// Child 1 is the condition whether the loop started at 0 or 1, so THEN follows it in
			// both cases; 'IF @a = 1 PRINT 1' thus gets THEN between '@a = 1' and 'PRINT 1'.
			if (i == 1) {
				text.append(" THEN ");
			} else if (i == 2 && visitor.isComment(value)) {
				text.append("PRINT \"EMPTY SQL BY DM_DTS\";");
			}
		}
		if (!elseIf) {
			// ';' is added only when the trimmed text lacks one, so no doubled terminator appears
			// before END IF.
			if (!text.toString().trim().endsWith(";")) {
				text.append(";");
			}
			text.append(StringUtil.LINE_SEPARATOR).append(" END IF;").append(StringUtil.LINE_SEPARATOR);
		}
		return text.toString();
	}

}
