/*
 * Stores how columns are compressed: option 0 defers to the table's own compress setting, 1
 * compresses all columns, 2 only the listed columns, and 3 all but the listed ones. The list is
 * one comma-separated string, and copyTo carries both values into a new instance.
 */
package com.norrolix.dts.core.model;

public class CompressOption extends StrategyOptionConfig {

	private static final long serialVersionUID = 6909505497592543469L;

	
	/**
	 * 使用源端压缩选项
	 */
	public static final int COMPRESS_OPTION_DEFAULT = 0;
    /**
     * 压缩所有列
     */
	public static final int COMPRESS_OPTION_COMPRESS = 1;
    /**
     * 压缩列表中的列
     */
	public static final int COMPRESS_OPTION_COMPRESS_COLUMN = 2;
    /**
     * 压缩除列表外的其它列
     */
	public static final int COMPRESS_OPTION_COMPRESS_OTHER_COLUMN = 3;

	
	/**
	 * 压缩选项，默认：0，使用表的compress属性，1：压缩全部列
	 */
	private int compressOption = COMPRESS_OPTION_DEFAULT;

	/**
	 * 压缩、解压缩列表。compressOption不等于0时，表示压缩或者解压缩的列，多个列之间使用逗号分隔。
	 */
	private String compressColumnList;
	

	public int getCompressOption() {
		return compressOption;
	}

	public void setCompressOption(int compressOption) {
		this.compressOption = compressOption;
	}

	public String getCompressColumnList() {
		return compressColumnList;
	}

	public void setCompressColumnList(String compressColumnList) {
		this.compressColumnList = compressColumnList;
	}

	/**
	 * Copies the option code and the list string into a fresh object.
	 */
	@Override
	public CompressOption copyTo() {
		CompressOption compress = new CompressOption();
		compress.setCompressOption(compressOption);
		compress.setCompressColumnList(compressColumnList);
		return compress;
	}
}
