/*
 * Builds the detail dialog for an estimate task. It shows rows for the task name and run status,
 * then the compatibility result with a button that opens the full result dialog. For tasks that
 * are not code estimates and that carry statistics, it adds a tab with the source SQL in a
 * read-only viewer. createDialogArea lays out a two-column grid and hands off to createTaskDetail,
 * which returns early at each point where there is nothing more to show. Result codes 0 to 3 map
 * to unknown, fully compatible, transform-compatible and incompatible, each with its own colour.
 * The OK button is relabelled Close.
 */
package com.norrolix.dts.plugin.support.gui.dialog.estimate;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.util.ColorFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.model.DtsShowableTask;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.estimate.EstimateStatistic;
import com.norrolix.dts.plugin.support.gui.dialog.TaskDetailDialog;
import com.norrolix.dts.plugin.support.task.TaskType;
import com.norrolix.tool.text.SqlTextViewer;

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
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class EstimateTaskDetailDialog
        extends
        TaskDetailDialog {
    /**
     * Set only when the source SQL tab is built; it stays null otherwise.
     */
    protected StyledText sourceDDLText;

    public EstimateTaskDetailDialog(
            Shell parent,
            PluginParam pluginParam,
            DtsShowableTask task) {
        super(parent, pluginParam, task);
    }

    @Override
    protected Control createDialogArea(
            Composite parent) {
        Composite rootComposite = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginTop = 10;
        gridLayout.marginLeft = 10;
        gridLayout.marginWidth = 10;
        gridLayout.marginHeight = 10;
        rootComposite.setLayout(gridLayout);
        rootComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        String taskName = task.getTaskName();
        // ESTIMATE_SQL tasks show the display name of their task type instead of their stored task
        // name.
        if (task.getTaskType() == TaskType.ESTIMATE_SQL) {
            taskName = Globals.getTaskTypeName(task.getTaskType());
        }
        createRow(rootComposite, new String[]{
                Messages.getMessage("dts.dialog.TaskDetailDialog.row.name"), taskName}, null);

        String status = "";
        Color color = null;
        // RUNNING and any unlisted status leave color null, which is passed to createRow as-is;
        // unlisted statuses also get an empty text.
        switch (task.getTaskStatus()) {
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
        createRow(rootComposite, new String[]{
                Messages.getMessage("dts.dialog.TaskDetailDialog.row.status"), status}, color);
        createTaskDetail(rootComposite);
        return rootComposite;
    }

    /**
     * Exits early in three cases. With no item nothing is added. Code estimates get only the
     * compatibility row. Tasks without statistics get no tab.
     */
    @Override
    protected void createTaskDetail(
            Composite rootComposite) {
        if (task.getItem() == null) {
            return;
        }
        int estimateResult = task.getResult();
        createEstimateStatusLabel(rootComposite, estimateResult);

        if (task.getTaskType() == TaskType.ESTIMATE_CODE) {
            return;
        }

        EstimateStatistic estimateStatistic = task.getEstimateStatistic();
        if (estimateStatistic == null) {
            return;
        }

        TabFolder estimateTabFolder = new TabFolder(rootComposite, SWT.NONE);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
        // Indents the tab folder by the gap between normal and small vertical spacing.
        gridData.verticalIndent = GUIConstant.VERTICAL_SPACING - GUIConstant.VERTICAL_SMALL_SPACING;
        estimateTabFolder.setLayoutData(gridData);
        estimateTabFolder.setLayout(new GridLayout());

        // create source sql area
        Composite sourceComposite = new Composite(estimateTabFolder, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        sourceComposite.setLayout(gridLayout);
        sourceComposite.setBackground(rootComposite.getBackground());
        createSourceDDLArea(sourceComposite, estimateStatistic);
        TabItem sourceTableItem = new TabItem(estimateTabFolder, SWT.NONE);
        // For big SQL the tab is titled as a file name rather than as source SQL.
        if (!estimateStatistic.isBigSql()) {
            sourceTableItem.setText(Messages.getMessage("dte.taskdetail.dialog.source.sql"));
        } else {
            sourceTableItem.setText(Messages.getMessage("dte.taskdetail.dialog.sql.filename"));
        }
        sourceTableItem.setControl(sourceComposite);

        // fully compatible
        if (estimateResult == 1) {
            return;
        }

        // Only big-SQL results that are not fully compatible get the red error-reason label
        // beneath the SQL text.
        if (estimateStatistic.isBigSql()) {
            Label label = new Label(sourceComposite, SWT.NONE);
            label.setText(Messages.getMessage("dte.taskdetail.dialog.file.errorreason"));
            label.setForeground(ColorFactory.getSystemColor(SWT.COLOR_RED));
            return;
        }
    }

    /**
     * Puts the caption in the first grid column and a margin-free composite in the second. That
     * composite holds the status text and, when the task has an item, a button that opens the
     * result dialog.
     */
    private void createEstimateStatusLabel(
            Composite rootComposite,
            int estimateResult) {
        Label nameLabel = new Label(rootComposite, SWT.NONE);
        nameLabel.setText(Messages.getMessage("dialog.TaskDetailDialog.compatible.status"));

        Composite cmp = new Composite(rootComposite, SWT.NONE);
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginTop = 0;
        gridLayout.marginLeft = 0;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        cmp.setLayout(gridLayout);
        cmp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

        String status = "";
        Color color = null;
        // Any code outside 0 to 3 leaves the text empty and the colour null.
        switch (estimateResult) {
            case 0:
                status = Messages.getMessage("estimate.task.result.unknow");
                color = ColorFactory.getSystemColor(SWT.COLOR_BLACK);
                break;
            case 1:
                status = Messages.getMessage("estimate.task.result.totalcompatible");
                color = ColorFactory.getSystemColor(SWT.COLOR_DARK_GREEN);
                break;
            case 2:
                status = Messages.getMessage("estimate.task.result.transformcompatible");
                color = ColorFactory.getSystemColor(SWT.COLOR_BLUE);
                break;
            case 3:
                status = Messages.getMessage("estimate.task.result.incompatible");
                color = ColorFactory.getSystemColor(SWT.COLOR_RED);
                break;
            default:
                break;
        }

        // A non-editable Text rather than a Label, so the status can still be selected.
        Text valueLabel = new Text(cmp, SWT.NONE);
        valueLabel.setText(status);
        valueLabel.setEditable(false);
        valueLabel.setForeground(color);

        // Always true when reached from createTaskDetail, which returns earlier when the item is
        // null.
        if (task.getItem() != null) {
            Button button = new Button(cmp, SWT.PUSH);
            button.setText(Messages.getMessage("dts.dialog.CompareTaskDetailDialog.button.viewDetailButton"));
            button.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(
                        SelectionEvent e) {
                    // Opens the result dialog with the same plugin parameters and task as this
                    // dialog.
                    EstimateTaskResultDialog dlg = new EstimateTaskResultDialog(getShell(), pluginParam, task);
                    dlg.open();
                }
            });
        }
    }

    private void createSourceDDLArea(
            Composite rootComposite,
            EstimateStatistic estimateStatistic) {
        // Highlights keywords fetched for this plugin's parameters, and the text is read-only.
        sourceDDLText = createSqlText(rootComposite, dtsService.getKeywords(pluginParam, false), false);
        // Null or empty SQL becomes a single space, because StyledText.setText rejects null.
        sourceDDLText.setText(CStringUtil.isNotEmpty(estimateStatistic.getSourceSql()) ? estimateStatistic.getSourceSql() : " ");

        GridData gridData = new GridData(GridData.FILL_BOTH);
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalSpan = 4;
        // Size hints give the SQL area a starting size of 450 by 150 pixels while FILL_BOTH lets
        // it grow.
        gridData.widthHint = 450;
        gridData.heightHint = 150;
        sourceDDLText.setLayoutData(gridData);
    }

    /**
     * Configures keywords on the viewer before returning its StyledText widget, which callers then
     * fill and lay out.
     */
    protected StyledText createSqlText(
            Composite parent,
            String[] keyWords,
            boolean isEdit) {
        SqlTextViewer sqlViewer = new SqlTextViewer(parent);
        sqlViewer.getConfiguration().setKeywords(keyWords);
        sqlViewer.setEditable(isEdit);
        return sqlViewer.getTextWidget();
    }

    @Override
    protected void createButtonsForButtonBar(
            Composite parent) {
        super.createButtonsForButtonBar(parent);
        // The dialog only displays information, so its single OK button is labelled Close.
        getOkButton().setText(Messages.getMessage("common.button.close"));
    }

    /**
     * Answers false, in line with the single Close button.
     */
    protected boolean hasCancelButton() {
        return false;
    }
}
