/*
 * Rewrites an EXECUTE statement by inspecting the first child of the execute body, which is child
 * 1. A string body becomes " EXECUTE IMMEDIATE " plus the body. A return form with non-empty text
 * is rendered as is. Anything else is treated as a procedure call and prefixed with " CALL ".
 * sp_executesql becomes a dynamic statement, and the two XML document procedures give null.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;

public class ExecuteStatementProcessor extends AbstractRuleProcessor {

	@Override
	public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		String result = process(node, Execute_statementContext.class, ctx -> {
			StringBuilder text = new StringBuilder();
			// Hidden channel text of the whole statement comes first. The sp_executesql branch
			// later returns a fresh string, so it loses this text.
			text.append(visitor.visitChannel(ctx));

			if (ctx.getChild(1).getChild(0) instanceof Execute_body_stringContext) {
				text.append(" EXECUTE IMMEDIATE ");
				text.append(visitChild(visitor, ctx, 1));
			} else if (ctx.getChild(1).getChild(0) instanceof Execute_body_returnContext
					&& StringUtil.isNotEmpty(ctx.getChild(1).getChild(0).getText())) {
				text.append(visitChild(visitor, ctx, 1));
			} else {
				text.append(" CALL ");
				// sp_executesql becomes a dynamic statement; the XML document procedures are dropped
				if (ctx.getChild(1).getChild(1) instanceof Func_proc_name_server_database_schemaContext
						&& ctx.getChild(1).getChild(1).getText().trim().equalsIgnoreCase("sp_executesql")) {
					// Outer parentheses are stripped only once: "(@sql)" becomes "@sql", and
					// "((@sql))" becomes "(@sql)".
					String param = visitChild(visitor, ctx.getChild(1).getChild(2)).trim();
					if (param.startsWith("(") && param.endsWith(")")) {
						param = param.substring(1, param.length() - 1);
					}
					return new StringBuilder(" EXECUTE IMMEDIATE ").append(param).toString();
				} else if (ctx.getChild(1).getChild(1) instanceof Func_proc_name_server_database_schemaContext
						&& ctx.getChild(1).getChild(1).getText().trim().equalsIgnoreCase("sp_xml_preparedocument")) {
					return null;
				} else if (ctx.getChild(1).getChild(1) instanceof Func_proc_name_server_database_schemaContext
						&& ctx.getChild(1).getChild(1).getText().trim().equalsIgnoreCase("sp_xml_removedocument")) {
					return null;
				} else {
					// Rendering starts at child 1, so the original EXECUTE keyword is replaced by
					// the " CALL " appended above.
					for (int i = 1; i < ctx.getChildCount(); i++) {
						text.append(visitChild(visitor, ctx.getChild(i)));
					}
				}
			}
			return text.toString();
		});
		return result;
	}

	@Override
	public boolean existRelatedProcessor() {
		return true;
	}

	@Override
	public String getDesc() {
		return "execute ->";
	}

}
