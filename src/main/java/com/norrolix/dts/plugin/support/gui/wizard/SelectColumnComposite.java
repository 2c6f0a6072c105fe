/*
 * Composite for choosing how a column is picked: by primary key (the first key or all keys), by
 * column names taken from TableColumnChooseDialog, or by a column position. create builds three
 * rows of controls, and afterCreate then copies a ColumnChooseConfig into the widgets and applies
 * the enable state. setComponentStatus is the one place enablement is worked out: the three check
 * boxes follow the enable flag, and each dependent control is active only when enable and its own
 * check box are both true. getColumnChooseConfig writes the widget state back into the same config
 * object it returns, so the caller and this composite share that instance.
 */
package com.norrolix.dts.plugin.support.gui.wizard;

import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.ColumnChooseConfig;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.plugin.support.gui.dialog.TableColumnChooseDialog;

import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * @desc 列选择方式控件
 */
public class SelectColumnComposite extends Composite {

	/**
	 * Each check box switches one selection method on or off. The two radios decide pkColType and
	 * are usable only while usePkCheckBtn is checked.
	 */
	protected Button usePkCheckBtn, firstPkAsColRadio, allPksAsColRadio, useSelectColCheckBtn;
	protected Text colNameText;
	protected Button selectColBtn;
	protected Button useColPosCheckBtn;
	protected Text colPosText;

	/**
	 * Passed unchanged to TableColumnChooseDialog together with the table.
	 */
	private List<Column> columnList;
	private Table table;
	private ColumnChooseConfig columnChooseConfig;
	/**
	 * Holds the dialog's last OK result and stays null until then. While it is null,
	 * fillColumnChooseConfig leaves selectColNames untouched.
	 */
	private List<String> selectColumns;
	/**
	 * Master switch: when false, setComponentStatus disables every control regardless of the check
	 * box states.
	 */
	private boolean enable;

	public SelectColumnComposite(Composite parent, ColumnChooseConfig columnChooseConfig, Table table,
			List<Column> columnList, boolean enable, int style) {
		super(parent, style);
		this.columnChooseConfig = columnChooseConfig;
		this.columnList = columnList;
		this.table = table;
		this.enable = enable;
		create();
	}

	/**
	 * @desc create
	 */
	private void create() {
		Composite rootComposite = new Composite(this, SWT.NULL);
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginBottom = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		rootComposite.setLayout(gridLayout);

		Composite pkComp = new Composite(rootComposite, SWT.FILL);
		pkComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		GridLayout pkLayout = new GridLayout(3, false);
		pkLayout.marginWidth = 0;
		pkComp.setLayout(pkLayout);

		usePkCheckBtn = new Button(pkComp, SWT.CHECK);
		usePkCheckBtn.setText(Messages.getMessage("dts.dialog.ColumnChooseDialog.usePkCheckBtn.title",
				new Object[] { getColumnTitle() }));
		usePkCheckBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		// These initial selections, and the "1" in colPosText, are overwritten by
		// updateButtonSelection in afterCreate, so the config decides what is shown.
		usePkCheckBtn.setSelection(true);

		firstPkAsColRadio = new Button(pkComp, SWT.RADIO);
		firstPkAsColRadio.setText(Messages.getMessage("dts.dialog.ColumnChooseDialog.firstPkAsColRadio.title"));
		firstPkAsColRadio.setLayoutData(
				new GridData(SWT.BEGINNING, SWT.FILL, false, false));
		firstPkAsColRadio.setSelection(true);

		allPksAsColRadio = new Button(pkComp, SWT.RADIO);
		allPksAsColRadio.setText(Messages.getMessage("dts.dialog.ColumnChooseDialog.allPksAsColRadio.title"));
		allPksAsColRadio.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		allPksAsColRadio.setSelection(false);

		Composite colNameComp = new Composite(rootComposite, SWT.FILL);
		colNameComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		GridLayout colNameLayout = new GridLayout(3, false);
		colNameLayout.marginWidth = 0;
		colNameComp.setLayout(colNameLayout);

		useSelectColCheckBtn = new Button(colNameComp, SWT.CHECK);
		useSelectColCheckBtn.setText(
				Messages.getMessage("dts.dialog.ColumnChooseDialog.useSelectColCheckBtn.title", new Object[] { getColumnTitle() }));
		useSelectColCheckBtn
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

		colNameText = new Text(colNameComp, SWT.BORDER);
		// Not editable, so the text changes only through the dialog or setColNameText.
		colNameText.setEditable(false);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		colNameText.setLayoutData(gd);

		selectColBtn = new Button(colNameComp, SWT.PUSH);
		selectColBtn.setText(Messages.getMessage("dts.dialog.m_view_log_dialog.button.column_choose", new Object[] { getColumnTitle() }));
		selectColBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The dialog gets the current column text. On OK, both the shown string and
				// selectColumns are replaced; on cancel, neither changes.
				TableColumnChooseDialog dialog = new TableColumnChooseDialog(getShell(), table, columnList,
						colNameText.getText(), true, true);
				if (dialog.open() == Window.OK) {
					colNameText.setText(dialog.getColumnStr());
					selectColumns = dialog.getColumnList();
				}
			}
		});

		Composite colPosComp = new Composite(rootComposite, SWT.FILL);
		colPosComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		GridLayout colPosLayout = new GridLayout(2, true);
		colPosLayout.marginWidth = 0;
		colPosComp.setLayout(colPosLayout);

		useColPosCheckBtn = new Button(colPosComp, SWT.CHECK);
		useColPosCheckBtn.setText(
				Messages.getMessage("dts.dialog.ColumnChooseDialog.useColPosCheckBtn.title", new Object[] { getColumnTitle() }));
		useColPosCheckBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		colPosText = new NumberTextViewer(colPosComp, SWT.BORDER).getControl();
		colPosText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		colPosText.setText("1"); //$NON-NLS-1$
		// All three check boxes rerun setComponentStatus, so the dependent controls follow each
		// click immediately.
		usePkCheckBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setComponentStatus();
			}
		});

		useSelectColCheckBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setComponentStatus();
			}
		});

		useColPosCheckBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setComponentStatus();
			}
		});

		// Runs last because both steps in afterCreate dereference every widget created above.
		// Subclasses may override afterCreate.
		afterCreate();
	}

	protected void afterCreate() {
		updateButtonSelection();
		setComponentStatus();
	}

	/**
	 * @desc 初始化选中状态
	 */
	private void updateButtonSelection() {
		// A null config is replaced by a new ColumnChooseConfig, so the later fill and get calls
		// always have an object to work with.
		if (columnChooseConfig == null) {
			columnChooseConfig = new ColumnChooseConfig();
		}
		usePkCheckBtn.setSelection(columnChooseConfig.usePkAsCol);
		useSelectColCheckBtn.setSelection(columnChooseConfig.useSelectColName);
		useColPosCheckBtn.setSelection(columnChooseConfig.useSelectColPos);
		// pkColType 1 selects the first-key radio and 2 selects the all-keys radio. Any other
		// value leaves both unselected.
		firstPkAsColRadio.setSelection(columnChooseConfig.pkColType == 1);
		allPksAsColRadio.setSelection(columnChooseConfig.pkColType == 2);
		colPosText.setText(String.valueOf(columnChooseConfig.colPos));
	}

	protected String getColumnTitle() {
		// Empty by default, so the three check box labels and the button text get an empty
		// argument unless a subclass overrides this.
		return "";
	}

	public void setControl(boolean enable) {
		this.enable = enable;
		setComponentStatus();
	}

	public void setColNameText(String colNameStr) {
		if (colNameText != null) {
			colNameText.setText(colNameStr);
		}
	}

	/**
	 * @desc 设置控件状态
	 */
	protected void setComponentStatus() {
		usePkCheckBtn.setEnabled(enable);
		useSelectColCheckBtn.setEnabled(enable);
		useColPosCheckBtn.setEnabled(enable);
		// For example, with enable true, the key box checked and the name box unchecked, both
		// radios are enabled while colNameText and selectColBtn are disabled. With enable false,
		// all of them are disabled.
		boolean isUsePkAsCol = enable && usePkCheckBtn.getSelection();
		boolean isSelectCol = enable && useSelectColCheckBtn.getSelection();
		boolean isUseColPos = enable && useColPosCheckBtn.getSelection();
		allPksAsColRadio.setEnabled(isUsePkAsCol);
		firstPkAsColRadio.setEnabled(isUsePkAsCol);
		colNameText.setEnabled(isSelectCol);
		selectColBtn.setEnabled(isSelectCol);
		colPosText.setEnabled(isUseColPos);
	}

	/**
	 * @desc 获得列选择方式
	 * @return
	 */
	public ColumnChooseConfig getColumnChooseConfig() {
		fillColumnChooseConfig();
		return columnChooseConfig;
	}

	public void setColumnChooseConfig(ColumnChooseConfig columnChooseConfig) {
		this.columnChooseConfig = columnChooseConfig;
		updateButtonSelection();
		setComponentStatus();
	}

	public void fillColumnChooseConfig() {
		columnChooseConfig.usePkAsCol = usePkCheckBtn.getSelection();
		columnChooseConfig.useSelectColName = useSelectColCheckBtn.getSelection();
		columnChooseConfig.useSelectColPos = useColPosCheckBtn.getSelection();
		// 2: 全部主键, 1: 第一个主键
		if (allPksAsColRadio.getSelection()) {
			columnChooseConfig.pkColType = 2;
		} else if (firstPkAsColRadio.getSelection()) {
			columnChooseConfig.pkColType = 1;
		}
		// When colPosText holds no integer (for example when empty), colPos keeps its current value.
		try {
			int pos = Integer.valueOf(colPosText.getText());
			columnChooseConfig.colPos = pos;
		} catch (NumberFormatException e) {
			// keep the current colPos
		}
		// A column list is applied only after the dialog has returned OK at least once.
		if (selectColumns != null) {
			columnChooseConfig.selectColNames = selectColumns;
		}
	}
}
