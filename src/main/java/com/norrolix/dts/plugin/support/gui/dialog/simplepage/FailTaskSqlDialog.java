/*
 * Builds a dialog for one stored task: it shows the task's name and a colour-coded status, then
 * the destination SQL for that task in a highlighted text area. To get the SQL, it asks the
 * transformer to rebuild every task for the stored item and picks the one whose name matches. The
 * edit button makes the SQL editable, and the check button parses the SQL against the destination
 * session's connection. Pressing Save passes the current text to the afterok hook before the
 * dialog closes.
 */
package com.norrolix.dts.plugin.support.gui.dialog.simplepage;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ColorFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.task.ITask;
import com.norrolix.common.task.Task;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.util.SyntaxUtil;
import com.norrolix.dts.plugin.support.task.BaseTransformTask;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.text.SqlTextViewer;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class FailTaskSqlDialog extends BaseDtsDialog {

    protected Button editButton;
    protected Button checkButton;
    /**
     * Supplies the item, task name and status index that the dialog reads while its area is being
     * built.
     */
    private StorageTask storageTask;
    /** ddl sql */
    protected StyledText ddlText;
    /**
     * Used twice: to regenerate tasks and the destination dialect's keywords when the SQL area is
     * built, and to get the destination connection when the check button is pressed.
     */
    protected IPluginer transformer;

    public FailTaskSqlDialog(Shell parent, StorageTask storageTask,IPluginer transformer) {
        super(parent);
        this.storageTask = storageTask;
        this.transformer = transformer;
    }

    @Override
    protected void configureShell(Shell shell) {
        shell.setText(Messages.getMessage("dts.executepage.task.failtask.sql")); 
        shell.setImage(getParentShell().getImage());
        // The fixed size is set before maximizing, and the base configuration runs last.
        shell.setSize(750, 600);
        shell.setMaximized(true);
        super.configureShell(shell);
    }
    
    @Override
    protected Control createContents(Composite parent) {
        Composite composite = (Composite) super.createContents(parent);
        GridData layoutData = (GridData) composite.getLayoutData();
        // Hard-codes the hints on the layout data from the base contents, then packs the shell so
        // it takes that preferred size.
        layoutData.widthHint = 750;
        layoutData.heightHint = 600;
        getShell().pack();
        return composite;
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite rootComposite = new Composite(parent, SWT.NONE);
        // Two columns, so each createRow call yields a label in the first column and its value in
        // the second.
        GridLayout gridLayout = new GridLayout(2, false);

        gridLayout.marginTop = 10;
        gridLayout.marginLeft = 10;
        gridLayout.marginWidth = 10;
        gridLayout.marginHeight = 10;

        rootComposite.setLayout(gridLayout);
        rootComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // 构建窗口内容
        createRow(rootComposite, new String[] { Messages.getMessage("dts.dialog.TaskDetailDialog.row.name"), storageTask.getTaskName() }, null);
        String status = "";
        Color color = null;
        // The stored status is an index and is mapped to TaskStatus here. RUNNING sets no colour,
        // so createRow paints it dark gray; an unmatched status leaves the text empty.
        TaskStatus taskStatus = TaskStatus.newByIndex(storageTask.getTaskStatus());
        switch (taskStatus) {
            case WAITING:
                status = Messages.getMessage("resulttable.tableitem.waittoexecute");
                color = ColorFactory.getSystemColor(SWT.COLOR_DARK_YELLOW);
                break;
            case RUNNING:
                status = Messages.getMessage("resulttable.tableitem.executing");
                break;
            case ERROR:
                status = Messages.getMessage("resulttable.tableitem.failed");
                color = ColorFactory.getSystemColor(SWT.COLOR_RED);
                break;
            case CANCELED:
                status = Messages.getMessage("resulttable.tableitem.canceled");
                color = ColorFactory.getSystemColor(SWT.COLOR_DARK_YELLOW);
                break;
            case FINISHED:
                status = Messages.getMessage("resulttable.tableitem.finished");
                color = ColorFactory.getSystemColor(SWT.COLOR_DARK_GREEN);
                break;
            default:
                break;
        }
        createRow(rootComposite, new String[] { Messages.getMessage("dts.dialog.TaskDetailDialog.row.status"), status }, color);
        
        createSqlDetail(rootComposite);

        return rootComposite;
    }
    
    /**
     * 创建SQL语句界面
     * 
     * @param rootComposite
     *            父组件容器
     */
    protected void createSqlDetail(Composite rootComposite) {
        // Stays null if lookup fails or no generated task has the stored task's name; the SQL area
        // is then still built but left empty.
        ITask task=null;
    	 try{
        	 BaseItem it=storageTask.getItem();
       		 // When the plugin's private config has clearItem set, the item is refilled from its
       		 // own strategies before tasks are generated from it.
       		 if(transformer.getMetaData().getPrivateConfig().clearItem)
       		   transformer.fillItem(it, it.getStrategys());
        	 
        	 List<ITask> tasks=transformer.createTasks(it);
        	 for(ITask t: tasks){
        		 // Names are compared exactly, and the first task with a matching name is taken.
        		 if(t.getTaskName().equals(storageTask.getTaskName())){
        			 task= (Task)t;
        			 break;
        		 }
        	 }
        	 
         }catch(Throwable e){
        	e.printStackTrace();
        	ExceptionDialog.showCommonException(getParentShell(),
        			Messages.getMessage("dts.executepage.task.failtask.sql"), e);
         }
    	Label label = new Label(rootComposite, SWT.NONE);
        GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1);
        gridData.verticalIndent = GUIConstant.VERTICAL_SPACING - GUIConstant.VERTICAL_SMALL_SPACING;
        label.setText(Messages.getMessage("dts.executepage.task.failtask.sql"));
        label.setLayoutData(gridData);

        // Created read-only; the edit button is the only thing that makes it editable.
        ddlText = createSqlText(rootComposite, transformer.getDestDialect().getKeywords(), false);

        // The matched task must be a BaseTransformTask to build its destination statements.
        String[] sqls = task == null ? null : ((BaseTransformTask)task).buildDestSql();
        if (sqls != null && sqls.length > 0) {
            StringBuffer sqlBuffer = new StringBuffer();
            for (String sql : sqls) {
                // Entries that StringUtil.isEmpty reports as empty are skipped, so they add no
                // blank lines.
                if (!StringUtil.isEmpty(sql)) {
                    // The check trims, but the semicolon goes on the untrimmed string: "CREATE
                    // TABLE t(a INT)" becomes "CREATE TABLE t(a INT);", and "SELECT 1  " becomes
                    // "SELECT 1  ;".
                    if (!sql.trim().endsWith(";")) {
                        sql = sql + ";";
                    }
                    sqlBuffer.append(sql);
                    sqlBuffer.append(StringUtil.LINE_SEPARATOR);
                }
            }
            // Each kept statement ends with a line separator, so the text ends with one too.
            ddlText.setText(sqlBuffer.toString());
        }
        gridData = new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_BOTH);
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalSpan = 4;
        gridData.widthHint = 450;
        gridData.heightHint = 150;
        ddlText.setLayoutData(gridData);

        createDDLButton(rootComposite);
    }

    /**
     * 添加SqlText组件
     * 
     * @param parent
     * @param keyWords
     * @param isEdit
     */
    protected StyledText createSqlText(Composite parent, String[] keyWords, boolean isEdit) {
        // The keywords passed in are the ones the viewer highlights; the caller keeps only the
        // text widget.
        SqlTextViewer sqlViewer = new SqlTextViewer(parent);
        sqlViewer.getConfiguration().setKeywords(keyWords);
        sqlViewer.setEditable(isEdit);
        return sqlViewer.getTextWidget();
    }

    @Override
    protected void okPressed() {
        // The text must be read first, because the base okPressed closes the dialog and disposes
        // the widget.
        afterok(ddlText.getText());
        super.okPressed();
    }
    
    /**
     * Description: 用户点击"保存"按钮后的事件
     * 
     * @param sql
     * 
     */
    protected void afterok(String sql) {

    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        // The OK button is relabelled as Save; its behaviour comes from okPressed.
        getOkButton().setText(Messages.getMessage("dte.task.result.dialog.button.save"));
    }


    protected void createDDLButton(Composite parent) {
        Composite buttonComposite = new Composite(parent, SWT.NONE);
        // Three columns are declared, but only the two buttons are added.
        GridLayout gridLayout = new GridLayout(3, false);
        gridLayout.horizontalSpacing = 5;
        gridLayout.verticalSpacing = 0;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        buttonComposite.setLayout(gridLayout);
        GridData gridData = new GridData(SWT.END, SWT.BOTTOM, true, false, 4, 1);
        gridData.verticalIndent = 0;
        buttonComposite.setLayoutData(gridData);

        // 编辑按钮
        editButton = new Button(buttonComposite, SWT.NONE);
        editButton.setText(Messages.getMessage("dte.task.result.dialog.button.edit"));
        editButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Toggles the SQL area's editable state and swaps the button label between the
                // edit and reset messages. Turning editing off only makes the area read-only
                // again; the edited text stays as it is.
                if (ddlText.getEditable()) {
                    ddlText.setEditable(false);
                    editButton.setText(Messages.getMessage("dte.task.result.dialog.button.edit"));
                } else {
                    ddlText.setEditable(true);
                    editButton.setText(Messages.getMessage("dte.task.result.dialog.button.reset"));
                }
            }
        });
        editButton.setLayoutData(new GridData(SWT.END, SWT.FILL, true, false));
        // 语法检查按钮
        checkButton = new Button(buttonComposite, SWT.NONE);
        checkButton.setText(Messages.getMessage("dte.task.result.dialog.button.check"));
        checkButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                try {
                	// Parses whatever the area currently holds, edited or not, using the live
                	// destination connection. Success opens an information dialog.
                	SyntaxUtil.dmSyntaxParser(ddlText.getText(), transformer.getMetaData().getDestSession().getConnection(), false);
                	SimpleMessageDialog.openInformation(getParentShell(), Messages.getMessage("dts.executepage.task.failtask.successsql"));
                } catch (SyntaxUtil.SyntaxException ex) {
                	ExceptionDialog.showCommonException(getParentShell(),
							Messages.getMessage("dts.executepage.task.failtask.failsql"), ex.getCause());
                }
            }
        });
    }


    /**
     * Description: 创建一行名称和值
     * 
     * @param rootComposite
     * @param row
     * @param foreColor
     * 
     */
    protected void createRow(Composite rootComposite, String[] row, Color foreColor) {
        Label nameLabel = new Label(rootComposite, SWT.NONE);
        nameLabel.setText(row[0]);
        // A row with only a name gets a label spanning both columns and no value cell.
        if (row.length < 2) {
            nameLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
            return;
        }
        // A read-only Text is used rather than a Label, and it gets no layout data of its own.
        // Without a colour it is painted dark gray.
        Text valueLabel = new Text(rootComposite, SWT.NONE);
        valueLabel.setText(row[1]);
        valueLabel.setEditable(false);
        if (foreColor == null) {
            valueLabel.setForeground(ColorFactory.getSystemColor(SWT.COLOR_DARK_GRAY));
        } else {
            valueLabel.setForeground(foreColor);
        }

    }
}
