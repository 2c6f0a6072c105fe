package com.norrolix.dts.plugin.txt.dm7.gui.dialog;

import com.norrolix.common.gui.table.PagedSQLTableViewer;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.dts.core.model.TxtTransformFile;
import com.norrolix.dts.plugin.support.dialect.TxtDbDialectAdapter;
import com.norrolix.dts.plugin.support.gui.dialog.PreviewDataDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Previews the rows of one text source file, page by page, parsed with the file's format.
 */
public class PreviewTxtDataDialog extends PreviewDataDialog {

	private TxtTransformFile transformFile;

	public PreviewTxtDataDialog(Shell parentShell, TxtTransformFile transformFile) {
		super(parentShell);
		this.transformFile = transformFile;
	}

	@Override
	protected PagedSQLTableViewer createTableViewer(Composite parent) {
		return new TxtPagedTableViewer(parent);
	}

	/**
	 * A text file can only be read forward, so every page is read from the start of the file.
	 */
	class TxtPagedTableViewer extends PagedSQLTableViewer {

		private String[] columnNames;

		public TxtPagedTableViewer(Composite parent) {
			super(parent);
		}

		/**
		 * Reads rows from the start of the file and keeps those from offset up to offset plus
		 * pageSize; for offset 20 and pageSize 10 the 30 first rows are read and the last 10
		 * kept. A header row, when the file has one, names the columns and is not a data row.
		 */
		@Override
		protected SQLTable query(long offset) {
			long end = offset + pageSize;
			String filePath = transformer.getMetaData().getPaths().getDtsFileFullPath(transformFile.getFile());
			Reader reader = null;
			try {
				InputStream inputStream = new FileInputStream(filePath);
				// A byte-order mark is skipped, so it is not read into the first value.
				inputStream.skip(FileUtil.isBomFile(new File(filePath), transformFile.getEncoding()));
				reader = new BufferedReader(new InputStreamReader(inputStream, transformFile.getEncoding()), 100 * 1024);
				// A copy of the adapter, as it keeps the size of the last row read.
				TxtDbDialectAdapter adapter = ((TxtDbDialectAdapter) transformer.getDialectAdapter()).clone();
				columnNames = null;
				if (transformFile.isShowColumnHeaders()) {
					columnNames = adapter.readRow(reader, transformFile);
				}
				List<SQLRow> rowList = new ArrayList<SQLRow>();
				for (long rowIndex = 0; rowIndex < end; rowIndex++) {
					String[] values = adapter.readRow(reader, transformFile);
					// An empty row is the end of the file.
					if (values.length == 0) {
						break;
					}
					// Without a header row the first data row gives the column count, and the
					// columns are named COL1, COL2 and so on.
					if (columnNames == null) {
						columnNames = new String[values.length];
						for (int i = 0; i < values.length; i++) {
							columnNames[i] = "COL" + (i + 1);
						}
					}
					if (rowIndex >= offset) {
						SQLRow row = new SQLRow(columnNames.length);
						// Values past the column count are dropped; a short row leaves its last
						// cells empty.
						for (int i = 0; i < columnNames.length && i < values.length; i++) {
							row.setValue(i, values[i]);
						}
						rowList.add(row);
					}
				}
				if (columnNames == null) {
					columnNames = new String[0];
				}
				final String[] names = columnNames;
				return new SQLTable(null, rowList.toArray(new SQLRow[rowList.size()])) {
					private static final long serialVersionUID = 1L;

					@Override
					public String[] getColumnNames() {
						return names;
					}
				};
			} catch (Exception e) {
				throw new RuntimeException(e);
			} finally {
				MiscUtil.close(reader);
			}
		}
	}
}
