/*
 * Shows a modal choice of how to remove items from a comparison and records the chosen mode for
 * the caller. createDialogArea builds a description label and four radio buttons, and each
 * button's listener writes one of the REMOVE_* constants into removeOption. The caller opens the
 * dialog and then reads the mode through getRemoveOption.
 */
package com.norrolix.dts.plugin.support.gui.dialog.compare;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * 删除项目对话框
 * 
 */
public class RemoveItemDialog extends  BaseDtsDialog {
	/**
	 * 删除项模式 - 仅删除所选
	 */
	public static final int REMOVE_SELECTED = 0;
	/**
	 * 删除项模式 - 删除全部
	 */
	public static final int REMOVE_ALL = 1;
	/**
	 * 删除项模式 - 删除没有源表的项
	 */
	public static final int REMOVE_NO_SOURCE = 2;
	/**
	 * 删除项模式 - 删除没有目标表的项
	 */
	public static final int REMOVE_NO_DEST = 3;
	
	/**
	 * 删除项模式标签
	 */
	protected Label removeOptionLabel;
	/**
	 * 删除项模式
	 */
	protected int removeOption = REMOVE_SELECTED;
	
	/**
	 * 构造函数 - 根据父窗口创建新的RemoveItemDialog对象。
	 * 
	 * @param parentShell
	 *            - 父窗口
	 */
	public RemoveItemDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * 设置窗口Configure
	 * 
	 * @param newShell - 窗口
	 */
	@Override
	protected void configureShell(Shell newShell) {
		// Title and image are set before the base configuration runs; the image is taken from the
		// parent shell, so the dialog shows the same icon as its owner.
		newShell.setText(Messages.getMessage("dts.dialog.RemoveItemDialog.title"));
		newShell.setImage(this.getParentShell().getImage());
		super.configureShell(newShell);
		
		// Passes the new shell and this dialog's help id to WorkbenchManager.setHelp.
		WorkbenchManager.setHelp(newShell, "com.norrolix.dts.RemoveItemDialog");		  	
	}
	
	/**
	 * 创建对话框选择区
	 * 
	 * @param parent - 父组件
	 * @return 父组件
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		//对话框根Composite
		final Composite rootComposite = new Composite(parent, SWT.NONE);
		// One column puts the label and each radio button on its own row, with 10-pixel margins
		// and gaps around them.
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 10;
		gridLayout.marginWidth = 10;
		gridLayout.verticalSpacing = 10;
		gridLayout.horizontalSpacing = 10;
		rootComposite.setLayout(gridLayout);
		// The root composite is created directly rather than obtained from super.createDialogArea,
		// and it fills all the space the parent gives it.
		rootComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		//标题标签
		Label descLabel = new Label(rootComposite, SWT.NONE);
		descLabel.setText(Messages.getMessage("dts.dialog.RemoveItemDialog.label"));
		GridData gridData = new GridData(SWT.BEGINNING, SWT.TOP, false, false, 1, 1);
		descLabel.setLayoutData(gridData);
		
		//仅删除所选
		Button radio1 = new Button(rootComposite, SWT.RADIO);
		// No radio is pre-selected here, so removeOption keeps its default REMOVE_SELECTED until
		// the user clicks one. The buttons share a parent, so SWT groups them and only one can be
		// checked at a time.
		radio1.setText(Messages.getMessage("dts.dialog.RemoveItemDialog.radio.removeSelect"));
		gridData = new GridData(SWT.BEGINNING, SWT.FILL, true, false, 1, 1);
		radio1.setLayoutData(gridData);
		// Each listener writes a fixed constant instead of reading the button state, so
		// removeOption holds the constant of whichever button last fired a selection event.
		radio1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				removeOption = REMOVE_SELECTED;
			}
		});
		
		//删除全部
		Button radio2 = new Button(rootComposite, SWT.RADIO);
		radio2.setText(Messages.getMessage("dts.dialog.RemoveItemDialog.radio.removeAll"));
		gridData = new GridData(SWT.BEGINNING, SWT.FILL, true, false, 1, 1);
		radio2.setLayoutData(gridData);
		radio2.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				removeOption = REMOVE_ALL;
			}
		});
		
		//删除没有源表的项
		Button radio3 = new Button(rootComposite, SWT.RADIO);
		radio3.setText(Messages.getMessage("dts.dialog.RemoveItemDialog.radio.removeNoSource"));
		gridData = new GridData(SWT.BEGINNING, SWT.FILL, true, false, 1, 1);
		radio3.setLayoutData(gridData);
		radio3.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				removeOption = REMOVE_NO_SOURCE;
			}
		});
		
		//删除没有目标表的项
		Button radio4 = new Button(rootComposite, SWT.RADIO);
		radio4.setText(Messages.getMessage("dts.dialog.RemoveItemDialog.radio.removeNoDest"));
		gridData = new GridData(SWT.BEGINNING, SWT.FILL, true, false, 1, 1);
		radio4.setLayoutData(gridData);
		radio4.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				removeOption = REMOVE_NO_DEST;
			}
		});
		
		return rootComposite;
	}

	/**
	 * 获取删除项模式
	 * 
	 * @return 删除项模式
	 */
	public int getRemoveOption() {
		// This is a plain int field, so it can still be read after the dialog closes; its value
		// matches one of the REMOVE_* constants, 0 to 3.
		return removeOption;
	}

}
