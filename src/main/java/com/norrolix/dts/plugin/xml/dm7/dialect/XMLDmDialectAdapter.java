package com.norrolix.dts.plugin.xml.dm7.dialect;

import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.dialect.DmDmDialectAdapter;

import java.sql.Types;

/**
 * XML2DM,解析字符串
 */
public class XMLDmDialectAdapter extends DmDmDialectAdapter {
	
	public XMLDmDialectAdapter(ITransformer transformer) {
		super(transformer);
	}
	
	/**
	 * Splits a comma-separated row into columnCount values. A quoted field may hold commas, and a
	 * doubled quote inside it stands for one quote. With 3 columns, a,"b,c","d""e" gives [a, b,c,
	 * d"e]. Slots the row never reaches stay null.
	 */
	public String[] splitRowStr(String rowStr, int columnCount) {
		// A single column takes the whole row, so commas are never split.
		if (columnCount == 1) {
			if (rowStr.startsWith("\"")) {
				rowStr = rowStr.substring(1, rowStr.length() - 1);
				rowStr = convertDoubleQuoteToSingleQuote(rowStr, "\"");
			}
			return new String[]{rowStr};
		}
		//避免字段值中含有逗号的情况
		String[] values = new String[columnCount];
		int quoteCount = 0; //引号数目
		int columnIndex = 0;
		int startIndex = 0;
		for (int i = 0; i < rowStr.length(); i++) {
			if (rowStr.charAt(i) == '\"') {
				//连续两个引号的情况
				if (i > 0 && rowStr.charAt(i - 1) =='\"') {
					// The second quote of a "" pair undoes the first, so the pair does not change
					// the parity.
					quoteCount--;
				} else {					
					quoteCount++;
				}
			} else if (rowStr.charAt(i) == ',') {				
				//引号数是2的倍数,说明逗号不在引号内,不能直接用split
				if (quoteCount % 2 == 0) {					
					String value = rowStr.substring(startIndex, i);
					//去掉首尾引号
					if (value.startsWith("\"")) {
						value = value.substring(1, value.length() - 1);
						value = convertDoubleQuoteToSingleQuote(value, "\"");
					}
					values[columnIndex] = value;
					columnIndex++;
					startIndex = i + 1;
					//最后一个字段
					if (columnIndex == columnCount - 1) {
						value = rowStr.substring(startIndex);
						if (value.startsWith("\"")) {
							value = value.substring(1, value.length() - 1);
							value = convertDoubleQuoteToSingleQuote(value, "\"");
						}
						values[columnIndex] = value;
						// The rest of the row is the last field, commas and all.
						break;
					}
				}
			}
		}
		return values;
	}

	/**
	 * Splits a row of the given columns; the first CLOB (or LONGVARCHAR) among them, which the export
	 * writes without quotes, keeps its commas.
	 */
	public String[] splitRowStr(String rowStr, Column[] columns) {
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].getColumnType() == Types.CLOB || columns[i].getColumnType() == Types.LONGVARCHAR) {
				return splitRowStr(rowStr, columns.length, i);
			}
		}
		return splitRowStr(rowStr, columns.length);
	}

	/**
	 * Splits a row whose column lobIndex is a CLOB, which the export writes without quotes: the
	 * fields before it are read from the start and the ones after it from the end, so the CLOB keeps
	 * its commas wherever it stands. A negative lobIndex splits as splitRowStr(rowStr, columnCount).
	 */
	public String[] splitRowStr(String rowStr, int columnCount, int lobIndex) {
		int start = lobIndex == 0 ? 0 : indexAfterFields(rowStr, lobIndex);
		if (lobIndex < 0 || lobIndex == columnCount - 1 || start < 0) {
			return splitRowStr(rowStr, columnCount);
		}
		// CSV quoting reads the same backwards, so the fields after the CLOB are found in the
		// reversed rest of the row.
		String reversed = new StringBuilder(rowStr.substring(start)).reverse().toString();
		int end = indexAfterFields(reversed, columnCount - lobIndex - 1);
		if (end < 0) {
			return splitRowStr(rowStr, columnCount);
		}
		String[] values = new String[columnCount];
		if (lobIndex > 0) {
			System.arraycopy(splitRowStr(rowStr.substring(0, start - 1), lobIndex), 0, values, 0, lobIndex);
		}
		values[lobIndex] = new StringBuilder(reversed.substring(end)).reverse().toString();
		String after = new StringBuilder(reversed.substring(0, end - 1)).reverse().toString();
		System.arraycopy(splitRowStr(after, columnCount - lobIndex - 1), 0, values, lobIndex + 1, columnCount - lobIndex - 1);
		return values;
	}

	/**
	 * The index just past the count-th comma outside quotes, or -1 when the row has fewer.
	 */
	private int indexAfterFields(String rowStr, int count) {
		int quoteCount = 0;
		for (int i = 0; i < rowStr.length(); i++) {
			if (rowStr.charAt(i) == '\"') {
				quoteCount += i > 0 && rowStr.charAt(i - 1) == '\"' ? -1 : 1;
			} else if (rowStr.charAt(i) == ',' && quoteCount % 2 == 0 && --count == 0) {
				return i + 1;
			}
		}
		return -1;
	}

	/**
	 * Replaces each doubled textQuote with one, so a""b becomes a"b. Input no longer than the
	 * doubled quote, such as "", is returned unchanged.
	 */
	private String convertDoubleQuoteToSingleQuote(String str, String textQuote) {
		String doubleQuote = new StringBuilder(String.valueOf(textQuote)).append(textQuote).toString();
		if (str.length() <= doubleQuote.length()) {
			return str;
		}
		String temp = str;
		StringBuilder result = new StringBuilder();
		int index = -1;
		while ((index = temp.indexOf(doubleQuote)) != -1){
			result.append(temp.substring(0, index));
			result.append(textQuote);
			temp = temp.substring(index + doubleQuote.length());
		}
		result.append(temp);
		return result.toString();
	}
}
