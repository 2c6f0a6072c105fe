/*
 * Builds the wizard page where the user chooses, per object-type strategy, whether to compare
 * definitions and, for tables only, data, plus an ignore-case option. The left table lists the
 * strategies from the comparator config. Clicking its second or third cell toggles COMPARE_DEFINE
 * or COMPARE_DATA in the config's objStrategyMap, and selecting a row shows that strategy's
 * StrategyComposite in a StackLayout on the right. Detail panels are built lazily, cached in
 * strategyCompMap and discarded each time the page is shown. Before the next page is shown, every
 * cached panel is checked, source and target connections are tested, then the ignore-case flag and
 * panel settings are written into the config.
 */
package com.norrolix.dts.plugin.support.gui.wizard.compare;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.custom.SplitComposite;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.gui.DtsTableViewer;
import com.norrolix.dts.core.gui.wizard.AbstractPluginWizardPage;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.compare.ComparatorConfigMode;
import com.norrolix.dts.core.model.compare.CompareDataConfig;
import com.norrolix.dts.core.model.compare.CompareItem;
import com.norrolix.dts.core.transformer.compare.ComparatorMetaData;
import com.norrolix.dts.core.transformer.compare.IComparator;
import com.norrolix.dts.core.util.ReconnectManager;
import com.norrolix.dts.plugin.support.gui.dialog.compare.BatchAddCompareItemDialog;
import com.norrolix.dts.plugin.support.gui.dialog.compare.CompareConfigDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * 比较映射页
 * <p/>
 * 选择相应的比较转换
 */
public class BaseCompareStrategyPage extends AbstractPluginWizardPage {
    /**
     * Only its option controls are used here, built into the top row by createOption;
     * initCompareTypeAllComp sets the ignore-case state and createPageMetadata reads it back.
     */
    private BatchAddCompareItemDialog allCompareStrategyOption;//处理忽略大小的复选框
    /**
     * One row per object-type strategy; columns 1 and 2 act as checkboxes that are toggled by
     * clicking a cell, not by selecting the row.
     */
    protected DtsTableViewer objStrategyTv;

    /**
     * Holds one detail panel per visited strategy and shows only topControl, the panel of the row
     * last selected.
     */
    private StackLayout strategyStackLayout;
    private Composite strategyComp;
    /**
     * Cache of detail panels keyed by strategy, filled on first selection of a row; only panels in
     * it are validated in beforeNextPageShow and written back in createPageMetadata.
     */
    private Map<Strategy, StrategyComposite> strategyCompMap = new HashMap<>();

    public BaseCompareStrategyPage() {
        super("Object_strategy");
        this.setTitle(Messages.getMessage("dts.page.baseCompareStrategyPage.title"));
        this.setDescription(Messages.getMessage("dts.page.baseCompareStrategyPage.desc"));
    }

    public void lazyCreateControl(Composite parent) {
        this.createAllConfigComp(parent);
    }

    /**
     * 创建比较策略配置面板
     */
    protected void createAllConfigComp(Composite composite) {
        // Outer scroller; its minimum size is set after all content exists, so scrollbars appear
        // when the page is smaller than the content.
        ScrolledComposite scrolledComposite = new ScrolledComposite(composite, SWT.H_SCROLL | SWT.V_SCROLL);
        scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        scrolledComposite.setLayout(new GridLayout());
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);

        Composite rootComp = new Composite(scrolledComposite, SWT.NULL);                //内容展开区域面板
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.horizontalSpacing = 10;
        gridLayout.verticalSpacing = 5;
        rootComp.setLayout(gridLayout);
        // Top row spanning both root columns, holding the ignore-case option and the table label.
        Composite matchComposite = new Composite(rootComp, SWT.NULL);
        gridLayout = new GridLayout(3, false);
        gridLayout.horizontalSpacing = 10;
        gridLayout.verticalSpacing = 5;
        matchComposite.setLayout(gridLayout);
        matchComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
        allCompareStrategyOption = new BatchAddCompareItemDialog(this.getShell(), this.getPluginer());
        allCompareStrategyOption.createOption(matchComposite);

        Label viewLabel;
        viewLabel = new Label(matchComposite, SWT.NULL);
        viewLabel.setText(Messages.getMessage("dts.page.baseCompareObjectPage.label.objStrategyLabel"));
        viewLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));

        SplitComposite splitComposite = new SplitComposite(rootComp, SWT.HORIZONTAL);
        splitComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

        Composite optionComposite = new Composite(splitComposite, SWT.NULL);
        gridLayout = new GridLayout(3, false);
        gridLayout.marginHeight = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 5;
        optionComposite.setLayout(gridLayout);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Initial width request for the strategy table side of the split.
        gridData.widthHint = 300;
        optionComposite.setLayoutData(gridData);
        this.createObjStrategyComposite(optionComposite);

        strategyComp = new Composite(splitComposite, SWT.NULL);
        gridLayout = new GridLayout(1, false);
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 5;
        gridLayout.marginHeight = 0;
        strategyComp.setLayout(gridLayout);
        strategyComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // This StackLayout replaces the GridLayout just set, so the stacked panels are laid out
        // one at a time.
        strategyStackLayout = new StackLayout();
        strategyComp.setLayout(strategyStackLayout);

        // Gives the table a quarter of the split width and the detail panels the rest.
        splitComposite.setDivideLocation(0.25);
        splitComposite.setFirstControl(optionComposite);
        splitComposite.setSecondControl(strategyComp);

        scrolledComposite.setContent(rootComp);
        // Computed only after both sides are built, so the minimum size covers all content.
        Point size = rootComp.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        scrolledComposite.setMinSize(size);
    }

    /**
     * 初始化比较策略配置面板<br>
     * <li>初始化忽略大小写选项<br>
     * <li>填充对象类别列表并选中第一行
     */
    private void initCompareTypeAllComp(ComparatorMetaData metadata) {
        ComparatorConfigMode config = (ComparatorConfigMode) metadata.getConfig();
        // A null match-strategy set counts as not ignoring case.
        allCompareStrategyOption.init(config.getMatchStrategys() != null && config.getMatchStrategys().contains(Strategy.COMPARE_IGNORE_CASE));
        Set<Strategy> strategies = config.getAllObjStrategys();
        objStrategyTv.setElements(strategies.toArray());
        // Selecting row 0 and firing Selection on the table lets its listeners react as if the
        // first row were clicked; with no strategies, the table stays empty and no panel is shown.
        if (strategies.size() > 0) {
            objStrategyTv.setSelection(0);
            objStrategyTv.getTable().notifyListeners(SWT.Selection, null);
        }
    }

    @Override
    public boolean beforeNextPageShow() {
        // The first panel whose check fails keeps the wizard on this page; with no cached panels,
        // this step passes.
        if (strategyCompMap.size() > 0) {
            for (StrategyComposite strategyComposite : strategyCompMap.values()) {
                if (!strategyComposite.check()) {
                    return false;
                }
            }
        }
        //源端目标端:测试连接
        boolean success = ReconnectManager.testConnection(this.getShell(), this.getPluginer(),
                this.getSession(true), this.getDialect(true));
        // The true arguments pick the source side; a failed test returns false so the wizard stays
        // here.
        if (!success)
            return success;

        // Same test for the target side, selected by false.
        success = ReconnectManager.testConnection(this.getShell(), this.getPluginer(),
                this.getSession(false), this.getDialect(false));
        if (!success)
            return success;

        // Config is written only after all checks and both connection tests pass; setNeedRefresh
        // then marks dependent pages for update.
        createPageMetadata();
        this.setNeedRefresh(true);    //设置需要更新
        return true;
    }

    @Override
    protected void validatePage() {
        // The page is always complete; real validation happens in beforeNextPageShow.
        doSetPageComplete(true);
    }

    @Override
    public void createPageMetadata() {
        ComparatorMetaData metaData = (ComparatorMetaData) this.getMetaData();
        ComparatorConfigMode config = (ComparatorConfigMode) metaData.getConfig();
        // A new set each time, so the match strategies hold ignore-case only when the option is
        // currently on.
        config.setMatchStrategys(new HashSet<Strategy>());
        if (allCompareStrategyOption.isIgnoreCase())
            config.getMatchStrategys().add(Strategy.COMPARE_IGNORE_CASE);
        else
            config.getMatchStrategys().remove(Strategy.COMPARE_IGNORE_CASE);

        // Only panels the user opened are written back; strategies never selected keep their map
        // entries as they were.
        if (strategyCompMap.size() > 0) {
            for (StrategyComposite strategyComposite : strategyCompMap.values()) {
                strategyComposite.fill(config.getObjStrategyMap(), config.getCompareDataConfig());
            }
            return;
        }
    }

    @Override
    public void afterCurrentPageShow() {
        super.afterCurrentPageShow();
        // Panels were built from earlier metadata, so they are disposed and the cache cleared
        // before the metadata is rebuilt.
        Control[] children = strategyComp.getChildren();
        if (children != null) {
            for (Control child : children) {
                child.dispose();
            }
        }
        strategyCompMap.clear();

        ComparatorMetaData metadata = (ComparatorMetaData) this.getMetaData();
        // Rebuilds the compare-type metadata through the plugin's dialect adapter, then refills
        // the table and selects the first row.
        metadata.initCompareTypeAll(this.getPluginer().getDialectAdapter());
        initCompareTypeAllComp(metadata);
    }

    @Override
    protected void fillPage() {
        ComparatorMetaData metadata = (ComparatorMetaData) this.getMetaData();
        // Same reload as afterCurrentPageShow, but existing panels and the cache are left in
        // place.
        metadata.initCompareTypeAll(this.getPluginer().getDialectAdapter());
        initCompareTypeAllComp(metadata);
    }

    /**
     * 创建数据库对象类别配置面板
     */
    private void createObjStrategyComposite(Composite objStrategyComp) {
        objStrategyTv = new DtsTableViewer(objStrategyComp, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL) {
            @Override
            protected Object getColumnText(Object element, int columnIndex) {
                Strategy strategy = (Strategy) element;

                // Only column 0 carries text; columns 1 and 2 show checkbox images instead.
                switch (columnIndex) {
                    case 0:
                        return Globals.getObjTypeStrategyName(strategy);
                    default:
                        return "";
                }
            }

            @Override
            protected int getColumnStyle(int columnIndex) {
                switch (columnIndex) {
                    case 0:
                        return SWT.LEFT;
                    default:
                        return SWT.CENTER;
                }
            }

            @Override
            protected int getColumnWidth(int columnIndex) {
                // Column 0 is the name column; the two checkbox columns get 90 each.
                switch (columnIndex) {
                    case 0:
                        return 120;
                    case 1:
                    case 2:
                        return 90;
                    default:
                        return 60;
                }
            }

            @Override
            protected Image getColumnImage(Object element, int columnIndex) {
                Strategy strategy = (Strategy) element;
                // Config is read on each call, so refreshing a row redraws its images from the
                // current objStrategyMap.
                ComparatorMetaData meta = (ComparatorMetaData) BaseCompareStrategyPage.this.getMetaData();
                ComparatorConfigMode config = (ComparatorConfigMode) meta.getConfig();

                switch (columnIndex) {
                    case 0:
                        return null;
                    case 1:
                        // The lookup expects the map to hold a set for every strategy shown in the
                        // table.
                        if (config.getObjStrategyMap().get(strategy).contains(Strategy.COMPARE_DEFINE))
                            return ImageFactory.getImage(Images.CHECKED);
                        else
                            return ImageFactory.getImage(Images.UNCHECKED);

                    case 2:
                        // Data comparison exists only for tables; other rows leave this cell
                        // blank.
                        if (strategy != Strategy.TRANSFORM_TABLES)
                            return null;
                        if (config.getObjStrategyMap().get(strategy).contains(Strategy.COMPARE_DATA))
                            return ImageFactory.getImage(Images.CHECKED);
                        else
                            return ImageFactory.getImage(Images.UNCHECKED);

                    default:
                        return ImageFactory.getImage(Images.CHECKED);
                }
            }
        };
        objStrategyTv.setSortable(false);
        objStrategyTv.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
        // Sets the three column headers with no rows; rows are supplied later by
        // initCompareTypeAllComp.
        objStrategyTv.setElements(new String[]{
                        Messages.getMessage("dts.page.baseCompareObjectPage.table.objtype"),
                        Messages.getMessage("dts.transformstrategy.name.compare_define"),
                        Messages.getMessage("dts.transformstrategy.name.compare_data"),
                },
                new Object[]{

                });

        objStrategyTv.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                Object[] elements = objStrategyTv.getSelectionElements();
                if (elements == null || elements.length == 0)
                    return;
                Strategy strategy = (Strategy) elements[0];
                // The panel is created on the first selection of its row and reused afterwards.
                StrategyComposite comp = strategyCompMap.get(strategy);
                if (comp == null) {
                    comp = new StrategyComposite(strategyComp, strategy);
                    strategyCompMap.put(strategy, comp);
                }
                ComparatorMetaData meta = (ComparatorMetaData) BaseCompareStrategyPage.this.getMetaData();
                ComparatorConfigMode config = (ComparatorConfigMode) meta.getConfig();
                // Reloads the panel from the strategy's set and the shared data config each time
                // its row is selected.
                comp.init(config.getObjStrategyMap().get(strategy), config.getCompareDataConfig());
                // Brings this panel to the top of the stack; layout() is needed for the switch to
                // be drawn.
                strategyStackLayout.topControl = comp;
                strategyComp.layout();
            }

        });
        // Handles cell clicks: column 1 toggles COMPARE_DEFINE, column 2 toggles COMPARE_DATA.
        objStrategyTv.getTable().addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                Point[] selectedCells = objStrategyTv.getSelectedCells();
                if (selectedCells == null || selectedCells.length == 0)
                    return;

                int colIndex = selectedCells[0].x;
                // Clicks on the name column only select the row and change nothing.
                if (colIndex < 1)
                    return;
                int rowIndex = selectedCells[0].y;

                Strategy strategy = (Strategy) objStrategyTv.getElement(rowIndex);
                // Example: clicking column 2 on a view row returns here, while on the
                // TRANSFORM_TABLES row it goes on to toggle COMPARE_DATA.
                if (colIndex > 1 && strategy != Strategy.TRANSFORM_TABLES)
                    return;

                Strategy compareStrategy = Strategy.COMPARE_DEFINE;
                if (colIndex == 2)
                    compareStrategy = Strategy.COMPARE_DATA;
                ComparatorMetaData meta = (ComparatorMetaData) BaseCompareStrategyPage.this.getMetaData();
                ComparatorConfigMode config = (ComparatorConfigMode) meta.getConfig();
                Map<Strategy, Set<Strategy>> objStrategyMap = config.getObjStrategyMap();
                // Toggle: present removes it, absent adds it, creating an ordered set first if the
                // strategy has none.
                if (objStrategyMap.get(strategy) != null && objStrategyMap.get(strategy).contains(compareStrategy)) {
                    objStrategyMap.get(strategy).remove(compareStrategy);
                } else {
                    if (objStrategyMap.get(strategy) == null)
                        objStrategyMap.put(strategy, new LinkedHashSet<Strategy>());
                    objStrategyMap.get(strategy).add(compareStrategy);
                }

                // An already-built panel enables or disables its matching tab; setDataEnabled is
                // reached only for TRANSFORM_TABLES, the one panel that has a data tab.
                if (strategyCompMap.get(strategy) != null) {
                    if (compareStrategy == Strategy.COMPARE_DEFINE)
                        strategyCompMap.get(strategy).setDefineEnabled(objStrategyMap.get(strategy).contains(compareStrategy));
                    else
                        strategyCompMap.get(strategy).setDataEnabled(objStrategyMap.get(strategy).contains(compareStrategy));
                }
                // Redraws the row's checkbox images, then clears the selection.
                objStrategyTv.refresh(strategy);
                objStrategyTv.setSelection(-1);
            }
        });
    }

    /**
     * Detail panel for one strategy: a tab of definition-compare settings, plus a data-compare tab
     * for TRANSFORM_TABLES only.
     */
    class StrategyComposite extends Composite {
        private Strategy strategy;
        /**
         * Rebuilt on every init from the strategy's set; the dialog edits it, and fill reads it
         * back.
         */
        private CompareItem mappingItem;
        /**
         * Used to build the definition tab's controls inside this panel, not as a separate window.
         */
        private CompareConfigDialog configDialog;
        /**
         * Stays null for every strategy except TRANSFORM_TABLES, as does dataComp.
         */
        private CompareDataConfigComposite dataConfigComp;
        /**
         * Scrolled wrapper of the definition tab, disabled as a whole when COMPARE_DEFINE is off.
         */
        private Composite defineComp;
        private Composite dataComp;

        public StrategyComposite(Composite parent, Strategy strategy) {
            super(parent, SWT.NULL);
            this.strategy = strategy;
            GridLayout gl = new GridLayout(1, false);
            gl.marginHeight = 0;
            this.setLayout(gl);
            GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
            this.setLayoutData(gd);
            this.create();
        }

        /**
         * Borrows the dialog factory of the wizard page named "Object", which must be a
         * BaseCompareObjectPage, and configures the dialog for the first item type mapped to this
         * strategy.
         */
        private CompareConfigDialog createCompareConfigDialog() {
            BaseCompareObjectPage page = (BaseCompareObjectPage) BaseCompareStrategyPage.this.getWizard().getPage("Object");
            int itemType = ItemType.getItemType(strategy)[0];
            CompareConfigDialog dlg = page.createConfigDialog(itemType);
            dlg.setComparator((IComparator) getPluginer());
            dlg.setItemType(itemType);
            return dlg;
        }

        /**
         * Adds a tab whose content sits in a scroller; createFun fills a grid of numcolumns
         * columns, and its return value is ignored.
         */
        private Composite createTabItem(TabFolder parent, String title, int numcolumns, Function<Composite, Void> createFun) {
            TabItem strategyTabItem = new TabItem(parent, SWT.NULL);                                //创建新的选项卡子项
            strategyTabItem.setText(title);
            ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
            scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            scrolledComposite.setLayout(new GridLayout());
            scrolledComposite.setExpandHorizontal(true);
            scrolledComposite.setExpandVertical(true);

            Composite rootComp = new Composite(scrolledComposite, SWT.NULL);                //内容展开区域面板
            GridLayout gridLayout = new GridLayout(numcolumns, false);
            gridLayout.horizontalSpacing = 0;
            gridLayout.verticalSpacing = 0;
            gridLayout.marginHeight = 0;
            rootComp.setLayout(gridLayout);
            GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
            // Small height request, so the scroller rather than the tab grows when content is
            // tall.
            gridData.heightHint = 100;
            rootComp.setLayoutData(gridData);

            createFun.apply(rootComp);

            scrolledComposite.setContent(rootComp);
            // Measured after createFun has built the content, so the scroll size fits it.
            Point size = rootComp.computeSize(SWT.DEFAULT, SWT.DEFAULT);
            scrolledComposite.setMinSize(size);
            strategyTabItem.setControl(scrolledComposite);
            // The scroller is returned so that enabling or disabling it covers the whole tab.
            return scrolledComposite;
        }

        private void create() {
            Label viewLabel = new Label(this, SWT.NULL);
            viewLabel.setText(Globals.getObjTypeStrategyName(strategy) + ":");
            viewLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

            TabFolder detailTabFolder = new TabFolder(this, SWT.NONE);       //创建选项卡
            GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
            gridData.verticalIndent = GUIConstant.VERTICAL_SPACING - GUIConstant.VERTICAL_SMALL_SPACING;
            detailTabFolder.setLayoutData(gridData);
            detailTabFolder.setLayout(new GridLayout());

            // The definition tab is built for every strategy; its lambda also creates
            // configDialog, which init and fill depend on.
            defineComp = createTabItem(detailTabFolder, Messages.getMessage("dts.dialog.CompareConfigDialog.item.strategyTabItem"), 2, (Composite defineStrategyComp) -> {
                configDialog = createCompareConfigDialog();
                configDialog.createDefineComposite(defineStrategyComp,6, ItemType.getItemType(strategy)[0]);
                return null;
            });

            // Only the tables strategy gets a data tab.
            if (strategy == Strategy.TRANSFORM_TABLES) {
                dataComp = createTabItem(detailTabFolder, Messages.getMessage("dts.page.baseCompareObjectPage.group.dataStrategyGoup"), 1, (Composite dataStrategyComp) -> {
                    // Subclass with settings for this embedded use; createContent must run after
                    // layout data is set.
                    dataConfigComp = new CompareDataConfigComposite(dataStrategyComp, getPluginer()) {
                        @Override
                        protected int getVerticalSpacing() {
                            return super.getVerticalSpacing();
                        }

                        @Override
                        protected boolean diffComNewLine() {
                            return false;
                        }

                        @Override
                        protected int getFloatNums() {
                            return 6;
                        }

                        @Override
                        protected boolean supportDiffTableName() {
                            return false;
                        }
                    };
                    dataConfigComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
                    dataConfigComp.createContent();
                    return null;
                });
            }
        }

        /**
         * Needs a non-null strategys set; the tab states follow its COMPARE_DEFINE and
         * COMPARE_DATA flags.
         */
        public void init(Set<Strategy> strategys, CompareDataConfig dataConfig) {
            mappingItem = new CompareItem();
            // Copies the set, so the item is not given the config's own set.
            Set<Strategy> newStrategys = new LinkedHashSet<>();
            for (Strategy strategy : strategys) {
                newStrategys.add(strategy);
            }
            // The set is wrapped under objCompareStrategys in a fresh item, and the dialog is
            // reloaded from it.
            mappingItem.addStrategy(ObjectStrategyConfigs
                    .newStrategy(ObjectStrategyConfigs.objCompareStrategys, newStrategys));
            configDialog.setMappingItem(mappingItem);
            configDialog.init();
            this.setDefineEnabled(mappingItem.containStrategy(ObjectStrategyConfigs.objCompareStrategys
                    , Strategy.COMPARE_DEFINE));
            // Only the tables panel has data settings to load and a data tab to toggle.
            if (dataConfigComp != null) {
                dataConfigComp.init(dataConfig);
                this.setDataEnabled(mappingItem.containStrategy(ObjectStrategyConfigs.objCompareStrategys
                        , Strategy.COMPARE_DATA));
            }
        }

        /**
         * Rewrites this strategy's set in place in the config map; a strategy with no set is
         * skipped.
         */
        public void fill(Map<Strategy, Set<Strategy>> objStrategyMap, CompareDataConfig dataConfig) {
            Set<Strategy> strategys = objStrategyMap.get(strategy);
            if (strategys == null)
                return;
            boolean compareDefine = strategys.contains(Strategy.COMPARE_DEFINE);
            boolean compareData = strategys.contains(Strategy.COMPARE_DATA);
            // The flags are read before clearing, since the set is rebuilt from them.
            strategys.clear();
            if (compareDefine) {
                strategys.add(Strategy.COMPARE_DEFINE);
                // Example: {COMPARE_DEFINE, COMPARE_DATA} becomes COMPARE_DEFINE plus the item's
                // objCompareStrategys after the dialog runs addOrRemoveStrategys, then
                // COMPARE_DATA; with define off, those finer settings are dropped.
                configDialog.addOrRemoveStrategys();
                strategys.addAll(mappingItem.getStrategyConfigs(ObjectStrategyConfigs.objCompareStrategys));
            }

            // Data settings go into the shared data config only when data comparison is on and
            // this is the tables panel.
            if (compareData) {
                strategys.add(Strategy.COMPARE_DATA);
                if (dataConfigComp != null) {
                    dataConfigComp.fill(dataConfig);
                }
            } else {
                strategys.remove(Strategy.COMPARE_DATA);
            }
        }

        /**
         * Only an enabled data tab is validated; definition settings and panels without a data tab
         * always pass.
         */
        public boolean check() {
            if (dataConfigComp != null && dataConfigComp.isEnabled()) {
                return dataConfigComp.check();
            }
            return true;
        }

        /**
         * Disables the tab's scroller and tells the dialog the new state.
         */
        public void setDefineEnabled(boolean enabled) {
            defineComp.setEnabled(enabled);
            configDialog.compareDefineButtonChange(enabled);
        }

        /**
         * Both fields are null on non-table panels, so callers use this only for TRANSFORM_TABLES.
         */
        public void setDataEnabled(boolean enabled) {
            dataComp.setEnabled(enabled);
            dataConfigComp.setEnabled(enabled);
        }

    }

}
