/*
 * Converts a SQL Server data type node by mapping its name, and rewrites a trailing (max) length
 * to a fixed (8188). needProcess works out the mapped name and stores it in destDataType.
 * doProcess reads that field, builds the output and then clears it, so the two methods must run in
 * that order on the same node.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;

public class DataTypeProcessor extends BaseConvertProcessor {

	private String destDataType;

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		boolean need = isNode(node, Data_typeContext.class);
		if (!need) {
			return need;
		}

		String dataType = node.getChild(0).getText();
		// A quoted or bracketed type such as [int] or "int" loses its first and last characters
		// before it is mapped.
		if ((dataType.startsWith("\"") && dataType.endsWith("\"")) || (dataType.startsWith("[") && dataType.endsWith("]"))) {
			dataType = dataType.substring(1, dataType.length() - 1);
			need = true;
		}

		destDataType = mapDataType(visitor, dataType);
		if (StringUtil.equalsIgnoreCase(dataType, destDataType)) {
			need = true;
		}

		if ((node.getChildCount() == 4 && "max".equalsIgnoreCase(node.getChild(2).getText()))) {
			need = true;
		}

		return need;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
		StringBuilder fullDataType = new StringBuilder();
		fullDataType.append(visitor.visitChannel(ctx.getChild(0)))
				.append(" ").append(destDataType);
		fullDataType.append(visitChild(visitor, ctx, 1));
		String dest = processDataTypeMax(fullDataType.toString());
		// Cleared so that a later node cannot reuse this node's mapping.
		destDataType = null;
		return dest;
	}

	private String processDataTypeMax(String datatype) {
		if (datatype.toLowerCase().endsWith("(max)")) {
			// For example, "NVARCHAR(MAX)" ends in "(max)" once lowercased, so its last five
			// characters are cut and "(8188)" is added, giving "NVARCHAR(8188)".
			return datatype.substring(0, datatype.length() - "(max)".length()) + "(8188)";
		}
		return datatype;
	}

	@Override
	protected void endProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
	}

	@Override
	public String doGetDesc() {
		return buildDesc("SQLSERVER DATATYPE", "DM DATATYPE");
	}
}
