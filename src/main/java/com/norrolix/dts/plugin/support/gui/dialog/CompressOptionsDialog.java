/*
 * A dialog for choosing a compression setting: a combo with four entries (indexes 0–3) and, for
 * indexes 2 and 3, a column list that can be typed or picked through TableColumnChooseDialog. The
 * starting state comes from setInitStrategyConfig, or else from the transform item's source table,
 * and init() applies it while the dialog area is built. OK validates and then builds a new
 * CompressOption from the combo index and the text, which getStrategyConfig returns. Column
 * candidates come from the mapping table viewer when one is given, otherwise from the item's
 * destination table.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.CompressOption;
import com.norrolix.dts.core.model.IStrategyOptionConfigDialog;
import com.norrolix.dts.core.model.StrategyOptionConfig;
import com.norrolix.tool.WorkbenchManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 压缩功能选择界面
 * 
 */
public class CompressOptionsDialog extends BaseDtsDialog implements IStrategyOptionConfigDialog{

	
	/**
	 * 是否压缩控件描述标签
	 */
	private Label compressColumnLabel;
	/**
	 * 是否压缩下拉框
	 */
	private Combo compressColumnCombo;
	/**
	 * 压缩值描述标签
	 */
	private Label compressColumnValueLabel;
	/**
	 * 压缩值输入框
	 */
	private Text compressColumnValueText;
	/**
	 * （Choose）按钮
	 */
	private Button colBtn;
	/**
	 * 转换条目
	 */
	private BaseItem transformItem;
	/**
	 * 映射界面的table
	 */
	private TableMappingDialog.MappingTableViewer mappingTableViewer;
	/**
	 * 初始化界面压缩配置
	 */
	private CompressOption initCompress;
	/**
	 * 当前界面的压缩配置
	 */
	private CompressOption compress;

	/**
	 * Either argument may be null; getColumns and the chooser button fall back accordingly.
	 */
	public CompressOptionsDialog(Shell parent, TableMappingDialog.MappingTableViewer mappingTableViewer,
			BaseItem transformItem) {
		super(parent);
		this.transformItem = transformItem;
		this.mappingTableViewer = mappingTableViewer;
	}

	@Override
	public void setInitStrategyConfig(StrategyOptionConfig config) {
		// The config must be a CompressOption or null, and it must be set before the dialog area
		// is created for init() to use it.
		this.initCompress=(CompressOption) config;
		
	}

	@Override
	public void setAfterOKFun(Consumer<StrategyOptionConfig> afterOkFun) {
	}
	
	@Override
	public void setAfterCancelFun(Consumer<Boolean> afterCancelFun) {
	}
	

	@Override
	protected void configureShell(Shell shell) {
		shell.setText(Messages.getMessage("dialog.compressOptionDialog.title"));
		// Reuses the parent shell's icon.
		shell.setImage(getParentShell().getImage());
		super.configureShell(shell);
		WorkbenchManager.setHelp(shell, "com.norrolix.dts.CompressOptionsDialog");
	}


	@Override
	protected Control createDialogArea(Composite parent) {
		// 父容器
		Composite compressSelectionComp = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = (GridLayout) compressSelectionComp.getLayout();
		// Three columns hold a label, a field and the chooser button; the combo spans the last
		// two.
		gridLayout.numColumns = 3;

		// 是否压缩控件描述标签
		compressColumnLabel = new Label(compressSelectionComp, SWT.NONE);
		compressColumnLabel.setText(Messages.getMessage("dts.dialog.table_dialog.label_compresscolumn"));

		this.compressColumnCombo = new Combo(compressSelectionComp, SWT.BORDER | SWT.READ_ONLY);
		this.compressColumnCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		compressColumnCombo.setItems(new String[] { "<--DEFAULT-->",
				Messages.getMessage("manager.dialog.table_dialog.compresscolumn_compress"),
				Messages.getMessage("manager.dialog.table_dialog.compresscolumn_specifycompresscolumn"),
				Messages.getMessage("manager.dialog.table_dialog.compresscolumn_specifynocompresscolumn") });

		compressColumnCombo.select(0);
		compressColumnCombo.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The listener exists before the text field is created, hence the null check.
				// Indexes 0 and 1 clear and disable the text and button; for example, switching
				// from 2 to 1 wipes a typed column list.
				if (compressColumnValueText != null) {
					if (compressColumnCombo.getSelectionIndex() <= 1) {
						compressColumnValueText.setText("");
						compressColumnValueText.setEnabled(false);
						colBtn.setEnabled(false);
					} else {
						colBtn.setEnabled(true);
						compressColumnValueText.setEnabled(true);
					}
				}
			}
		});

		// 压缩值描述标签
		compressColumnValueLabel = new Label(compressSelectionComp, SWT.NONE);
		compressColumnValueLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_compresscolumnvalue"));

		// 压缩值输入框
		compressColumnValueText = new Text(compressSelectionComp, SWT.BORDER);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		compressColumnValueText.setLayoutData(gridData);

		colBtn = new Button(compressSelectionComp, SWT.PUSH);

		// The "&" in the appended "(&,)" makes the comma the button's SWT mnemonic.
		colBtn.setText(new StringBuilder(String.valueOf(Messages.getMessage("manager.dialog.table_dialog.button_nohotkey")))
				.append("(&,)").toString());
		colBtn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				List<Column> columnList = new ArrayList<Column>();
				// Each element is cast to Column, so the viewer's elements must be Column
				// instances.
				Object[] colModels = getColumns();
				if (colModels != null && colModels.length != 0) {
					for (Object colModel : colModels) {
						columnList.add((Column) colModel);
					}
				}
				// With no transform item, the chooser gets a null destination table.
				TableColumnChooseDialog dialog = new TableColumnChooseDialog(getShell(),
						transformItem != null ? transformItem.getDestTable() : null,
						columnList, null, true, false);
				if (dialog.open() == Window.OK) {
					// The chosen columns replace any typed text; cancelling leaves the text
					// unchanged.
					compressColumnValueText.setText(dialog.getColumnStr());
				}
			}
		});

		init();

		return compressSelectionComp;
	}

	/**
	 * Priority: the viewer's elements, then the destination table's columns, else an empty array.
	 */
	private Object[] getColumns() {
		Object[] colModels = new Object[] {};
		if (mappingTableViewer != null) {
			colModels = mappingTableViewer.getElements();
		} else if (transformItem != null && transformItem.getDestTable() != null) {
			colModels = transformItem.getDestTable().getColumns();
		}
		return colModels;
	}

	private void init() {

		
		// An explicitly set config wins over the source table's stored option.
		if(initCompress == null && transformItem != null) {
			initCompress = transformItem.getSourceTable().getCompressOption();
		}
		
		if (initCompress == null) {
			// Firing the listener with index 0 starts the text and button disabled.
			compressColumnCombo.notifyListeners(SWT.Selection, null);
			return;
		}

		// The stored option value is used directly as the combo index, so it is expected to lie in
		// 0–3.
		compressColumnCombo.select(initCompress.getCompressOption());
		// Must run before the column list is set, because the listener clears the text for indexes
		// 0 and 1 and would wipe a list set earlier.
		compressColumnCombo.notifyListeners(SWT.Selection, null);
		if (initCompress.getCompressColumnList() != null) {
			compressColumnValueText.setText(initCompress.getCompressColumnList());
		}
	}

	@Override
	protected void afterCreate() {
		super.afterCreate();
		// Focusing OK lets Enter confirm the dialog straight away.
		getOkButton().setFocus();
	}

	/**
	 * 不显示进度条
	 */
	protected boolean isShowProgressBar() {
		return false;
	}

	private boolean checkField() {
		
		// Indexes 2 and 3 need a non-empty column list; 0 and 1 need nothing.
		if( (compressColumnCombo.getSelectionIndex()==2||compressColumnCombo.getSelectionIndex()==3) && StringUtil.isEmpty(compressColumnValueText.getText())) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("dts.dialog.table_dialog.error.compresscolumnvalue.isempty"));
			return false;
		}
		
		return true;
	}

	@Override
	protected void okPressed() {

		if (!checkField()) {
			return;
		}
		
		// A new object is built on each successful OK, and the text is stored even for indexes 0
		// and 1, where it is empty.
		compress = new CompressOption();
		compress.setCompressOption(compressColumnCombo.getSelectionIndex());
		compress.setCompressColumnList(compressColumnValueText.getText());
		
		super.okPressed();

	}

	@Override
	public StrategyOptionConfig getStrategyConfig() {
		// Stays null unless OK passed validation.
		return compress;
	}
}
