/*
 * Wraps a procedure body in BEGIN ... END unless it already starts with a block statement. The
 * output is a leading space, any text passed in as otherProcessorResult, then BEGIN, the visited
 * first child and END; each on its own line. existRelatedProcessor returns true, which is how that
 * incoming text can be present.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 对应Create_or_alter_procedure_body节点，增加begin...end
 */
public class ProcedureBodyProcessor extends AbstractRuleProcessor
{

	@Override
	public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult)
	{
		String result = process(node, TSqlParser.Create_or_alter_procedure_bodyContext.class, ctx ->
		{
			// The node is left untouched (null) when its first child's first child is a
			// Cfl_statement whose own first child is a Block_statement, so a body that is already
			// a block does not get a second BEGIN ... END.
			if(ctx.getChild(0).getChild(0) instanceof TSqlParser.Cfl_statementContext && ctx.getChild(0).getChild(0).getChild(0) instanceof TSqlParser.Block_statementContext)
			{
				return null;
			}
			StringBuilder text = new StringBuilder();
			text.append(" ");
			// otherProcessorResult may be null, and only non-null text is placed before BEGIN.
			if (otherProcessorResult != null)
			{
				text.append(otherProcessorResult);
			}
			text.append(StringUtil.LINE_SEPARATOR).append("BEGIN").append(StringUtil.LINE_SEPARATOR);
			// Only child 0 of the body is visited and placed inside the block.
			text.append(visitChild(visitor, ctx, 0));
			text.append(StringUtil.LINE_SEPARATOR).append("END;").append(StringUtil.LINE_SEPARATOR);
			return text.toString();
		});
		return result;
	}

	@Override
	public boolean existRelatedProcessor()
	{
		return true;
	}

	@Override
	public String getDesc()
	{
		return "add begin ... end for procedure";
	}

}
