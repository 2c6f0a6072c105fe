/*
 * Shows one page of a source table's rows, read from the XML source file, in a paged table.
 * flipToPage streams the first source file and finds the Rows element whose Schema and Table
 * attributes match the source table. If that element names a dataFile, the reader switches to that
 * file in the same directory. Rows before the requested page are skipped, each Row's text is split
 * by the dialect adapter, and long or binary markers become placeholders. setTransformItem must be
 * called before paging, since it sets the table that is read.
 */
package com.norrolix.dts.plugin.xml.dm7.gui.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.PagedSQLTableViewer;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.common.xml.XMLHandlerFactory;
import com.norrolix.common.xml.XMLStreamReader;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.XMLTransformFile;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.support.gui.dialog.PreviewDataDialog;
import com.norrolix.dts.plugin.xml.dm7.dialect.XMLDmDialectAdapter;

import java.io.File;
import java.io.IOException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * 从XML导入到DM时，使用的预览数据对话框(使用XML流解析XML)
 */
public final class PreviewXMLDataDialog extends PreviewDataDialog {

	/**
	 * 分页SQL表格查看器(查看数据)
	 */
	class XMLPagedSQLTableViewer extends PagedSQLTableViewer {
		
		public XMLPagedSQLTableViewer(Composite parent) {
			super(parent);
		}

		/**
		 * Elements are the SQLRow objects built in flipToPage, so a column index maps straight to
		 * the row's value.
		 */
		protected Object getColumnText(Object element, int columnIndex) {
			return ((SQLRow) element).getValue(columnIndex);
		}

		/**
		 * Resolves dataFileName against mainDir, or the working directory when mainDir is null,
		 * using canonical paths. It throws when the result falls outside that directory, for
		 * example for a name such as ../x.xml.
		 */
		private File resolveDataFile(File mainDir, String dataFileName) throws IOException {
			File baseDir = (mainDir != null ? mainDir : new File("")).getCanonicalFile();
			File dataFile = new File(baseDir, dataFileName).getCanonicalFile();
			if (!dataFile.toPath().startsWith(baseDir.toPath())) {
				throw new IOException("Data file is outside of the directory " + baseDir.getPath() + ": " + dataFileName);
			}
			return dataFile;
		}

		@Override
		protected SQLTable flipToPage(int page) {
			// Pages are 1-based: with pageSize 50, page 3 gives start 100, so the first 100 Row
			// elements are skipped.
			int start = pageSize * (page - 1);
			XMLDmDialectAdapter adapter = (XMLDmDialectAdapter) transformer.getDialectAdapter();
			XMLTransformFile xmlFile = (XMLTransformFile) ((TransformerMetaData) transformer.getMetaData()).getSourceFiles()[0];
			XMLStreamReader handler = null;
			String filePath = transformer.getMetaData().getPaths().getDtsFileFullPath(xmlFile.getFile());
			try {
				handler = XMLHandlerFactory.getXMLStreamReader(filePath, xmlFile.getEncoding());
				handler.setCipher(xmlFile.getCipher());
				List<SQLRow> rows = new ArrayList<SQLRow>();
				boolean found = false;
				int columnCount = sourceTable.getColumns().length;
				int rowCount = 0;
				while (handler.hasNext()) {
					// 1: 元素开始, 2: 元素结束
					if (handler.getEventType() == XMLStreamConstants.START_ELEMENT) {
						String elementName = handler.getLocalName();
						// Once found is set, later Rows elements are not examined again; the
						// closing Rows tag then ends the read.
						if ("Rows".equalsIgnoreCase(elementName) && !found) {
							String dataFileName = null;
							String schemaName = null;
							String tableName = null;
							for (int i = 0; i < handler.getAttributeCount(); i++) {
								String attributeName = handler.getAttributeLocalName(i);
								String attributeValue = handler.getAttributeValue(i);
								if ("Schema".equalsIgnoreCase(attributeName)) {
									schemaName = attributeValue;
								} else if ("Table".equalsIgnoreCase(attributeName)) {
									tableName = attributeValue;
								} else if ("dataFile".equalsIgnoreCase(attributeName)) {
									dataFileName = attributeValue;
								}
							}
							if (sourceTable.getSchemaName().equals(schemaName)
									&& sourceTable.getName().equals(tableName)) {
								found = true;
								if (dataFileName != null) {
									// The main-file reader is closed and replaced by one on the
									// data file, with the same encoding and cipher. The data
									// file's Row elements then count as the table's rows.
									handler.close();
									File mainDir = new File(filePath).getParentFile();
									File dataFile = resolveDataFile(mainDir, dataFileName);
									handler = XMLHandlerFactory.getXMLStreamReader(dataFile.getCanonicalPath(), xmlFile.getEncoding());
									handler.setCipher(xmlFile.getCipher());
								}
							}
						}
						// 跳过当前页之前的行
						if ("Row".equalsIgnoreCase(elementName) && found && rowCount < start) {
							rowCount++;
						} else if ("Row".equalsIgnoreCase(elementName) && found && rowCount >= start) {
							String rowStr = handler.getElementText();
							// The adapter keeps commas inside the first CLOB or LONGVARCHAR column
							// instead of splitting on them.
							String[] values = adapter.splitRowStr(rowStr, sourceTable.getColumns());
							SQLRow sqlRow = new SQLRow(columnCount);
							for (int j = 0; j < columnCount; j++) {
								String value = values[j];
								// Both a missing value and the literal text null become SQL null
								// in the preview.
								if (value != null && !"null".equals(value)) {
									// A value beginning with # is shown as <Long Text>, or as
									// <Binary> for BLOB and LONGVARBINARY columns, instead of its
									// content.
									if (value.startsWith("#")) {
										// 用于预览
										int columnType = sourceTable.getColumns()[j].getColumnType();
										if (columnType != Types.BLOB && columnType != Types.LONGVARBINARY) {
											sqlRow.setValue(j, new StringBuilder("<").append("Long Text").append(">").toString());
										} else {
											sqlRow.setValue(j, new StringBuilder("<").append("Binary").append(">").toString());
										}
									} else {
										sqlRow.setValue(j, value);
									}
								} else {
									sqlRow.setValue(j, null);
								}
							}
							rows.add(sqlRow);
							rowCount++;
							// 获取所需数据后直接退出
							if (rowCount - start == pageSize) {
								handler.close();
								break;
							}
						}
					} else if (handler.getEventType() == XMLStreamConstants.END_ELEMENT && found) {
						String elementName = handler.getLocalName();
						if ("Rows".equalsIgnoreCase(elementName)) {
							handler.close();
							break;
						}
					}
					handler.next();
				}
				String[] columnNames = new String[columnCount];
				Table destTable = transformItem.getDestTable();
				Column[] columns = null;
				// Headers come from the destination table when it has columns, and otherwise from
				// the source table.
				if (destTable != null && destTable.getColumns() != null) {
					columns = destTable.getColumns();
				} else {
					columns = sourceTable.getColumns();
				}
				for (int i = 0; i < columns.length; i++) {
					columnNames[i] = columns[i].getColumnName();
				}
				// Table updates must run on the SWT display thread, so a call from another thread
				// hands them over with syncExec.
				if (getTable().getDisplay().getThread() != Thread.currentThread()) {
					getTable().getDisplay().syncExec(new Runnable() {
						@Override
						public void run() {
							XMLPagedSQLTableViewer.super.setElements(columnNames, rows.toArray(new SQLRow[rows.size()]));
							updateActions();
						}
					});
				} else {
					super.setElements(columnNames, rows.toArray(new SQLRow[rows.size()]));
					updateActions();
				}
			} catch (Exception e) {
				e.printStackTrace();
				final String message = String.valueOf(e);
				getTable().getDisplay().syncExec(new Runnable() {
					@Override
					public void run() {
						SimpleMessageDialog.openError(getTable().getShell(), message);
					}
				});
			} finally {
				// The reader may already be closed by one of the break paths, so any error from
				// closing it again is ignored.
				if (handler != null) {
					try {
						handler.close();
					} catch (Throwable t) {
					}
				}
			}
			// The page is delivered through setElements, so the return value carries nothing.
			return null;
		}
	}

	private Table sourceTable;
	private TransformItem transformItem;

	public PreviewXMLDataDialog(Shell shell) {
		super(shell);
	}
	
	@Override
	protected PagedSQLTableViewer createTableViewer(Composite parent) {
		return new XMLPagedSQLTableViewer(parent);
	}
	
	public void setTransformItem(TransformItem transformItem) {
		this.transformItem = transformItem;
		// sourceTable is derived here and is what flipToPage matches against the Rows attributes.
		sourceTable = transformItem.getSourceTable();
	}

}
