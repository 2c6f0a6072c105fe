/*
 * Lets the user keep a list of data-conversion rules for a strategy option. setInitStrategyConfig
 * reads the initial rules from a DataConvertConfig, the dialog shows them in a three-column
 * filterable table, and getStrategyConfig wraps the final list in a new config. Rules come in
 * through the system-rule and add dialogs and always pass through addRule, which rejects nulls and
 * duplicates. The delete and edit handlers act on the table selection. The rules field is the one
 * list that the table, the handlers and getStrategyConfig all read, so setInitStrategyConfig has
 * to run before the dialog area is built for the initial rules to appear.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.gui.DtsTableViewer;
import com.norrolix.dts.core.model.BaseFilter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.DataConvertConfig;
import com.norrolix.dts.core.model.DataConvertRule;
import com.norrolix.dts.core.model.IStrategyOptionConfigDialog;
import com.norrolix.dts.core.model.StrategyOptionConfig;
import com.norrolix.dts.core.model.TransformObjectFilter;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.tool.WorkbenchManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Both after-callbacks have empty bodies, so callers read the result through getStrategyConfig
 * once the dialog has closed.
 */
public class DataConvertDialog extends BaseDtsDialog implements IStrategyOptionConfigDialog {

    /**
     * Its getTotalElements reads the rules field directly, so calling refreshDatas after the list
     * changes redraws the table from the current contents.
     */
    private DtsTableViewer tableViewer;

    /**
     * Stays null until an initial config supplies rules or addRule creates the list. okPressed
     * replaces null with an empty list.
     */
    private List<DataConvertRule> rules;

    /**
     * Kept as a field so the table's double-click listener can fire this button's selection
     * handler.
     */
    private Button editButton;


    /**
     * Passed unchanged to every DataConvertRuleDialog opened for adding or editing.
     */
    private IPluginer pluginer;
    private BaseItem item;

    public DataConvertDialog(Shell parent, IPluginer pluginer, BaseItem item) {
        super(parent);
        this.pluginer = pluginer;
        this.item = item;
    }

    @Override
    public void setInitStrategyConfig(StrategyOptionConfig config) {
        // A null config leaves rules null. Any other config must be a DataConvertConfig, because
        // it is cast without a check.
        rules = config == null ? null : ((DataConvertConfig) config).getRules();
    }

    @Override
    public void setAfterCancelFun(Consumer<Boolean> afterCancelFun) {}

    @Override
    public void setAfterOKFun(Consumer<StrategyOptionConfig> afterOkFun) {}

    @Override
    protected void configureShell(Shell newShell) {
        newShell.setSize(850, 750);
        super.configureShell(newShell);
        newShell.setText(Messages.getMessage("dts.dialog.DataConvertDialog.title"));
        WorkbenchManager.setHelp(newShell, "com.norrolix.dts.DataConvertDialog");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        parent.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridLayout gridLayout = new GridLayout();
        gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
        gridLayout.verticalSpacing = 5;
        gridLayout.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
        gridLayout.marginHeight = 0;
        gridLayout.marginTop = 3;
        gridLayout.marginBottom = 7;
        parent.setLayout(gridLayout);
        
        // The eight-column grid receives the filter controls and the four buttons that
        // createTableTopButtons adds later, in creation order.
        Composite optionsComposite = new Composite(parent, SWT.NONE);
        gridLayout = new GridLayout(8, false);
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 4;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        optionsComposite.setLayout(gridLayout);
        optionsComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        
        // SWT.SINGLE allows at most one selected row, so the delete and edit handlers see no more
        // than one rule at a time.
        tableViewer = new DtsTableViewer(parent,
                SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION) {

            @Override
            protected int getColumnStyle(int columnIndex) {
                
                // The match string (column 0) and the template name (column 2) are left-aligned;
                // the type column and any other index are centred.
                switch(columnIndex) {
                    case 0:
                    case 2:
                        return SWT.LEFT;
                        
                    default:
                        return SWT.CENTER;
                }
            }

            @Override
            protected int getColumnWidth(int columnIndex) {
                
                switch (columnIndex) {
                case 0:
                    return 250;
                case 1:
                    return 100;
                default:
                    return 300;
                }
            }
            
            @Override
            public String getColumnText(Object element, int columnIndex) {
                
                DataConvertRule rule = (DataConvertRule) element;
                switch (columnIndex) {
                case 0:
                    return rule.getMatchStr();
                case 1:
                    // A template type of 1 shows the system label, and every other type value
                    // shows the user label. isElementFiltered repeats this mapping so filtering
                    // matches what is displayed.
                    return rule.getDataConvertTemplate().getType() == 1 
                            ? Messages.getMessage("dts.template.type.system")
                            : Messages.getMessage("dts.template.type.user");
                case 2:
                    return rule.getDataConvertTemplate().getName();
                default:
                    return "";
                }
            }
            
            @Override
            protected List getTotalElements() {
                
                // Returns the live rules list rather than a copy, which is why changes to rules
                // appear after a refresh. While rules is null, an empty list is returned.
                return rules == null ? new ArrayList<>() : rules;
            }
            
            // Returns true to hide the element when no column contains the filter text
            @Override
            protected boolean isElementFiltered(Object element, BaseFilter filter, boolean OnlyUI) {
                
                // With no filter, or an empty name filter, every rule is shown.
                if (filter == null || StringUtil.isEmpty(((TransformObjectFilter) filter).getNameFilter())) {
                    return false;
                }
                
                DataConvertRule rule = (DataConvertRule) element;
                String matchStr = rule.getMatchStr();
                String templateName = rule.getDataConvertTemplate().getName();
                String typeStr = rule.getDataConvertTemplate().getType() == 1 
                        ? Messages.getMessage("dts.template.type.system")
                        : Messages.getMessage("dts.template.type.user");
                                
                // This is a case-insensitive substring test over the three displayed values. For
                // example, filter "name" keeps a rule whose match string is "USER_NAME", because
                // "USER_NAME".indexOf("NAME") is 8. A rule is hidden only when all three texts
                // return -1.
                if (templateName.toUpperCase()
                        .indexOf(((TransformObjectFilter) filter).getNameFilter().toUpperCase()) == -1
                        && matchStr.toUpperCase()
                                .indexOf(((TransformObjectFilter) filter).getNameFilter().toUpperCase()) == -1
                        && typeStr.toUpperCase()
                                .indexOf(((TransformObjectFilter) filter).getNameFilter().toUpperCase()) == -1) {
                        return true;
                }

                return false;
            }
            
        };
        
        tableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Sets the three headers with no rows. Rows are loaded further down, after the filter
        // composite and buttons exist.
        tableViewer.setElements(
                new String[] { Messages.getMessage("dts.dialog.DataConvertDialog.table.col.colMatch"),
                        Messages.getMessage("dts.dialog.DataConvertDialog.table.col.convertType"),
                        Messages.getMessage("dts.dialog.DataConvertDialog.table.col.convertFun") }, new Object[0]);
        
        tableViewer.addDoubleClickListener(new IDoubleClickListener() {

            @Override
            public void doubleClick(DoubleClickEvent event) {
                
                // Runs the edit button's handler as if the button had been pressed, including its
                // no-selection error.
                editButton.notifyListeners(SWT.Selection, null);
            }
        });
        
        // Must come after tableViewer is built, because the filter composite is created from the
        // viewer and the handlers read its selection.
        createTableTopButtons(optionsComposite);
        
        if (rules != null) {
            
            tableViewer.setElements(rules.toArray());
        }

        return parent;
    }

    protected void createTableTopButtons(Composite optionsComposite) {

        tableViewer.createFilterComposite(optionsComposite, false, false, false);

        Button systemRuleButton = new Button(optionsComposite, SWT.PUSH);
        // Only this button grabs extra width and aligns to the end of its cell. That pushes it and
        // the buttons after it to the right of the filter controls.
        systemRuleButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
        systemRuleButton.setText(Messages.getMessage("dts.dialog.DataConvertDialog.button.systemRule"));
        systemRuleButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {

                // Picks a predefined rule. On OK, addRule ignores a null choice and rejects one
                // equal to an existing rule.
                DtsDataConvertRuleDialog dlg = new DtsDataConvertRuleDialog(getShell());
                if (dlg.open() == Dialog.OK) {
                    DataConvertRule rule = dlg.getSelectRule();
                    addRule(rule);
                }
            }
        });

        Button delButton = new Button(optionsComposite, SWT.PUSH);
        delButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        delButton.setText(Messages.getMessage("dts.dialog.DataConvertDialog.button.del"));
        delButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {

                Object[] elements = tableViewer.getSelectionElements();
                if (elements == null || elements.length == 0) {

                    SimpleMessageDialog.openError(getShell(),
                            Messages.getMessage("dts.dialog.DataConvertDialog.error.noDel"));
                    return;
                }

                for (Object element : elements) {

                    // Removes the rule straight from rules, the list the table reads, and
                    // refreshDatas then redraws it.
                    rules.remove((DataConvertRule) element);
                }

                tableViewer.refreshDatas();
            }
        });

        editButton = new Button(optionsComposite, SWT.PUSH);
        editButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        editButton.setText(Messages.getMessage("dts.dialog.DataConvertDialog.button.edit"));
        editButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {

                Object[] elements = tableViewer.getSelectionElements();
                if (elements == null || elements.length == 0) {

                    SimpleMessageDialog.openError(getShell(),
                            Messages.getMessage("dts.dialog.DataConvertDialog.error.noEdit"));
                    return;
                }

                // Only the first selected element is edited, and the dialog receives that rule
                // object itself.
                DataConvertRuleDialog dlg = new DataConvertRuleDialog(getShell(), (DataConvertRule) elements[0], pluginer, item);
                if (dlg.open() == Dialog.OK) {

                    DataConvertRule rule = dlg.getRule();
                    // The rules list is not changed here. refresh(rule) only redraws the row for
                    // the returned object.
                    tableViewer.refresh(rule);
                }
            }
        });

        Button addButton = new Button(optionsComposite, SWT.PUSH);
        addButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        addButton.setText(Messages.getMessage("dts.dialog.DataConvertDialog.button.add"));
        addButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {

                // Passing null as the rule opens the dialog for a new one, and the result goes
                // through the same duplicate check as system rules.
                DataConvertRuleDialog dlg = new DataConvertRuleDialog(getShell(), null, pluginer, item);
                if (dlg.open() == Dialog.OK) {

                    DataConvertRule rule = dlg.getRule();
                    addRule(rule);
                }
            }
        });
    }

    /**
     * Appends a rule unless it is null or equals one already in the list. A duplicate shows an
     * error and leaves the list unchanged. The list is created on first use, since rules is still
     * null when no initial config was given.
     */
    private void addRule(DataConvertRule rule) {
        
        if (rule == null) {
            
            return;
        }
        
        if (rules == null) {
            
            rules = new ArrayList<DataConvertRule>();
        }
        
        for (DataConvertRule element : rules) {
            
            // Uses DataConvertRule.equals, so it catches equal rules, not only the identical
            // object.
            if (element.equals(rule)) {
                
                SimpleMessageDialog.openError(getShell(), Messages.getMessage("dts.dialog.DataConvertDialog.error.same"));
                return;
            }
        }
        
        rules.add(rule);
        tableViewer.refreshDatas();
    }

    @Override
    protected void okPressed() {
        
        // Guarantees a non-null list after OK, even when no rule was ever added.
        if(rules == null) {
            
            rules = new ArrayList<DataConvertRule>();
        }

        super.okPressed();
    }

    @Override
    public StrategyOptionConfig getStrategyConfig() {

        // An empty list yields null rather than a config with no rules, so callers must handle
        // null. Otherwise the config wraps this same rules list.
        if(rules == null || rules.size() == 0) {
                        
            return null;
        }
        
        DataConvertConfig config = new DataConvertConfig();
        config.setRules(rules);
        
        return config;
    }

}
