/*
 * Copies one source table's rows into a sheet of an Excel workbook: either a workbook of its own
 * or, when all tables share one file, the workbook stored on the shared destination file.
 * internalImp opens or creates the workbook, finds or creates the sheet named after the
 * destination table and writes the column names into row 0. It then drains buffered row batches
 * until an empty batch signals the end. Rows go cell by cell through writeRow, or whole rows
 * through addRow in XML mode for xls names, and a new sheet named like name(1) starts when a
 * sheet's row limit is reached. expWaitingSemaphore makes exportFinished wait until that setup
 * step is done.
 */
package com.norrolix.dts.plugin.dm7.excel.task;

import com.norrolix.common.excel.ExcelHandlerFactory;
import com.norrolix.common.excel.ExcelWriter;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.BufObject;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.ExcelTransformFile;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.core.util.LobDataReader;
import com.norrolix.dts.plugin.support.task.BaseDbFileCopyDataTask;

import java.io.File;
import java.io.InputStream;
import java.io.StringWriter;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * 将源表数据拷贝到EXCEL文件的任务
 */
public class CopyDataTask extends BaseDbFileCopyDataTask {

	private String fileName;

	private ExcelWriter excelWriter;

	private LobDataReader bigObjectReader;

	/**
	 * When true and the file name ends in xls, rows are appended with addRow and the workbook is
	 * written after each batch instead of cell by cell.
	 */
	private boolean useXml;

	/** 存储xls文件时，每个sheet存储的excel行数 */
	private static final int MAX_ROW_2003 = 65536;

	/**
	 * Row limit for names not ending in xls; with the header in row 0, the first sheet holds data
	 * rows 1 to 1048574.
	 */
	private static final int MAX_ROW_2007 = 1048575;

	public CopyDataTask(ITransformer transformer, BaseItem transformItem) {
		super(transformer, transformItem);
		fileName = ((TransformItem) transformItem).getTransformFile().getDtsFileName();
		setTaskName(createTaskName(Messages.getMessage("task.name.transformtofile", new Object[] { sourceTableName, fileName })));
		// 是否使用xml模式写excel文件
		useXml = transformer.getMetaData().getPrivateConfig().writeExcelUseXml;

	}

	@Override
	protected void preparedColumns() {
		Table sourceTable = item.getSourceTable();
		Table destTable = item.getDestTable();
		Map<Column, Column> columnsMap = ((TransformItem) item).getColumnsMap();
		// An empty map leaves both tables' own column lists in place; otherwise the destination
		// gets the map keys and the source the matching values, paired by position.
		if (!columnsMap.isEmpty()) {
			destTable.setColumns(columnsMap.keySet().toArray(new Column[columnsMap.size()]));
			sourceTable.setColumns(columnsMap.values().toArray(new Column[columnsMap.size()]));
		}

		sourceColumns = sourceTable.getColumns();

		destColumns = destTable.getColumns();
	}

	/**
	 * Capacity-one queue used as a signal: internalImp puts one element once workbook and sheet
	 * setup ends, and exportFinished blocks on take until then.
	 */
	protected volatile ArrayBlockingQueue<Object[]> expWaitingSemaphore = new ArrayBlockingQueue<Object[]>(1);

	@Override
	protected void exportFinished() {
		try {
			// An interrupt ends the wait early and the base exportFinished still runs.
			expWaitingSemaphore.take();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		super.exportFinished();
	}

	@Override
	public void internalImp() throws Throwable {
		ExcelTransformFile baseTranformFile = (ExcelTransformFile) ((TransformerMetaData) transformer
				.getMetaData()).getDestFile();
		ExcelTransformFile tranformFile = (ExcelTransformFile) ((TransformItem) item).getTransformFile();
		// In one-file mode every table writes into the shared destination file; otherwise each
		// item has a file of its own.
		String excelFile = transformer.getMetaData().getPaths()
				.getDtsFileFullPath(
						baseTranformFile.isOne() ? baseTranformFile.getFile() : tranformFile.getFile());
		File parentFile = new File(excelFile).getParentFile();
		if (parentFile != null && !parentFile.exists()) {
			parentFile.mkdirs();
		}
		Object workbook = null;// excel工作簿对象
		Object sheet = null; // excel表格对象
		String sheetName = "";// 表格名
		try {
			try {
				excelWriter = ExcelHandlerFactory.getExcelWriter(excelFile, useXml);
				if (baseTranformFile.isOne()) {
					workbook = baseTranformFile.getDocument();
				} else {
					workbook = excelWriter.createWorkbook(excelFile);
					tranformFile.setDocument(workbook);
				}

				// If the shared document is still null, it is created here and stored on the
				// shared file so later tables reuse it.
				if (workbook == null) {
					workbook = excelWriter.createWorkbook(excelFile);
					baseTranformFile.setDocument(workbook);
				}
				sheetName = item.getDestTable().getName();
				sheet = excelWriter.findSheetByName(workbook, sheetName);
				// A sheet with this name may already exist in the shared workbook; it is reused
				// and its header row rewritten.
				if (sheet == null) {
					sheet = createSheet(workbook, sheetName, excelWriter.getSheetCount(workbook));
				}

				// Row 0 holds the column names, so data rows start at row 1.
				int columnIndex = 0;
				for (Column column : destColumns) {
					excelWriter.setCellValue(sheet, 0, columnIndex++, column.getColumnName(), null);

				}

			} finally {
				// 释放exportFinished中的等待
				expWaitingSemaphore.put(new Object[0]);

			}
			// The copy loop is skipped only when the buffer holds exactly one batch and that batch
			// is the empty end marker.
			if (this.buf == null || (this.buf.size() != 1 || this.buf.peek().getRows().length != 0)) {
				createBuffer();
				while (true) {
					BufObject bufObj = this.buf.take();
					Object[][] values = bufObj.getRows();
					// 通知完毕
					if (values.length == 0) {
						return;
					}
					// After an error or cancel, batches are still taken but not written, so the
					// loop keeps running until the end marker.
					if (taskIsErroredOrCanceled()) {
						continue;
					}

					// 如果请求中止就直接退出
					final int len = values.length;
					for (int i = 0; i < len && !taskIsErroredOrCanceled(); i++) {
						// 使用xml模式写xls时，按行追加到工作簿
						if (useXml && tranformFile.getDtsFileName().endsWith("xls")) {

							// 新的sheet页
							if (rowHaveCopied + i + 1 >= MAX_ROW_2003 && (rowHaveCopied + i + 1) % MAX_ROW_2003 == 0) {
								// A new sheet starts whenever rowHaveCopied + i + 1 is a multiple of
								// 65536. For example, 65535 copied rows gives sheet "name(1)".
								int sheetNum = (int) ((rowHaveCopied + i + 1) / MAX_ROW_2003);
								int page = excelWriter.getSheetCount(workbook);
								sheet = createSheet(workbook, new StringBuilder(sheetName).append("(").append(
										sheetNum).append(")").toString(), page);
							}

							excelWriter.addRow(workbook, sheet, values[i]);

						} else {
							sheet = writeRow(sheet, destColumns, values[i], workbook, tranformFile, sheetName);
							rowHaveCopied++;
						}

					}

					// In this mode rowHaveCopied rises once per batch, which is why the sheet
					// check above adds i; the workbook is written after each batch.
					if (useXml && tranformFile.getDtsFileName().endsWith("xls")) {
						excelWriter.write(workbook);
						rowHaveCopied += values.length;
					}

					doTaskUpdate(false);
				}
			}

		} catch (Throwable t) {
			// The failure is recorded, the export query is interrupted and any LOB read is
			// cancelled before the error is rethrown.
			this.importError = t;
			// 强行中断执行查询的线程
			terminateExp();
			if (bigObjectReader != null) {
				bigObjectReader.cancel();
			}
			throw t;
		} finally {
			// 关闭源数据库连接
			closeSourceStmt();
			closeSourceConnection();
			// 清空队列
			clearBuffer();
			// Only a workbook of its own is saved here; the shared workbook is saved by
			// SaveExcelWorkbookTask.
			if (!baseTranformFile.isOne() && workbook != null) {
				saveExcelWorkBook(workbook);
			}

			// 关闭cache在磁盘上的临时文件
			if (bigObjectReader != null) {
				MiscUtil.close(bigObjectReader);
			}
		}
	}

	/**
	 * An XML-mode xls workbook is only closed, since its rows were written after each batch; any
	 * other workbook gets at least one sheet, Sheet1, then is written and closed.
	 */
	private void saveExcelWorkBook(Object workbook) {
		if (useXml && ((ExcelTransformFile) ((TransformItem) item).getTransformFile()).getDtsFileName().endsWith(
		"xls")) {
			excelWriter.close(workbook);
		} else {
			if (excelWriter.getSheetCount(workbook) < 1) {
				excelWriter.createSheet(workbook, "Sheet1", 0);
			}
			excelWriter.write(workbook);
			excelWriter.close(workbook);
		}
	}

	@Override
	protected Object getValueFromRs(Connection conn, ResultSet rs, int columnIndex, int columnType,
			String columnTypeName, Column column) throws SQLException {
		// Only STRUCT columns are read here; every other type uses the base class reading.
		switch (columnType) {
		case Types.STRUCT:// 按二进制流读取，转为十六进制字符串
			InputStream in = rs.getBinaryStream(columnIndex);
			// A null stream gives a null value. Otherwise the bytes are returned as a hex string,
			// or an SQLException is thrown if reading fails.
			if (in == null) {
				return null;
			} else
				try {
					return StringUtil.bytesToHexString(in.readAllBytes());
				} catch (Exception e) {
					throw new SQLException(e);
				}
		default:
			return super.getValueFromRs(conn, rs, columnIndex, columnType, columnTypeName, column);
		}
	}

	/**
	 * 写一行数据到excel文件，返回当前写入的sheet
	 */
	private Object writeRow(Object sheet, Column[] columns, Object[] values, Object workbook,
			TransformFile tranformFile, String sheetName) throws Throwable {
		String str = "";
		for (int i = 0; i < columns.length; i++) {
			str = "";
			Column column = columns[i];
			// Null values become nullString whatever the column type.
			if (values[i] == null) {
				str = nullString;
			} else
				switch (column.getColumnType()) {
				case Types.TINYINT:
				case Types.BIGINT:
				case Types.CHAR:
				case Types.NUMERIC:
				case Types.DECIMAL:
				case Types.INTEGER:
				case Types.SMALLINT:
				case Types.FLOAT:
				case Types.REAL:
				case Types.DOUBLE:
				case Types.VARCHAR:
				case Types.BOOLEAN:
				case Types.DATE:
				case Types.TIME:
				case Types.TIMESTAMP:
					str = values[i].toString();
					break;
				case Types.BIT:
					// Boolean.valueOf gives true only for the text true in any letter case, so
					// "true" becomes 1 and anything else 0.
					if (columns[i].getColumnTypeName().equalsIgnoreCase("bit")) {
						// 在excel文件里面bit类型类型数据为0表示false,为1表示true。
						str = Boolean.valueOf(values[i].toString()) ? "1" : "0";
					} else {
						str = values[i].toString();
					}
					break;
				case Types.BINARY:
				case Types.VARBINARY:
					str = StringUtil.bytesToHexString((byte[]) values[i], true);
					break;
				case Types.BLOB:
				case Types.LONGVARBINARY:
					Blob blob = (Blob) values[i];
					StringWriter writer = null;
					writer = new StringWriter();
					// The LOB reader is created on first use and replaced once terminated;
					// internalImp closes it in its finally block.
					if (bigObjectReader == null || bigObjectReader.isTerminated()) {
						bigObjectReader = new LobDataReader();
					}
					bigObjectReader.readBlob(blob, writer, null, null);
					str = writer.toString();
					break;
				case Types.CLOB:
				case Types.LONGVARCHAR:
					Clob clob = (Clob) values[i];
					long len = clob.length();
					// An empty CLOB is written as an empty string without using the reader.
					if (len > 0) {
						writer = new StringWriter();
						if (bigObjectReader == null || bigObjectReader.isTerminated()) {
							bigObjectReader = new LobDataReader();
						}
						bigObjectReader.readClob(clob, writer, false, null, null);
						str = writer.toString();
					} else {
						str = "";
					}
					break;
				default:
					str = values[i].toString();
				}
			// Rows before the limit go to row rowHaveCopied + 1, so with 100 rows copied the next
			// goes to row 101. At rowHaveCopied = 65535 the index wraps to 0 and a sheet name(1)
			// is created; with 65536 copied the row goes to row 1 of that sheet.
			if (tranformFile.getDtsFileName().endsWith("xls")) {
				long row = 0;
				if (rowHaveCopied + 1 >= MAX_ROW_2003) {
					row = (rowHaveCopied + 1) % MAX_ROW_2003;

					// 新的sheet页
					if (row == 0 && i == 0) {
						int sheetNum = (int) ((rowHaveCopied + 1) / MAX_ROW_2003);
						sheet = createSheet(workbook, new StringBuilder(sheetName).append("(").append(
								sheetNum).append(")").toString(), excelWriter.getSheetCount(workbook));

					}

				} else {
					row = rowHaveCopied + 1;
				}
				excelWriter.setCellValue(sheet, (int) row, i, str, null);
			} else {
				long row = 0;
				if (rowHaveCopied + 1 >= MAX_ROW_2007) {
					row = (rowHaveCopied + 1) % MAX_ROW_2007;
					// 新的sheet页
					if (row == 0 && i == 0) {
						int sheetNum = (int) ((rowHaveCopied + 1) / MAX_ROW_2007);
						sheet = createSheet(workbook, new StringBuilder(sheetName).append("(").append(
								sheetNum).append(")").toString(), excelWriter.getSheetCount(workbook));
					}
				} else {
					row = rowHaveCopied + 1;
				}
				excelWriter.setCellValue(sheet, (int) row, i, str, null);
			}
		}
		return sheet;
	}

	/**
	 * 新建sheet
	 */
	private Object createSheet(Object workbook, String sheetName, int sheetCount) {
		// sheet名超过31个字符时改用序号命名
		if (sheetName.length() > 31) {
			sheetName = new StringBuilder("sheet").append(sheetCount + 1).toString();
		}
		return excelWriter.createSheet(workbook, sheetName, sheetCount);
	}

	/**
	 * 异常处理
	 * 
	 * @param t
	 *            异常信息
	 */
	@Override
	public void taskFailed(final Throwable t) {
		Throwable tt = t;
		// A "Negative seek offset" message is replaced with the localized data-too-long message;
		// other failures pass through unchanged.
		if (t.getMessage() != null && t.getMessage().equalsIgnoreCase("Negative seek offset")) {
			tt = new Throwable(Messages.getMessage("dts.task.excel.data_too_long"));
		}
		super.taskFailed(tt);
	}
}
