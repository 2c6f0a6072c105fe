/*
 * Extends the compare configuration dialog with a "compare data" option for table items. It adds a
 * checkbox to the option area and, in the detail tab folder, tabs for data strategy settings, the
 * compare column map and the source/destination SQL filters. init() loads these widgets from
 * mappingItem, checkFields() validates them, and addOrRemoveStrategys() writes the strategy, data
 * config and filter SQL back to the item. Enablement cascades: the checkbox controls the data
 * settings, the column map is enabled only when detailed data comparison is chosen, and the SQL
 * filter follows the column map.
 */
package com.norrolix.dts.plugin.support.gui.dialog.compare;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.compare.CompareDataConfig;
import com.norrolix.dts.core.model.compare.CompareItem;
import com.norrolix.dts.plugin.support.gui.wizard.compare.CompareColumnMapComposite;
import com.norrolix.dts.plugin.support.gui.wizard.compare.CompareDataConfigComposite;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * 对比配置对话框，用于配置表的对比选项
 */
public class CompareTableConfigDialog extends CompareConfigDialog {

    private Button                      compareDataButton;
    private Composite                   dataCmposite;
    private CompareDataConfigComposite  dataConfigCmp;
    private CompareColumnMapComposite   colMapComp;
    private CompareSqlFilterComposite   sqlFilterComp;
    private Object[]                    compareColumns;
    private TabFolder                   dataConfigTab;

    public CompareTableConfigDialog(Shell parent) {
        super(parent);
    }

    @Override
    protected Composite createOptionArea(Composite parent) {
        Composite cmp = super.createOptionArea(parent);
        GridLayout layout = (GridLayout) cmp.getLayout();
        // One extra grid column makes room for the compare-data checkbox next to the option
        // controls the base class already placed.
        layout.numColumns++;

        // 比较数据
        compareDataButton = new Button(cmp, SWT.CHECK);
        // The "&L" suffix gives the checkbox an Alt+L mnemonic in SWT.
        compareDataButton.setText(Messages.getMessage("dts.transformstrategy.name.compare_data") + "(&L)");
        // Each checkbox toggle re-runs the enablement cascade in compareDataButtonChange. init()
        // also fires this listener programmatically.
        compareDataButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                compareDataButtonChange(compareDataButton.getSelection());
            }
        });
        return cmp;
    }

    @Override
    protected Composite createDetailArea(Composite parent) {
        // The cast requires the base class to return a TabFolder. The tabs created below are
        // appended after any tabs it already holds.
        dataConfigTab = (TabFolder) super.createDetailArea(parent);
        // 数据详细配置
        ScrolledComposite scrolledComposite = new ScrolledComposite(dataConfigTab, SWT.H_SCROLL | SWT.V_SCROLL);
        scrolledComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 8, 1));
        GridLayout gridLayout = new GridLayout();
        gridLayout.horizontalSpacing = GUIConstant.BUTTON_HORIZONTAL_SPACING;
        gridLayout.verticalSpacing = 0;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        scrolledComposite.setLayout(gridLayout);
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);
        dataCmposite = new Composite(scrolledComposite, SWT.NONE);
        gridLayout = new GridLayout(4, false);
        gridLayout.marginHeight = 10;
        dataCmposite.setLayout(gridLayout);
        GridData gd = new GridData(GridData.FILL, GridData.FILL, true, false, 4, 1);
        dataCmposite.setLayoutData(gd);
        createDataComposite(dataCmposite);
        scrolledComposite.setContent(dataCmposite);
        // The minimum size is computed from the fully built content, so the scrolled composite
        // shows scroll bars when the dialog is smaller than the data settings.
        scrolledComposite.setMinSize(dataCmposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

        TabItem strategyTabItem = new TabItem(dataConfigTab, SWT.NONE);
        strategyTabItem.setText(Messages.getMessage("dts.dialog.CompareTableConfigDialog.item.dataStrategyItem"));
        strategyTabItem.setControl(scrolledComposite);
        // 对比列映射
        TabItem compareColumnTabItem = new TabItem(dataConfigTab, SWT.NONE);
        compareColumnTabItem.setText(Messages.getMessage("dts.dialog.CompareTableConfigDialog.item.colMapItem"));
        colMapComp = new CompareColumnMapComposite(dataConfigTab, mappingItem);
        compareColumnTabItem.setControl(colMapComp);

        // sql 设置
        TabItem sqlFilterTabItem = new TabItem(dataConfigTab, SWT.NONE);
        sqlFilterTabItem.setText(Messages.getMessage("dts.dialog.CompareConfigDialog.item.sqlFilterTabItem"));
        // compareColumns is assigned only in init(), so here it holds whatever init() last stored,
        // or null if init() has not run yet. init() later rebuilds the SQL panes with the columns
        // taken from the column map.
        sqlFilterComp = new CompareSqlFilterComposite(dataConfigTab, comparator, mappingItem, compareColumns, comparator.getMetaData().getSourceSession());
        sqlFilterComp.init();
        sqlFilterTabItem.setControl(sqlFilterComp);
        // Selecting the tab at index 3 re-fills the column map and refreshes the SQL panes, so the
        // filter view reflects the latest column mapping.
        dataConfigTab.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                int index = dataConfigTab.getSelectionIndex();
                if (index == 3) {
                    if (colMapComp != null) {
                        colMapComp.fillColumnMap();
                    }
                    if (sqlFilterComp != null) {
                        sqlFilterComp.refresh();
                    }
                }
            }
        });
        return dataConfigTab;
    }

    /**
     * 比较数据
     * 
     * @param dataCmposite
     */
    protected void createDataComposite(Composite dataCmposite) {
        // The anonymous subclass ties the data settings to mappingItem, and toggling detailed
        // comparison also enables or disables the SQL filter. That callback dereferences
        // sqlFilterComp, which createDetailArea assigns only after this method returns.
        dataConfigCmp = new CompareDataConfigComposite(dataCmposite, comparator) {
            @Override
            protected BaseItem getItem() {
                return mappingItem;
            }

            @Override
            protected void onCompareDataDetailButtonSelected(boolean selection) {
                super.onCompareDataDetailButtonSelected(selection);
                sqlFilterComp.setEnabled(selection);
            }
        };
        dataConfigCmp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 4, 1));
        dataConfigCmp.createContent();
    }

    /**
     * For example, with compareData true and detailed comparison off, the data settings are
     * enabled and the column map is disabled. The SQL filter copies the column map's enabled
     * state, so it is disabled too. With compareData false, all three are disabled.
     */
    protected void compareDataButtonChange(boolean compareData) {
        dataCmposite.setEnabled(compareData);
        if (!compareData) {
            dataConfigCmp.setEnabled(false);
            colMapComp.setEnabled(false);
            sqlFilterComp.setEnabled(false);
        } else {
            dataConfigCmp.setEnabled(true);
            colMapComp.setEnabled(dataConfigCmp.isCompareDataDetail());
            sqlFilterComp.setEnabled(colMapComp.isEnabled());
        }
    }

    @Override
    public void init() {
        super.init();
        if (compareDataButton != null) {
            compareDataButton.setSelection(isContainStrategy(Strategy.COMPARE_DATA));
        }
        // setSelection does not fire SWT events, so the listener is notified explicitly to apply
        // the enablement cascade for the loaded strategy.
        if (compareDataButton != null) {
            compareDataButton.notifyListeners(SWT.Selection, null);
        }
        if (dataConfigCmp != null) {
            dataConfigCmp.init(mappingItem.getDataConfig());
        }
        if (colMapComp != null) {
            colMapComp.init();
            // The cascade runs again after the data config and column map are loaded, so the
            // column map's enabled state reflects the loaded detail setting.
            compareDataButtonChange(compareDataButton.getSelection());
            // The columns are taken from the freshly initialised column map, and the SQL panes are
            // then rebuilt so they receive them.
            compareColumns = colMapComp.getCompareColumns();
            sqlFilterComp.setCompareColumns(compareColumns);
            sqlFilterComp.init();
        }
    }

    @Override
    protected boolean checkFields() {
        // The data checks apply only when the checkbox is enabled and ticked. They run in order
        // (data settings, column map, SQL filter) and stop at the first failure. The first two
        // failures also switch the tab folder to index 1 or 2, while SQL filter errors are shown
        // by that composite's own dialog. In this branch, success returns true without calling
        // super.checkFields().
        if (compareDataButton.isEnabled() && compareDataButton.getSelection()) {
            if (dataConfigCmp.check()) {
                if (colMapComp.check()) {
                    if (sqlFilterComp.check()) {
                        return true;
                    }
                    return false;
                } else {
                    dataConfigTab.setSelection(2);
                    return false;
                }
            } else {
                dataConfigTab.setSelection(1);
                return false;
            }
        }
        return super.checkFields();
    }

    @Override
    public void addOrRemoveStrategys() {
        super.addOrRemoveStrategys();
        // 比较数据
        if (compareDataButton != null) {
            // The strategy is added or removed according to the checkbox state. The data config is
            // written back only while the checkbox is enabled and ticked.
            addOrRemoveStrategy(Strategy.COMPARE_DATA, isButtonSelection(compareDataButton));
            if (compareDataButton.isEnabled() && compareDataButton.getSelection()) {
                // A fresh CompareDataConfig strategy is added when the item lacks one, before fill
                // writes the form values into mappingItem.getDataConfig().
                if (mappingItem.getStrategy(ObjectStrategyConfigs.dataCompareDataConfig) == null) {
                    mappingItem.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.dataCompareDataConfig, new CompareDataConfig()));
                }
                dataConfigCmp.fill(mappingItem.getDataConfig());
            }
        }

        if (colMapComp != null) {
            colMapComp.fillColumnMap();
        }
        // The panes are refreshed before they are read. A pane whose filter is off sets an empty
        // string as its table's query SQL.
        if (sqlFilterComp != null) {
            sqlFilterComp.refresh();
            mappingItem.getSourceTable().setQuerySQL(sqlFilterComp.getSourceFilterSql());
            mappingItem.getDestTable().setQuerySQL(sqlFilterComp.getDestFilterSql());
        }
    }

    @Override
    protected void applyOneTransformItem(CompareItem item, List<StrategyConfig> strategies) {
        // After the base strategies are applied, the item gets a newly added CompareDataConfig
        // strategy, and its data config is then reset from mappingItem's, so the item carries this
        // dialog's data settings.
        super.applyOneTransformItem(item, strategies);
        item.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.dataCompareDataConfig, new CompareDataConfig()));
        item.getDataConfig().reset(mappingItem.getDataConfig());
    }

    @Override
    protected String getContextId() {
        return "com.norrolix.dts.CompTableConfigDialog";
    }
}
