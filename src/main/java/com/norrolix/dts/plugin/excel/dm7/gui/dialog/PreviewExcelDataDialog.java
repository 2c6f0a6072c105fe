/*
 * Shows a paged preview of one sheet of the first source file. The viewer's constructor opens a
 * reader, caches the workbook on the transform file, and works out the sheet, row count and column
 * headings. Each page flip picks a read path (cell by cell, the stream reader's row batches, or a
 * StAX scan of an XML spreadsheet), collects that page's rows and hands them to the table on the
 * SWT display thread.
 */
package com.norrolix.dts.plugin.excel.dm7.gui.dialog;

import com.norrolix.common.excel.ExcelHandlerFactory;
import com.norrolix.common.excel.ExcelReader;
import com.norrolix.common.excel.ExcelStreamReader;
import com.norrolix.common.excel.OpenXMLExcelStreamReader;
import com.norrolix.common.excel.XmlExcel;
import com.norrolix.common.gui.table.PagedSQLTableViewer;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.xml.XMLHandlerFactory;
import com.norrolix.common.xml.XMLStreamReader;
import com.norrolix.dts.core.model.ExcelTransformFile;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.support.gui.dialog.PreviewDataDialog;

import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamConstants;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class PreviewExcelDataDialog extends PreviewDataDialog{
	/**
	 * Set by the dialog constructor and read by the viewer to pick the sheet.
	 */
	private String sheetName;
	class ExcelPagedTableViewer extends PagedSQLTableViewer {
		private ExcelReader excelReader;

		private Object sheet;

		private int columnCount;

		private int rowCount;

		private String[] columnNames;

		public ExcelPagedTableViewer(Composite parent) {
			super(parent);

			TransformerMetaData transformerMetaData = (TransformerMetaData) transformer
					.getMetaData();
			TransformFile transformFile = transformerMetaData.getSourceFiles()[0];
			String fileName = transformer.getMetaData().getPaths()
				.getDtsFileFullPath(transformFile.getFile());
				excelReader = ExcelHandlerFactory.getExcelReader(
						fileName,
						transformerMetaData.getPrivateConfig().readExcelByOpenXml,
						transformerMetaData.getPrivateConfig().readExcelUseXml);
			
			// The workbook is loaded once and stored on the transform file, so page flips reuse it
			// instead of reopening the file.
			Object workbook = transformFile.getDocument();
			if (workbook == null) {
				workbook = excelReader.getWorkbook(fileName);
				transformFile.setDocument(workbook);
			}
			sheet = excelReader.getSheet(workbook, sheetName);
			columnCount = excelReader.getColumnCount(sheet);
			// Excludes the heading row: a sheet whose reader reports 51 rows gives rowCount 50.
			rowCount = excelReader.getRowCount(sheet) - 1;
			columnNames = new String[columnCount];
			// Blank headings become COL1, COL2 and so on, numbered by how many blanks came before,
			// so headings ID, blank, NAME, blank become ID, COL1, NAME, COL2.
			int emptyColumnNameCount = 0;
			if(fileName.toLowerCase().endsWith(".xlsx")){
				try {
					if(excelReader instanceof OpenXMLExcelStreamReader){
						// The stream reader is asked for the heading row as index 1 here, while
						// the other readers below read it as row 0.
						String[][] rows = ((ExcelStreamReader)excelReader).getRow(workbook, sheet,1);
						if(rows != null)
							for (int i = 0; i < columnCount; i++) {
								columnNames[i] = ((ExcelStreamReader)excelReader).getCellValue(workbook, rows, i);
							}
						for (int col = 0; col < columnCount; col++) {
							if (StringUtil.isEmpty(columnNames[col])) {
								emptyColumnNameCount++;
								columnNames[col] = "COL" + String.valueOf(emptyColumnNameCount);
							}
						}
					}else{
						for (int col = 0; col < columnCount; col++) {
							columnNames[col] = String.valueOf(excelReader.getCellValue(sheet, 0, col));
							if (StringUtil.isEmpty(columnNames[col])) {
								emptyColumnNameCount++;
								columnNames[col] = "COL" + String.valueOf(emptyColumnNameCount);
							}
						}
					}
				} catch (Exception e1) {
					// Any failure while reading .xlsx headings renames every column COLn,
					// replacing names already read.
					for (int col = 0; col < columnCount; col++) {
							emptyColumnNameCount++;
							columnNames[col] = "COL" + String.valueOf(emptyColumnNameCount);
					}
				}
			}else{
				for (int col = 0; col < columnCount; col++) {
					columnNames[col] = String.valueOf(excelReader.getCellValue(sheet, 0, col));
					if (StringUtil.isEmpty(columnNames[col])) {
						emptyColumnNameCount++;
						columnNames[col] = "COL" + String.valueOf(emptyColumnNameCount);
					}
				}
			}
		}
		
		protected Object getColumnText(Object element, int columnIndex) {
			return ((SQLRow) element).getValue(columnIndex);
		}

		/**
		 * page counts from 1, offsets are zero-based row indexes, and rows reach the table through
		 * setElements, so the return value is null.
		 */
		protected SQLTable flipToPage(int page) {

			final List<SQLRow> rowList;

			TransformerMetaData transformerMetaData = (TransformerMetaData) transformer
					.getMetaData();

			ExcelTransformFile transformFile = (ExcelTransformFile) transformerMetaData
					.getSourceFiles()[0];

			boolean cellAsString = transformFile.isCellAsString();
			int offset = 0;

			// With cellAsString the heading row is shown as data; otherwise row 0 is skipped. For
			// pageSize 100, page 2 and cellAsString false, offset is 101.
			if (cellAsString) {
				offset = pageSize * (page - 1) + 0;
			} else {
				offset = pageSize * (page - 1) + 1;
			}

			// Clamps to the sheet's total row count: with rowCount 149, end drops from 201 to 150,
			// so rows 101 to 149 are read.
			int end = offset + pageSize;
			if (end > rowCount + 1) {
				end = rowCount + 1;
			}
			rowList = new ArrayList<SQLRow>(end - offset);
			String fileName = transformer.getMetaData().getPaths()
			.getDtsFileFullPath(transformFile.getFile());
			Object workbook = null;
			workbook = transformFile.getDocument();
			if (transformerMetaData.getPrivateConfig().readExcelByOpenXml
					&& fileName.toLowerCase().endsWith(".xlsx")) {
				sheet = excelReader.getSheet(workbook, sheetName);
			}
				boolean useXml = (workbook instanceof XmlExcel);
				if (transformerMetaData.getPrivateConfig().readExcelByOpenXml
						&& fileName.toLowerCase().endsWith(".xlsx")) {
					if (!(excelReader instanceof OpenXMLExcelStreamReader)) {
						for (int i = offset; i < end; i++) {
							SQLRow row = new SQLRow(columnCount);
							for (int col = 0; col < columnCount; col++) {
								row.setValue(col, excelReader.getCellValue(sheet, i, col));
							}
							rowList.add(row);
						}
					} else{
						// getRows returns one String[][] per row, with each cell's value at index
						// 1; if the call fails the page stays empty, and a null entry becomes a
						// row with no values set.
						List<String[][]> rowsList = null; 
						try {
							rowsList = ((ExcelStreamReader) excelReader).getRows(
								workbook, sheet, offset, end);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(rowsList!=null)
						for (String[][] rows : rowsList) {
							SQLRow row = new SQLRow(columnCount);
							if(rows!=null)
							for (int col = 0; col < columnCount; col++) {
								row.setValue(col, rows[col][1]);
							}
							rowList.add(row);
						}
					}
				} else if (!useXml) {
				for (int i = offset; i < end; i++) {
					SQLRow row = new SQLRow(columnCount);
					for (int col = 0; col < columnCount; col++) {
						row.setValue(col, excelReader.getCellValue(sheet, i, col));
					}
					rowList.add(row);
				}
			} else if(rowCount>0){
				try (XMLStreamReader xmlHandler = XMLHandlerFactory.getXMLStreamReader(fileName)) {

					String eleName;

					int col = 0;
					String text = null;
					int rowCount = 0;
					SQLRow row = new SQLRow(columnCount);
					while (xmlHandler.hasNext()) {
						int eventType = xmlHandler.getEventType();
						if (eventType == XMLStreamConstants.START_ELEMENT) {
							// Rows before offset are passed over without reading their Data, so
							// they stay empty until dropped.
							if (rowCount < offset) {
								xmlHandler.next();
								continue;
							}
							eleName = xmlHandler.getLocalName();
							if ("Data".equalsIgnoreCase(eleName)) {
								// getElementText leaves the reader on the Data end tag, which the
								// next() at the end of the loop then passes.
								text = xmlHandler.getElementText();
								row.setValue(col, text);
								col++;
							}
						} else if (eventType == XMLStreamConstants.END_ELEMENT) {
							eleName = xmlHandler.getLocalName();
							if ("Row".equalsIgnoreCase(eleName)) {
								col = 0;
								rowCount++;
								// Rows up to offset are dropped, and the cursor is advanced here
								// because continue skips the next() at the end of the loop. With
								// offset 101, the 102nd Row is the first one kept.
								if(rowCount <= offset){
									xmlHandler.next();
									continue;
								}
								rowList.add(row);
								row = new SQLRow(columnCount);
								if(rowCount - offset == pageSize)
									break;
							}
							if ("Table".equalsIgnoreCase(eleName)) {
								break;
							}
						}
						xmlHandler.next();
					}
				}
			}
			// setElements touches SWT widgets, so off the display thread it runs through syncExec,
			// which blocks until the table is updated.
			if (getTable().getDisplay().getThread() != Thread.currentThread()) {
				getTable().getDisplay().syncExec(new Runnable() {
					public void run() {
						setElements(
								columnNames,
								rowList
										.toArray(new SQLRow[rowList.size()]));
						updateActions();
					}
				});
			} else {
				setElements(columnNames, rowList
						.toArray(new SQLRow[rowList.size()]));
				updateActions();
			}
			return null;
		}
	}

	public PreviewExcelDataDialog(Shell shell,String sheetName) {
		super(shell);
		this.sheetName = sheetName;
	}

	protected PagedSQLTableViewer createTableViewer(Composite parent) {
		return new ExcelPagedTableViewer(parent);
	}


}
