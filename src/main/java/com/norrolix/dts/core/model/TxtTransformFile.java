/*
 * Describes a delimited text file used as a transfer source or target: column and row separators
 * and a text quote, each with a flag saying it is written in hex, a header-row flag, column count
 * and names, start and end positions for multi-threaded transfer, and splitting settings. The file
 * can be copied two ways, through the copy constructor or through copyTo, and each carries a
 * different subset of these settings.
 */
package com.norrolix.dts.core.model;

/**
 * 常规文件
 */
public class TxtTransformFile extends TransformFile {

	/**
	 * The Constant serialVersionUID attribute
	 */
	private static final long serialVersionUID = -4379946649007249465L;

	/**
	 * 常规文件的列分隔符
	 */
	private String columnSeparator = ",";

	/**
	 * 常规文件的行分隔符
	 */
	private String rowSeparator = "\r\n";

	/**
	 * 常规文件的文本数据引用标识符
	 */
	private String textQuote = "\"";

	/**
	 * columnSeparator字符是否是16进制
	 */
	private boolean isColumnSepHex = false;

	/**
	 * rowSeparator字符是否是16进制
	 */
	private boolean isRowSepHex = false;
	/**
	 * textQuote字符是否是16进制
	 */
	private boolean isTextSepHex = false;

	/**
	 * 常规文件是否有列名称
	 */
	private boolean showColumnHeaders = true;

	/**
	 * 列个数
	 */
	private int columnCount = -1;

	/**
	 * 列名称
	 */
	private String[] columnNames;

	/**
	 * 是否多线程传输
	 */
	private boolean multiThreadTranfer = false;

	/**
	 * 传输开始位置
	 */
	private long startPointSize = 0;

	/**
	 * 传输结束位置
	 */
	private long endPointSize = 0;
	/**
	 * 文件分割大小,用于文本文件的自动分割
	 */
	private int splitSize = 5;

	/**
	 * 文件是否分割,用于分割文本文件
	 */
	private boolean split = false;

	/**
	 * 构造函数
	 */
	public TxtTransformFile() {
	}

	/**
	 * 构造函数
	 *
	 * @param destTxtTransformFile
	 */
	public TxtTransformFile(TxtTransformFile destTxtTransformFile) {
		// Copies the separators, quote, header flag, column count and names, thread flag, start
		// and end positions, encoding and password. The hex flags and split settings keep their
		// defaults, and the column-name array is shared, not copied. A null argument throws
		// NullPointerException.
		setColumnSeparator(destTxtTransformFile.getColumnSeparator());
		setRowSeparator(destTxtTransformFile.getRowSeparator());
		setTextQuote(destTxtTransformFile.getTextQuote());
		setShowColumnHeaders(destTxtTransformFile.isShowColumnHeaders());
		setColumnCount(destTxtTransformFile.getColumnCount());
		setColumnNames(destTxtTransformFile.getColumnNames());
		setMultiThreadTranfer(destTxtTransformFile.isMultiThreadTranfer());
		setStartPointSize(destTxtTransformFile.getStartPointSize());
		setEndPointSize(destTxtTransformFile.getEndPointSize());
		setEncoding(destTxtTransformFile.getEncoding());
		setPassword(destTxtTransformFile.getPassword());
	}

	/**
	 * Returns -1 until a count has been set.
	 */
	public int getColumnCount() {
		return columnCount;
	}

	public void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
	}

	public String[] getColumnNames() {
		return columnNames;
	}

	public void setColumnNames(String[] columnNames) {
		this.columnNames = columnNames;
	}

	public void setMultiThreadTranfer(boolean multiThreadTranfer) {
		this.multiThreadTranfer = multiThreadTranfer;
	}

	public boolean isMultiThreadTranfer() {
		return multiThreadTranfer;
	}

	public void setStartPointSize(long startPointSize) {
		this.startPointSize = startPointSize;
	}

	public long getStartPointSize() {
		return startPointSize;
	}

	public void setEndPointSize(long endPointSize) {
		this.endPointSize = endPointSize;
	}

	public long getEndPointSize() {
		return endPointSize;
	}

	/**
	 * 获得常规文件列分隔符
	 *
	 * @return 常规文件列分隔符
	 */
	public String getColumnSeparator() {
		return columnSeparator;
	}

	/**
	 * 设置常规文件列分隔符
	 *
	 * @param columnSeparator
	 */
	public void setColumnSeparator(String columnSeparator) {
		this.columnSeparator = columnSeparator;
	}

	/**
	 * 获得常规文件行分隔符
	 *
	 * @return 常规文件行分隔符
	 */
	public String getRowSeparator() {
		return rowSeparator;
	}

	/**
	 * 设置常规文件行分隔符
	 *
	 * @param rowSeparator 常规文件行分隔符
	 */
	public void setRowSeparator(String rowSeparator) {
		this.rowSeparator = rowSeparator;
	}

	/**
	 * 获得常规文件文本对象引用符
	 *
	 * @return 常规文件文本对象引用符
	 */
	public String getTextQuote() {
		return textQuote;
	}

	/**
	 * 设置常规文件文本对象引用符
	 *
	 * @param textQuote 常规文件文本对象引用符
	 */
	public void setTextQuote(String textQuote) {
		this.textQuote = textQuote;
	}

	/**
	 * 获得常规文件是否加载标题头
	 *
	 * @return true：加载|false：不加载
	 */
	public boolean isShowColumnHeaders() {
		return showColumnHeaders;
	}

	/**
	 * 设置常规文件是否加载标题头
	 *
	 * @param showColumnHeaders true：加载|false：不加载
	 */
	public void setShowColumnHeaders(boolean showColumnHeaders) {
		this.showColumnHeaders = showColumnHeaders;
	}

	public boolean isColumnSepHex() {
		return isColumnSepHex;
	}

	public void setColumnSepHex(boolean isColumnSepHex) {
		this.isColumnSepHex = isColumnSepHex;
	}

	public boolean isRowSepHex() {
		return isRowSepHex;
	}

	public void setRowSepHex(boolean isRowSepHex) {
		this.isRowSepHex = isRowSepHex;
	}

	public boolean isTextSepHex() {
		return isTextSepHex;
	}

	public void setTextSepHex(boolean isTextSepHex) {
		this.isTextSepHex = isTextSepHex;
	}

	@Override
	public String getDefaultFileSuffix() {
		// The suffix includes the leading dot.
		return ".txt";
	}

	/**
	 * 获取分割大小
	 *
	 * @return int 分割大小
	 */
	public int getSplitSize() {
		return splitSize;
	}

	/**
	 * 设置分割大小
	 *
	 * @param splitSize 分割大小
	 */
	public void setSplitSize(int splitSize) {
		this.splitSize = splitSize;
	}

	/**
	 * 是否分割文件
	 *
	 * @return true|false
	 */
	public boolean isSplit() {
		return split;
	}

	/**
	 * 设置是否分割文件
	 *
	 * @param split true|false
	 */
	public void setSplit(boolean split) {
		this.split = split;
	}

	@Override
	protected TransformFile create() {
		// Supplies a blank instance of this subclass; copyTo below casts the result of
		// super.copyTo to this type.
		return new TxtTransformFile();
	}

	@Override
	public TransformFile copyTo() {
		// The cast throws ClassCastException unless super.copyTo returns a TxtTransformFile. After
		// the base copy this method sets the separators, hex flags, header flag, split settings,
		// text quote and thread flag. It does not set the column count, names or start and end
		// positions, which the copy constructor does copy; the copy constructor, in turn, skips
		// the hex and split settings.
		TxtTransformFile file = (TxtTransformFile) super.copyTo();

		file.setColumnSeparator(this.getColumnSeparator());
		file.setColumnSepHex(this.isColumnSepHex());
		file.setRowSeparator(this.getRowSeparator());
		file.setRowSepHex(this.isRowSepHex());
		file.setShowColumnHeaders(this.isShowColumnHeaders());
		file.setSplit(this.isSplit());
		file.setSplitSize(this.getSplitSize());
		file.setTextQuote(this.getTextQuote());
		file.setTextSepHex(this.isTextSepHex());
		file.setMultiThreadTranfer(this.isMultiThreadTranfer());

		return file;
	}
}
