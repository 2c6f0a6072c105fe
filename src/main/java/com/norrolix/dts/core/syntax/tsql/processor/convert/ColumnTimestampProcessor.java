/*
 * Rewrites a timestamp column as its first child's output, a space, and the target type that
 * mapDataType returns for "timestamp".
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Column_timestampContext;

import org.antlr.v4.runtime.tree.ParseTree;

public class ColumnTimestampProcessor extends BaseConvertProcessor{
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		return isNode(node, Column_timestampContext.class);
	}
	
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		StringBuilder text = new StringBuilder();
		text.append(visitChild(visitor, node.getChild(0)));
		text.append(" ");
		String dataType = "timestamp";
		// The source type name is fixed rather than read from the node, so every matched column
		// gets the same mapped type.
		String destDataType = mapDataType(visitor, dataType);
		text.append(destDataType);
		return text.toString();
	}

	@Override
	protected String doGetDesc() {
		return buildDesc("timestamp", "timestamp timestamp");
	}
}
