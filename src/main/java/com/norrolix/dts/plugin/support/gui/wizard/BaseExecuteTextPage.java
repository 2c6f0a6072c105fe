/*
 * Shows a running task as plain text: a status label above a vertical sash, with a summary viewer
 * on top and a running-tasks viewer below. refreshData fetches the executor result and summaries
 * from dtsService, renders the summaries as a printed table into summaryMsg, and builds runningMsg
 * from the running tasks plus any completion notes. updateContentComposite then copies both
 * strings into the viewers, showing an empty string for null. afterCurrentPageShow sets the title
 * by plugin type and clears both viewers before the base page takes over.
 */
package com.norrolix.dts.plugin.support.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.task.TaskExecutorResult;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.cmd.parse.PrintTable;
import com.norrolix.dts.core.model.BaseSummary;
import com.norrolix.dts.core.model.DtsShowableTask;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.report.ReportGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class BaseExecuteTextPage extends BaseExecutePage
{
    private TextViewer infoTextViewer;
    private TextViewer runningInfoTextViewer;
    private String runningMsg;
    private String summaryMsg;

    public BaseExecuteTextPage()
    {
        // "Execute_Text" is the name this page is registered under in the wizard.
        super("Execute_Text");
    }

    @Override
    protected String getHelpContextId()
    {
        return "com.norrolix.dts.TransformExecuteDefault";
    }

    @Override
    protected boolean supportFilter()
    {
        return false;
    }

    @Override
    protected void createContentComposite(Composite rootComposite)
    {
        // statusLabel is an inherited field and is created here, so the base class can update it.
        statusLabel = new Label(rootComposite, SWT.NONE);
        statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        SashForm sash = new SashForm(rootComposite, SWT.SINGLE | SWT.VERTICAL);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // 已完成统计
        infoTextViewer = new TextViewer(sash, 8915720);
        infoTextViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        // 正在运行的
        runningInfoTextViewer = new TextViewer(sash, 8915720);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        runningInfoTextViewer.getControl().setLayoutData(gridData);
       
        // The weights give the summary viewer about 70% of the sash height and the running viewer
        // 30%.
        sash.setWeights(new int[] { 7, 3 });

 
    }

    @Override
    protected void clearContentComposite()
    {
        infoTextViewer.getTextWidget().setText("");
        runningInfoTextViewer.getTextWidget().setText("");
    }

    protected void initContentComposite()
    {
        clearContentComposite();
    }

    @Override
    protected void updateContentComposite() throws Throwable
    {
        super.updateContentComposite();
        infoTextViewer.getTextWidget().setText(summaryMsg == null ? "" : summaryMsg);
		runningInfoTextViewer.getTextWidget().setText(runningMsg == null ? "" : runningMsg);
    }

    @Override
    public void afterCurrentPageShow()
    {
        // Estimate and compare runs get their own titles, while other plugin types keep whatever
        // title is already set.
        if (this.getPluginer().getPluginType() == PluginType.ESTIMATE)
        {
            setTitle(Messages.getMessage("estimate.page.execute.title"));
        }
        else if (this.getPluginer().getPluginType() == PluginType.COMPARE)
        {
            setTitle(Messages.getMessage("dts.page.baseCompareExecutePage.title"));
        }
        // 清空上一条信息
        infoTextViewer.getTextWidget().setText("");
		runningInfoTextViewer.getTextWidget().setText("");
        super.afterCurrentPageShow();
    }

    @Override
    public void dispose()
    {
        super.dispose();
    }

    @Override
    protected void refreshData() throws Throwable
    {// 获取统计信息
        // The service returns a two-element list: element 0 is the TaskExecutorResult and element
        // 1 is the BaseSummary array.
        List<Object> resultAndSummays = dtsService.getExecuteResultAndSummaryList(pluginParam);
        executorResult = (TaskExecutorResult) resultAndSummays.get(0);
        BaseSummary[] summarys = (BaseSummary[]) resultAndSummays.get(1);
        // When no summaries come back, summaryMsg keeps its value from the previous refresh.
        if (summarys != null)
        {

            // 将summary转换为文本
            String[] title = ReportGenerator.getSummaryColumns(this.getPluginer().getPluginType(), true);
            List<List<String>> rows = new ArrayList<List<String>>();
            List<String> row = null;
            for (BaseSummary summary : summarys)
            {
            	row = new ArrayList<String>();
                // Each summary becomes one row with one cell per title column. A null column value
                // stays null rather than becoming the text "null".
                for (int i = 0; i < title.length; i++)
                {
                    Object columnText = ReportGenerator.getSummaryColumnText(this.getPluginer().getPluginType(), summary, i);
                    row.add(columnText == null ? null : columnText.toString());
                }
                rows.add(row);
            }
            PrintTable printTable = new PrintTable(Arrays.asList(title), rows);
            summaryMsg = printTable.getContent();
        }
        List<DtsShowableTask> runningTasks = dtsService.getRunningTasks(pluginParam);
        // Each running task becomes one string, and the strings are joined with the platform line
        // separator.
        String[] strs = ReportGenerator.getRunningTasksStr(runningTasks.toArray(new DtsShowableTask[0]));
        StringBuilder runningBuilder = new StringBuilder();
        runningBuilder.append(StringUtil.join(strs, StringUtil.LINE_SEPARATOR));
		// Completion notes are added only when the result is finished and retring is false. They
		// go directly after the last task line, with no separator.
		if (executorResult != null && executorResult.isFinished() && !retring)
        {// 已经结束了
            if (pluginParam.getPluginType() == PluginType.TRANSFORM)
            { //迁移完成！）
            	runningBuilder.append(Messages.getMessage("dts.page.executeDefaultPage.finishAll.info"));
            }
            else if (pluginParam.getPluginType() == PluginType.ESTIMATE)
            { //评估完成！）
            	runningBuilder.append(
                        Messages.getMessage("dts.page.executeDefaultPage.finishAll.info.estimate"));
            }
            else if (pluginParam.getPluginType() == PluginType.COMPARE)
            {
            	runningBuilder.append(Messages.getMessage("dts.page.executeDefaultPage.finishAll.info.compare"));
            }
            // The error note is added when at least one task failed or was canceled, whatever the
            // plugin type.
            if (executorResult.getFailedCount() > 0 || executorResult.getCanceledCount() > 0)
            {
            	runningBuilder.append(Messages.getMessage("dts.page.executeDefaultPage.error.info"));
            }
        }
		runningMsg = runningBuilder.toString();
    }

}
