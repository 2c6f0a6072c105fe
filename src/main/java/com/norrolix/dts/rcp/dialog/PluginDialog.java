/*
 * Edits one Plugin of a given PluginType inside a project group, in a mode chosen by actionType: 1
 * creates a new plugin, 2 modifies an existing one, and 3 shows its properties with the inputs
 * disabled. configureShell picks the title, help context and icon, addPages builds a single
 * general page, and initDialog copies the model into the widgets. On OK, checkFields validates the
 * inputs and writes them into model, then the inherited doService runs. A null result closes the
 * dialog, and any Throwable is shown in an ExceptionDialog. service persists the model through the
 * TransformService singleton, and getPlugin hands the resulting model back to the caller.
 */
package com.norrolix.dts.rcp.dialog;

import com.norrolix.common.gui.dialog.AbstractPropertyDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.rcp.model.Group;
import com.norrolix.dts.rcp.model.Plugin;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.rcp.service.TransformService;
import com.norrolix.dts.resource.image.Images;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.io.File;
import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class PluginDialog extends AbstractPropertyDialog {

    private static final Log log = LogFactory.getLog(PluginDialog.class);

    /**
     * Used only in create mode, to stamp the new plugin's group id.
     */
    private Group group;

    protected Text nameText;

    private Text descriptionText;

    /**
     * Supplies the project id for a new plugin and the directory where its XML file is created.
     */
    protected Project project;

    /**
     * In create mode checkFields replaces this with a fresh Plugin. In the other modes the
     * caller's object is edited in place, so its fields change even if the later service call
     * fails.
     */
    protected Plugin model;

    protected int actionType;

    private Text maxSaveHistoryCountText;

    /**
     * Decides the title placeholder, help context id and shell icon, and is the type given to a
     * newly created plugin.
     */
    private PluginType type;

    public PluginDialog(Project project, Group group, Plugin model, int actionType, PluginType type) {
        super(null);
        this.project = project;
        this.model = model;
        this.actionType = actionType;
        this.type = type;
        this.group = group;
    }

    /**
     * Display name of the type, passed as the placeholder argument to every title and label
     * message.
     */
    private String getTypeName() {
        return Globals.getPluginTypeName(type);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        // Each mode maps the type to its own help context id. A type other than the four listed
        // still gets a title but no help context.
        if (actionType == 1) {
            newShell.setText(Messages.getMessage("dts.dialog.baseModeDialog.new.title", new Object[]{getTypeName()}));
            if (type == PluginType.TRANSFORM) {
                WorkbenchManager.setHelp(newShell, "com.norrolix.dts.TransDialogCreate");
            }
            if (type == PluginType.COMPARE) {
                WorkbenchManager.setHelp(newShell, "com.norrolix.dts.CompCreateDialog");
            }
            if (type == PluginType.ESTIMATE) {
                WorkbenchManager.setHelp(newShell, "com.norrolix.dts.EstimateCreateDialog");
            }
            if (type == PluginType.CONVERT) {
                WorkbenchManager.setHelp(newShell, "com.norrolix.dts.ConvertDialogCreate");
            }
        } else if (actionType == 2) {
            newShell.setText(Messages.getMessage("dts.dialog.baseModeDialog.modify.title", new Object[]{getTypeName()}));
            if (type == PluginType.TRANSFORM) {
                WorkbenchManager.setHelp(newShell, "com.norrolix.dts.TransDialogModify");
            }
            if (type == PluginType.COMPARE) {
                WorkbenchManager.setHelp(newShell, "com.norrolix.dts.CompModifyDialog");
            }
            if (type == PluginType.ESTIMATE) {
                WorkbenchManager.setHelp(newShell, "com.norrolix.dts.EstimateModifyDialog");
            }
            if (type == PluginType.CONVERT) {
                WorkbenchManager.setHelp(newShell, "com.norrolix.dts.ConvertDialogModify");
            }
        } else {
            newShell.setText(Messages.getMessage("dts.dialog.baseModeDialog.property.title", new Object[]{getTypeName()}));
            if (type == PluginType.TRANSFORM) {
                WorkbenchManager.setHelp(newShell, "com.norrolix.dts.TransDialogProperty");
            }
            if (type == PluginType.COMPARE) {
                WorkbenchManager.setHelp(newShell, "com.norrolix.dts.CompPropertyDialog");
            }
            if (type == PluginType.ESTIMATE) {
                WorkbenchManager.setHelp(newShell, "com.norrolix.dts.EstimatePropertyDialog");
            }
            if (type == PluginType.CONVERT) {
                WorkbenchManager.setHelp(newShell, "com.norrolix.dts.ConvertDialogProperty");
            }
        }
        // The transform icon is the default, so TRANSFORM and any type not matched below keep it.
        String image = Images.TRANSFORM;
        if (type == PluginType.COMPARE) {
            image = Images.COMPARE;
        }
        if (type == PluginType.ESTIMATE) {
            image = Images.ESTIMATE;
        }
        if (type == PluginType.CONVERT) {
            image = Images.CONVERT;
        }
        newShell.setImage(ImageFactory.getImage(image));
    }

    protected void addPages() {
        addGeneralPage();
    }

    /**
     * Fills exactly three cells of the page's three-column grid: the label, then a text spanning
     * two columns. An override must keep that count or every later row shifts.
     */
    protected void createNameText(Composite generalPage) {
        Label nameLabel = new Label(generalPage, SWT.NONE);
        nameLabel.setText(Messages.getMessage("dts.dialog.baseModeDialog.label.name", new Object[]{getTypeName()}));
        nameText = new Text(generalPage, SWT.BORDER);
        nameText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
    }

    private void addGeneralPage() {
        Composite generalPage = newPage(Messages.getMessage("page.general"));
        GridLayout generalLayout = (GridLayout)generalPage.getLayout();
        // Three columns let the history count row hold its label, input and tip on one line, while
        // the name and description inputs span two.
        generalLayout.numColumns = 3;
        createNameText(generalPage);
        Label maxSaveHistoryCountLabel = new Label(generalPage, SWT.NONE);
        maxSaveHistoryCountLabel.setText(Messages.getMessage("dialog.label.maxSaveHistoryCount"));
        maxSaveHistoryCountLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.BEGINNING, false, false));
        maxSaveHistoryCountText = new Text(generalPage, SWT.BORDER);
        GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, false, 1, 1);
        maxSaveHistoryCountText.setLayoutData(gridData);
        // Default shown for a new plugin; initDialog overwrites it with the model's value in the
        // other modes.
        maxSaveHistoryCountText.setText(Integer.toString(1));
        Label maxSaveHistoryCountTipLabel = new Label(generalPage, SWT.NONE);
        maxSaveHistoryCountTipLabel.setText(Messages.getMessage("dialog.label.maxSaveHistoryCount.tip"));
        maxSaveHistoryCountTipLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.BEGINNING, false, false));
        Label descriptionLabel = new Label(generalPage, SWT.NONE);
        descriptionLabel.setText(Messages.getMessage("dts.dialog.baseModeDialog.label.compareDesc", new Object[]{getTypeName()}));
        descriptionLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.BEGINNING, false, false));
        descriptionText = new Text(generalPage, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
        gridData = new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1);
        // A height hint of 200 pixels keeps the multi-line description box tall even when it is
        // empty.
        gridData.heightHint = 200;
        descriptionText.setLayoutData(gridData);
    }

    @Override
    protected void initDialog() {
        if (actionType != 1) {
            // SWT Text rejects a null string, so a missing name or description becomes empty.
            nameText.setText(model.getName() != null ? model.getName() : "");
            descriptionText.setText(model.getDescription() != null ? model.getDescription() : "");
            maxSaveHistoryCountText.setText(String.valueOf(model.getMaxSaveHistoryCount()));
        }
        if (actionType == 3) {// 属性
            // In property mode all three inputs are disabled before the superclass finishes
            // initialisation.
            nameText.setEnabled(false);
            descriptionText.setEnabled(false);
            maxSaveHistoryCountText.setEnabled(false);
        }

        super.initDialog();

    }

    /**
     * Factory for the create path; returns a blank Plugin carrying only the dialog's type, which
     * checkFields then fills.
     */
    protected Plugin createModel() {
        Plugin plugin = new Plugin();
        plugin.setType(type);
        return plugin;
    }

    /**
     * Validates the inputs and copies them into model, returning false after showing an error and
     * focusing the bad field. The name is checked for emptiness only in create mode.
     */
    protected boolean checkFields() {
        // 校验名称
        if (actionType == 1) {
            if (StringUtil.isEmpty(nameText.getText().trim())) {
                SimpleMessageDialog.openError(getShell(),
                        Messages.getMessage("dts.dialog.baseModeDialog.compareName.empty", new Object[]{getTypeName()}));
                nameText.setFocus();
                return false;
            }
            // A new Plugin is built on every OK press that gets this far, so a retry after a
            // failed count check starts from a fresh object. Its id is the current time in
            // milliseconds, which service also uses as the XML file name.
            model = this.createModel();
            model.setId(System.currentTimeMillis());
            model.setProjectId(project.getId());
            model.setGroupId(group.getId());
        }
        // 校验最大保存数
        String maxSaveHistoryCountStr = maxSaveHistoryCountText.getText().trim();
        if (StringUtil.isEmpty(maxSaveHistoryCountStr)) {
            SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.maxSaveHistoryCount.empty"));
            maxSaveHistoryCountText.setFocus();
            return false;
        }
        int count = 0;
        try {
            count = Integer.parseInt(maxSaveHistoryCountStr);
            // Accepts -1 or any positive number: "5" gives 5 and "-1" gives -1, while "0" or "-3"
            // fail here. Text such as "abc", or a value beyond int range, throws
            // NumberFormatException and gets the same range message below.
            if (count != -1 && count <= 0) {
                SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.maxSaveHistoryCount.range"));
                maxSaveHistoryCountText.setFocus();
                return false;
            }
            model.setMaxSaveHistoryCount(count);
        } catch (Exception e) {
            SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.maxSaveHistoryCount.range"));
            maxSaveHistoryCountText.setFocus();
            return false;
        }

        // The name is stored trimmed and the description as typed.
        model.setName(nameText.getText().trim());
        model.setDescription(descriptionText.getText());
        return true;
    }

    @Override
    protected void okPressed() {
        // A failed check leaves the dialog open with its error already shown.
        if (!checkFields()) {
            return;
        }
        Throwable t = doService();
        if (t == null) {
            super.okPressed();
        } else {
            // Falls back to a generic failure message when the Throwable carries none.
            if (t.getMessage() != null) {
                ExceptionDialog.showException(getShell(), t.getMessage(), t);
            } else {
                ExceptionDialog.showException(getShell(), Messages.getMessage("error.operate.fail"), t);
            }
        }
    }

    @Override
    protected void service() {
        TransformService transformService = TransformService.getInstance();
        if (actionType == 1) {
            File transformFile = new File(project.getPath(), model.getId() + ".xml");
            log.info(transformFile.getAbsolutePath());
            try {
                // createNewFile returns false rather than failing when the file already exists.
                // Only an IOException stops the add, and it is rethrown unchecked with a localized
                // message.
                transformFile.createNewFile();
            } catch (IOException e) {
                throw new RuntimeException(Messages.getMessage("error.file.new.fail"), e);
            }
            transformService.addPlugin(model, null, null);
        } else {
            transformService.modifyPlugin(model);
            transformService.deleteTransformMapping(model.getId());
        }
    }

    /**
     * In create mode this is the new plugin only after checkFields has run; before that it is
     * whatever was passed to the constructor.
     */
    public Plugin getPlugin() {
        return model;
    }

}
