/*
 * WordTransformFile is a TransformFile whose default suffix is .doc or .docx. It carries
 * delimited-text layout settings (column and row separators, quote string, column count and names)
 * plus flags for showing the header and reading values as strings. It also holds a multi-threaded
 * transfer switch with start and end positions. It can be duplicated two ways. The copy
 * constructor copies separators, quote, column count and names, encoding, password and the thread
 * range. copyTo starts from the base class copy and then sets separators, quote, both flags, the
 * thread switch and the suffix.
 */
package com.norrolix.dts.core.model;

public class WordTransformFile extends TransformFile {

	/** 序列ID */
	private static final long serialVersionUID = -3419992878964745589L;

	/** 是否显示列名 */
	public boolean showColumnHead = true;

	/** 是否以字符串读取 */
	private boolean readString = true;

	/** Null 值的字符串表示 */
	public final static String NULL_STRING = " ";

	/** 字段之间的分割字符串 */
	public String columnSeparator = ",";

	/** 行与行之间的分割字符 */
	public String rowSeparator = "\r\n";

	/** 字段值用此字符括起来 */
	public String textQuote = "\"";

	/** 字段数 */
	public int columnCount = -1;

	/** 每一列的列名 */
	public String[] columnNames = null;

	/** 是否使用多线程进行文件导入导出 */
	private boolean multiThreadTranfer = false;

	/** 开始下标 */
	private long startPointSize = 0;

	/** 结束下标 */
	private long endPointSize = 0;

	/** 文件后缀 */
	private String suffix = SUFFIX_DOC;

	/**
	 * These are declared after the suffix field that uses SUFFIX_DOC. That is legal because they
	 * are compile-time constants, so suffix starts as .doc.
	 */
	public final static String SUFFIX_DOC = ".doc";
	public final static String SUFFIX_DOCX = ".docx";

	public WordTransformFile() {
	}

	/**
	 * The source must not be null. The column name array is assigned by reference, so later edits
	 * to its elements show up in both objects.
	 */
	public WordTransformFile(WordTransformFile destWordTransformFile) {
		this.setColumnSeparator(destWordTransformFile.getColumnSeparator());
		this.setRowSeparator(destWordTransformFile.getRowSeparator());
		this.setTextQuote(destWordTransformFile.getTextQuote());
		this.setColumnCount(destWordTransformFile.getColumnCount());
		this.setColumnNames(destWordTransformFile.getColumnNames());
		this.setEncoding(destWordTransformFile.getEncoding());
		this.setPassword(destWordTransformFile.getPassword());
		this.setMultiThreadTranfer(destWordTransformFile.isMultiThreadTranfer());
		this.setStartPointSize(destWordTransformFile.getStartPointSize());
		this.setEndPointSize(destWordTransformFile.getEndPointSize());
	}

	public boolean isShowColumnHead() {
		return showColumnHead;
	}

	public void setShowColumnHead(boolean showColumnHead) {
		this.showColumnHead = showColumnHead;
	}

	public boolean isReadString() {
		return readString;
	}

	public void setReadString(boolean readString) {
		this.readString = readString;
	}

	public int getColumnCount() {
		return columnCount;
	}

	public void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
	}

	/**
	 * Returns the stored array itself, or null if no names were set. Callers that modify it change
	 * this object's state.
	 */
	public String[] getColumnNames() {
		return columnNames;
	}

	public void setColumnNames(String[] columnNames) {
		this.columnNames = columnNames;
	}

	public String getColumnSeparator() {
		return columnSeparator;
	}

	public void setColumnSeparator(String columnSeparator) {
		this.columnSeparator = columnSeparator;
	}

	public String getRowSeparator() {
		return rowSeparator;
	}

	public void setRowSeparator(String rowSeparator) {
		this.rowSeparator = rowSeparator;
	}

	public String getTextQuote() {
		return textQuote;
	}

	public void setTextQuote(String textQuote) {
		this.textQuote = textQuote;
	}

	/**
	 * The thread switch and the two positions are stored and returned as given; no check ties
	 * start to end.
	 */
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

	@Override
	public String getDefaultFileSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	@Override
	protected TransformFile create() {
		return new WordTransformFile();
	}

	@Override
	public TransformFile copyTo() {
		// The cast throws ClassCastException if the base copy is not a WordTransformFile.
		WordTransformFile wordTransfrom = (WordTransformFile) super.copyTo();
		wordTransfrom.setColumnSeparator(this.getColumnSeparator());
		wordTransfrom.setMultiThreadTranfer(this.isMultiThreadTranfer());
		wordTransfrom.setReadString(this.isReadString());
		wordTransfrom.setRowSeparator(this.getRowSeparator());
		wordTransfrom.setShowColumnHead(this.isShowColumnHead());
		// Reading the suffix through getDefaultFileSuffix keeps a suffix chosen with setSuffix,
		// such as .docx, on the copy.
		wordTransfrom.setSuffix(this.getDefaultFileSuffix());
		wordTransfrom.setTextQuote(this.getTextQuote());
		return wordTransfrom;
	}
}
