/*
 * Previews a Parquet table's rows one page at a time. Rows come only forward from the handler's
 * row stream for the table, so pages already read are kept in a ParquetPageCache. flipToPage
 * serves a page from the cache, rereads the stream from the start for an earlier page that is not
 * cached, or reads ahead for a later one. close() shuts the stream and releases the cache.
 */
package com.norrolix.dts.plugin.parquet.dm7.gui.dialog;

import com.norrolix.common.gui.table.PagedSQLTableViewer;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.dts.plugin.parquet.dm7.transformer.ParquetPageCache;
import com.norrolix.dts.plugin.support.gui.dialog.PreviewDataDialog;
import com.norrolix.parquet.data.ParquetTable;
import com.norrolix.parquet.handler.impl.DefaultParquetFileHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class PreviewParquetDataDialog extends PreviewDataDialog{
	//当前预览表表名称
	private String parquetTableName;
    //预览Parquet数据的分页缓存
	private ParquetPageCache pageCache;
	private DefaultParquetFileHandler parquetHandler;

	class ParquetPagedTableViewer extends PagedSQLTableViewer{
		private ParquetTable table;
		private String[] columnNames;
		// pages read from the table's row stream since it was last opened
		private int readPages;
		
		public ParquetPagedTableViewer(Composite parent) {
			super(parent);
			// Uses the outer parquetHandler and parquetTableName, which the dialog constructor
			// assigns right after super(shell).
			table= parquetHandler.getTable(parquetTableName);
			columnNames=table.getColumnsNameList().toArray(new String[0]);;
		}	
	
		protected Object getColumnText(Object element, int columnIndex) {
			return ((SQLRow) element).getValue(columnIndex);
		}

		@Override
		protected SQLTable flipToPage(int page) {
			// offset is the 1-based number of the page's first row, e.g. page 3 with pageSize 20
			// gives 41 and end 61; end - offset only sizes the list.
			int offset = pageSize * (page - 1) + 1;
			int end = offset + pageSize; // exclusive
			List<SQLRow> rowList = new ArrayList<SQLRow>(end - offset);
			if(pageCache.hit(page)) {
				rowList.addAll(pageCache.read(page));
			}else {
				if(page<= pageCache.getLatestKey()) {
					//如果点击的page比缓存的页码小（往上翻），则需要关闭Parquet数据文件，从头构建缓存
					parquetHandler.close(parquetTableName);
					// Pages 1 to page+1 are reread, so one page past the requested one is cached
					// too; e.g. page 3 caches pages 1 to 4 and sets readPages to 4.
					for(int counter=1;counter<=page+1;counter++) {
						pageCache.write(counter,getPage());
					}
					readPages=page+1;
					rowList.addAll(pageCache.read(page));
				}else {
					// The page is beyond anything cached, so the pages between the last page read
					// from the stream and this one are read and cached first, and the next rows in
					// the stream are then used as this page.
					for(int counter=readPages+1;counter<page;counter++) {
						pageCache.write(counter,getPage());
					}
					rowList.addAll(getPage());
					readPages=page;
					//将当前缓存添加进去
					pageCache.write(page,rowList);
				}
			}
			// Viewer contents must be set on the SWT display thread; syncExec runs the update
			// there and waits until it is done.
			if (getTable().getDisplay().getThread() != Thread.currentThread()) {
				getTable().getDisplay().syncExec(new Runnable() {
					@Override
					public void run() {
						//一页显示的数据
			    		ParquetPagedTableViewer.super.setElements(columnNames, rowList.toArray(new SQLRow[rowList.size()]));
						updateActions();
					}
				});
			} else {
				super.setElements(columnNames, rowList.toArray(new SQLRow[rowList.size()]));
				updateActions();
			}
			return null;
		}
		
		private List<SQLRow> getPage(){
			List<SQLRow> rowList=new ArrayList<SQLRow>();
			List<String> columns=table.getColumnsNameList();
			// Reads up to pageSize rows; a null record marks the end of the data, so the last page
			// may be shorter or empty.
			for (int i = 0; i < pageSize; i++) {
				Map<String, Object> record = parquetHandler.getNextRow(parquetTableName);
				if(record==null) { //文件中已经没有数据了
					break;
				}
				SQLRow row = new SQLRow(record.size());
				// Each value is placed at its key's position in the table's column list, so rows
				// follow columnNames order whatever order the map iterates in.
				record.forEach((key,value)-> { 
					row.setValue(columns.indexOf(key), value);
				});
				rowList.add(row);
			}
		    return rowList;	
		}

	}
	
	
	public PreviewParquetDataDialog(Shell shell, String tableName, DefaultParquetFileHandler handler) {
		super(shell);
		parquetTableName=tableName;
		parquetHandler=handler;
		pageCache=ParquetPageCache.getInstance(tableName);
	}
	
	@Override
	protected PagedSQLTableViewer createTableViewer(Composite parent) {
		return new ParquetPagedTableViewer(parent);
	}
	
	@Override
	public boolean close() {
		// Closes this table's row stream and releases its page cache before the base dialog
		// closes.
		parquetHandler.close(parquetTableName);
		ParquetPageCache.close(this.parquetTableName);
		return super.close();
	}

}
