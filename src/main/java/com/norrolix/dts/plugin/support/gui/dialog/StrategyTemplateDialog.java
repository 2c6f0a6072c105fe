/*
 * Builds a dialog in which the user names a strategy template for one plugin type and picks its
 * strategy configs from a checkable, filterable table. createDialogArea lays out the controls,
 * then afterCreate runs init, which loads every config for the plugin type into allConfigs and,
 * for an existing template, locks the name and pre-checks and copies the values of the configs the
 * template holds. refresh rebuilds the table from allConfigs on each filter keystroke, and row
 * check toggles write back into each config's checked flag. Double-clicking a row opens the nested
 * StrategyConfigDialog to edit that one config. okPressed validates the name and stores the
 * checked configs in the template that getNewTemplate returns.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.TableCell;
import com.norrolix.common.gui.util.ColorFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.gui.DtsTableViewer;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.StrategyConfigs;
import com.norrolix.dts.core.model.StrategyTemplate;
import com.norrolix.dts.plugin.support.gui.ObjectStrategysComposite;
import com.norrolix.dts.plugin.support.gui.StrategyTemplateComposite;
import com.norrolix.dts.plugin.support.gui.StrategysComposite;
import com.norrolix.tool.WorkbenchManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class StrategyTemplateDialog extends BaseDtsDialog{
    private Label nameLabel;
    private Text nameText;
    
    /**
     * Set only in okPressed, after the name checks pass; until then getNewTemplate returns null.
     */
    private StrategyTemplate newTemplate;
    
    /**
     * Null means a new template is being created; otherwise the name is locked and its strategies
     * start checked.
     */
    private StrategyTemplate oldTemplate;
    
    private PluginType pluginType;
    
    private DtsTableViewer tableViewer;
    
    private Text filterText;
    
    private Label selectedCountLabel;
    
    /**
     * Unfiltered list whose objects carry the checked flags and values; okPressed reads selections
     * from here, so configs hidden by the filter keep their state.
     */
    private List<StrategyConfig> allConfigs = new ArrayList<>();
    
    /**
     * Used only to reject a duplicate name when creating a new template; may be null, in which
     * case that check is skipped.
     */
    private StrategyTemplateComposite strategyTemplateComposite;

    public StrategyTemplateDialog(Shell parent, PluginType pluginType, StrategyTemplate oldTemplate, StrategyTemplateComposite strategyTemplateComposite) {
        super(parent);
        this.pluginType = pluginType;
        this.oldTemplate = oldTemplate;
        this.strategyTemplateComposite = strategyTemplateComposite;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.getMessage("dts.dialog.strategyTemplateDialog.title"));
        newShell.setSize(900, 750);
        WorkbenchManager.setHelp(newShell, "com.norrolix.dts.StrategyTemplateDialog");
    }

    @Override
    protected void afterCreate() {
        super.afterCreate();
        // init writes into nameText and tableViewer, so it has to run here, after createDialogArea
        // has built them.
        init();
    }
    
    private void init() {
        allConfigs.addAll(GlobalStrategyConfigs.getAllConfigs(pluginType));
        if(oldTemplate != null) {
            nameText.setText(Globals.getTemplateName(oldTemplate));
            nameText.setEditable(false);
            allConfigs.forEach(config ->{
                // Match rules are those of StrategyConfigs.getStrategy; a null result means the
                // template does not contain this config.
                StrategyConfig findConfig = StrategyConfigs.getStrategy(oldTemplate.getStrategys(), config);
                // Sets the flag explicitly both ways, so configs absent from the template end up
                // unchecked rather than keeping an earlier flag.
                config.setChecked(findConfig != null);
                if(findConfig != null) {
                    // Replaces the loaded value with the one stored in the template, so the value
                    // column and the edit dialog show the template's setting.
                    config.setValue(findConfig.getValue());
                }
            });
            if(oldTemplate.getType() == 1) {// 内置模板不允许编辑
                // okPressed also returns early for type 1, and the double-click dialog opens
                // read-only, so nothing in such a template changes.
                tableViewer.setCheckable(false);
            }
        }
        refresh();
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite rootComposite = (Composite) super.createDialogArea(parent);
        GridLayout gridLayout = (GridLayout)rootComposite.getLayout();
        // Name label takes one column and the name field spans the other three; the options row
        // and the table span all four.
        gridLayout.numColumns = 4;
        
        createControls(rootComposite);
        return rootComposite;
    }
    
    protected void createControls(Composite container) {
        this.nameLabel = new Label(container, SWT.NONE);
        this.nameLabel.setText(Messages.getMessage("dts.dialog.strategyTemplateDialog.label.name"));
        this.nameText =  new Text(container, SWT.BORDER);
        this.nameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
        
        Composite optionsComposite = new Composite(container, SWT.NONE);
        GridLayout gridLayout = new GridLayout(9, false);
        gridLayout.horizontalSpacing = 6;
        gridLayout.verticalSpacing = 4;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        optionsComposite.setLayout(gridLayout);
        optionsComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 4, 1));
        
        Label filterLabel = new Label(optionsComposite, SWT.NONE);
        filterLabel.setText(Messages.getMessage("dts.dialog.strategyTemplateDialog.label.filter"));
        GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gridData.verticalIndent=GUIConstant.VERTICAL_SMALL_SPACING;
        filterLabel.setLayoutData(gridData);
        
        filterText = new Text(optionsComposite, SWT.BORDER);
        gridData = new GridData();
        gridData.widthHint = 100;
        filterText.setLayoutData(gridData);
        // Every change to the filter text re-runs refresh, re-filtering and re-sorting the rows at
        // once.
        filterText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                refresh();
            }
        });
        Label tipLabel = new Label(optionsComposite, SWT.NONE);
        tipLabel.setText(Messages.getMessage("dts.dialog.strategyTemplateDialog.label.tip"));
        tipLabel.setForeground(ColorFactory.getSystemColor(SWT.COLOR_DARK_GRAY));
        selectedCountLabel = new Label(optionsComposite, SWT.NONE);
        // END alignment plus grabbing the spare width pushes the selected-count text to the right
        // edge of the options row.
        gridData = new GridData(SWT.END, SWT.FILL, true, false);
        selectedCountLabel.setLayoutData(gridData);
        
        tableViewer = createTableViewer(container);
        tableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
        // Sets the two column headers with no rows; rows arrive when init calls refresh.
        tableViewer.setElements(new String[] {Messages.getMessage("dts.dialog.strategyTemplateDialog.tv.col1"),
                Messages.getMessage("dts.dialog.strategyTemplateDialog.tv.col2")}, new Object[0]);
        tableViewer.getProxy().getControl().addMouseListener(new MouseAdapter() {
            public void mouseDoubleClick(MouseEvent e) {
                // A null cell means the click was not on a row, so nothing opens.
                TableCell cell = tableViewer.getTableCell(e.x, e.y);
                if(cell == null) {
                    return;
                }
                StrategyConfig config = (StrategyConfig) tableViewer.getElement(cell.getRow());
                // Editing is allowed for a new template or any template whose type is not 1,
                // matching the checkbox lock set in init.
                StrategyConfigDialog dlg = new StrategyConfigDialog(getParentShell(), config, oldTemplate == null || oldTemplate.getType() != 1);
                dlg.open();
            }
        });
        // Shows a zero count before init runs and fills the table.
        tableViewer.selectedChange(0);
    }
    
    private void refresh() {
        String filter = filterText.getText();
        // Without a filter this is allConfigs itself, so the sort below reorders the master list
        // in place; with a filter only the new list is reordered.
        List<StrategyConfig> filterConfigs = allConfigs;
        if(StringUtil.isNotEmpty(filter)) {
            filterConfigs = allConfigs.stream().filter(config ->{
                // Case-insensitive substring match on the display name, e.g. filter "TIME" keeps a
                // config shown as "timeout".
                return Globals.getStrategyConfigShowName(pluginType, config).toLowerCase().indexOf(filter.toLowerCase()) != -1;
            }).collect(Collectors.toList());
        }
        // List.sort is stable, so checked rows move to the top and keep their relative order: [A
        // unchecked, B checked, C unchecked] becomes [B, A, C].
        filterConfigs.sort(new Comparator<StrategyConfig>() {
            @Override
            public int compare(StrategyConfig o1, StrategyConfig o2) {
                int order1 = o1.isChecked() ? 0 : 1;
                int order2 = o2.isChecked() ? 0 : 1;
                return order1 - order2;
            }
        });
        tableViewer.setElements(filterConfigs.toArray());
        int count = 0;
        for(StrategyConfig config : filterConfigs) {
            // setElements replaces the rows, so each row's check mark is reapplied here from its
            // config's flag.
            tableViewer.setChecked(config, config.isChecked());
            if(config.isChecked()) {
                count ++;
            }
        }
        // Counts only checked rows visible under the filter: with 5 checked in total and a filter
        // matching 2 of them, the label shows 2.
        tableViewer.selectedChange(count);
    }
    
    private DtsTableViewer createTableViewer(Composite container) {
        // Two columns, display name and value string; cells are not editable in place, so values
        // change only through the double-click dialog.
        return new DtsTableViewer(container) {
            @Override
            protected Object getColumnText(Object element, int columnIndex) {
                StrategyConfig config = (StrategyConfig)element;
                switch (columnIndex) {
                    case 0://关键字
                        return Globals.getStrategyConfigShowName(pluginType, config);
                    case 1://值
                        return Globals.getStrategyConfigValueString(config);
                    default:
                        return super.getColumnText(element, columnIndex);
                }
            }

            @Override
            protected boolean canModify(Object element, int columnIndex) {
                return false;
            }

            @Override
            protected void modify(Object element, int columnIndex, Object newValue) {
                super.modify(element, columnIndex, newValue);
            }

            protected boolean isSameEditor(int columnIndex) {
                return false;
            }

            @Override
            protected int getColumnStyle(int columnIndex) {
                switch (columnIndex) {
                    case 0:
                        return SWT.LEFT;
                    case 1:
                        return SWT.CENTER;
                    default:
                        return SWT.LEFT;
                }
            }
            
            @Override
            protected int getColumnWidth(int columnIndex) {
                switch (columnIndex) {
                    case 0:
                        return 280; 
                    case 1:
                        return 520;
                    default:
                        return 450;
                }
            }
            
            @Override
            protected void rowChecked(boolean checked, Object item, int rowIndex, boolean onlyUI) {
                StrategyConfig config = (StrategyConfig)item;
                // Updates the config before calling super, so refresh's sort and okPressed read
                // the same checked state the user sees.
                config.setChecked(checked);
                super.rowChecked(checked, item, rowIndex, onlyUI);
            }
            
            @Override
            public void selectedChange(int count){
                super.selectedChange(count);
                selectedCountLabel.setText(Messages.getMessage("dts.select.row.tip", new Object[] {count}));
                // Lays out the parent again so the label is sized for the new count text.
                selectedCountLabel.getParent().layout();
            }
        };
    }
    
    /**
     * Rejects an empty name, and a name that already exists when creating a new template; on
     * failure it shows an error, focuses the name field and returns false.
     */
    private boolean checkFileds() {
        if(StringUtil.isEmpty(nameText.getText())) {
            SimpleMessageDialog.openError(getShell(), Messages.getMessage("dts.dialog.strategyTemplateDialog.name_is_empty"));
            nameText.forceFocus();
            return false;
        }
        // Existing templates skip the duplicate test because their name field is read-only.
        if(oldTemplate == null && strategyTemplateComposite != null && strategyTemplateComposite.isExist(nameText.getText())) {
            SimpleMessageDialog.openError(getShell(), Messages.getMessage("dts.page.BaseTemplateComposite.templateExisted", new Object[] {nameText.getText()}));
            nameText.forceFocus();
            return false;
        }
        return true;
    }

    @Override
    protected void okPressed() {
        if(!checkFileds()) {
            return;
        }
        
        if(oldTemplate == null) {
            newTemplate = new StrategyTemplate();
            newTemplate.setPluginType(pluginType);
            newTemplate.setName(nameText.getText());
        }else {
            // Edits the existing template object in place, so the caller receives the same
            // instance from getNewTemplate.
            newTemplate = oldTemplate;
            if(oldTemplate.getType() == 1) {
                // Type 1 templates close without touching their strategies.
                super.okPressed();
                return;
            }
        }
        // Filters allConfigs rather than the table rows, so checked configs hidden by the current
        // filter are still included.
        List<StrategyConfig> checkedElements = allConfigs.stream().filter(config ->{
            return config.isChecked();
        }).collect(Collectors.toList());
        // Keeps the dialog open with an error if nothing is checked; a template is never given an
        // empty strategy list.
        if(checkedElements.size() == 0) {
            SimpleMessageDialog.openError(getShell(), Messages.getMessage("dts.dialog.strategyTemplateDialog.noSelect"));
            return;
        }
        // The stored list holds the same config objects shown in the table, including values
        // edited through StrategyConfigDialog.
        newTemplate.setStrategys(checkedElements);
        super.okPressed();
    }

    public StrategyTemplate getNewTemplate() {
        return newTemplate;
    }
    
    /**
     * Inner class that edits one StrategyConfig from the outer table, using the outer pluginType
     * to build its controls and the outer tableViewer to redraw the edited row.
     */
    class StrategyConfigDialog extends BaseDtsDialog{
        private StrategyConfig config;
        
        private StrategysComposite strategyComposite;
        
        private boolean canEdit;
        
        public StrategyConfigDialog(Shell parent, StrategyConfig config, boolean canEdit) {
            super(parent);
            this.config = config;
            this.canEdit = canEdit;
        }
        
        /**
         * Modal, so the template dialog is blocked until this one closes.
         */
        protected boolean isModalDialog() {
            return true;
        }
        
        @Override
        protected void configureShell(Shell newShell) {
            super.configureShell(newShell);
            newShell.setText(Messages.getMessage("dts.dialog.strategyTemplateDialog.strategyConfigDialog.title"));
            newShell.setSize(480, 280);
        }
        
        @Override
        protected Control createDialogArea(Composite parent) {
            Composite rootComposite = (Composite) super.createDialogArea(parent);
            GridLayout gridLayout = (GridLayout)rootComposite.getLayout();
            gridLayout.horizontalSpacing = 0;
            gridLayout.verticalSpacing = 0;
            gridLayout.marginHeight = 0;
            gridLayout.marginWidth = 5;
            
            // Global configs get a StrategysComposite and the rest an ObjectStrategysComposite,
            // both built for a one-element list holding this config.
            if(config.isGlobal()) {
                strategyComposite = new StrategysComposite(rootComposite, pluginType, Arrays.asList(config)) {
                    @Override
                    public void setComponentStatus() {
                    }
                };
            }else {
                strategyComposite = new ObjectStrategysComposite(rootComposite, pluginType, Arrays.asList(config)) {
                    @Override
                    public void setComponentStatus() {
                    }
                };
            }
            strategyComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
            // Passed false for type 1 templates, leaving the controls read-only.
            if(!canEdit) {
                strategyComposite.setCanEdit(false);
            }
            
            // Empty composite that takes the remaining vertical space, so the strategy controls
            // stay at the top of the shell.
            Composite descComp = new Composite(rootComposite, SWT.NONE);
            GridLayout layout = new GridLayout(1, false);
            layout.verticalSpacing = 0;
            layout.marginHeight = 5;
            descComp.setLayout(layout);
            descComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            return rootComposite;
        }
        
        @Override
        protected void afterCreate() {
            super.afterCreate();
            if(strategyComposite != null) {
                // Loads the config into the controls only now that they exist, then gives them
                // focus.
                strategyComposite.init(Arrays.asList(config));
                strategyComposite.forceFocus();;
            }
        }
        
        @Override
        protected void okPressed() {
            if(strategyComposite != null) {
                // A failed check keeps the dialog open; fill runs only after check passes.
                if(!strategyComposite.check()) {
                    return;
                }
                strategyComposite.fill();
            }
            // Redraws just this config's row so the value column shows its current value; it runs
            // even when no composite was created.
            tableViewer.refresh(config);
            super.okPressed();
        }
    }
}
