/*
 * Rewrites a T-SQL query specification that selects INTO an ordinary table as an INSERT INTO that
 * table, followed by the rest of the query. needProcess accepts only Query_specificationContext
 * nodes whose into clause has a table whose first child is not a Temp_idContext. Targets that are
 * Temp_idContext are left to the processor that checks the opposite condition. doProcess writes a
 * note through addToComment, then the INTO target, then the remaining children in their original
 * order.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * select XXX into table from xxxx ->insert into table select XXX from xxxx
 */
public class SelectIntoTableProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		// Any other node type returns false here, before the cast below can fail.
		boolean need = isNode(node, TSqlParser.Query_specificationContext.class);
		if(!need) {
			return need;
		}
		TSqlParser.Query_specificationContext ctx = (TSqlParser.Query_specificationContext)node;
		if(ctx.into == null || ctx.into.table == null) {
			return false;
		}
		boolean intoTemp = ctx.into.table.getChild(0) instanceof TSqlParser.Temp_idContext;
		if(intoTemp) {
			return false;
		}
		return true;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otheProcessorResult) {
		TSqlParser.Query_specificationContext ctx = (TSqlParser.Query_specificationContext)node;
		boolean intoTemp = ctx.into.table.getChild(0) instanceof TSqlParser.Temp_idContext;
		if (intoTemp && otheProcessorResult != null) {
			return otheProcessorResult;
		}
		StringBuilder text = new StringBuilder();
		text.append(addToComment(visitor, "select..into temp", "insert into temp select")).append(StringUtil.LINE_SEPARATOR);
		// 添加into xxxx
		text.append("INSERT INTO").append(visitChild(visitor, ctx.into)).append(" ");
		// 添加其他部分
		for (int i = 0; i < ctx.getChildCount(); i++) {
			// Skips ctx.into and the child just before it, because the target has already been
			// written after the INSERT INTO literal. A null rendering of any other child is left
			// out rather than appended as text.
			if (ctx.getChild(i) == ctx.into || (i + 1 < ctx.getChildCount() && ctx.getChild(i + 1) == ctx.into)) {
				continue;
			}
			String str = visitChild(visitor, ctx.getChild(i));
			if (str != null) {
				text.append(str);
			}
		}
		return text.toString();
	}

	@Override
	public boolean existRelatedProcessor() {
		return true;
	}

	@Override
	public int getRelatedOrder() {
		return 1;
	}

	@Override
	public String doGetDesc() {
		return buildDesc("select .. into table", "insert into temp select");
	}

}
