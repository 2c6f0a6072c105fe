/*
 * Maps a procedure parameter mode keyword case-insensitively: OUTPUT becomes OUT and READONLY
 * becomes IN, while any other text passes through unchanged.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 对应procedure_param_mode节点，转换关键字
 */
public class ProcedureParamModeProcessor extends AbstractRuleProcessor
{
	@Override
	public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult)
	{
		String result = process(node, TSqlParser.Procedure_param_modeContext.class, ctx ->
		{
			String str = ctx.getText();
			if( str.equalsIgnoreCase("output")){
				str = "OUT";
			}
			if( str.equalsIgnoreCase("readonly")){
				str = "IN";
			}			
			// The mapped keyword is prefixed with what visitor.visitChannel returns for the node's
			// source interval.
			return new StringBuilder(String.valueOf(visitor.visitChannel(ctx.getSourceInterval()))).append(str).toString();
		});
		return result;
	}

	@Override
	public String getDesc()
	{
		return "procedure param mode ->";
	}

}
