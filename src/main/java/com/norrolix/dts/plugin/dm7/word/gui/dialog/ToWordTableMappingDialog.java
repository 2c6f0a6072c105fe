/*
 * Dialog for mapping a table or view to a Word file. configureShell adjusts the title and help
 * context. createControls lays out the header, a label, the column mapping viewer and a button
 * that opens parameter options for the item being mapped.
 */
package com.norrolix.dts.plugin.dm7.word.gui.dialog;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.plugin.support.gui.dialog.ParameterOptionsDialog;
import com.norrolix.dts.plugin.support.gui.dialog.ToFileTableMappingDialog;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * 表对应关系对话框
 *
 */
public class ToWordTableMappingDialog extends ToFileTableMappingDialog {

	public ToWordTableMappingDialog(Shell parent){
		super(parent);
	}
	
	protected void configureShell(Shell shell) {
		// For views, the title set by the superclass is replaced with one that names a view. Other
		// item types keep the superclass title.
		super.configureShell(shell);
		// item type 2: view
		if(mappingTransformItem.getItemType()==ItemType.VIEW)
			shell.setText(Messages.getMessage("dts.dialog.definitionMapping.title",new Object[]{Messages.getMessage("schematable.column.view")}));
		WorkbenchManager.setHelp(shell, "com.norrolix.dts.WordTableMappingDialog");
	}
	
	protected void createControls(Composite container) {
		createHeaderArea(container);

		Label tableMappingLb = new Label(container, SWT.NONE);
		tableMappingLb.setText(Messages.getMessage("dialog.label.tablemapping"));
		// The label spans four grid columns and takes spare horizontal space.
		GridData gData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gData.grabExcessHorizontalSpace = true;
		gData.horizontalSpan = 4;
		tableMappingLb.setLayoutData(gData);

		Composite tableViewer = createColumnMappingTableViewer(container);
		// The mapping viewer fills both directions and spans two columns.
		gData = new GridData(SWT.FILL, SWT.FILL, true, true);
    	gData.horizontalSpan=2;
    	tableViewer.setLayoutData(gData);
			
		Button btnAdvanceOptions = new Button(container, SWT.PUSH);
		btnAdvanceOptions.setText(Messages.getMessage("dialog.button.parameter"));
		btnAdvanceOptions.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false,
				false, 2, 1));
		// Each click opens a new ParameterOptionsDialog bound to the same transformer and to the
		// item currently being mapped.
		btnAdvanceOptions.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ParameterOptionsDialog dialog = new ParameterOptionsDialog(
						getShell(), ToWordTableMappingDialog.this.transformer);
				dialog.setTransformItem(mappingTransformItem);
				dialog.open();
			}
		});
	}
}
