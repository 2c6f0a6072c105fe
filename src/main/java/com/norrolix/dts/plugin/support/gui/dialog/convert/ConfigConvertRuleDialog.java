/*
 * Lets the user choose which conversion rules a converter applies by showing every available rule
 * as a checkable row with its name and description, filterable by text. The constructor stores the
 * full rule list and the previously configured rules. afterCreate then sets each rule's checked
 * flag, either from the rule's default or by matching names against the configured rules, and
 * passes the count to the table. Checking a row writes straight into the ConvertRule's own flag,
 * so those rule objects are the state shared between the table and the caller, who reads the
 * still-checked rules through getConfigConvertRules after the dialog closes.
 */
package com.norrolix.dts.plugin.support.gui.dialog.convert;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.gui.DtsTableViewer;
import com.norrolix.dts.core.model.BaseFilter;
import com.norrolix.dts.core.model.TransformObjectFilter;
import com.norrolix.dts.core.model.convert.ConvertRule;
import com.norrolix.dts.core.model.convert.ConverterConfigMode;
import com.norrolix.dts.core.transformer.convert.IConverter;
import com.norrolix.tool.WorkbenchManager;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Configure conversion rules
 */
public class ConfigConvertRuleDialog extends BaseDtsDialog {
    // Table of conversion rules
    private DtsTableViewer convertRulesTableViewer;

    /**
     * Marks whether the rule configuration has been initialized
     * 
     * @param ruleConfigInitialized the ruleConfigInitialized to set
     */
    public void setRuleConfigInitialized(boolean ruleConfigInitialized) {
        // This only has an effect if it is called before the dialog opens, because afterCreate
        // reads the flag. When it is true, an empty configured list checks nothing instead of
        // falling back to the rule defaults.
        this.ruleConfigInitialized = ruleConfigInitialized;
    }
    
    /**
     * Convert rule list
     */
    private List<ConvertRule> ruleList =new ArrayList<ConvertRule>();

    /**
     * User configuration rule list
     */
    private List<ConvertRule> configRules;
    
    /**
     * Whether the rule configuration has been initialized
     */
    private boolean ruleConfigInitialized = false;

    public ConfigConvertRuleDialog(Shell parentShell,IConverter converter) {
        // The converter's metadata config must be a ConverterConfigMode, otherwise this cast
        // throws ClassCastException.
        this(parentShell,converter.getAllRules(), ((ConverterConfigMode)converter.getMetaData().getConfig()).getRules());
    }

    /**
     * Constructor, initialize dialog parameters
     * 
     * @param parentShell
     * @param ruleList all available rules
     * @param configRules configured rules
     */
    public ConfigConvertRuleDialog(Shell parentShell,List<ConvertRule> ruleList, List<ConvertRule> configRules) {
        super(parentShell);
        // A null or empty rule list keeps the empty ArrayList default, so the table and
        // getConfigConvertRules always have a non-null list to iterate.
        if(ruleList != null && ruleList.size() > 0)
            this.ruleList = ruleList;
        // A null value here makes afterCreate check rules by their defaults.
        this.configRules = configRules;
    }

    /**
     * Configure window parameters
     */
    @Override
    protected void configureShell(Shell newShell) {
        newShell.setText(Messages.getMessage("dialog.ConfigConvertRuleDialog.title"));
        newShell.setSize(new Point(860, 600));
        super.configureShell(newShell);
        WorkbenchManager.setHelp(newShell, "com.norrolix.dts.ConfigConvertRuleDialog"); //$NON-NLS-1$
    }

    /**
     * Add control content
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite rootComposite = (Composite) super.createDialogArea(parent);
        GridLayout gridLayout = (GridLayout) rootComposite.getLayout();
        gridLayout.numColumns = 4;
        gridLayout.verticalSpacing = 2;

        Composite optionsComposite = new Composite(rootComposite, SWT.NONE);
        gridLayout = new GridLayout(8, false);
        gridLayout.horizontalSpacing = 6;
        gridLayout.verticalSpacing = 4;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        optionsComposite.setLayout(gridLayout);
        // The filter row spans all four columns of the root grid and takes only its natural
        // height.
        optionsComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 4, 1));

        // SWT.CHECK gives each row a checkbox drawn in column 0, which is why that column has no
        // text, is centred and is not treated as a label property.
        convertRulesTableViewer = new DtsTableViewer(rootComposite, SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK
                | SWT.V_SCROLL | SWT.H_SCROLL | SWT.SINGLE) {

            @Override
            protected Object getColumnText(Object element, int columnIndex) {
                ConvertRule convertRule = (ConvertRule) element;
                switch (columnIndex) {
                case 0:
                    return "";
                case 1:
                    return convertRule.getName();
                case 2:
                    return convertRule.getDesc();
                default:
                }
                return "";
            }

            @Override
            protected int getColumnWidth(int columnIndex) {
                switch (columnIndex) {
                case 0:
                    return 30;
                case 1:
                    return 180;
                case 2:
                    return 550;
                default:
                }
                return 75;
            }

            protected boolean isLabelProperty(Object element, int columnIndex) {
                switch (columnIndex) {
                case 0:
                    return false;
                default:
                }
                return true;
            }

            @Override
            protected int getColumnStyle(int columnIndex) {
                switch (columnIndex) {
                case 0:
                    return SWT.CENTER;
                default:
                }
                return SWT.LEFT;
            }

            @Override
            protected List getTotalElements() {
                return ruleList;
            }

            @Override
            protected boolean isElementFiltered(Object element, BaseFilter filter, boolean onlyUI) {
                // A rule stays visible when the filter text appears, ignoring case, in either its
                // description or its name; returning true hides it. For example, the filter "DATE"
                // keeps a rule named "to_date" even if its description lacks the word. A null or
                // empty filter hides nothing.
                if (filter != null && !StringUtil.isEmpty(((TransformObjectFilter) filter).getNameFilter())) {
                    ConvertRule rule = (ConvertRule) element;
                    String ruleDesc = rule.getDesc();
                    // A missing description is treated as empty, so only the name can match.
                    ruleDesc = ruleDesc == null ? "" : ruleDesc;
                    if (ruleDesc.toLowerCase().indexOf(((TransformObjectFilter) filter).getNameFilter().toLowerCase()) == -1
                            && rule.getName().toLowerCase().indexOf(((TransformObjectFilter) filter).getNameFilter().toLowerCase()) == -1) {
                        return true;
                    } else {
                        return false;
                    }
                } else
                    return false;
            }

            @Override
            protected void rowChecked(boolean checked, Object item, int rowIndex, boolean onlyUI) {
                super.rowChecked(checked, item, rowIndex, onlyUI);
                // The model flag is written only when it differs from the new check state.
                if (isElementChecked(item) == checked) {
                    return;
                }
                ((ConvertRule) item).setChecked(checked);
            }

            @Override
            protected boolean isElementChecked(Object element) {
                return ((ConvertRule) element).isChecked();
            }

        };
        convertRulesTableViewer.createFilterComposite(optionsComposite, false, false, false);
        convertRulesTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // The column names from getColumnNames define the three columns that the methods above
        // address as indices 0 to 2.
        convertRulesTableViewer.setElements(getColumnNames(), new ConvertRule[0]);
        convertRulesTableViewer.createButtons(rootComposite, true, false, true, true, true, null);

        return parent;
    }

    @Override
    protected void afterCreate() {
        super.afterCreate();
        int selected = 0;
        // Defaults apply when no configuration exists, or when it is empty and the dialog was not
        // marked as initialized. An explicitly initialized empty configuration goes to the else
        // branch, which unchecks every rule.
        if (configRules == null || (configRules.isEmpty() && ruleConfigInitialized==false)) {
            for (ConvertRule convertRule : ruleList) {
                convertRule.setChecked(convertRule.isDefault());
                if (convertRule.isChecked()) {
                    selected++;
                }
            }
        } else {
            // Rules are matched to the configured ones by name. Each rule in ruleList counts once
            // because of the break, even if the name repeats in configRules. Rules with no match
            // are unchecked.
            for (ConvertRule convertRule : ruleList) {
                convertRule.setChecked(false);
                // For example, ruleList A, B, C with configRules B, B, D leaves only B checked and
                // selected at 1; D, which has no rule here, is ignored.
                for (int i = 0; i < configRules.size(); i++) {
                    ConvertRule selectedRule = configRules.get(i);
                    if (CStringUtil.equals(convertRule.getName(), selectedRule.getName())) {
                        convertRule.setChecked(true);
                        selected++;
                        break;
                    }
                }
            }
        }

        // The counted number is handed to the table before refreshing, so its selection count
        // agrees with the checked flags.
        convertRulesTableViewer.selectedChange(selected);
        convertRulesTableViewer.refreshDatas();
    }

    protected String[] getColumnNames() {
        String[] column = new String[3];
        column[0] = "";
        column[1] = Messages.getMessage("dialog.ConfigConvertRuleDialog.convertRulesTableViewer.column0");
        column[2] = Messages.getMessage("dialog.ConfigConvertRuleDialog.convertRulesTableViewer.column1");
        return column;
    }

    public List<ConvertRule> getConfigConvertRules() {
        // Returns a new list of the same ConvertRule objects whose flag is set, in ruleList order,
        // reflecting whatever the user left checked.
        return ruleList.stream().filter(r -> r.isChecked()).collect(Collectors.toList());
    }
}
