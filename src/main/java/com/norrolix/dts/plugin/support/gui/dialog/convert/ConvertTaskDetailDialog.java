/*
 * Shows the details of a SQL conversion task, adding rows only for the two conversion task types
 * and leaving any other task with whatever the parent dialog builds. For typed-in SQL it labels
 * the source as input and offers a button that opens a side-by-side comparison of the item's
 * source SQL against the convertResult given to the constructor. For a file it labels the source
 * as a file and shows the file path.
 */
package com.norrolix.dts.plugin.support.gui.dialog.convert;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.DtsShowableTask;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.convert.ConvertItem;
import com.norrolix.dts.plugin.support.gui.dialog.TaskDetailDialog;
import com.norrolix.dts.plugin.support.task.TaskType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ConvertTaskDetailDialog extends TaskDetailDialog{
	
	/**
	 * The constructor overwrites this default, possibly with null, which the button handler checks
	 * for.
	 */
	private String convertResult = "";
	
    public ConvertTaskDetailDialog(Shell parentShell, PluginParam pluginParam, DtsShowableTask task,String convertResult) {
		super(parentShell, pluginParam, task);
		this.convertResult = convertResult;
	}

	@Override
    protected void createTaskDetail(Composite rootComposite) {
		// Any other task type adds nothing here.
		if(task.getTaskType()!=TaskType.CONVERT_SQL && task.getTaskType()!=TaskType.CONVERT_SQL_FILE) {
			return;
		}
		String sourceType = null;
		
		if(task.getTaskType()==TaskType.CONVERT_SQL) {
			sourceType = Messages.getMessage("dts.dialog.ConvertTaskDetailDialog.row.name.input");
		}else {
			sourceType = Messages.getMessage("dts.dialog.ConvertTaskDetailDialog.row.name.file");
		}
        // The first row is the same for both types; only its second cell, input or file, differs.
        createRow(rootComposite, new String[]{Messages.getMessage("dts.dialog.ConvertTaskDetailDialog.row.name"), sourceType},null);
        if(task.getTaskType()==TaskType.CONVERT_SQL) {
        	Label nameLabel = new Label(rootComposite, SWT.NONE);
            nameLabel.setText(Messages.getMessage("dts.dialog.ConvertTaskDetailDialog.label.resultLabel"));
            Composite cmp = new Composite(rootComposite, SWT.NONE);
            GridLayout gridLayout = new GridLayout(2,false);
            gridLayout.marginTop = 0;
            gridLayout.marginLeft = 0;
            gridLayout.marginWidth = 0;
            gridLayout.marginHeight = 0;
            cmp.setLayout(gridLayout);
            cmp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
        	Button button = new Button(cmp, SWT.PUSH);
        	button.setText(Messages.getMessage("dts.dialog.ConvertTaskDetailDialog.button.viewDetailButton"));
        	button.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The task item must be a ConvertItem or this cast throws; a null item leaves
					// convertSql null.
					ConvertItem item = ((ConvertItem)task.getItem());
					
					String convertSql = null;
					if(item!=null) {
						convertSql = item.getSourceSql();
					}
					// Both texts are needed for the comparison, so if either is missing the click
					// does nothing.
					if(convertResult!=null && convertSql!=null) {
						ConvertedResultCompareDialog dlg = new ConvertedResultCompareDialog(getShell(),convertSql,convertResult);
						dlg.open();
					}
				}
			});
        }else {
        	// The file branch reads the source path directly, so here the task item must be a
        	// non-null ConvertItem.
        	ConvertItem item = ((ConvertItem)task.getItem());
            createRow(rootComposite, new String[]{Messages.getMessage("dts.dialog.ConvertTaskDetailDialog.row.filePath"), item.getSourceFile()},null);
        }
	}

	
}
