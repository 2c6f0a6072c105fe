/*
 * Shows one summary detail composite for a plugin run in its own dialog, choosing the composite
 * class from the plugin type. createDialogArea builds the composite, and afterCreate then
 * initializes it with the task types and filter type given to the constructor. Unlike the report
 * dialog's detail page, the composites are created as plain instances, so their export button
 * visibility is left to their own classes.
 */
package com.norrolix.dts.plugin.support.gui.dialog.simplepage;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.plugin.support.gui.dialog.convert.ConvertSummaryDetailComposite;
import com.norrolix.dts.plugin.support.gui.wizard.BaseSummaryDetailComposite;
import com.norrolix.dts.plugin.support.gui.wizard.compare.CompareSummaryDetailComposite;
import com.norrolix.dts.plugin.support.gui.wizard.estimate.EstimateSummaryDetailComposite;
import com.norrolix.tool.WorkbenchManager;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class BaseSummaryDetailDialog extends BaseDtsDialog {

    private BaseSummaryDetailComposite detailComposite;

    /**
     * Passed unchanged as the second argument of the composite's init.
     */
    private int filterTaskType;// 过滤任务类型

    private List<Integer> taskTypes;

    private PluginParam pluginParam;

    public BaseSummaryDetailDialog(Shell parent, PluginParam pluginParam, List<Integer> taskTypes, int filterTaskType) {
        super(parent);
        this.pluginParam = pluginParam;
        this.taskTypes = taskTypes;
        this.filterTaskType = filterTaskType;
    }

    protected String getTitle() {
        return Messages.getMessage("dts.executepage.taskdialog.detail");
    }

    @Override
    protected void afterCreate() {
        // Uses the composite built in createDialogArea, so it must run after that method.
        this.detailComposite.init(taskTypes, filterTaskType);
    }

    /**
     * log对话框默认宽度
     */
    protected static final int WIDTH = 850;

    /**
     * log对话框默认高度
     */
    protected static final int HEIGHT = 550;

    @Override
    protected void configureShell(Shell newShell) {
        // Title, the parent shell's icon and the 850x550 size are set before super.configureShell,
        // which runs after them and can still change them.
        newShell.setText(getTitle());
        newShell.setImage(getParentShell().getImage());
        newShell.setSize(WIDTH, HEIGHT);
        super.configureShell(newShell);
        WorkbenchManager.setHelp(newShell, "com.norrolix.dts.TasksDialog");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        this.detailComposite = createSummaryDetailComposite(parent);
        this.detailComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        return detailComposite;
    }

    private BaseSummaryDetailComposite createSummaryDetailComposite(Composite parent) {
        // COMPARE, ESTIMATE and CONVERT each get their own composite; any other type gets the base
        // one.
        if (pluginParam.getPluginType() == PluginType.COMPARE) {
            return new CompareSummaryDetailComposite(parent, pluginParam);
        } else if (pluginParam.getPluginType() == PluginType.ESTIMATE) {
            return new EstimateSummaryDetailComposite(parent, pluginParam);
        } else if (pluginParam.getPluginType() == PluginType.CONVERT) {
            return new ConvertSummaryDetailComposite(parent, pluginParam);
        }
        return new BaseSummaryDetailComposite(parent, pluginParam);
    }
}
