/*
 * Edits the data type mappings between the input's source and destination database types in a
 * table, and renders the table as XML text. On creation it loads the mappings from
 * DataTypeMappingService into a DataTypeMapComposite and records the rendered text as the saved
 * baseline in orginalText. Table edits call fireConfigChanged on the service, and the registered
 * listener then re-renders currentText and fires PROP_DIRTY. The editor is dirty while currentText
 * differs from the baseline. doSave, the save button and the popup Save action each write every
 * row through the service and reset the baseline.
 */
package com.norrolix.dts.rcp.editor;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.config.IConfigurationListener;
import com.norrolix.dts.core.gui.DataTypeMapComposite;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.DataTypeMapping;
import com.norrolix.dts.rcp.service.DataTypeMappingService;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.editor.EditorPartBase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * 
 * ClassName: DataTypeMapTabEditor 
 * Function: 数据类型映射编辑
 */
public class DataTypeMapTabEditor extends EditorPartBase {

	/**
	 * Has the same ID value as DataTypeMapEditor.
	 */
	public static final String ID = "com.norrolix.dts.rcp.editor.DataTypeMapEditor";

	private File file;
	private int sourceDbType, destDbType;
	private DataTypeMapComposite dataTypeMapComposite;
	public DataTypeMappingService dataTypeMappingService = DataTypeMappingService.getInstance();
	protected DataTypeMapEditorInput input;//连接编辑input
	/** 用于控制DIRTY的已保存内容 */
	private String orginalText;
	/** 当前字段映射内容 */
	private String currentText;
	/** 字段映射变化监听器 */
	private DataTypeMapConfigurationListener dataTypeMapConfigurationListener = new DataTypeMapConfigurationListener();

	public void createPartControl(Composite parent) {
		// Requires a DataTypeMapEditorInput; any other input type fails this cast.
		input = (DataTypeMapEditorInput) getEditorInput();
		setPartName(input.getName());
		// 文件路径
		file = input.getFile();
		// 源类型
		sourceDbType = input.getSourceDbType();
		// 目标类型
		destDbType = input.getDestDbType();

		dataTypeMapComposite = new DataTypeMapComposite(null, sourceDbType, destDbType, parent, 4) {
			protected void setTableViewerProp(CommonTableViewer tableViewer) {
				super.setTableViewerProp(tableViewer);
				// Hides the table column at index 10.
				tableViewer.setColumnVisible(10, false);
			}

			protected void createPopupActions(MenuManager popupMenuManager) {
				super.createPopupActions(popupMenuManager);
				popupMenuManager.add(new SaveAction());
			};

			protected void createActionButtons(Composite btnComposite) {
				super.createActionButtons(btnComposite);
				// 控制按钮宽度一致
				((GridLayout) btnComposite.getLayout()).numColumns++;
				final Button saveButton = new Button(btnComposite, SWT.PUSH);
				saveButton.setText(Messages.getMessage("dialog.button.save"));
				saveButton.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent event) {
						saveDataTypeMap();
					}
				});
				Object[] selectElements = mappingTableViewer.getSelectionElements();
				// The button starts disabled when nothing is selected and then follows the
				// selection, but a save still writes every row, not only the selected ones.
				if (selectElements == null || selectElements.length == 0)
					saveButton.setEnabled(false);
				mappingTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

					public void selectionChanged(SelectionChangedEvent event) {
						saveButton.setEnabled(!event.getSelection().isEmpty());
					}
				});
			};

			@Override
			protected void dataTypeMapChanged() {
				// Table edits go through a service event, so every registered listener, including
				// this editor's, re-renders its text.
				dataTypeMappingService.fireConfigChanged();
			}
		};
		GridLayout gl = new GridLayout(1, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		dataTypeMapComposite.setLayout(gl);
		// The mappings are loaded before the baseline is taken, so orginalText matches the loaded
		// table.
		refresh();

		try {
			orginalText = getDataTypeMapStr();
		} catch (Exception e1) {
			orginalText = "";
		}
		currentText = orginalText;
		// getDataTypeMapStr always includes the datatypes wrapper, so the baseline is empty only
		// if rendering threw. In that case no listener is registered, currentText never changes
		// and the editor never becomes dirty.
		if (!StringUtil.isEmpty(orginalText)) {
			try {
				dataTypeMappingService.addConfigurationListener(dataTypeMapConfigurationListener);
			} catch (Exception e) {
			}
		}

		// 注册F1帮助
		WorkbenchManager.setHelp(parent, getHelp());
	}

	protected String getHelp() {
		return "com.norrolix.dts.DatatypeMapView";
	}

	// 保存
	public void doSave(IProgressMonitor monitor) {
		// If save throws, the baseline is not reset and PROP_DIRTY is not fired. Otherwise
		// PROP_DIRTY fires after currentText equals the new baseline, so the workbench reads
		// isDirty as false.
		save();
		try {
			orginalText = getDataTypeMapStr();
		} catch (Exception e) {
			orginalText = "";
		}
		currentText = orginalText;
		firePropertyChange(PROP_DIRTY);
	}

	public void save() {
		List<DataTypeMapping> dataTypeMappingList = new ArrayList<DataTypeMapping>();
		for (Object object : dataTypeMapComposite.getElements()) {
			// Every table element is cast to DataTypeMapping.
			dataTypeMappingList.add((DataTypeMapping) object);
		}
		// Errors from the service are passed on, so callers keep the old baseline.
		try {
			// Stores the mappings under the type names, not the numeric codes that
			// getDataTypeMapStr writes.
			dataTypeMappingService.saveDataTypeMapping(file, DataSourceType.getTypeName(sourceDbType), DataSourceType.getTypeName(destDbType),
					dataTypeMappingList);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void doSaveAs() {

	}

	public boolean isDirty() {
		// A null currentText never counts as dirty. For example, after one precision is edited the
		// rendered text differs from the baseline and the editor is dirty; editing it back makes
		// the texts equal again and the editor clean.
		if ((currentText != null) && !currentText.equals(orginalText)) {
			return true;
		}
		return false;
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void setPartName(String partName) {
		super.setPartName(partName);
	}

	protected Control getControl() {
		return dataTypeMapComposite;
	}

	@Override
	public void setFocus() {
		dataTypeMapComposite.setFocus();
	}

	@Override
	public void dispose() {
		// Unregisters the listener that createPartControl may have added.
		dataTypeMappingService.removeConfigurationListener(dataTypeMapConfigurationListener);
		super.dispose();
	}

	public void refresh() {
		// Mappings are looked up by file and by the two type names.
		List<DataTypeMapping> mappings = dataTypeMappingService.getDataTypeMappings(file, DataSourceType.getTypeName(sourceDbType),
				DataSourceType.getTypeName(destDbType));
		dataTypeMapComposite.setElements(mappings.toArray());
	}

	/**
	 * 当前字段映射内容
	 * @return
	 */
	public String getCurrentText() {
		return currentText;
	}

	/**
	 * 
	 * ClassName: DataTypeMapConfigurationListener
	 * Function: (字段映射变化监听器)
	 */
	class DataTypeMapConfigurationListener implements IConfigurationListener {

		@Override
		public void configChanged() {
			try {
				// If rendering fails, currentText keeps its old value, but PROP_DIRTY is still
				// fired.
				currentText = getDataTypeMapStr();
			} catch (Exception e) {
				e.printStackTrace();
			}
			firePropertyChange(PROP_DIRTY);
		}
	}

	/**
	 * 将字段映射内容转换为XML文本
	 * 
	 * @return
	 */
	public String getDataTypeMapStr() {
		// The header uses the numeric codes; for codes 1 and 2 it reads <datatypes sourceDb="1"
		// destDb="2">. Each getter's value is placed between quotes as it is, so a null value
		// appears as the text null. Every line ends with CRLF.
		String text = "<datatypes sourceDb=" + "\"" + sourceDbType + "\"" + " destDb=" + "\"" + destDbType + "\"" + ">\r\n";
		for (Object element : dataTypeMapComposite.getElements()) {
			DataTypeMapping dataTypeMapping = (DataTypeMapping) element;
			text += "  <datatype>\r\n";
			text += "    <source typename=" + "\"" + dataTypeMapping.getSourceTypeName() + "\"" + " precision=" + "\"" + dataTypeMapping.getSourcePrecision() + "\""
					+ " scale=" + "\"" + dataTypeMapping.getSourceScale() + "\"" + " defaultValue=" + "\"" + dataTypeMapping.getSourceDefaultValue() + "\"" + " />\r\n";
			text += "    <dest typename=" + "\"" + dataTypeMapping.getDestTypeName() + "\"" + " precision=" + "\"" + dataTypeMapping.getDestPrecision() + "\""
					+ " precisionTimes=" + "\"" + dataTypeMapping.getDestPrecisionTimes() + "\"" + " forceChar=" + "\"" + dataTypeMapping.isDestIsChar() + "\""
					+ " scale=" + "\"" + dataTypeMapping.getDestScale() + "\"" + " defaultValue=" + "\"" + dataTypeMapping.getDestDefaultValue() + "\"" + " />\r\n";
			text += "  </datatype>\r\n";
		}
		text += "</datatypes>\r\n";
		return text;
	}

	// 保存字段映射并通知变化
	public void saveDataTypeMap() {
		// Unlike doSave, this fires a service change rather than PROP_DIRTY itself. When the
		// listener is registered, it then re-renders currentText, which equals the new baseline,
		// and fires PROP_DIRTY.
		save();
		try {
			orginalText = getDataTypeMapStr();
		} catch (Exception e) {
			orginalText = "";
		}
		currentText = orginalText;
		dataTypeMappingService.fireConfigChanged();
	}

	/**
	 * Popup menu entry that runs the same save path as the save button.
	 */
	class SaveAction extends Action {

		public SaveAction() {
			String message = Messages.getMessage("dialog.button.save");
			setText(message);
		}

		@Override
		public void run() {
			saveDataTypeMap();
		}

	}

}
