/*
 * Lets the user edit one schema-level item: tick which object strategies apply to it in a grid of
 * checkboxes and, when built with a destination, pick or type a destination schema name. The
 * checkboxes write straight into a set seeded from the item's existing strategies, and select-all
 * and deselect-all go through the same checkbox listeners, so that set is the one record of the
 * choice. On OK the set is stored on the item as a strategy config. If apply-to-others was ticked
 * and targets were picked, the item's strategies, and optionally its destination schema, are
 * copied onto them.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.tool.WorkbenchManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class SchemaObjectSelectedDialog extends BaseDtsDialog {
    private BaseItem item;

    /**
     * Every strategy checkbox made by createButton, in the order of the strategies array;
     * select-all and deselect-all walk this list.
     */
    private List<Button> buttonList = new ArrayList<Button>();

    private Strategy[] strategies;

    /**
     * Strategies currently ticked; seeded in the constructor, kept in step by the checkbox
     * listeners, and written to the item in okPressed.
     */
    private Set<Strategy> selectedStrategies = new HashSet<Strategy>();

    private String[] schemas;

    private Combo destSchemaCombo;

    private Button selectAllButton;

    private Button unSelectAllButton;

    protected Button applyToOthersCheckBtn;

    /**
     * Targets picked in the apply-to-others dialog; null when the box is unticked or that dialog
     * was cancelled.
     */
    protected BaseItem[] applyOtherItems;

    /**
     * Whether the targets also receive this item's destination schema; it is set from the picker
     * only when hasDest is true.
     */
    protected boolean applySchemaName = false;

    /**
     * When false, no destination row is built and destSchemaCombo stays null, so okPressed leaves
     * the item's destination schema alone.
     */
    private boolean hasDest;

    public SchemaObjectSelectedDialog(Shell parent, BaseItem item, Strategy[] strategies,
            String[] schemas, boolean hasDest) {
        super(parent);
        this.item = item;
        this.strategies = strategies;
        this.schemas = schemas;
        // Pre-ticks the boxes for strategies the item already has, because
        // createTransformStrategyButton checks each strategy's membership in this set.
        this.selectedStrategies.addAll(item.getSchObjectStrategys());
        this.hasDest = hasDest;
    }

    protected void configureShell(Shell shell) {
        shell.setText(Messages.getMessage("dts.modepage.config.dialog.title"));
        shell.setImage(getParentShell().getImage());
        shell.setSize(SWTUtility.scaleByDPI(600), SWTUtility.scaleByDPI(350));
        // The size above becomes the restored size; the window itself opens maximized.
        shell.setMaximized(true);
        super.configureShell(shell);
        WorkbenchManager.setHelp(shell, "com.norrolix.dts.SchemaObjectSelectedDialog");
    }

    protected Control createDialogArea(Composite parent) {
        Composite rootComposite = (Composite) super.createDialogArea(parent);
        rootComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.horizontalSpacing = 10;
        gridLayout.verticalSpacing = 10;
        gridLayout.marginWidth = 20;
        gridLayout.marginHeight = 10;
        rootComposite.setLayout(gridLayout);

        createHeadArea(rootComposite);
        createTransformStrategyButton(rootComposite);
        createButtonBottom(rootComposite);

        return rootComposite;
    }

    private void createHeadArea(Composite rootComposite) {
        Composite infoComp = new Composite(rootComposite, SWT.NONE);
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
        gridLayout.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
        infoComp.setLayout(gridLayout);

        GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
        infoComp.setLayoutData(gridData);

        Label label = new Label(infoComp, SWT.NONE);
        label.setText(Messages.getMessage("common.label.source"));
        gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        Label sourceLabel = new Label(infoComp, SWT.NONE);
        sourceLabel.setText(item.getSourceSchema());
        sourceLabel.setLayoutData(gridData);

        if (!hasDest) {
            return;
        }

        Label destLabel = new Label(infoComp, SWT.NONE);
        destLabel.setText(Messages.getMessage("dest.name") + "(&D):");
        // A bordered combo that is not read-only, so the user may type a schema that is not in the
        // list; the item's current destination is the initial text.
        destSchemaCombo = new Combo(infoComp, SWT.BORDER);
        if (item.getDestSchema() != null) {
            destSchemaCombo.setText(item.getDestSchema());
        }
        gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        destSchemaCombo.setLayoutData(gridData);

        // A null schemas array just leaves the drop-down empty.
        if (this.schemas != null) {
            for (String schema : schemas) {
                destSchemaCombo.add(schema);
            }
        }
    }

    protected void createTransformStrategyButton(Composite rootComposite) {
        Composite buttonComposite = new Composite(rootComposite, SWT.NONE);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        buttonComposite.setLayoutData(gridData);

        // Three equal-width columns, so the checkboxes wrap into rows of three in the order of the
        // strategies array.
        GridLayout gridLayout = new GridLayout(3, true);
        gridLayout.marginHeight = 8;
        gridLayout.marginWidth = 0;
        gridLayout.verticalSpacing = 5;
        buttonComposite.setLayout(gridLayout);

        for (Strategy strategy : strategies) {
            createButton(buttonComposite, strategy, this.selectedStrategies.contains(strategy));
        }
    }

    private Button createButton(Composite parent, final Strategy strategy, boolean check) {
        final Button button = new Button(parent, SWT.CHECK);
        button.setText(Globals.getObjTypeStrategyName(strategy));
        button.setSelection(check);
        GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
        button.setLayoutData(gridData);
        button.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                // Removing before adding makes the set hold this button's own strategy instance
                // even when an equal one was already there; unticking only removes it.
                if (button.getSelection()) {
                    selectedStrategies.remove(strategy);
                    selectedStrategies.add(strategy);
                } else {
                    selectedStrategies.remove(strategy);
                }
            }
        });
        buttonList.add(button);
        return button;
    }

    private void createButtonBottom(Composite rootComposite) {
        Composite editBtnContainer = new Composite(rootComposite, SWT.NONE);
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.horizontalSpacing = GUIConstant.BUTTON_HORIZONTAL_SPACING;
        editBtnContainer.setLayout(gridLayout);
        GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalSpan = 4;
        editBtnContainer.setLayoutData(gridData);

        selectAllButton = new Button(editBtnContainer, SWT.PUSH);
        selectAllButton.setText(Messages.getMessage("dts.modepage.config.dialog.selectall"));
        selectAllButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                for (Button button : buttonList) {
                    button.setSelection(true);
                    // setSelection fires no selection event in SWT, so the event is sent by hand
                    // to run the listener from createButton and update selectedStrategies; without
                    // it the boxes would look ticked while the set stayed unchanged.
                    button.notifyListeners(SWT.Selection, null);
                }
            }
        });
        gridData = new GridData(SWT.END, SWT.CENTER, true, false);
        selectAllButton.setLayoutData(gridData);

        unSelectAllButton = new Button(editBtnContainer, SWT.PUSH);
        unSelectAllButton.setText(Messages.getMessage("dts.modepage.config.dialog.deselect"));
        unSelectAllButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                // Clears every box. Listeners are notified for the same
                // reason as above.
                for (Button button : buttonList) {
                    button.setSelection(false);
                    button.notifyListeners(SWT.Selection, null);
                }
            }
        });
    }

    protected boolean isShowProgressBar() {
        return false;
    }

    public boolean isHelpAvailable() {
        return true;
    }

    protected void createButtonsForButtonBar(Composite parent) {
        GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER);
        parent.setLayoutData(data);
        ((GridLayout) parent.getLayout()).makeColumnsEqualWidth = false;
        ((GridLayout) parent.getLayout()).numColumns++;
        Composite aboutButtonComposite = new Composite(parent, SWT.NONE);
        aboutButtonComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        aboutButtonComposite.setFont(parent.getFont());
        GridLayout gridLayout = new GridLayout();
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        aboutButtonComposite.setLayout(gridLayout);

        applyToOthersCheckBtn = new Button(aboutButtonComposite, SWT.CHECK);
        applyToOthersCheckBtn.setText(Messages.getMessage("dialog.checkbutton.applytoothers"));
        applyToOthersCheckBtn.setFont(JFaceResources.getDialogFont());
        setButtonLayoutData(applyToOthersCheckBtn);
        applyToOthersCheckBtn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Ticking opens the target picker at once; unticking drops any targets and the
                // schema flag chosen earlier.
                if (applyToOthersCheckBtn.getSelection()) {
                    openApplyDialog();
                } else {
                    applyOtherItems = null;
                    applySchemaName = false;
                }
            }
        });

        super.createButtonsForButtonBar(parent);
    }

    protected void openApplyDialog() {
        List<BaseItem> checkedElements = getCheckedItems();
        if (checkedElements.size() == 0) {
            SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("error.selectobject"));
            return;
        }
        // The item being edited is taken out so it is never offered as a target of its own
        // settings.
        checkedElements.remove(item);
        ObjectListDialog objListDialog = new ObjectListDialog(getShell(), checkedElements
                .toArray(new BaseItem[0]), hasDest ? item.getDestSchema() : null) {
            protected boolean showModifySchemaText() {
                return false;
            }

            // Records on the outer dialog whether the destination schema should be carried over,
            // then closes with OK; modifySchemaBtn is read here because close disposes the
            // picker's widgets.
            protected void okPressed() {
                if (SchemaObjectSelectedDialog.this.hasDest) {
                    SchemaObjectSelectedDialog.this.applySchemaName = modifySchemaBtn.getSelection();
                }
                setReturnCode(Window.OK);
                close();
            }
        };
        if (objListDialog.open() == Window.OK) {
            applyOtherItems = objListDialog.getItems().toArray(new BaseItem[0]);
            // OK with no targets picked unticks the box, so okPressed finds nothing to apply.
            if (applyOtherItems.length == 0) {
                applyToOthersCheckBtn.setSelection(false);
            }
        } else {
            // Cancel discards any earlier targets and unticks the box.
            applyOtherItems = null;
            applyToOthersCheckBtn.setSelection(false);
        }
    }

    /**
     * Returns null in this class; openApplyDialog calls size() on the result, so a subclass that
     * offers apply-to-others must return a list here.
     */
    protected List<BaseItem> getCheckedItems() {
        return null;
    }

    protected void okPressed() {
        if (hasDest) {
            // Read before super.okPressed, which closes the dialog and disposes the combo and the
            // check box.
            item.setDestSchema(destSchemaCombo.getText());
        }
        // Stores the ticked set as the item's schema-object strategy config; this must come before
        // the copy loop so the targets receive it.
        item.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.schObjectStrategys,
                selectedStrategies));

        boolean applyTo = applyToOthersCheckBtn.getSelection();
        // Targets change only if the box is still ticked and the picker returned at least one
        // item.
        if (applyTo && applyOtherItems != null && applyOtherItems.length > 0) {
            for (BaseItem baseItem : applyOtherItems) {
                // Each target's strategies are set from copyStrategyConfigs applied to the item's
                // whole strategy list, so every strategy of the item is carried over, not only the
                // schema-object one.
                baseItem.setStrategys(ObjectStrategyConfigs.copyStrategyConfigs(item.getStrategys()));

                if (applySchemaName) {
                    // Uses the value just saved from the combo above.
                    baseItem.setDestSchema(item.getDestSchema());
                }
            }
        }
        super.okPressed();
        // Runs after the dialog has closed; a subclass override gets only the flag and does
        // nothing here by default.
        refreshTable(applyTo);
    }

    protected void refreshTable(boolean selection) {}

}
