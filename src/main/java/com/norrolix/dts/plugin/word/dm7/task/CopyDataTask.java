/*
 * Copies rows from a Word source into a DM7 table, reading on the calling thread and handing rows
 * to the base task's putRows in batches of batchSize. When the file is read as strings, the Word
 * dialect adapter returns one row of strings per call, and TxtUtil converts each row to values for
 * destColumns. Otherwise one Word table, chosen by the source table's tmpObjId, is read cell by
 * cell. The parsed document is cached on the transform file for reuse, and the inherited fields
 * rowHaveExported, importError and exportError carry row counts and error state.
 */
package com.norrolix.dts.plugin.word.dm7.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.common.word.WordHandlerFactory;
import com.norrolix.common.word.WordReader;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.WordTransformFile;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.core.util.TxtUtil;
import com.norrolix.dts.plugin.support.dialect.WordDbDialectAdapter;
import com.norrolix.dts.plugin.support.task.BaseDm7CopyDataTask;

/**
 * 将Word数据复制到DM7.
 */
public class CopyDataTask extends BaseDm7CopyDataTask {
	/**
	 * Cell text equal to this marker becomes SQL null; internalExp replaces the default with the
	 * file's own setting.
	 */
	private String nullString = "NULL";

	public CopyDataTask(ITransformer transformer, BaseItem transformItem) {
		super(transformer, transformItem);
		setTaskName(createTaskName(Messages.getMessage("task.name.transformtodb", new Object[] {
				((TransformerMetaData) transformer.getMetaData()).getSourceFiles()[0].getDtsFileName(), destTableName })));
		impWaiting = false;
	}

	@Override
	public void internalExp() throws Throwable {
		WordTransformFile transformFile = (WordTransformFile) ((TransformerMetaData) transformer.getMetaData()).getSourceFiles()[0];
		String fileName = transformer.getMetaData().getPaths().getDtsFileFullPath(transformFile.getFile());
		nullString = transformFile.getNullString();

		WordReader wordReader = WordHandlerFactory.getWordReader(fileName);
		// The document is loaded only once and stored on the transform file, so later callers
		// reuse it.
		Object document = transformFile.getDocument();
		if (document == null) {
			document = wordReader.getDocument(fileName);
			transformFile.setDocument(document);
		}
		seqNo = 1;
		// A positive maxRow caps the rows copied; zero or less means no cap, since both loops test
		// maxRow > 0 first.
		long maxRow = getMaxRow();
		if (transformFile.isReadString()) {/* 有表头时先跳过表头,再读取数据 */
			try {
				WordDbDialectAdapter dialectAdapter = (WordDbDialectAdapter) transformer.getDialectAdapter();
				// 初始化，读取第一行
				dialectAdapter.setCurrentRowSize(0);
				if (transformFile.isShowColumnHead()) {
					dialectAdapter.readRow(wordReader, transformFile);
				}
				createBuffer();
				Object[][] rows = null;
				int batchRow = 0;
				// Thread.interrupted also clears the interrupt flag when it stops the loop.
				while (!Thread.interrupted() && importError == null && getTaskStatus() != TaskStatus.CANCELED) {
					if ((maxRow > 0) && (rowHaveExported >= maxRow)) {
						break;
					}
					if (batchRow == 0) {
						rows = new Object[batchSize][];
					}
					String[] strings = dialectAdapter.readRow(wordReader, transformFile);
					// A null or empty row marks the end of data.
					if (strings == null || strings.length == 0) { // 读完了
						break;
					}
					rows[batchRow++] = TxtUtil.convertStringsToValues(strings, destColumns, nullString);
					rowHaveExported++;
					if (batchRow == batchSize) {
						putRows(rows, false);
						batchRow = 0;
					}
				}

				// Flush the last partial batch as an array of exact length; for example, batchSize
				// 500 and 1203 rows give two full batches, then one of 203.
				if (batchRow > 0 && batchRow < batchSize) {
					Object[][] newRows = new Object[batchRow][];
					System.arraycopy(rows, 0, newRows, 0, batchRow);
					putRows(newRows, false);
					newRows = null;
				}

				rows = null;
				// 更新任务状态
				doTaskUpdate(false);
			} catch (Throwable t) {
				// The error is recorded before it is rethrown, and exportFinished runs on success
				// and on failure alike.
				exportError = t;
				throw t;
			} finally {
				exportFinished();
			}
		} else {
			try {
				// tmpObjId holds the index of the Word table, set when the items were built.
				Object table = wordReader.getTable(document, (int) item.getSourceObject().getTmpObjId());
				int rowCount = wordReader.getRowCount(table);
				createBuffer();
				int destIdx = 0;
				int srcIdx = 0;
				Object[][] rows = new Object[batchSize][];
				int batchRow = 0;
				// With a header, row 0 holds the column names, so data starts at row 1.
				int begin = 1;
				if (!transformFile.isShowColumnHead()) {
					begin = 0;
				}
				for (int i = begin; i < rowCount; i++) {
					if (getTaskStatus() == TaskStatus.CANCELED || Thread.currentThread().isInterrupted() || importError != null) {
						break;
					}
					if ((maxRow > 0) && (rowHaveExported >= maxRow)) {
						break;
					}
					Object[] values = new Object[destColumns.length];
					destIdx = 0;
					for (Column destColumn : destColumns) {
						// Find the position of the mapped source column by name among the source
						// table's columns; for example, columns A, B, C with B mapped stop with
						// srcIdx 1.
						srcIdx = -1;
						Column srcColumn = ((TransformItem) item).getColumnsMap().get(destColumn);
						for (Column column : item.getSourceTable().getColumns()) {
							srcIdx++;
							if (column.getColumnName().equals(srcColumn.getColumnName())) {
								break;
							}
						}
						Object cellObject = wordReader.getRealCellValue(table, i, srcIdx);
						if (cellObject == null || (nullString != null && nullString.equals(cellObject))) {
							values[destIdx] = null;
						} else {
							values[destIdx] = cellObject;
						}
						destIdx++;
					}
					rows[batchRow] = values;
					rowHaveExported++;
					batchRow++;
					if (batchRow == batchSize) {
						putRows(rows, false);
						batchRow = 0;
						rows = new Object[batchSize][];
					}
				}
				if (batchRow > 0 && batchRow < batchSize) {
					Object[][] newRows = new Object[batchRow][];
					System.arraycopy(rows, 0, newRows, 0, batchRow);
					putRows(newRows, false);
					batchRow = 0;
					newRows = null;
				}
				rows = null;
				// 更新任务状态
				doTaskUpdate(false);
			} catch (Throwable t) {
				exportError = t;
				throw t;
			} finally {
				exportFinished();
			}
		}
	}

}
