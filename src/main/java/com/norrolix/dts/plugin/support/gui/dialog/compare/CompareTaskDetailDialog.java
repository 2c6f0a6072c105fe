/*
 * Shows a read-only summary of one compare task: its ID, the comparison result in its diff colour,
 * a button to open the detailed result when both compared objects exist, and the item's compare
 * strategies. Only the ID row is shown when the task has no item. For table compare tasks, it also
 * adds disabled tabs that show the data compare settings and the compare column map. Strategy
 * names come from localized message keys derived from enum names, and the inherited strategy-name
 * lookup has its transform wording swapped for compare wording.
 */
package com.norrolix.dts.plugin.support.gui.dialog.compare;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.DtsShowableTask;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.compare.CompareItem;
import com.norrolix.dts.plugin.support.gui.GUIUtil;
import com.norrolix.dts.plugin.support.gui.dialog.TaskDetailDialog;
import com.norrolix.dts.plugin.support.gui.wizard.compare.CompareColumnMapComposite;
import com.norrolix.dts.plugin.support.gui.wizard.compare.CompareDataConfigComposite;
import com.norrolix.dts.plugin.support.task.TaskType;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class CompareTaskDetailDialog extends TaskDetailDialog {

    public CompareTaskDetailDialog(Shell parent, PluginParam pluginParam, DtsShowableTask task) {
        super(parent, pluginParam, task);
    }

    @Override
    protected String getContextId() {
        return "com.norrolix.dts.CompTaskDetailDialog";
    }

    @Override
    protected void createTaskDetail(Composite rootComposite) {
        createRow(rootComposite, new String[] { "ID", String.valueOf(task.getTaskIndex()) }, null);
        CompareItem item = (CompareItem) task.getItem();
        // Without an item, only the ID row is shown. The cast above throws if the task's item is
        // not a CompareItem.
        if (item == null) {
            return;
        }

        // 对比结果
        Label nameLabel = new Label(rootComposite, SWT.NONE);
        nameLabel.setText(Messages.getMessage("dts.dialog.CompareTaskDetailDialog.label.resultLabel"));
        // A two-column row without margins holds the result text and, when present, the detail
        // button.
        Composite cmp = new Composite(rootComposite, SWT.NONE);
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginTop = 0;
        gridLayout.marginLeft = 0;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        cmp.setLayout(gridLayout);
        cmp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false));
        // A non-editable Text is used instead of a Label so the result string can still be
        // selected.
        Text valueLabel = new Text(cmp, SWT.NONE);
        valueLabel.setText(Globals.getDiffTypeStr(task.getResult()));
        valueLabel.setEditable(false);
        valueLabel.setForeground(GUIUtil.getDiffColor(task.getResult()));
        // 详细信息
        if (item.getSourceObject() != null && item.getDestObject() != null) {
            Button button = new Button(cmp, SWT.PUSH);
            button.setText(Messages.getMessage("dts.dialog.CompareTaskDetailDialog.button.viewDetailButton"));
            button.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    CompareResultDialog.openCompareResultDialog(getShell(),pluginParam ,task);
                }
            });
        }

        // 策略列表
        Set<Strategy> strategies = item.getStrategyConfigs(ObjectStrategyConfigs.objCompareStrategys);
        // The LinkedHashSet keeps the item's strategy iteration order while dropping COMPARE_DATA
        // and COMPARE_DEFINE, which are not listed in this row.
        Set<Strategy> newStrategies = new LinkedHashSet<Strategy>();
        for (Strategy strategy : strategies) {
            if (strategy != Strategy.COMPARE_DATA && strategy != Strategy.COMPARE_DEFINE) {
                newStrategies.add(strategy);
            }
        }
        createStrategyComp(rootComposite, item, Messages.getMessage("dts.dialog.compareTaskDetailDialog.label.strategy"), newStrategies);
        // 比较数据配置项
        if (task.getTaskType() == TaskType.COMPARE_TABLE) {
            TabFolder tab = new TabFolder(rootComposite, SWT.NONE);
            GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
            gridData.verticalIndent = GUIConstant.VERTICAL_SPACING - GUIConstant.VERTICAL_SMALL_SPACING;
            tab.setLayoutData(gridData);
            tab.setLayout(new GridLayout());
            ScrolledComposite scrolledComposite = new ScrolledComposite(tab, SWT.H_SCROLL | SWT.V_SCROLL);
            scrolledComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
            scrolledComposite.setLayout(new GridLayout());
            scrolledComposite.setExpandHorizontal(true);
            scrolledComposite.setExpandVertical(true);
            // The anonymous subclass binds the settings composite to this task's item. Its content
            // is created before init loads the item's data config into it.
            CompareDataConfigComposite dataConfigComp = new CompareDataConfigComposite(scrolledComposite, pluginParam) {
                @Override
                protected BaseItem getItem() {
                    return item;
                }
            };
            dataConfigComp.createContent();
            dataConfigComp.init(item.getDataConfig());
            GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true, 2, 1);
            dataConfigComp.setLayoutData(gd);
            dataConfigComp.setEnabled(false);
            scrolledComposite.setContent(dataConfigComp);
            // The minimum size comes from the built content, so the scrolled composite scrolls
            // when the tab is smaller.
            scrolledComposite.setMinSize(dataConfigComp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
            TabItem dataConfigTabItem = new TabItem(tab, SWT.NONE);
            dataConfigTabItem.setText(Messages.getMessage("dts.dialog.CompareTableConfigDialog.item.dataStrategyItem"));
            dataConfigTabItem.setControl(scrolledComposite);
            CompareColumnMapComposite colMapComp = new CompareColumnMapComposite(tab, item, false);
            // The column map is initialised from the item before it becomes the control of the
            // second tab.
            colMapComp.init();
            TabItem colMapItem = new TabItem(tab, SWT.NONE);
            colMapComp.setEnabled(false);
            colMapItem.setText(Messages.getMessage("dts.dialog.CompareTableConfigDialog.item.colMapItem"));
            colMapItem.setControl(colMapComp);
        }
    }

    private void createStrategyComp(Composite rootComposite, BaseItem item, String tipName, Set<Strategy> strategies) {
        // A null or empty set adds no row at all.
        if (strategies == null || strategies.size() == 0) {
            return;
        }
        List<String> strategiesNames = new ArrayList<String>();
        List<Color> colors = new ArrayList<Color>();
        for (Strategy strategy : strategies) {

            String str = getStrategyName(strategy);

            strategiesNames.add(str);
            // Every name gets the same value colour.
            colors.add(getValueColor());
        }
        createMultiValueRow(rootComposite, tipName, strategiesNames, 5, colors);
    }

    protected String getStrategyName(Strategy strategy) {
        // The message key is built from the lower-cased enum name. For example,
        // Strategy.COMPARE_DATA looks up "dts.transformstrategy.name.compare_data", the same key
        // the table config dialog uses for its checkbox.
        return Messages.getMessage("dts.transformstrategy.name." + strategy.name().toLowerCase());
    }
    @Override
    protected String getStrategyName(StrategyConfig strategy, int itemType) {
        // Takes the base class's name and replaces every occurrence of the localized "transform"
        // type word with the localized "compare" word.
        String str = super.getStrategyName(strategy, itemType);
        str = str.replace(Messages.getMessage("dts.type.transform"), Messages.getMessage("dts.type.compare"));
        return str;
    }
}
