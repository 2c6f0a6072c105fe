package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 
 * <GroupConcat> ::= GROUP_CONCAT (DISTINCT
 * <COL_NAME>,<COL_NAME>...[ORACLE_ORDER_BY (col_name)]) 转换为 <Listagg> ::= LISTAGG (
 * <STR_ORDER>,<EXP>)
 * 
 * 排序问题
 */
public class GroupConcatProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		if (isNode(node, MySqlParser.AggregateWindowedFunctionContext.class)
				&& "GROUP_CONCAT".equalsIgnoreCase(node.getChild(0).getText())) {
			return true;
		}
		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
		StringBuilder text = new StringBuilder();
		text.append(visitor.visitChannel(ctx.getChild(0)));// GROUP_CONCAT
		text.append("LISTAGG(");

		int orderByIndex = 3; // oderBy group的template未拆分问题，因此可能index=3或4
		// DISTINCT shifts every later child by one. The expression moves from index 2 to 3, and
		// the ORDER BY from 3 to 4.
		if (((MySqlParser.AggregateWindowedFunctionContext) ctx).aggregator != null) {
			orderByIndex = 4;
			/**
			 * GROUP_CONCAT (DISTINCT ... 处理 distinct
			 */
			text.append(" DISTINCT ");
			text.append(visitor.visit(ctx.getChild(3)));
		} else {
			text.append(visitor.visit(ctx.getChild(2)));
		}
		// SEPARATOR becomes LISTAGG's second argument. Without one, the GROUP_CONCAT default
		// comma delimiter is written.
		if(((MySqlParser.AggregateWindowedFunctionContext) ctx).separator != null) {
			text.append(",");
			text.append(visitor.visit(((MySqlParser.AggregateWindowedFunctionContext) ctx).separator));
		} else {
			text.append(",','");
		}
		text.append(")");

		/*
		 * <GroupConcat> ::= GROUP_CONCAT ( DISTINCT <COL_NAME> {,
		 * <COL_NAME>}`[<OrderBy>]` [ SEPARATOR <str> ] ) <OrderBy> ::= <OrderByNAME> | (
		 * <OrderByName> {, <OrderByName> } ) <OrderByName> ::= <ColumnName> [ASC | DESC]
		 * 
		 * <LISTAGG> ::= LISTAGG ( ALL| DISTINCT ] <col_name> [, <str>
		 * ]`[OVERFLOW[LENGTH]`<COUNT>,str1` ]` WITHIN GROUP
		 * 
		 * `<ORDER_BY>`
		 * 
		 * `OVERFLOW[LENGTH] <str>NUMBER,<str> EXP ::= '...' | <COUNT> {}`
		 * 
		 * `[OVERFLOW[LENGTH]` '...' ,<str>NUMBER, <str> EXP `]`
		 */

		if (ctx.getChildCount() > orderByIndex && ctx.getChild(orderByIndex) instanceof MySqlParser.OrderByClauseContext) {
			// For example, GROUP_CONCAT(DISTINCT a ORDER BY a SEPARATOR ';') becomes roughly
			// LISTAGG( DISTINCT a,';') WITHIN GROUP(ORDER BY a).
			text.append(" WITHIN GROUP(").append(visitor.visit(ctx.getChild(orderByIndex))).append(")");
		}
		return text.toString();
	}

	@Override
	protected String doGetDesc() {
		return buildDesc("GROUP_CONCAT", "LISTAGG");
	}

}
