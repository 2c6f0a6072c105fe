/*
 * Rewrites a query specification that selects INTO a temp table as CREATE TABLE <target> AS,
 * followed by the rest of the query. needProcess mirrors the plain-table processor: it accepts the
 * node only when the into target's first child is a Temp_idContext. Because both processors test
 * that same child, at most one of them matches any given node.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * select into #temp -> create #temp as select
 */
public class SelectIntoTempProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		boolean need = isNode(node, TSqlParser.Query_specificationContext.class);
		if(!need) {
			return need;
		}
		TSqlParser.Query_specificationContext ctx = (TSqlParser.Query_specificationContext)node;
		if(ctx.into == null || ctx.into.table == null) {
			return false;
		}
		boolean intoTemp = ctx.into.table.getChild(0) instanceof TSqlParser.Temp_idContext;
		if(!intoTemp) {
			return false;
		}
		return true;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otheProcessorResult) {
		TSqlParser.Query_specificationContext ctx = (TSqlParser.Query_specificationContext) node;
		StringBuilder text = new StringBuilder();
		text.append(addToComment(visitor, "select..into #temp", "create #temp as select")).append(StringUtil.LINE_SEPARATOR);
		// No space is added before the target, so the gap after CREATE TABLE depends on what
		// visitChild returns for ctx.into.
		text.append("CREATE TABLE").append(visitChild(visitor, ctx.into)).append(" AS ");
		for (int i = 0; i < ctx.getChildCount(); i++) {
			// This is the same skip rule as the plain-table processor: ctx.into and the child
			// right before it are left out, because the target already follows CREATE TABLE.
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
		return buildDesc("select .. into #temp", "create#temp select");
	}

}
