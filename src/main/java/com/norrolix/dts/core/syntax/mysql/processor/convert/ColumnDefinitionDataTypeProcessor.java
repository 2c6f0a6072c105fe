/*
 * Rewrites a MySQL column data type: COLLATE, BINARY, UNSIGNED, ZEROFILL, SIGNED and character set
 * parts are dropped, the name goes through mapDataType, and unsigned integer types are widened
 * with a CHECK (col>=0) added to the CREATE TABLE. The work happens in needProcess, which stores
 * the result in dataType and returns whether anything changed. doProcess only returns that field
 * and endProcess clears it, so for each node they must run in that order.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import java.util.Arrays;
import java.util.HashSet;

import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNodeImpl;

public class ColumnDefinitionDataTypeProcessor extends BaseConvertProcessor{
	/** 放转换后的数据类型 **/
	private String dataType; 
	
	/**
	 * These type names take no length or precision; when the mapped type is one of them, the
	 * parenthesised suffix is discarded, so INT(11) keeps only INT.
	 */
	private static HashSet<String> dataTypeNoSuffSet = new HashSet<String>();
	static {
		dataTypeNoSuffSet.addAll(Arrays.asList("ROWID","INTEGER","INT","BIGINT","TINYINT","BYTE","SMALLINT","REAL","BIT","DATE",
				"TEXT","LONG","LONGVARCHAR","IMAGE","LONGVARBINARY","BLOB","CLOB","BFILE"));
	}

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		boolean need = isNode(node, MySqlParser.DataTypeContext.class);
		if(!need) {
			return need;
		}
		
		// Data types whose parent is a function argument are not converted.
		need = !isNode(node.getParent(), MySqlParser.FunctionArgContext.class);
		if(!need) {
			return need;
		}
		// 处理 unsigned 等修饰及类型转换
		return processMultiDataType(visitor, (MySqlParser.DataTypeContext)node);
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		return dataType;
	}
	
	/**
	 * 处理unsigned和zerofill
	 * @param visitor
	 * @param ctx
	 * @return 是否需要进行转换判断
	 */
	public boolean processMultiDataType(BaseParseTreeVisitor visitor, MySqlParser.DataTypeContext ctx) {
		boolean convert = false;
		StringBuilder sb = new StringBuilder();
		boolean unsigned = false;
		// A removed modifier sets convert, so the node is rewritten even when the name maps to
		// itself; kept children are rejoined with single spaces, so "INT(11) UNSIGNED" gives "INT
		// (11)".
		if(ctx.getChildCount() > 1) {
			for(int i = 0;i< ctx.getChildCount();i++) {
				if(ctx.getChild(i) instanceof TerminalNodeImpl && StringUtil.equalsIgnoreCase(ctx.getChild(i).getText(), "COLLATE")
						|| ctx.getChild(i) instanceof MySqlParser.CollationNameContext) {
					sb.append("");
					convert = true;
				}
				else if(i > 0 && ctx.getChild(i) instanceof TerminalNodeImpl && StringUtil.equalsIgnoreCase(ctx.getChild(i).getText(), "BINARY")) {
					sb.append("");
					convert = true;
				}
				else if(i > 0 && (ctx.getChild(i) instanceof TerminalNodeImpl) 
						&&(StringUtil.equalsIgnoreCase(ctx.getChild(i).getText(), "UNSIGNED")
						|| StringUtil.equalsIgnoreCase(ctx.getChild(i).getText(), "ZEROFILL")
						|| StringUtil.equalsIgnoreCase(ctx.getChild(i).getText(), "SIGNED"))) {
					// Only UNSIGNED sets the flag; ZEROFILL or SIGNED alone are removed without
					// widening.
					unsigned = unsigned || StringUtil.equalsIgnoreCase(ctx.getChild(i).getText(), "UNSIGNED");
					sb.append("");
					convert = true;
				}
				else if(ctx.getChild(i) instanceof MySqlParser.CharSetContext || ctx.getChild(i) instanceof MySqlParser.CharsetNameContext){
					sb.append("");
					convert = true;
				}
				else {
					sb.append(new StringBuilder(" ").append(ctx.getChild(i).getText()).toString());
				}
			}
		}
		else {
			sb.append(ctx.getText());
		}
		String sourceType = sb.toString().trim();
		
		String preSourceType = sourceType; // 一般类型
		String suffSourceType = "";  // 后面的(1) 类型部分 
		// The text is split at the first "(": "DECIMAL (10,2)" gives name "DECIMAL" and suffix
		// "(10,2)". For ENUM and SET the suffix stays empty, so only the name is passed on.
		int index = sourceType.indexOf("(");
		if(index != -1) {
			preSourceType = sourceType.substring(0, index).trim(); // 一般类型部分
			// ENUM,SET 整体处理
			// 将ENUM('aa','bb') 整体处理。防止分号内部包含逗号的情况。
			if(!"enum".equalsIgnoreCase(preSourceType) && !"set".equalsIgnoreCase(preSourceType)) {
				suffSourceType = sourceType.substring(index); // 类型后面后面的(1) 类型部分 
			}
		}
		String convertType = mapDataType(visitor, preSourceType);
		if(!StringUtil.equalsIgnoreCase(preSourceType, convertType)) {
			// 类型名发生变化，需要转换
			convert = true;
		}
		
		if(!StringUtil.isEmpty(suffSourceType) && dataTypeNoSuffSet.contains(convertType.toUpperCase())) {
			convert = true;
			suffSourceType = "";
		}
		
		String destType = "";
		if (unsigned) {
			// 默认保留原类型，整数类型再扩大取值范围
			destType = new StringBuilder(String.valueOf(convertType)).append(suffSourceType).toString();
			// Example: INT(11) UNSIGNED, if mapDataType keeps INT, loses its suffix through the
			// set above and becomes BIGINT. BIGINT, MEDIUMINT, SMALLINT and TINYINT become DECIMAL
			// without a suffix.
			if ("int".equalsIgnoreCase(convertType) || "INTEGER".equalsIgnoreCase(convertType))
				destType = "BIGINT";
			if ("BIGINT".equalsIgnoreCase(convertType))
				destType = "DECIMAL";

			if ("MEDIUMINT".equalsIgnoreCase(convertType) || "SMALLINT".equalsIgnoreCase(convertType)
					|| "TINYINT".equalsIgnoreCase(convertType)) {
				destType = "DECIMAL";
			}

			// The CHECK needs both a ColumnCreateTable and a ColumnDeclaration ancestor; column
			// age in table t yields "ALTER TABLE t ADD CHECK (age>=0);" plus a line separator,
			// attached to the table keyed by this node.
			ParseTree parent = getParent(ctx, new Class[]{MySqlParser.ColumnCreateTableContext.class});
			ParseTree columnParent = getParent(ctx, new Class[]{MySqlParser.ColumnDeclarationContext.class});
			if (parent != null && columnParent != null) {
				StringBuilder text = new StringBuilder();
				text.append("ALTER TABLE ")
						.append(visitChild(visitor, ((MySqlParser.ColumnCreateTableContext) parent).name))
						.append(" ADD CHECK (")
						.append(visitChild(visitor, columnParent.getChild(0)))
						.append(">=0)");

				text.append(";").append(StringUtil.LINE_SEPARATOR);
				parent.setAddText(ctx, text.toString());
				if (parent.isAddSemiBeforeAddText()) {
					removeNextSemi(visitor, parent, n -> false);
				}
			}
		}
		else {
			destType = new StringBuilder(String.valueOf(convertType)).append(suffSourceType).toString();
		}
		// The text visitor.visitChannel gives for the first child is put before the new type.
		dataType = new StringBuilder(String.valueOf(visitor.visitChannel(ctx.getChild(0)))).append(destType).toString();
		return convert;
	}
	
	@Override
	protected String mapDataType(BaseParseTreeVisitor visitor, String dataType) {
		return super.mapDataType(visitor, dataType);
	}

	@Override
	public String doGetDesc() {
		return buildDesc("MYSQL DATATYPE", "DM DATATYPE");
	}
	
	/**
	 * Clearing the result keeps a later node from returning this node's type.
	 */
	@Override
    protected void endProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        dataType = null;
    }

}
