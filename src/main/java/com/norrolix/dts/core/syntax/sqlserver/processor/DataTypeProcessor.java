/*
 * Rewrites data type nodes. The type name loses any surrounding quotes or brackets and is mapped
 * through mapDataType. It is then placed after child 0's channel text and a space, with the
 * visited text of child 1 appended. A trailing (max) is turned into (8188).
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class DataTypeProcessor extends AbstractRuleProcessor {

	@Override
	public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		String result = process(node, TSqlParser.Data_typeContext.class, (TSqlParser.Data_typeContext ctx) -> {
			String dataType = ctx.getChild(0).getText();
			// For example, [varchar] or "varchar" becomes varchar before mapping; a name with only
			// an opening or only a closing bracket stays as is.
			if ((dataType.startsWith("\"") && dataType.endsWith("\"")) 
					|| (dataType.startsWith("[") && dataType.endsWith("]"))) {
				dataType = dataType.substring(1, dataType.length() - 1);
			}
			dataType = mapDataType(visitor, dataType);
			StringBuilder fullDataType = new StringBuilder();
			fullDataType.append(visitor.visitChannel(ctx.getChild(0))).append(" ").append(dataType);
			fullDataType.append(visitChild(visitor,ctx,1));
			return processDataTypeMax(fullDataType.toString());
		});
		return result;
	}

	private String processDataTypeMax(String datatype) {
		// The match ignores case and needs (max) at the very end. Text ending in (MAX) has those
		// five characters replaced with (8188), while ( max ) with spaces is left alone.
		if (datatype.toLowerCase().endsWith("(max)")) {
			return datatype.substring(0, datatype.length() - "(max)".length()) + "(8188)";
		} else {
			return datatype;
		}
	}

	@Override
	public String getDesc() {
		return "datatype ->";
	}
}
