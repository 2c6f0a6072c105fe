/*
 * Rewrites partition functions whose expression contains a call, such as HASH(YEAR(d)), so that
 * they partition by generated virtual columns, and adds those column definitions to the table's
 * column list. Partition function nodes rewrite their own expression through getPartitionCol. A
 * CreateDefinitions node re-scans the partition expressions of its parent and appends one
 * definition per generated column ahead of its final child. needProcess must run before doProcess
 * on a CreateDefinitions node because it fills expressionList, and endProcess clears both fields
 * between nodes.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.antlr.v4.runtime.tree.ParseTree;

public class PartitionFunctionDefinitionProcessor extends BaseConvertProcessor {
	/**
	 * Virtual column definitions produced by getPartitionCol, in the order the expressions were
	 * rewritten.
	 */
	private List<String> partitionColumns = new ArrayList<String>();
	/**
	 * Expression nodes under the partition and subpartition definitions of the CreateDefinitions
	 * node's parent; set only by needProcess and read by doProcess.
	 */
	private List<ParseTree> expressionList;
	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree parseTree, String childResult) {
		boolean needprocess = isNode(parseTree,
				new Class[] { MySqlParser.PartitionFunctionHashContext.class, MySqlParser.PartitionFunctionRangeContext.class,
				MySqlParser.PartitionFunctionListContext.class, MySqlParser.SubPartitionFunctionHashContext.class,
				MySqlParser.CreateDefinitionsContext.class });
		if (!needprocess) {
			return needprocess;
		}
		// A partition function node qualifies only if a direct Expression child has both
		// parentheses in its text; keyword children are ignored.
		if (isNode(parseTree, new Class[] { MySqlParser.PartitionFunctionHashContext.class, MySqlParser.PartitionFunctionRangeContext.class,
				MySqlParser.PartitionFunctionListContext.class, MySqlParser.SubPartitionFunctionHashContext.class })) {
			for (int i = 0; i < parseTree.getChildCount(); i++) {
				if (parseTree.getChild(i) instanceof MySqlParser.ExpressionContext
						&& parseTree.getChild(i).getText().contains("(") && parseTree.getChild(i).getText().contains(")")) {
					return true;
				}
			}
			return false;
		}
		// The lookup starts from the parent, so the column list is processed only when some
		// partition expression of the same statement contains a call.
		expressionList = getExpressionNodes(visitor, parseTree.getParent());
		for (ParseTree tree:expressionList) {
			if(tree.getText().contains("(") && tree.getText().contains(")")) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree parseTree, String childResult) {
		if (isNode(parseTree, new Class[] { MySqlParser.PartitionFunctionHashContext.class, MySqlParser.PartitionFunctionRangeContext.class,
				MySqlParser.PartitionFunctionListContext.class, MySqlParser.SubPartitionFunctionHashContext.class,
				MySqlParser.CreateDefinitionsContext.class })) {
			ParseTree tree = parseTree;
			if(tree instanceof MySqlParser.PartitionFunctionHashContext
					|| tree instanceof MySqlParser.PartitionFunctionRangeContext
					|| tree instanceof MySqlParser.PartitionFunctionListContext
					|| tree instanceof MySqlParser.SubPartitionFunctionHashContext) {
				StringBuilder partitionColumn = new StringBuilder();
				// Expression children are visited and then rewritten into virtual column names,
				// while every other child is copied as visited, so the clause keeps its keyword
				// and parentheses around the new name.
				for (int i = 0; i < tree.getChildCount(); i++) {
					if(tree.getChild(i) instanceof MySqlParser.ExpressionContext ) {
						partitionColumn.append(getPartitionCol(visitor,visit(visitor,tree.getChild(i))));
					}else {
						partitionColumn.append(visit(visitor,tree.getChild(i)));
					}
				}
				return partitionColumn.toString();
			}
			// Cleared and rebuilt so the definitions come only from this statement's expressions;
			// the strings returned by getPartitionCol are discarded, because only the entries it
			// adds to partitionColumns are needed here.
			partitionColumns.clear();
			for (ParseTree expression : expressionList) {
				if(expression.getText().contains("(") && expression.getText().contains(")")) {
					getPartitionCol(visitor,visit(visitor,expression));
				}
			}
			StringBuilder text = new StringBuilder();
			// All children except the final one are emitted first, then each definition after a
			// comma and line break, then the final child.
			text.append(visitChild(visitor, tree, 0, tree.getChildCount()-1));
			if (partitionColumns.size() > 0) {
				for(String virturalColumn:partitionColumns) {
					text.append(",").append(SystemUtil.LINE_SEPARATOR).append(virturalColumn);
				}
			}
			text.append(visit(visitor, tree.getChild(tree.getChildCount()-1)));
			return text.toString();
		}
		
		return null;
	}

	@Override
	protected void endProcess(BaseParseTreeVisitor visitor, ParseTree parseTree, String childResult) {
		if(expressionList != null) {
			expressionList.clear();
			expressionList = null;
		}
		partitionColumns.clear();
	}
	
	private List<ParseTree> getExpressionNodes(BaseParseTreeVisitor visitor,ParseTree parent) {
		List<ParseTree> expressionList = new ArrayList<ParseTree>();
		List<ParseTree> partitionTrees= new ArrayList<ParseTree>();
		partitionTrees.addAll(getNodes(parent, MySqlParser.PartitionFunctionDefinitionContext.class));
		partitionTrees.addAll(getNodes(parent, MySqlParser.SubpartitionFunctionDefinitionContext.class));
		for (ParseTree tree : partitionTrees ) {
			expressionList.addAll(getNodes(tree, MySqlParser.ExpressionContext.class));
		}
		return expressionList;
	}
	/**
	 * Returns "" for empty input and the input unchanged when it has no parentheses. Otherwise
	 * each top-level piece loses surrounding backticks, and any piece containing a call becomes a
	 * double-quoted virtual column name. Example: YEAR(`d`),id splits into YEAR(`d`) and id; the
	 * first becomes YEAR("d"), is named by getDtsName applied to YEAR$YEAR("d"), and the result is
	 * that quoted name, a comma, then id.
	 */
	private String getPartitionCol(BaseParseTreeVisitor visitor,String partitionColString) {
		if (StringUtil.isNotEmpty(partitionColString)) {
			if (partitionColString.contains("(") && partitionColString.contains(")")) {
				String quote = "`";
				String[] partitionCols = splitPartitionCols(partitionColString.trim());
				// Deduplicates identical expressions only within one call; the same expression in
				// separate calls gets a separate definition.
				Map<String, String> map = new HashMap<>();
				StringBuilder newPartitionCols = new StringBuilder();
				for (String partitionCol : partitionCols) {
					partitionCol = partitionCol.trim();
					if (partitionCol.startsWith(quote) && partitionCol.endsWith(quote)) {
						partitionCol = partitionCol.substring(1, partitionCol.length() - 1);
					}
					if (partitionCol.contains("(") && partitionCol.contains(")")) {
						partitionCol = partitionCol.replaceAll(quote, "\"");
						// The function name is the text before the first opening parenthesis,
						// taken after backticks were turned into double quotes.
						String functionName = partitionCol.substring(0, partitionCol.indexOf("("));
						if (map.containsKey(partitionCol)) {
							partitionCol = map.get(partitionCol);
						} else {
							String defaultValue = partitionCol;
							Column column = new Column();
							column.setDefaultValue(defaultValue);
							partitionCol = Constant.getDtsName(functionName + "$" + partitionCol, false);
							column.setColumnName(partitionCol);
							String typeName = "VARCHAR";
							// The type comes from the configured function type map, keyed by the
							// upper-cased function name; it stays VARCHAR when there is no
							// metadata or no non-empty entry, and any mapped name other than
							// DATETIME or INT also ends up as VARCHAR.
							if (visitor.getMetaData()!=null && StringUtil.isNotEmpty(
									visitor.getMetaData().getPrivateConfig().getFunctionTypeMap().get(functionName.toUpperCase()))) {
								typeName = visitor.getMetaData().getPrivateConfig().getFunctionTypeMap().get(functionName.toUpperCase()).toUpperCase();
							}	
							switch (typeName) {
							case "VARCHAR":
								column.setColumnTypeName("VARCHAR");
								column.setColumnType(Types.VARCHAR);
								break;
							case "DATETIME":
								column.setColumnTypeName("DATETIME");
								column.setColumnType(Types.TIMESTAMP);
								break;
							case "INT":
								column.setColumnTypeName("INT");
								column.setColumnType(Types.INTEGER);
								break;
							default:
								column.setColumnTypeName("VARCHAR");
								column.setColumnType(Types.VARCHAR);
								break;
							}

							column.setVirtual(true);
							partitionColumns.add(getVirtualColumnSql(column));
							map.put(defaultValue, partitionCol);
						}
						partitionCol = new StringBuilder().append("\"").append(SQLUtil.processDoubleQuoteOfName(partitionCol)).append("\"").toString();
					}
					newPartitionCols.append(partitionCol).append(",");
				}
				// Removes the comma appended after the last piece; there is at least one piece
				// because the string contains parentheses.
				return newPartitionCols.deleteCharAt(newPartitionCols.length() - 1).toString();
			}
			return partitionColString;
		}
		return "";
	}
	
	/**
	 * Splits at commas at parenthesis depth zero or below when the string has a comma and
	 * parentheses, otherwise splits on every comma. Example: in f(a,b),c the inner comma is at
	 * depth 1, so the pieces are f(a,b) and c.
	 */
	private String[] splitPartitionCols(String partitionCols) {
		if (partitionCols.contains("(") && partitionCols.contains(")") && partitionCols.contains(",")) {
			List<String> partitionColList = new ArrayList<>();
			int length = partitionCols.length();
			int functionCount = 0;
			// split only at commas outside of parentheses
			int start = 0;
			for (int i = 0; i < length; i++) {
				if (partitionCols.charAt(i) == '(') {
					functionCount++;
				}
				if (partitionCols.charAt(i) == ')') {
					functionCount--;
				}
				if (functionCount <= 0 && partitionCols.charAt(i) == ',') {
					partitionColList.add(partitionCols.substring(start, i));
					start = i + 1;
				}
			}
			partitionColList.add(partitionCols.substring(start));
			return partitionColList.toArray(new String[partitionColList.size()]);
		}
		return partitionCols.split(",");
	}
	
	/**
	 * Produces text such as "name" INT GENERATED ALWAYS AS (YEAR("d")) VIRTUAL NOT NULL, from the
	 * column name, the upper-cased type name and the default value set by getPartitionCol.
	 */
	private String getVirtualColumnSql(Column column) {
		
		StringBuilder definitionClause = new StringBuilder();
		definitionClause.append("\"");
		definitionClause.append(SQLUtil.processDoubleQuoteOfName(column.getColumnName())).append("\" ");
		definitionClause.append(column.getColumnTypeName().toUpperCase()).append(" ");
		definitionClause.append("GENERATED ALWAYS AS (");
		definitionClause.append(column.getDefaultValue());
		definitionClause.append(") VIRTUAL NOT NULL");
		
		return definitionClause.toString();
	}
	@Override
	protected String doGetDesc() {
		return buildDesc("PATITION BY FUNCTION", "PARTITION BY VIRTUAL COLUMN");
	}

}
