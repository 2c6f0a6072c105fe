/*
 * Builds an SWT panel of migration strategy options from lists of StrategyConfig and keeps one
 * StrategyComposite per config name in strategyCompMap. Top-level groups become titled Group
 * boxes, nested groups become single-row containers, and every other config becomes a row created
 * by createConfigComp. Callers are expected to run init to load values, check to validate them and
 * fill to write them back, while setComponentStatus enables or disables dependent options after
 * each checkbox click. The inner creator classes supply custom widgets for data type mappings,
 * batch sizes, fast loader options and charset conversion. They share the outer pluginer,
 * escapeKeys and keyCount to build their labels and dialogs.
 */
package com.norrolix.dts.plugin.support.gui;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.tab.CommonTabFolder;
import com.norrolix.common.gui.tab.CommonTabItem;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.Pair;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.fldr.JniFldr;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.CharsetConvertOption;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.DataBatch;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.DataTypeMapping;
import com.norrolix.dts.core.model.FldrOption;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.StrategyConfigGroup;
import com.norrolix.dts.core.model.StrategyConfigs;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.gui.dialog.DataTypeMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.Dm7FastLoaderPropertyDialog;
import com.norrolix.dts.plugin.support.gui.dialog.EditCtrolDialog;
import com.norrolix.dts.plugin.support.gui.dialog.StrategyConfigDialog;
import com.norrolix.dts.rcp.service.DataTypeMappingService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class StrategysComposite extends Composite implements IAutoKeyComposite {

    /**
     * Null when built through the PluginType-only constructor; init, fill and several creators
     * test for null before touching it.
     */
    protected IPluginer pluginer;

    /**
     * Keyed by StrategyConfig.getName(), so a second config with the same name replaces the
     * earlier entry and only the later composite is initialised, checked and filled. As a HashMap
     * it iterates in hash order, not creation order.
     */
    protected Map<String, StrategyComposite> strategyCompMap = new HashMap<String, StrategyComposite>();
    /**
     * The same counter is handed to every generateKey and generateKeyStr call, including those
     * made by the inner creators, so the generated keys depend on the order widgets are created.
     */
    protected AtomicInteger keyCount = new AtomicInteger(0);
    protected PluginType pluginType;
    /**
     * Read on each key generation, so replacing it through setEscapeKeys only affects widgets
     * created afterwards.
     */
    protected char[] escapeKeys = new char[] {'L', 'X', 'V', 'I', 'S'};
    /**
     * The first entry is the JVM default encoding. CharSetComposite removes duplicates, so a
     * default of UTF-8 yields GB2312, GBK and GB18030 after it and no second UTF-8 entry.
     */
    protected String[] encodeTags =
            {System.getProperty("file.encoding"), "GB2312", "GBK", "GB18030", "UTF-8", "UTF-16", "ISO-8859-1"};
    /**
     * Kept only so getAllConfigStrategys can report what the panel was built from.
     */
    private List<StrategyConfig> configStrategys;
    private List<StrategyConfig> moreConfigStrategys;

    /**
     * Takes the plugin type from the pluginer and builds the widgets at once.
     */
    public StrategysComposite(Composite parent, IPluginer pluginer, List<StrategyConfig> configs,
            List<StrategyConfig> moreConfigs) {
        this(parent, pluginer, pluginer.getPluginType(), configs, moreConfigs, true);
    }

    /**
     * No pluginer and no extra configs, so no "more" button is created and options that need
     * plugin metadata fall back to their defaults.
     */
    public StrategysComposite(Composite parent, PluginType pluginType, List<StrategyConfig> configs) {

        this(parent, null, pluginType, configs, null, true);
    }

    /**
     * Subclasses can pass false and build content themselves, because createContent would
     * otherwise run inside this super constructor before subclass fields are initialised.
     */
    protected StrategysComposite(Composite parent, IPluginer pluginer, PluginType pluginType,
            List<StrategyConfig> configs, List<StrategyConfig> moreConfigs, boolean createContent) {
        super(parent, SWT.NONE);

        // 初始化布局
        GridLayout layout = new GridLayout(1, false);
        this.setLayout(layout);

        // 初始化样式
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        this.setLayoutData(gd);

        // These fields are set before createContent because the creators and getConfigShowName
        // read pluginer and pluginType while building widgets.
        this.pluginer = pluginer;
        this.pluginType = pluginType;
        this.configStrategys = configs;
        this.moreConfigStrategys = moreConfigs;

        if (createContent) {
            createContent(configs, moreConfigs);
        }
    }

    /**
     * Concatenates the main list and then the extra list, each flattened by
     * StrategyConfigGroup.getAllConfigs. A null list contributes nothing, so the result is never
     * null and may be empty.
     */
    public List<StrategyConfig> getAllConfigStrategys() {
        List<StrategyConfig> allConfigs = new ArrayList<StrategyConfig>();
        if (configStrategys != null) {
            allConfigs.addAll(StrategyConfigGroup.getAllConfigs(configStrategys));
        }

        if (moreConfigStrategys != null) {
            allConfigs.addAll(StrategyConfigGroup.getAllConfigs(moreConfigStrategys));
        }
        return allConfigs;
    }

    /**
     * Maps group types 1 to 4 to localized titles; any other type gives an empty string, so the
     * Group box is shown without a title.
     */
    private String getCategoryName(int category) {
        switch (category) {
            case 1:
                return Messages.getMessage("dts.strategys.group.convert");
            case 2:
                return Messages.getMessage("dts.strategys.group.parallel");
            case 3:
                return Messages.getMessage("dts.strategys.group.data");
            case 4:
                return Messages.getMessage("dts.strategys.group.other");
            default:
                return "";
        }
    }

    public void setEscapeKeys(char[] escapeKeys) {
        this.escapeKeys = escapeKeys;
    }

    /**
     * Expands only two levels of grouping. A group found inside a sub group is handed to
     * createConfigComp like any other config, and a group or sub group with no configs is skipped
     * so no empty box appears.
     */
    protected void createContent(List<StrategyConfig> allConfigs, List<StrategyConfig> moreConfigs) {
        for (StrategyConfig tempConfig : allConfigs) {
            if (tempConfig instanceof StrategyConfigGroup) {
                StrategyConfigGroup group = (StrategyConfigGroup) tempConfig;
                StrategyConfig[] configs = group.getConfigs();
                if (configs.length == 0) {
                    continue;
                }
                // One column, so each direct child of the group takes its own row.
                Composite groupComp = getGroup(this, getCategoryName(group.getType()), 1);
                for (StrategyConfig config : configs) {
                    if (config instanceof StrategyConfigGroup) {
                        StrategyConfigGroup subGroup = (StrategyConfigGroup) config;
                        if (subGroup.getConfigs().length == 0) {
                            continue;
                        }
                        // The column count equals the number of configs, so they share one row; a
                        // sub group of three configs yields a three-column container.
                        Composite subComp = getSubContainer(groupComp, 1, subGroup.getConfigs().length);
                        for (StrategyConfig subConfig : subGroup.getConfigs()) {
                            createConfigComp(subComp, subConfig);
                        }
                    } else {
                        createConfigComp(groupComp, config);
                    }
                }
            } else {
                // Configs outside any group are placed straight on this composite, one per row.
                createConfigComp(this, tempConfig);
            }
        }

        // Without extra configs there is nothing to open, so no "more" button is added.
        if (moreConfigs == null || moreConfigs.size() == 0) {
            return;
        }
        // 显示更多选项按钮
        final Button button = new Button(this, SWT.PUSH);
        GridData gd = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
        button.setText(Messages.getMessage("dts.strategysComposite.button.more"));
        button.setLayoutData(gd);
        // Validates and saves the visible options before the dialog opens, then reloads every
        // composite from the plugin metadata once the dialog closes with OK.
        button.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // 首先检查已显示的配置项是否合法
                if (!check()) {
                    return;
                }

                // 先将以显示的配置项填充至策略配置中
                fill();

                StrategyConfigDialog dlg = new StrategyConfigDialog(getShell(), pluginer, moreConfigs);
                if (dlg.open() == Dialog.OK) {
                    // 重新初始化所有策略组件
                    init(pluginer.getMetaData().getConfig().getStrategys());
                }
            }
        });

    }

    /**
     * Because isButtonCheck counts a checkbox only when it is both enabled and selected, a
     * disabled parent option also disables its children. Runs after every button click registered
     * in createConfigComp and at the end of init.
     */
    public void setComponentStatus() {
        /*
         * 设置快速装载选项状态
         */
        setStrategyConfigCompStatus(GlobalStrategyConfigs.globalFldrOption,
                isButtonCheck(GlobalStrategyConfigs.globalFldr));
        /*
         * 设置重连选项状态
         */
        setStrategyConfigCompStatus(GlobalStrategyConfigs.retryConnectCount,
                isButtonCheck(GlobalStrategyConfigs.retryConnect));
        setStrategyConfigCompStatus(GlobalStrategyConfigs.retryConnectInterval,
                isButtonCheck(GlobalStrategyConfigs.retryConnect));
        /*
         * 设置字符集转换选项状态
         */
        setStrategyConfigCompStatus(GlobalStrategyConfigs.charSetConvertOption,
                isButtonCheck(GlobalStrategyConfigs.charSetConvert));
    }

    /**
     * Appends "(&k)" to the display name, where & marks k as the SWT mnemonic. For example, a show
     * name "Batch" and a generated key 'A' give "Batch(&A)". A null show name becomes the text
     * "null" through String.valueOf.
     */
    protected String getConfigShowName(StrategyConfig config) {
        char nameKey = generateKey(escapeKeys, keyCount);
        return new StringBuilder(String.valueOf(Globals.getStrategyConfigShowName(pluginType, config))).append("(&")
                .append(nameKey).append(")").toString();
    }

    /**
     * Picks a creator by matching the config against known global configs and registers the result
     * under the config name. The name, and with it a generated key, is computed before the branch,
     * so the data type mapping row still takes a key even though it is shown with an empty label.
     */
    protected void createConfigComp(Composite parent, StrategyConfig config) {
        String name = getConfigShowName(config);
        StrategyComposite strategyComposite = null;

        if (GlobalStrategyConfigs.equal(config, GlobalStrategyConfigs.dataTypeMappings)) {
            // 数据类型映射
            strategyComposite = new StrategyComposite(parent, "", config, new DataTypeConfigComposite());
        } else if (GlobalStrategyConfigs.equal(config, GlobalStrategyConfigs.lengthInChar)) {
            // 特殊的strategy，Combox内的内容是写死的内容1、2、4、8，
            // 而非迁移方式支持的内容
            strategyComposite = new StrategyComposite(parent, name, config,
                    new Pair[] {new Pair("1", null), new Pair("2", null), new Pair("4", null), new Pair("8", null)}, 4);
            // Casting getControl() to Combo relies on the Pair-array constructor creating a combo.
            Combo combo = (Combo) strategyComposite.getControl();
            // Caps typed input at four characters.
            combo.setTextLimit(4);
        } else if (GlobalStrategyConfigs.equal(config, GlobalStrategyConfigs.globalParallelExp)
                || GlobalStrategyConfigs.equal(config, GlobalStrategyConfigs.globalParallelImp)) {
            // The parallel options are stretched across the full width of their row.
            strategyComposite = new StrategyComposite(parent, name, config, null, null, 3);
            strategyComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        } else if (ObjectStrategyConfigs.equal(config, GlobalStrategyConfigs.globalDataBatch)) {
            // Passing true means this panel always shows the separate LOB table tab.
            strategyComposite = new StrategyComposite(parent, name, config, new DataBatchComposite(true));
            strategyComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        } else if (ObjectStrategyConfigs.equal(config, GlobalStrategyConfigs.globalFldrOption)) {
            // Built with a null item, so supportCtrl returns false and the control-file edit
            // button is never created from this panel.
            strategyComposite = new StrategyComposite(parent, name, config, new FldrOptionComposite(null));
            strategyComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        } else if (ObjectStrategyConfigs.equal(config, GlobalStrategyConfigs.charSetConvertOption)) {
            strategyComposite = new StrategyComposite(parent, name, config, new CharSetComposite());
        } else {
            strategyComposite = new StrategyComposite(parent, name, config);
            // 大写选项需要反选
            strategyComposite
                    .setReverse(GlobalStrategyConfigs.equal(config, GlobalStrategyConfigs.destObjectNameToUpperCase));
        }

        // Attaches a localized hint to the invalid datetime option only.
        if (StrategyConfigs.equal(GlobalStrategyConfigs.invalidDateTime, config)) {
            strategyComposite.setTextTip(Messages.getMessage("dts.page.configPage.oracle.message.invalidDatetime"));
        }

        // Every option's button re-runs setComponentStatus, so dependent options update as soon as
        // a checkbox changes.
        strategyComposite.setButtonSelectFun(e -> {
            setComponentStatus();
        });
        strategyCompMap.put(config.getName(), strategyComposite);
    }

    /**
     * Zero margins keep a nested row aligned with the rows of its parent group.
     */
    protected Composite getSubContainer(Composite parent, int colSpan, int colNum) {

        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = colNum;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;

        GridData fullRowGridData = new GridData();
        fullRowGridData.horizontalAlignment = GridData.FILL;
        fullRowGridData.verticalAlignment = GridData.FILL;
        fullRowGridData.grabExcessHorizontalSpace = true;
        fullRowGridData.grabExcessVerticalSpace = false;
        fullRowGridData.horizontalSpan = colSpan;

        Composite container = new Composite(parent, SWT.NONE);
        container.setLayoutData(fullRowGridData);
        container.setLayout(gridLayout);

        return container;
    }

    /**
     * Does nothing for configs that are not displayed. After the blanket enable or disable,
     * updateControlStatus lets the creator reapply its own rules, such as FldrOptionComposite
     * disabling the parameter button while the Java option is selected.
     */
    protected void setStrategyConfigCompStatus(StrategyConfig config, boolean enable) {
        StrategyComposite comp = strategyCompMap.get(config.getName());
        if (comp == null) {
            return;
        }
        GUIUtil.enableComposite(comp, enable);
        comp.updateControlStatus();
    }

    /**
     * The control must be a Button. notifyListeners makes a programmatic change run the same
     * listeners as a click, including setComponentStatus, so dependent options follow.
     */
    public void setButtonCheck(StrategyConfig<Boolean> config, boolean check) {
        StrategyComposite comp = strategyCompMap.get(config.getName());
        if (comp == null) {
            return;
        }

        ((Button) comp.getControl()).setSelection(check);
        ((Button) comp.getControl()).notifyListeners(SWT.Selection, null);
    }

    /**
     * A checked box that is disabled counts as unchecked; a config without a composite also gives
     * false.
     */
    public boolean isButtonCheck(StrategyConfig config) {
        StrategyComposite comp = strategyCompMap.get(config.getName());
        if (comp == null) {
            return false;
        }

        if (((Button) comp.getControl()).isEnabled() && ((Button) comp.getControl()).getSelection()) {
            return true;
        }

        return false;
    }

    /**
     * Finds the radio button whose data is the very same Strategy instance and reports it only
     * when it is enabled and selected. The first match decides, and no match or no radio buttons
     * gives false.
     */
    public boolean isRadioCheck(StrategyConfig config, Strategy strategy) {
        StrategyComposite comp = strategyCompMap.get(config.getName());
        if (comp == null) {
            return false;
        }

        List<Button> radioButtons = comp.getRadioButtons();
        if (radioButtons == null || radioButtons.size() == 0) {
            return false;
        }

        for (Button button : radioButtons) {
            if (strategy == button.getData()) {
                if (button.isEnabled() && button.getSelection()) {
                    return true;
                } else {
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * 根据策略配置项列表初始化策略选项控件组
     * 
     * @param configs：策略配置项列表
     */
    public void init(List<StrategyConfig> configs) {
        // Each composite is loaded from the matching entry in configs when one exists, otherwise
        // from its own config, so a partial list leaves the other options at their own values.
        for (Map.Entry<String, StrategyComposite> entry : strategyCompMap.entrySet()) {
            StrategyComposite strategyComposite = entry.getValue();

            // A null list sends every composite down the fallback path.
            StrategyConfig config = configs == null ? null
                    : StrategyConfigs.getStrategy(configs, strategyComposite.getStrategyConfig());

            // 如果策略在传入的配置组中不存在，则使用策略配置项本身
            if (config == null) {
                config = strategyComposite.getStrategyConfig();

                // 目标端大写选项使用迁移元数据中的设置
                if (StrategyConfigs.equal(config, GlobalStrategyConfigs.destObjectNameToUpperCase)) {
                    // On the fallback path the upper-case option always takes the plugin metadata
                    // value and is overwritten even if already set; without a pluginer it becomes
                    // false.
                    config.setValue(pluginer != null ? pluginer.getMetaData().isDestObjectNameToUpperCase() : false);
                }
            }

            // 目标端大写选项未设置取值时，使用迁移元数据中的设置
            if (StrategyConfigs.equal(config, GlobalStrategyConfigs.destObjectNameToUpperCase)
                    && config.getValue() == null) {
                // A supplied config with no value gets the same metadata default, while a supplied
                // value is kept.
                config.setValue(pluginer != null ? pluginer.getMetaData().isDestObjectNameToUpperCase() : false);
            }

            strategyComposite.init(config);
            strategyComposite.updateControlStatus();
        }

        // Run last, because dependencies such as retryConnect deciding whether retryConnectCount
        // and retryConnectInterval are enabled need every checkbox loaded first.
        setComponentStatus();
    }

    /**
     * 检查策略控件组中各个字段的合法性
     * 
     * @return：合法性
     */
    public boolean check() {
        // Stops at the first failing composite, so at most one error message appears. Which one is
        // found first follows HashMap order rather than screen order.
        for (Map.Entry<String, StrategyComposite> entry : strategyCompMap.entrySet()) {
            if (!entry.getValue().check()) {
                return false;
            }
        }

        return true;
    }

    /**
     * 将策略控件组中各字段取值填充至对应策略配置对象中
     * 
     * @return：策略配置项列表
     */
    public List<StrategyConfig> fill() {
        List<StrategyConfig> configs = new ArrayList<StrategyConfig>();

        // Each composite writes its widgets into its strategy config, which is also added to the
        // plugin metadata when a pluginer exists. Call check first: on bad input
        // DataBatchComposite's getIntValue shows an error and its -1 result is stored.
        for (Map.Entry<String, StrategyComposite> entry : strategyCompMap.entrySet()) {
            entry.getValue().fill();
            if (pluginer != null) {
                pluginer.getMetaData().getConfig().addStrategy(entry.getValue().getStrategyConfig());
            }
            configs.add(entry.getValue().getStrategyConfig());
        }

        // Returned in map iteration order, one entry per displayed composite.
        return configs;
    }

    /**
     * 设置策略控件组等于编辑时的显示状态
     * 
     * @param canEdit：是否可编辑
     */
    public void setCanEdit(boolean canEdit) {
        // Delegates to each composite and through it to any creator's setCanEdit.
        for (Map.Entry<String, StrategyComposite> entry : strategyCompMap.entrySet()) {
            entry.getValue().setCanEdit(canEdit);
        }
    }

    /**
     * 获取填充了控件组的组控件
     * 
     * @param parentComposite：父组件
     * @param groupName：组名
     * @param colNum：列数
     * @return：生成的组件控件
     */
    protected Composite getGroup(Composite parentComposite, String groupName, int colNum) {
        // The group grabs extra width but not height, so stacked groups keep their natural
        // heights.
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = colNum;
        gridLayout.verticalSpacing = 5;
        gridLayout.marginHeight = 5;
        GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, false);

        Group group = new Group(parentComposite, SWT.NONE);
        group.setText(groupName);
        group.setLayout(gridLayout);
        group.setLayoutData(gridData);

        return group;
    }

    /**
     * Adds a "use default mapping" checkbox and a push button whose label and dialog mode follow
     * it. mappings holds the list from the last dialog or init, and filledMappings remembers the
     * merged list produced by fill.
     */
    class DataTypeConfigComposite implements IStrategyCompositeCreator {
        private Button useDefaultDataTypeMapButton, viewDataTypeMapButton;
        private List<DataTypeMapping> mappings;
        private List<DataTypeMapping> filledMappings;

        @Override
        public void createContent(Composite parent, StrategyConfig<?> config) {
            GridLayout layout = (GridLayout) parent.getLayout();
            // The parent layout must be a GridLayout; two columns are added for the two buttons
            // placed on the same row.
            layout.numColumns += 2;

            // 使用默认数据类型映射
            useDefaultDataTypeMapButton = new Button(parent, SWT.CHECK);
            useDefaultDataTypeMapButton.setText(Messages.getMessage("dts.checkbutton.useDefaultmapping"));
            useDefaultDataTypeMapButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // Switches the view button label between the two messages; layout() is needed
                    // because the new text can change the button width.
                    if (useDefaultDataTypeMapButton.getSelection()) {
                        viewDataTypeMapButton.setText(
                                Messages.getMessage("dts.page.BaseCustomTransformModePage.button.vewDataTypeMap1"));
                    } else {
                        viewDataTypeMapButton.setText(
                                Messages.getMessage("dts.page.BaseCustomTransformModePage.button.vewDataTypeMap2"));
                    }
                    viewDataTypeMapButton.getParent().layout();
                }
            });
            // Selected by default, matching init's rule that a null value means default mappings.
            useDefaultDataTypeMapButton.setSelection(true);
            useDefaultDataTypeMapButton.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false));

            // 查看数据类型映射
            viewDataTypeMapButton = new Button(parent, SWT.PUSH);
            viewDataTypeMapButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // Opens in configure mode only while the checkbox is enabled and unchecked; a
                    // disabled or checked box gives view mode.
                    DataTypeMappingDialog dlg = new DataTypeMappingDialog(getShell(), (ITransformer) pluginer,
                            (useDefaultDataTypeMapButton.isEnabled() && !useDefaultDataTypeMapButton.getSelection()
                                    ? DataTypeMappingDialog.ACTION_CONFIG
                                    : DataTypeMappingDialog.ACTION_VIEW));
                    if (dlg.open() == Dialog.OK) {
                        // Besides keeping the new list locally, writes it into the plugin
                        // metadata, creating the dataTypeMappings strategy there if it does not
                        // exist yet.
                        mappings = dlg.getNewMappings();
                        if (pluginer.getMetaData().getConfig()
                                .getStrategy(GlobalStrategyConfigs.dataTypeMappings) == null) {
                            pluginer.getMetaData().getConfig().newAndAddStrategy(GlobalStrategyConfigs.dataTypeMappings,
                                    dlg.getNewMappings());
                        } else {
                            pluginer.getMetaData().getConfig()
                                    .getStrategy(GlobalStrategyConfigs.dataTypeMappings).setValue(dlg.getNewMappings());

                        }
                    }

                }

            });
            viewDataTypeMapButton.setText(
                    Messages.getMessage("dts.page.BaseCustomTransformModePage.button.vewDataTypeMap1"));
            viewDataTypeMapButton.setSelection(true);
            viewDataTypeMapButton.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false));
        }

        @Override
        public void setCanEdit(boolean canEdit) {
            // Only the checkbox is locked, so the view button stays usable and opens in view mode
            // through the rule above.
            useDefaultDataTypeMapButton.setEnabled(canEdit);
        }

        @Override
        public void updateControlStatus() {
        }

        @Override
        public void init(StrategyConfig<?> config) {
            // When the value is the same list object fill produced, mappings is left alone. For
            // example, if mappings is [A, B] and the file gives [C], fill stores [A, B, C];
            // reloading it here would make the next fill merge [A, B, C] with [C] and repeat C.
            if (filledMappings == null || config.getValue() != filledMappings) {
                mappings = (List<DataTypeMapping>) config.getValue();
            }
            // 取值为空时使用默认数据类型映射
            useDefaultDataTypeMapButton.setSelection(config.getValue() == null ? true : false);
            // Fires the listener so the view button label matches the new checkbox state.
            useDefaultDataTypeMapButton.notifyListeners(SWT.Selection, null);
        }

        @Override
        public boolean check(StrategyConfig<?> config) {
            return true;
        }

        @Override
        public void fill(StrategyConfig<?> config) {
            // Only an unchecked box stores mappings; a checked box stores null, which init reads
            // back as "use default".
            if (useDefaultDataTypeMapButton != null && !useDefaultDataTypeMapButton.getSelection()) {
                List<DataTypeMapping> userMappings = null;
                if (pluginer != null) {
                    String source = DataSourceType.getTypeName(pluginer.getSourceType());
                    String target = DataSourceType.getTypeName(pluginer.getDestType());

                    // pluginer.getData("dataTypeMapFile") must be non-null here, since toString is
                    // called on it. The file is read for the source and destination type names of
                    // the plugin.
                    File file = new File(pluginer.getData("dataTypeMapFile").toString());
                    userMappings = DataTypeMappingService.getInstance().getDataTypeMappings(file, source, target);
                }

                // With no dialog mappings the file mappings are stored on their own, and these are
                // null when there is no pluginer.
                if (mappings == null) {
                    ((StrategyConfig) config).setValue(userMappings);
                } else {
                    // Dialog mappings come first and file mappings follow; the merged list is
                    // remembered so init can recognise it.
                    List<DataTypeMapping> merged = new ArrayList<DataTypeMapping>(mappings);
                    if (userMappings != null) {
                        merged.addAll(userMappings);
                    }
                    filledMappings = merged;
                    ((StrategyConfig) config).setValue(merged);
                }
            } else {
                config.setValue(null);
            }
        }

        @Override
        public Control getControl() {
            // Returns the checkbox, so isButtonCheck and setButtonCheck act on the default-mapping
            // box for this option.
            return useDefaultDataTypeMapButton;
        }

    }

    /**
     * Edits fetch, batch and buffer sizes for ordinary tables and, when hasLob is set, a second
     * set for LOB tables on a separate tab.
     */
    public class DataBatchComposite implements IStrategyCompositeCreator {
        protected Label fetchSizeLabel;
        protected Text fetchSizeText;
        protected Label batchSizeLabel;
        protected Text batchSizeText;
        protected Label bufferSizeLabel;
        protected Text bufferSizeText;

        protected Label fetchSize_lobLabel;
        protected Text fetchSize_lobText;
        protected Label batchSize_lobLabel;
        protected Text batchSize_lobText;
        protected Label bufferSize_lobLabel;
        protected Text bufferSize_lobText;
        private boolean hasLob;

        public DataBatchComposite(boolean hasLob) {
            this.hasLob = hasLob;
        }

        @Override
        public void createContent(Composite parent, StrategyConfig<?> config) {
            GridLayout layout = (GridLayout) parent.getLayout();
            // One extra column holds either the tab folder or the single parameter composite.
            layout.numColumns += 1;

            CommonTabFolder paraTabFolder = null;
            Composite root = parent;
            if (hasLob) {
                // The tab folder hides the maximize control and paints the selected tab with the
                // plain background, so the active tab is not highlighted.
                paraTabFolder = new CommonTabFolder(parent, SWT.NONE) {
                    @Override
                    protected void init() {
                        super.init();
                        setMaximizeVisible(false);
                    }

                    @Override
                    public void setActive(boolean active) {
                        setSelectionBackground(new Color[] {getBackground(), getBackground()}, new int[] {100}, true);
                    }
                };
                GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
                paraTabFolder.setLayoutData(gridData);
                // From here on the parameter composites are created inside the tab folder so they
                // can be attached to tab items.
                root = paraTabFolder;
            }

            // 1.加载通用表参数
            Composite parameterComp = new Composite(root, SWT.NONE);
            GridLayout gridLayout = new GridLayout(2, false);
            parameterComp.setLayout(gridLayout);
            GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, false);
            parameterComp.setLayoutData(gridData);

            fetchSizeLabel = new Label(parameterComp, SWT.NONE);
            fetchSizeLabel.setText(Messages.getMessage("dts.strategyConfig.dataBatch.option.fetchsize") + "(&1):");
            fetchSizeText = new NumberTextViewer(parameterComp, SWT.BORDER).getControl();
            // widthHint 50 sets the preferred width; the same GridData is reused for the batch and
            // buffer fields.
            gridData = new GridData(GridData.FILL, SWT.CENTER, true, false);
            gridData.widthHint = 50;
            fetchSizeText.setLayoutData(gridData);

            batchSizeLabel = new Label(parameterComp, SWT.NONE);
            batchSizeLabel.setText(Messages.getMessage("dts.strategyConfig.dataBatch.option.batchSize") + "(&2):");
            batchSizeText = new NumberTextViewer(parameterComp, SWT.BORDER).getControl();
            batchSizeText.setLayoutData(gridData);

            bufferSizeLabel = new Label(parameterComp, SWT.NONE);
            bufferSizeLabel.setText(Messages.getMessage("dts.strategyConfig.dataBatch.option.bufSize") + "(&3):");
            bufferSizeText = new NumberTextViewer(parameterComp, SWT.BORDER).getControl();
            bufferSizeText.setLayoutData(gridData);


            if (hasLob) {
                CommonTabItem commonTabItem = new CommonTabItem(paraTabFolder, SWT.NONE);
                commonTabItem.setText(Messages.getMessage("dialog.tablemapping.page.item.commontable"));
                commonTabItem.setControl(parameterComp);

                // 2.加载Lob表参数
                Composite parameter_lobComp = new Composite(root, SWT.NONE);
                gridLayout = new GridLayout(2, false);
                parameter_lobComp.setLayout(gridLayout);
                // Unlike the common parameters composite, the LOB composite does not grab extra
                // width.
                gridData = new GridData(GridData.FILL, GridData.FILL, false, false);
                parameter_lobComp.setLayoutData(gridData);

                fetchSize_lobLabel = new Label(parameter_lobComp, SWT.NONE);
                fetchSize_lobLabel.setText(Messages.getMessage("dts.strategyConfig.dataBatch.option.fetchsize") + "(&1):");
                fetchSize_lobText = new NumberTextViewer(parameter_lobComp, SWT.BORDER).getControl();
                gridData = new GridData(GridData.FILL, SWT.CENTER, true, false);
                fetchSize_lobText.setLayoutData(gridData);

                batchSize_lobLabel = new Label(parameter_lobComp, SWT.NONE);
                batchSize_lobLabel.setText(Messages.getMessage("dts.strategyConfig.dataBatch.option.batchSize") + "(&2):");
                batchSize_lobText = new NumberTextViewer(parameter_lobComp, SWT.BORDER).getControl();
                batchSize_lobText.setLayoutData(gridData);

                bufferSize_lobLabel = new Label(parameter_lobComp, SWT.NONE);
                bufferSize_lobLabel.setText(Messages.getMessage("dts.strategyConfig.dataBatch.option.bufSize") + "(&3):");
                bufferSize_lobText = new NumberTextViewer(parameter_lobComp, SWT.BORDER).getControl();
                bufferSize_lobText.setLayoutData(gridData);

                CommonTabItem lobTabItem = new CommonTabItem(paraTabFolder, SWT.NONE);
                lobTabItem.setText(Messages.getMessage("dialog.tablemapping.page.item.lobtable"));
                lobTabItem.setControl(parameter_lobComp);
                // The common table tab is shown first.
                paraTabFolder.setSelection(commonTabItem);
            }
        }

        @Override
        public void setCanEdit(boolean canEdit) {
            fetchSizeLabel.setEnabled(canEdit);
            fetchSizeText.setEnabled(canEdit);
            batchSizeLabel.setEnabled(canEdit);
            batchSizeText.setEnabled(canEdit);
            bufferSizeLabel.setEnabled(canEdit);
            bufferSizeText.setEnabled(canEdit);

            if (hasLob) {
                fetchSize_lobLabel.setEnabled(canEdit);
                fetchSize_lobText.setEnabled(canEdit);
                batchSize_lobLabel.setEnabled(canEdit);
                batchSize_lobText.setEnabled(canEdit);
                bufferSize_lobLabel.setEnabled(canEdit);
                bufferSize_lobText.setEnabled(canEdit);
            }
        }

        @Override
        public void updateControlStatus() {
        }

        @Override
        public void init(StrategyConfig<?> config) {
            // A null value clears all fields, which check and fill then read as "no value" when
            // the config may be empty.
            DataBatch option = (DataBatch) config.getValue();
            if (option != null) {
                bufferSizeText.setText(String.valueOf(option.getBufSize()));
                fetchSizeText.setText(String.valueOf(option.getFetchSize()));
                batchSizeText.setText(String.valueOf(option.getBatchSize()));


                if (hasLob) {
                    bufferSize_lobText.setText(String.valueOf(option.getLobBufSize()));
                    fetchSize_lobText.setText(String.valueOf(option.getLobFetchSize()));
                    batchSize_lobText.setText(String.valueOf(option.getLobBatchSize()));
                }
            } else {
                bufferSizeText.setText("");
                fetchSizeText.setText("");
                batchSizeText.setText("");

                if (hasLob) {
                    bufferSize_lobText.setText("");
                    fetchSize_lobText.setText("");
                    batchSize_lobText.setText("");
                }
            }
        }

        /**
         * A missing or disabled field skips validation and returns defaultValue. Otherwise
         * GUIUtil.checkInteger parses the text against min and max, and any exception is shown in
         * an error dialog and turned into -1. For example, a disabled buffer field gives 2 without
         * being read.
         */
        private int getIntValue(Text text, int min, int max, String title, int defaultValue) {
            if (text == null || !text.isEnabled()) {
                return defaultValue;
            }

            try {
                return GUIUtil.checkInteger(text.getText(), title, min, max);
            } catch (Exception e) {
                SimpleMessageDialog.openError(getShell(), e.getMessage());
                return -1;
            }
        }

        @Override
        public boolean check(StrategyConfig<?> config) {
            // When the config may be empty and all six fields are blank, the option is valid
            // without parsing anything.
            if (config.isCanEmpty() && StringUtil.isEmpty(fetchSizeText.getText())
                    && StringUtil.isEmpty(bufferSizeText.getText()) && StringUtil.isEmpty(batchSizeText.getText())
                    && StringUtil.isEmpty(fetchSize_lobText.getText()) && StringUtil.isEmpty(bufferSize_lobText.getText())
                    && StringUtil.isEmpty(batchSize_lobText.getText())) {
                return true;
            }
            // Fetch size accepts any int, batch size must be at least 1 and buffer size 1 to
            // 10000. The tab name is put before each field title so the error message tells which
            // tab is meant.
            int fetchSize = getIntValue(fetchSizeText, Integer.MIN_VALUE, Integer.MAX_VALUE,
                    Messages.getMessage("dialog.tablemapping.page.item.commontable") + GUIUtil.getControlTitle(fetchSizeLabel.getText()), 1024);
            // -1 means getIntValue has already shown the error.
            if (fetchSize == -1) {
                return false;
            }

            int batchSize = getIntValue(batchSizeText, 1, Integer.MAX_VALUE,
                    Messages.getMessage("dialog.tablemapping.page.item.commontable") + GUIUtil.getControlTitle(batchSizeLabel.getText()), 1024);
            if (batchSize == -1) {
                return false;
            }

            int bufSize = getIntValue(bufferSizeText, 1, 10000,
                    Messages.getMessage("dialog.tablemapping.page.item.commontable") + GUIUtil.getControlTitle(bufferSizeLabel.getText()), 2);
            if (bufSize == -1) {
                return false;
            }

            // The LOB fields use the same ranges and defaults as the common fields.
            if (hasLob) {
                int lobFetchSize = getIntValue(fetchSize_lobText, Integer.MIN_VALUE, Integer.MAX_VALUE,
                        Messages.getMessage("dialog.tablemapping.page.item.lobtable") + GUIUtil.getControlTitle(fetchSize_lobLabel.getText()), 1024);
                if (lobFetchSize == -1) {
                    return false;
                }

                int lobBatchSize = getIntValue(batchSize_lobText, 1, Integer.MAX_VALUE,
                        Messages.getMessage("dialog.tablemapping.page.item.lobtable") + GUIUtil.getControlTitle(batchSize_lobLabel.getText()), 1024);
                if (lobBatchSize == -1) {
                    return false;
                }

                int lobBufSize = getIntValue(bufferSize_lobText, 1, 10000,
                        Messages.getMessage("dialog.tablemapping.page.item.lobtable") + GUIUtil.getControlTitle(bufferSize_lobLabel.getText()), 2);
                if (lobBufSize == -1) {
                    return false;
                }
            }

            return true;
        }

        @Override
        public void fill(StrategyConfig<?> config) {
            // The same all-blank rule as check stores null, so init later shows empty fields
            // again.
            if (config.isCanEmpty() && StringUtil.isEmpty(fetchSizeText.getText())
                    && StringUtil.isEmpty(bufferSizeText.getText()) && StringUtil.isEmpty(batchSizeText.getText())
                    && StringUtil.isEmpty(fetchSize_lobText.getText()) && StringUtil.isEmpty(bufferSize_lobText.getText())
                    && StringUtil.isEmpty(batchSize_lobText.getText())) {
                config.setValue(null);
                return;
            }

            // Updates the existing DataBatch in place, or creates one when the config has none
            // yet.
            DataBatch option = (DataBatch) config.getValue();

            if (option == null) {
                option = new DataBatch();
                ((StrategyConfig) config).setValue(option);
            }

            // These titles omit the tab prefix, so a message raised here names only the field.
            option.setFetchSize(getIntValue(fetchSizeText, Integer.MIN_VALUE, Integer.MAX_VALUE, GUIUtil.getControlTitle(fetchSizeLabel.getText()), 1024));
            option.setBatchSize(getIntValue(batchSizeText, 1, Integer.MAX_VALUE, GUIUtil.getControlTitle(batchSizeLabel.getText()), 1024));
            option.setBufSize(getIntValue(bufferSizeText, 1, 10000, GUIUtil.getControlTitle(bufferSizeLabel.getText()), 2));
            if (hasLob) {
                option.setLobFetchSize(getIntValue(fetchSize_lobText, Integer.MIN_VALUE, Integer.MAX_VALUE, GUIUtil.getControlTitle(fetchSize_lobLabel.getText()), 1024));
                option.setLobBatchSize(getIntValue(batchSize_lobText, 1, Integer.MAX_VALUE, GUIUtil.getControlTitle(batchSize_lobLabel.getText()), 1024));
                option.setLobBufSize(getIntValue(bufferSize_lobText, 1, 10000, GUIUtil.getControlTitle(bufferSize_lobLabel.getText()), 2));
            }
        }

        @Override
        public Control getControl() {
            // No single control stands for this option.
            return null;
        }

    }

    /**
     * Offers a multi checkbox, an optional Java checkbox when Constant.JAVA_FLDR is set, a button
     * for loader parameters and, for TXT_DM7 and CSV_DM7 plugins with an item, a control-file
     * editor. fldrPara and ctrl hold the latest strings, and initFldrOption is the object from the
     * last init, updated directly when dialogs close.
     */
    class FldrOptionComposite implements IStrategyCompositeCreator {
        private Button multiButton, fldrParaButton, javaButton;
        private String fldrPara;
        private Button editCtrlBtn;
        private String ctrl;
        private FldrOption initFldrOption;
        private BaseItem item;

        public FldrOptionComposite(BaseItem item) {
            this.item = item;
        }

        /**
         * Builds the default control text for the item's destination table. item must be a
         * TransformItem and pluginer must be set.
         */
        private String getContronStr() {
            // 1.获取目标表名
            Table destTable = item.getDestTable();
            String tableName = pluginer.getDestDialect().getFullObjectName(null, destTable.getSchemaName(),
                    destTable.getName());

            // 2.获取映射的列
            Column[] destColumns = null;
            // Mapped destination columns are the map keys; an empty map falls back to the table's
            // own columns.
            Map<Column, Column> columnsMap = ((TransformItem) item).getColumnsMap();

            IDbService destTransformService = pluginer.getDestService();
            if (columnsMap.isEmpty()) {
                // 2.1如果表定义不是自动生成的，则先从目标库填充列信息
                if (!destTable.isDefinitionAutoGenerated()) {
                    // A table that was not generated automatically has its columns loaded from the
                    // destination database first, through the destination session of the plugin
                    // metadata.
                    destTransformService.fillColumns(pluginer.getMetaData().getDestSession(), new Table[] {destTable},
                            new boolean[1]);
                    destColumns = destTable.getColumns();
                } else {
                    destColumns = destTable.getColumns();
                }
            } else {
                // 2.2如果映射列不为空，则使用映射中的列
                destColumns = columnsMap.keySet().toArray(new Column[columnsMap.size()]);
            }

            // 3.获取预览控制文件
            return JniFldr.buildControl(pluginer, tableName, (TransformItem) item, destColumns);
        }

        /**
         * Requires both a pluginer and an item, besides one of the two plugin ids.
         */
        private boolean supportCtrl() {
            if (pluginer != null && item != null && (pluginer.getId() == PluginId.TXT_DM7
                    || pluginer.getId() == PluginId.CSV_DM7)) {
                return true;
            }

            return false;
        }

        @Override
        public void createContent(Composite parent, StrategyConfig<?> config) {
            GridLayout layout = (GridLayout) parent.getLayout();
            // Two columns for the multi checkbox and the parameter button, and one more below when
            // the Java checkbox is shown.
            layout.numColumns += 2;
            multiButton = new Button(parent, SWT.CHECK);
            multiButton.setText(Messages.getMessage("dts.strategyConfig.fldrOption.multi")
                    + generateKeyStr(escapeKeys, keyCount));

            if (Constant.JAVA_FLDR) {
                layout.numColumns++;
                javaButton = new Button(parent, SWT.CHECK);
                javaButton.setText(
                        Messages.getMessage("dts.strategyConfig.fldrOption.java") + generateKeyStr(escapeKeys, keyCount));
                // While Java is selected the parameter button is disabled.
                javaButton.addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        fldrParaButton.setEnabled(!javaButton.getSelection());
                    }
                });
            }

            fldrParaButton = new Button(parent, SWT.PUSH);
            fldrParaButton.setText(
                    Messages.getMessage("dts.strategyConfig.fldrOption.para") + generateKeyStr(escapeKeys, keyCount));
            fldrParaButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent event) {
                    // Passes whether Java is selected, the current parameters and whether the
                    // source is a TXT source.
                    Dm7FastLoaderPropertyDialog dlg = new Dm7FastLoaderPropertyDialog(getShell(),
                            javaButton != null && javaButton.getSelection(), fldrPara,
                            pluginer != null && pluginer.getSourceType() == DataSourceType.TXT);
                    if (dlg.open() == Dialog.OK) {
                        fldrPara = dlg.getDm7FastLoaderProperty();
                        // The new parameters are kept in fldrPara for fill and are also written
                        // straight into the object from init.
                        if (initFldrOption != null) {
                            initFldrOption.setFldrPara(fldrPara);
                        }
                    }
                }
            });

            if (supportCtrl()) {
                editCtrlBtn = new Button(parent, SWT.PUSH);
                editCtrlBtn.setText(Messages.getMessage("dts.objectStrategysComposite.button.editCtrl")
                        + generateKeyStr(escapeKeys, keyCount));
                editCtrlBtn.addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        // 获取默认控制文件
                        if (ctrl == null) {
                            ctrl = getContronStr();
                        }

                        EditCtrolDialog editCtrolDialog = new EditCtrolDialog(getShell(), pluginer, ctrl);
                        if (editCtrolDialog.open() == Dialog.OK) {
                            // The edited text is stored only when it differs from a freshly built
                            // default, so an unchanged default is not kept as a custom control
                            // file.
                            String defaultCtrl = getContronStr();

                            // 如果控制文件经过修改
                            if (!defaultCtrl.equals(editCtrolDialog.getCtrl())) {
                                if (initFldrOption != null) {
                                    initFldrOption.setFldrCtrl(editCtrolDialog.getCtrl());
                                }
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void updateControlStatus() {
            // Reapplies the Java rule after a blanket enable, but only while the Java checkbox
            // itself is enabled.
            if (javaButton != null && javaButton.isEnabled()) {
                fldrParaButton.setEnabled(!javaButton.getSelection());
            }
        }

        @Override
        public void init(StrategyConfig<?> config) {
            // A null value leaves the widgets and the stored strings as they were.
            initFldrOption = (FldrOption) config.getValue();
            if (initFldrOption != null) {
                multiButton.setSelection(initFldrOption.isMulti());

                if (javaButton != null) {
                    javaButton.setSelection(initFldrOption.isJava());
                }

                fldrPara = initFldrOption.getFldrPara();
                ctrl = initFldrOption.getFldrCtrl();
            }
        }

        @Override
        public boolean check(StrategyConfig<?> config) {
            return true;
        }

        @Override
        public void fill(StrategyConfig<?> config) {
            // Updates the existing FldrOption in place, or creates one when the config has none
            // yet.
            FldrOption option = (FldrOption) config.getValue();

            if (option == null) {
                option = new FldrOption();
                ((StrategyConfig) config).setValue(option);
            }

            // Disabled checkboxes store false, so when setComponentStatus disables these options
            // because global fast loading is off, Java and multi are saved as off.
            if (javaButton != null) {
                option.setJava(javaButton.isEnabled() && javaButton.getSelection());
            }
            option.setMulti(multiButton.isEnabled() && multiButton.getSelection());
            option.setFldrCtrl(ctrl);
            option.setFldrPara(fldrPara);

        }

        @Override
        public Control getControl() {
            return null;
        }

        @Override
        public void setCanEdit(boolean canEdit) {
            // The edit button exists only when supportCtrl allowed it at creation.
            multiButton.setEnabled(canEdit);
            if (javaButton != null) {
                javaButton.setEnabled(canEdit);
            }
            fldrParaButton.setEnabled(canEdit);
            if (editCtrlBtn != null) {
                editCtrlBtn.setEnabled(canEdit);
            }
        }

    }

    /**
     * Lets the user pick source and destination charsets from encodeTags and, for ORACLE_DM7
     * plugins only, a national charset checkbox.
     */
    class CharSetComposite implements IStrategyCompositeCreator {
        private Combo sourceCombo;
        private Combo destCombo;
        private Button nationButton;

        public CharSetComposite() {
        }

        @Override
        public void createContent(Composite parent, StrategyConfig<?> config) {
            // Keeps the first occurrence of each name in encodeTags order, so the JVM default
            // stays first.
            List<String> pairList = new ArrayList<String>();
            // 生成去重后的字符集列表
            for (String encode : encodeTags) {
                if (!pairList.contains(encode)) {
                    pairList.add(encode);
                }
            }

            GridLayout layout = (GridLayout) parent.getLayout();
            layout.numColumns += 3;

            Label sourceLabel = new Label(parent, SWT.NONE);
            sourceLabel.setText(Messages.getMessage("dts.charset.convert.source") + generateKeyStr(escapeKeys, keyCount)
                    + ":");
            sourceCombo = new Combo(parent, SWT.READ_ONLY);
            sourceCombo.setItems(pairList.toArray(new String[0]));
            // Read-only combos start on the first entry, the JVM default encoding.
            sourceCombo.select(0);

            Label destLabel = new Label(parent, SWT.NONE);
            destLabel
                    .setText(Messages.getMessage("dts.charset.convert.dest") + generateKeyStr(escapeKeys, keyCount) + ":");
            destCombo = new Combo(parent, SWT.READ_ONLY);
            destCombo.setItems(pairList.toArray(new String[0]));
            destCombo.select(0);

            if (pluginer != null && pluginer.getId() == PluginId.ORACLE_DM7) {
                layout.numColumns += 1;
                nationButton = new Button(parent, SWT.CHECK);
                nationButton.setText(
                        Messages.getMessage("dts.charset.convert.nation") + generateKeyStr(escapeKeys, keyCount));
            }
        }

        @Override
        public void setCanEdit(boolean canEdit) {
            // Only the two combos follow the edit state.
            sourceCombo.setEnabled(canEdit);
            destCombo.setEnabled(canEdit);
        }

        @Override
        public void updateControlStatus() {
        }

        @Override
        public void init(StrategyConfig<?> config) {
            CharsetConvertOption option = (CharsetConvertOption) config.getValue();
            if (option != null) {
                // An empty stored charset keeps the current selection. On a read-only SWT combo,
                // setText only selects an existing item, so a name not in the list also leaves the
                // selection unchanged.
                if (CStringUtil.isNotEmpty(option.getSourceCharset())) {
                    sourceCombo.setText(option.getSourceCharset());
                }

                if (CStringUtil.isNotEmpty(option.getDestCharset())) {
                    destCombo.setText(option.getDestCharset());
                }

                if (nationButton != null) {
                    nationButton.setSelection(option.isNationCharset());
                }
            }
        }

        @Override
        public boolean check(StrategyConfig<?> config) {
            // Valid only when both charsets are chosen.
            if (CStringUtil.isNotEmpty(sourceCombo.getText()) && CStringUtil.isNotEmpty(destCombo.getText())) {
                return true;
            }

            return false;
        }

        @Override
        public void fill(StrategyConfig<?> config) {
            // Updates the existing option in place, or creates one when the config has none yet.
            CharsetConvertOption option = (CharsetConvertOption) config.getValue();

            if (option == null) {
                option = new CharsetConvertOption();
                ((StrategyConfig) config).setValue(option);
            }

            option.setSourceCharset(sourceCombo.getText());
            option.setDestCharset(destCombo.getText());
            if (nationButton != null) {
                option.setNationCharset(nationButton.getSelection());
            } else {
                // Without the checkbox the national charset flag is always stored as false.
                option.setNationCharset(false);
            }
        }

        @Override
        public Control getControl() {
            return null;
        }

    }
}
