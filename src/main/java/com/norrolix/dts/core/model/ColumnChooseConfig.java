/*
 * Picks the column names used as the match columns when a compared table is repaired, taking them
 * from the table's primary key, from a list of names or from a 1-based position. getColumns tries
 * these sources in that order, each only when its flag is set, and moves to the next when the
 * earlier one gives null or nothing. getColumnStr then joins the result into a comma-separated
 * list of quoted names. Callers set the public fields before asking.
 */
package com.norrolix.dts.core.model;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * @表名 ：表对比后，修复时所选的更新列
 * 
 */
public class ColumnChooseConfig extends BaseModel {

	private static final long serialVersionUID = 7355812284822760327L;

	/**
	 * 第一个主键列
	 */
	public static final int FIRST_PK_COL = 1;

	/**
	 * 所有主键列
	 */
	public static final int ALL_PK_COLS = 2;

	/**
	 * 是否使用主键列作为修复的匹配列
	 */
	public boolean usePkAsCol;

	/**
	 * 是否使用选择列的列名
	 */
	public boolean useSelectColName;

	/**
	 * 是否使用选择列的索引,1开始
	 */
	public boolean useSelectColPos;

	/**
	 * 列索引，1开始
	 */
	public int colPos = -1;

	/**
	 * Must be FIRST_PK_COL or ALL_PK_COLS; any other value makes getPkCols return null.
	 */
	public int pkColType = FIRST_PK_COL;

	/**
	 * 列名
	 */
	public List<String> selectColNames;

	private String[] getPkCols(Table table) {
		if (table.getPrimaryKey() == null) {
			return null;
		}
		String[] pkColNames = table.getPrimaryKey().getColumnNames();
		if (pkColNames == null || pkColNames.length <= 0) {
			return null;
		}
		if (pkColType == FIRST_PK_COL) {
			return new String[] { pkColNames[0] };
		} else if (pkColType == ALL_PK_COLS) {
			return pkColNames;
		} else {
			return null;
		}
	}

	/**
	 * Names come back in the table's column order, not the list's order. If any listed name is
	 * missing from the table, the counts differ and null is returned: the list [A, X] on a table
	 * (A, B) finds one of two, so the result is null.
	 */
	private String[] getSelectCols(Table table) {
		if (selectColNames == null) {
			return null;
		}
		Column[] columns = table.getColumns();
		if (columns == null || columns.length == 0) {
			return null;
		}
		List<String> colNames = new ArrayList<String>();
		for (Column col : columns) {
			if (selectColNames.contains(col.getColumnName())) {
				colNames.add(col.getColumnName());
			}
		}
		if (colNames.size() != selectColNames.size()) {
			return null;
		}
		return colNames.toArray(new String[] {});
	}

	/**
	 * 获取位置列
	 * 
	 * @param table
	 * @return
	 */
	private String[] getPosCols(Table table) {
		// colPos is 1-based: 2 on a three-column table gives the second column, while 0 or 4 gives
		// null.
		if (colPos < 1 || colPos > table.getColumns().length) {
			return null;
		}
		return new String[] { table.getColumns()[colPos - 1].getColumnName() };
	}

	/**
	 * Joins the names with commas, upper-casing each first when asked and passing each through
	 * quoteNameFun. For example, [id, name] upper-cased with a double-quoting function gives
	 * "ID","NAME". Null or empty input gives an empty string.
	 */
	public String arrayToString(String[] colNames, boolean destObjectToUpperCase, Function<String, String> quoteNameFun) {
		StringBuilder target = new StringBuilder();
		if (colNames == null || colNames.length <= 0) {
			return target.toString();
		}
		for (int i = 0; i < colNames.length; i++) {
			if (i != 0) {
				target.append(",");
			}
			target.append(quoteNameFun.apply(destObjectToUpperCase ? colNames[i].toUpperCase() : colNames[i]));
		}
		return target.toString();
	}

	/**
	 * Returns null, not an empty string, when no source gives columns.
	 */
	public String getColumnStr(Table table, boolean destObjectToUpperCase, Function<String, String> quoteNameFun) {
		String[] columns = getColumns(table);
		if (columns == null) {
			return null;
		}
		return arrayToString(columns, destObjectToUpperCase, quoteNameFun);
	}

	public String[] getColumns(Table table) {
		String[] columns = null;
		if (usePkAsCol) {
			columns = getPkCols(table);
		}
		if (columns == null || columns.length == 0) {
			if (useSelectColName) {
				columns = getSelectCols(table);
			}
		}
		if (columns == null || columns.length == 0) {
			if (useSelectColPos) {
				columns = getPosCols(table);
			}
		}
		return columns;
	}

}
