/*
 * Maps a T-SQL data type to the target type. needProcess computes the mapped name into
 * destDataType, and doProcess reads it and clears it, so the two calls must come in that order for
 * the same node. A node is claimed when its type name is quoted or bracketed, when the mapped name
 * differs ignoring case, or when it has four children with max at index 2.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 将SQLSERVER数据类型转换为达梦数据类型
 */
public class DataTypeProcessor extends BaseConvertProcessor {
	/**
	 * Holds the mapping result between needProcess and doProcess; it is null again after
	 * doProcess.
	 */
	private String destDataType;

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node,String otherProcessorResult) {
		boolean need=isNode(node, TSqlParser.Data_typeContext.class);
		if(!need) {
			return need;
		}
		String dataType=node.getChild(0).getText();
		// A bracketed or quoted name such as [int] becomes int and is claimed even if the mapping
		// leaves it unchanged, so the delimiters are dropped from the output.
		if((dataType.startsWith("\"")&&dataType.endsWith("\""))||(dataType.startsWith("[")&&dataType.endsWith("]"))) {
			dataType=dataType.substring(1, dataType.length()-1);
			need=true;
		}
		if(node.getChild(0) instanceof TSqlParser.Xml_type_definitionContext) {
			// For an XML type, the trimmed visited text of child 0's first child is what gets
			// mapped.
			dataType=visitChild(visitor, node.getChild(0).getChild(0)).trim();
		}
		destDataType=mapDataType(visitor,dataType);
		if(!StringUtil.equalsIgnoreCase(dataType, destDataType)) {
			need=true;
		}
		// A four-child node with max at index 2, as in a (max) length, is claimed so that
		// processDataTypeMax can rewrite it.
		if(node.getChildCount()==4 && "max".equalsIgnoreCase(node.getChild(2).getText())) {
			need=true;
		}
		return need;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx,String otherProcessorResult) {
		StringBuilder fullDataType = new StringBuilder();
		// Child 0's channel text is kept, then a space and the mapped name replace child 0's
		// tokens, and the visit from child 1 supplies any length part.
		fullDataType.append(visitor.visitChannel(ctx.getChild(0)))
					.append(" ")
					.append(destDataType);
		fullDataType.append(visitChild(visitor, ctx, 1));
		// destDataType is cleared after the text is built so it cannot leak into the next node.
		String dest = processDataTypeMax(fullDataType.toString());
		destDataType=null;
		return dest;
	}
	
	/**
	 * 处理以(max)结尾的数据类型字符串,将(max)替换为(8188)
	 * @param datatype  数据类型字符串
	 * @return 处理后的数据类型字符串
	 * 例如: int(max) 会转换成 int(8188)
	 * */
	protected String  processDataTypeMax(String datatype) {
		// The check ignores case but the prefix keeps its own, so "VARCHAR(MAX)" becomes
		// "VARCHAR(8188)". Text with spaces inside the parentheses does not match.
		if(datatype.toLowerCase().endsWith("(max)")) {
			return new StringBuilder(datatype.substring(0,datatype.length()-"(max)".length()))
					.append("(8188)").toString();
		}
		return datatype;
	}
	
	/**
	 * Left empty, so this processor does nothing at this step in place of the base class.
	 */
	@Override
	protected void endProcess(BaseParseTreeVisitor visitor, ParseTree node,String otherProcessorResult) {
	}
	
	@Override
	protected String doGetDesc() {
		return buildDesc("SQLSERVER DATATYPE","DM DATATYPE");
	}
}
