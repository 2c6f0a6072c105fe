/*
 * Lets the user change run parameters of a plugin: item batch size, fill thread count, task thread
 * count and the execute page's refresh time, plus three parallel-creation flags shown only for
 * TRANSFORM plugins. initDialog reads current values from the plugin's metadata config and from
 * the execute page. On OK the fields are range-checked, the numeric values and flags become
 * StrategyConfig entries that are added to the local config and then sent through
 * DtsApiService.modifyConfig. The refresh time is never part of that list; it is written back only
 * to the execute page.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.api.DtsApiService;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.model.BaseConfigMode;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.StrategyConfigs;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.gui.GUIUtil;
import com.norrolix.dts.plugin.support.gui.wizard.BaseExecutePage;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ModifyParamDialog extends BaseDtsDialog {

    private IPluginer pluginer;
    private Label itemBatchSizeLabel;
    private Text itemBatchSizeText;
    private Label fillThreadCountLabel;
    private Text fillThreadCountText;
    private Label taskThreadLabel;
    private Text taskThreadText;
    /**
     * The three parallel check boxes exist only for TRANSFORM plugins and stay null otherwise;
     * every use is guarded by the same plugin type test.
     */
    private Button createIndexParallelButton;
    private Button createTableParallelButton;
    private Button createPkParallelButton;
    private Label refreshTimeLabel;
    private Text refreshTimeText;
    /**
     * The execute page both supplies the initial refresh time and receives the new one on OK.
     */
    private BaseExecutePage executePage;

    private PluginParam pluginParam;

    public ModifyParamDialog(Shell parent, IPluginer pluginer, PluginParam pluginParam, BaseExecutePage executePage) {
        super(parent);
        this.pluginer = pluginer;
        this.pluginParam = pluginParam;
        this.executePage = executePage;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.getMessage("dts.dialog.modifyParamDialog.title"));
    }

    /**
     * JFace shows no help control when this returns false.
     */
    public boolean isHelpAvailable() {
        return false;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite rootComposite = new Composite(parent, SWT.NONE);
        // Three columns: each label takes one and its text field spans the other two, while the
        // check boxes span all three so each sits on its own row.
        GridLayout layout = new GridLayout(3, false);
        rootComposite.setLayout(layout);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        rootComposite.setLayoutData(gd);
        fillThreadCountLabel = new Label(rootComposite, SWT.NONE);
        fillThreadCountLabel.setText(Messages.getMessage("dts.dtsReferencePage.label.fillItemThreadCount"));
        fillThreadCountText = new Text(rootComposite, SWT.BORDER);
        gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        // Each text field below gets its own layout data of this shape.
        fillThreadCountText.setLayoutData(gd);

        itemBatchSizeLabel = new Label(rootComposite, SWT.NONE);
        itemBatchSizeLabel.setText(Messages.getMessage("preferencepage.dts.filed.task_batchsize"));
        itemBatchSizeText = new Text(rootComposite, SWT.BORDER);
        itemBatchSizeText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        taskThreadLabel = new Label(rootComposite, SWT.NONE);
        // The task thread label depends on the plugin type; check() reuses the label text in its
        // error message, so the message names the field as shown.
        if (pluginer.getPluginType() == PluginType.ESTIMATE) {
            taskThreadLabel.setText(Messages.getMessage("dts.estimatePreferencepage.filed.estimate_threads"));
        } else if (pluginer.getPluginType() == PluginType.COMPARE) {
            taskThreadLabel.setText(Messages.getMessage("dts.comparPreferencepage.filed.compare_threads"));
        } else {
            taskThreadLabel.setText(Messages.getMessage("preferencepage.dts.filed.max_threads"));
        }

        taskThreadText = new Text(rootComposite, SWT.BORDER);
        taskThreadText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        refreshTimeLabel = new Label(rootComposite, SWT.NONE);
        refreshTimeLabel.setText(Messages.getMessage("preferencepage.dts.filed.refresh.time"));
        refreshTimeText = new Text(rootComposite, SWT.BORDER);
        refreshTimeText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

        if (pluginer.getPluginType() == PluginType.TRANSFORM) {
            createTableParallelButton = new Button(rootComposite, SWT.CHECK);
            createTableParallelButton.setText(Messages.getMessage("preferencepage.dts.filed.create_table_parallel"));
            gd = new GridData(SWT.FILL, SWT.FILL, false, true, 3, 1);
            createTableParallelButton.setLayoutData(gd);
            createIndexParallelButton = new Button(rootComposite, SWT.CHECK);
            createIndexParallelButton.setText(Messages.getMessage("preferencepage.dts.filed.create_index_parallel"));
            createIndexParallelButton.setLayoutData(gd);
            createPkParallelButton = new Button(rootComposite, SWT.CHECK);
            createPkParallelButton.setText(Messages.getMessage("preferencepage.dts.filed.create_pk_parallel"));
            createPkParallelButton.setLayoutData(gd);
        }

        initDialog();
        return rootComposite;
    }

    protected void initDialog() {
        BaseConfigMode config = pluginer.getMetaData().getConfig();
        itemBatchSizeText.setText(config.getStrategyConfig(GlobalStrategyConfigs.itemBatchSize) + "");
        fillThreadCountText.setText(config.getStrategyConfig(GlobalStrategyConfigs.fillThreadCount) + "");
        taskThreadText.setText(config.getStrategyConfig(GlobalStrategyConfigs.threadCount) + "");
        refreshTimeText.setText(executePage.getUpdatePeriod() + "");
        if (pluginer.getPluginType() == PluginType.TRANSFORM) {
            createTableParallelButton.setSelection(config.getStrategyConfig(GlobalStrategyConfigs.createTableParallel));
            createIndexParallelButton
                    .setSelection(config.getStrategyConfig(GlobalStrategyConfigs.createIndexParallel));
            createPkParallelButton.setSelection(config.getStrategyConfig(GlobalStrategyConfigs.createPkParallel));
        }
    }

    @Override
    protected void okPressed() {
        // When a field fails its check the dialog stays open and nothing is saved or sent.
        if (!check()) {
            return;
        }
        List<StrategyConfig> configs = new ArrayList<>();
        // Integer.valueOf cannot fail here because check() already accepted each text as an
        // integer in range, e.g. "8" becomes 8.
        configs.add(StrategyConfigs.newStrategy(GlobalStrategyConfigs.itemBatchSize,
                Integer.valueOf(itemBatchSizeText.getText())));
        configs.add(StrategyConfigs.newStrategy(GlobalStrategyConfigs.fillThreadCount,
                Integer.valueOf(fillThreadCountText.getText())));
        configs.add(StrategyConfigs.newStrategy(GlobalStrategyConfigs.threadCount,
                Integer.valueOf(taskThreadText.getText())));
        if (pluginer.getPluginType() == PluginType.TRANSFORM) {
            configs.add(StrategyConfigs.newStrategy(GlobalStrategyConfigs.createTableParallel,
                    createTableParallelButton.getSelection()));
            configs.add(StrategyConfigs.newStrategy(GlobalStrategyConfigs.createIndexParallel,
                    createIndexParallelButton.getSelection()));
            configs.add(StrategyConfigs.newStrategy(GlobalStrategyConfigs.createPkParallel,
                    createPkParallelButton.getSelection()));
        }
        // The local config is updated before the remote call, so it holds the new values even if
        // modifyConfig throws.
        for (StrategyConfig config : configs) {
            pluginer.getMetaData().getConfig().addStrategy(config);
        }
        DtsApiService dtsService = new DtsApiService();
        try {
            dtsService.modifyConfig(pluginParam, configs);
        } catch (Exception e) {
            ExceptionDialog.showCommonException(getShell(),
                    Messages.getMessage("dts.dialog.modifyParamDialog.error.modify"), e);
        }
        // The refresh time goes only to the execute page and is parsed from text already checked
        // to lie between 500 and 10000.
        executePage.setUpdatePeriod(Integer.parseInt(refreshTimeText.getText()));
        super.okPressed();
    }

    protected boolean check() {
        try {
            // Checks run in this order and stop at the first exception, whose message is shown;
            // ranges are batch size at least 1, fill threads 1 to 64, task threads 1 to 100,
            // refresh time 500 to 10000, so a fill thread count of 0 fails before the later fields
            // are looked at.
            GUIUtil.checkInteger(itemBatchSizeText.getText(), itemBatchSizeLabel.getText(), 1, Integer.MAX_VALUE);
            GUIUtil.checkInteger(fillThreadCountText.getText(), fillThreadCountLabel.getText(), 1, 64);
            GUIUtil.checkInteger(taskThreadText.getText(), taskThreadLabel.getText(), 1, 100);
            GUIUtil.checkInteger(refreshTimeText.getText(), refreshTimeLabel.getText(), 500, 10000);
            return true;
        } catch (Exception e) {
            SimpleMessageDialog.openError(getShell(), e.getMessage());
            return false;
        }
    }

}
