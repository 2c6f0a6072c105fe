/*
 * Adds one more tab to the base table mapping dialog, listing the Parquet type details of each
 * source column read-only. createControls lets the base dialog build its own tabs, then adds a tab
 * whose table viewer has one row per column name of the item's source table. Each cell is fetched
 * on demand from the DefaultParquetFileHandler by table name and column name, so the dialog keeps
 * no copy of the type data.
 */
package com.norrolix.dts.plugin.parquet.dm7.gui.dialog;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.gui.DtsTableViewer;
import com.norrolix.dts.core.model.ParquetTransformFile;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.plugin.support.gui.dialog.ToDm7TableMappingDialog;
import com.norrolix.parquet.handler.impl.DefaultParquetFileHandler;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabItem;

public final class ParquetDmTableMappingDialog extends ToDm7TableMappingDialog{
	
	/**
	 * The source table of this item names the Parquet table that the handler is queried for.
	 */
	TransformItem transformItem;
	DefaultParquetFileHandler handler;
	protected DataTypeTableViewer dataTypeTableViewer;
	
	/**
	 * Header labels for the type tab; their order must match the case numbers in
	 * DataTypeTableViewer.getColumnText, from 0 for the column name to 5 for the time unit.
	 */
	protected String[] DATATYPE_COLUMN_NAMES= new String[] {
		     Messages.getMessage("dts.parquet.datatype.sourcecolumnname"),
			 Messages.getMessage("dts.parquet.datatype.sourceprimitivetype"),
			 Messages.getMessage("dts.parquet.datatype.sourcelogicaltype"),
			 Messages.getMessage("mappingtable.column.precision"),
			 Messages.getMessage("mappingtable.column.scale"),
			 Messages.getMessage("dts.parquet.datatype.timeunit")
		};
	
	public ParquetDmTableMappingDialog(Shell parent, TransformItem transformItem,
			ParquetTransformFile transformFile, DefaultParquetFileHandler handler) {
		super(parent);
		this.handler=handler;
		this.transformItem=transformItem;
	}
	
	@Override
	protected  void createControls(Composite container) {
		// super.createControls runs first, so the Parquet tab created below is added to
		// tansformTabFolder after the base dialog's tabs.
		super.createControls(container);
		//增加源端表的数据类型信息
	    Composite parquetDataTypeComposite = new Composite(tansformTabFolder, SWT.NONE);
	    GridLayout gridLayout = new GridLayout();
	    parquetDataTypeComposite.setLayout(gridLayout);
	    parquetDataTypeComposite.setBackground(container.getBackground());    
	    createParquetDataTypeArea(parquetDataTypeComposite);
	    TabItem parquetDataTypeTabItem = new TabItem(tansformTabFolder, SWT.NONE);
	    parquetDataTypeTabItem.setText(Messages.getMessage("dialog.tabitem.parquettypeinfo"));
	    parquetDataTypeTabItem.setControl(parquetDataTypeComposite);	
	}
	
	protected void createParquetDataTypeArea(Composite parquetDataTypeComposite) {
		createParquetDataTypeTableViewer(parquetDataTypeComposite);	
	}

	protected Composite createParquetDataTypeTableViewer(Composite parent) {
		Composite tableComposite = new Composite(parent, SWT.NONE);
		tableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		tableComposite.setLayout(gridLayout);
		String tableName=transformItem.getSourceTable().getName();
		dataTypeTableViewer = new DataTypeTableViewer(tableComposite,tableName);
		dataTypeTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Each source column name becomes one row element of the viewer; the handler's column
		// count sizes the array passed to toArray.
		String[] SourceColumnsName=handler.getTable(tableName).getColumnsNameList().toArray(new String[handler.getColumnCount(tableName)]);
		dataTypeTableViewer.setElements(DATATYPE_COLUMN_NAMES,SourceColumnsName);
		return tableComposite;
	}
	
	/**
	 * Table viewer whose elements are column name strings and whose cells all come from the outer
	 * dialog's handler.
	 */
	class DataTypeTableViewer extends DtsTableViewer {
		
		String tableName;

		public DataTypeTableViewer(Composite parent,String tableName) {
			super(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
			this.tableName=tableName;
		}
		
		 @Override
		 protected boolean canModify(Object element, int columnIndex) {
		    // Every cell is read-only, because the tab only shows source type information.
		    return false;
		 }
		 
		 @Override
		 protected Object getColumnText(Object element, int columnIndex) {
			 String colName=(String)element;
			 // The column index picks the handler lookup, e.g. index 3 returns getColumnPrecision
			 // for this table and column; any index outside 0 to 5 yields null.
			 switch (columnIndex) {
		     case 0: return colName;
		     case 1: return handler.getPrimitiveTypeName(tableName, colName);
		     case 2: return handler.getLogicalTypeName(tableName, colName);
		     case 3: return handler.getColumnPrecision(tableName, colName);
		     case 4: return handler.getColumnScale(tableName, colName);
		     case 5: return handler.getColumnUnit(tableName, colName);
		     default: return null;
		     }
		 }	 
	}	
	


}
