/*
 * Converts an XML value(XQuery, SQLType) method call into CAST(EXTRACTVALUE(source, XQuery) AS
 * type). It extends DataTypeProcessor to reuse that class's type mapping and its VARCHAR(MAX)
 * handling on the second string argument.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Value_callContext;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Value_methodContext;

import org.antlr.v4.runtime.tree.ParseTree;

public class ValueMethodProcessor extends DataTypeProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		return isNode(node, Value_methodContext.class);
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		StringBuilder text = new StringBuilder();

		text.append(visitor.visitChannel(node));

		// cast(extractvalue(
		text.append(" CAST(EXTRACTVALUE(");

		// 前面参数
		for (int i = 0; i < node.getChildCount(); i++) {
			// Children before the first period form the XML source, so for x.value('/a','int')
			// only x is rendered here.
			if (".".equals(node.getChild(i).getText()))
				break;
			text.append(visitChild(visitor, node.getChild(i)));
		}

		// XQUERY:'
		text.append(",");
		Value_callContext callNode = ((Value_methodContext) node).call;
		// The first string argument keeps its quotes and is passed unchanged as the EXTRACTVALUE
		// path.
		text.append(visitChild(visitor, callNode.STRING(0)));
		text.append(")");

		// 'SQLTYPE'
		text.append(" AS ");
		String dataType = visitChild(visitor, callNode.STRING(1)).trim();
		// Strips the first and last characters, the quotes, so 'int' becomes int before it is
		// mapped.
		dataType = dataType.substring(1, dataType.length() - 1);
		// 映射到规定的类型
		dataType = mapDataType(visitor, dataType);
		// 处理一下VARCHAR(MAX)
		dataType = processDataTypeMax(dataType);
		text.append(dataType);

		// 结尾补充一个)
		text.append(")");
		return text.toString();
	}

	@Override
	protected String doGetDesc() {
		return buildDesc("aa.value ( XQuery , SQLType ) ", "cast extractvalue(aa,xquery) as sqlType");
	}
}
