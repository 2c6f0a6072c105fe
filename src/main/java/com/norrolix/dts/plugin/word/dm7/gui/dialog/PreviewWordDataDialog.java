/*
 * Previews, one page at a time, the data of one table in the first source Word file. When the file
 * is not in read-string mode, the constructor opens the table chosen by index and works out row
 * count and column names, and flipToPage reads cells directly from that table. In read-string mode
 * flipToPage hands paging to the base class, and query reads rows one by one through a copy of the
 * dialect adapter.
 */
package com.norrolix.dts.plugin.word.dm7.gui.dialog;

import com.norrolix.common.gui.table.PagedSQLTableViewer;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.word.WordHandlerFactory;
import com.norrolix.common.word.WordReader;
import com.norrolix.dts.core.model.WordTransformFile;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.support.dialect.WordDbDialectAdapter;
import com.norrolix.dts.plugin.support.gui.dialog.PreviewDataDialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class PreviewWordDataDialog extends PreviewDataDialog {
	/**
	 * Index passed to wordReader.getTable to pick which table of the document is shown.
	 */
	private int tableCount; // 要预览的Word表格序号

	public PreviewWordDataDialog(Shell parentShell, int tabCount) {
		super(parentShell);
		this.tableCount = tabCount;
	}

	@Override
	protected PagedSQLTableViewer createTableViewer(Composite parent) {
		return new WordPagedTableViewer(parent);
	}

	/*
	 * 按页显示Word表格数据的表格查看器
	 */
	class WordPagedTableViewer extends PagedSQLTableViewer {

		private WordReader wordReader;
		private Object wordTable; // Word文档中的某一张表格

		private int columnCount; // word文档中某张表格的列数
		private int rowCount; // word文档中某张表格的行数
		private String[] columnNames; // 表示列名称

		public WordPagedTableViewer(Composite parent) {
			super(parent);

			TransformerMetaData transformerMetaData = (TransformerMetaData) transformer.getMetaData();
			WordTransformFile transformFile = (WordTransformFile) transformerMetaData.getSourceFiles()[0];
			String filePath = transformerMetaData.getPaths().getDtsFileFullPath(transformFile.getFile());

			// In read-string mode none of these fields is set, so wordReader stays null and the
			// counts stay 0.
			if (!transformFile.isReadString()) {
				wordReader = WordHandlerFactory.getWordReader(filePath);
				Object document = transformFile.getDocument();
				// A document already held by the transform file is reused; only when it is absent
				// is the file parsed again from its path.
				if (document == null) {
					document = wordReader.getDocument(filePath);
				}
				wordTable = wordReader.getTable(document, tableCount);
				columnCount = wordReader.getColumnCount(wordTable);
				// With a header row, rowCount counts data rows only, so flipToPage adds 1 back
				// when it caps the range.
				if (transformFile.isShowColumnHead())
					rowCount = wordReader.getRowCount(wordTable) - 1;
				else
					rowCount = wordReader.getRowCount(wordTable);
				columnNames = new String[columnCount];
				int emptyColumnNameCount = 0;
				for (int col = 0; col < columnCount; col++) {
					if (transformFile.isShowColumnHead()) {
						columnNames[col] = wordReader.getCellValue(wordTable, 0, col);
						// Blank header cells get COL plus a running count of blank names, e.g.
						// headers "A","","B","" become A, COL1, B, COL2.
						if (StringUtil.isEmpty(columnNames[col])) {
							emptyColumnNameCount++;
							columnNames[col] = new StringBuilder("COL").append(String.valueOf(emptyColumnNameCount))
									.toString();
						}
					} else {
						// Without a header, names are zero-based by position: COL0, COL1, ...
						columnNames[col] = new StringBuilder("COL").append(String.valueOf(col)).toString();
					}
				}
			}
		}

		protected SQLTable query(long offset) {
			long end = offset + pageSize;
			TransformerMetaData transformerMetaData = (TransformerMetaData) transformer.getMetaData();
			WordTransformFile transformFile = (WordTransformFile) transformerMetaData.getSourceFiles()[0];
			try {
				wordReader = WordHandlerFactory
						.getWordReader(transformerMetaData.getPaths().getDtsFileFullPath(transformFile.getFile()));
				WordDbDialectAdapter word2DmDialectAdapter = (WordDbDialectAdapter) transformer.getDialectAdapter();
				// Rows are read through a clone rather than through the transformer's own adapter.
				word2DmDialectAdapter = word2DmDialectAdapter.clone();
				// -1 means the column count is unknown until the header or the first data row
				// fixes it.
				columnCount = -1;
				if (transformFile.showColumnHead) {
					columnNames = word2DmDialectAdapter.readRow(wordReader, transformFile);
					columnCount = columnNames.length;
					transformFile.setColumnCount(columnCount);
					transformFile.setColumnNames(columnNames);
				}
				List<SQLRow> rowList = new ArrayList<SQLRow>((int) (end - offset));
				// Rows can only be read in order, so every call reads from the first row. For
				// offset 20 and pageSize 10, rows 0 to 29 are read and only 20 to 29 are kept.
				for (int rowIndex = 0; rowIndex < end; rowIndex++) {
					String[] values = word2DmDialectAdapter.readRow(wordReader, transformFile);
					// An empty array from readRow marks the end of the data, even if the page is
					// not full.
					if (values.length == 0) {
						break;
					}
					// Without a header, the first data row sets the column count and every column
					// name is blank.
					if (columnCount == -1) {
						columnCount = values.length;
						columnNames = new String[columnCount];
						for (int i = 0; i < columnCount; i++) {
							columnNames[i] = "";
						}
						transformFile.setColumnCount(columnCount);
						transformFile.setColumnNames(columnNames);
					}
					if (rowIndex >= offset) {
						SQLRow row = new SQLRow(columnCount);
						// Values beyond the column count are dropped, and missing ones are left
						// unset in the row.
						for (int i = 0; i < columnCount; i++) {
							if (i < values.length) {
								row.setValue(i, values[i]);
							}
						}
						rowList.add(row);
					}
				}
				// The anonymous table reports the viewer's columnNames field as it is when
				// getColumnNames is called.
				SQLTable sqlTable = new SQLTable(null, rowList.toArray(new SQLRow[rowList.size()])) {
					private static final long serialVersionUID = 1L;

					public String[] getColumnNames() {
						return columnNames;
					}
				};
				return sqlTable;
			} catch (Exception e) {
				throw new RuntimeException(e);
			} finally {
				// The reader field is cleared after every query, so the next query builds a new
				// reader.
				if (wordReader != null) {
					wordReader = null;
				}
			}
		}


		@Override
		protected SQLTable flipToPage(int page) {
			TransformerMetaData transformerMetaData = (TransformerMetaData) transformer.getMetaData();
			WordTransformFile transformFile = (WordTransformFile) transformerMetaData.getSourceFiles()[0];

			if(transformFile.isReadString()) {
				return super.flipToPage(page);
			}
			
			int offset;
			int end;
			// With a header, table row 0 is skipped. For pageSize 10, page 2 and rowCount 15,
			// offset is 11 and end 21 is capped to 16, so table rows 11 to 15 are shown.
			if (((WordTransformFile) ((TransformerMetaData) transformer.getMetaData()).getSourceFiles()[0])
					.isShowColumnHead()) {
				offset = pageSize * (page - 1) + 1;
				end = offset + pageSize;
				if (end > rowCount + 1) {
					end = rowCount + 1;
				}
			} else {
				// Without a header, page 2 with pageSize 10 starts at table row 10, and end is
				// capped at rowCount.
				offset = pageSize * (page - 1) + 0;
				end = offset + pageSize;
				if (end > rowCount) {
					end = rowCount;
				}
			}
			
			List<SQLRow> rowList = new ArrayList<SQLRow>(end - offset);
			for (int i = offset; i < end; i++) { // 用于表示读的是第几行
				SQLRow row = new SQLRow(columnCount);
				for (int col = 0; col < columnCount; col++) { // 用于表示读的是第几列
					row.setValue(col, wordReader.getCellValue(wordTable, i, col));
				}
				rowList.add(row);
			}

			// SWT widgets may only be changed on the display thread, so calls from other threads
			// go through syncExec, which waits until the update has run.
			if (getTable().getDisplay().getThread() != Thread.currentThread()) {
				getTable().getDisplay().syncExec(new Runnable() {
					@Override
					public void run() {
						WordPagedTableViewer.super.setElements(columnNames,
								rowList.toArray(new SQLRow[rowList.size()]));
						updateActions();
					}
				});
			} else {
				super.setElements(columnNames, rowList.toArray(new SQLRow[rowList.size()]));
				updateActions();
			}
			// The rows are already pushed to the table through setElements, so no SQLTable is
			// returned.
			return null;
		}
	}
}
