/*
 * Shows one estimate item's source object as read-only text: its full name from the source
 * dialect, and its definition in a SQL viewer highlighted with the destination dialect's keywords.
 * setEstimater and setEstimateItem must be called before the shell is built, because
 * configureShell and createDialogArea read both fields. hasCancelButton returns false. A help
 * context id is attached to the shell.
 */
package com.norrolix.dts.plugin.support.gui.dialog.estimate;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.model.estimate.EstimateItem;
import com.norrolix.dts.core.transformer.estimate.IEstimater;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.text.SqlTextViewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * 评估对象SQL对话框
 *
 */
public class EstimateObjectDialog extends BaseDtsDialog {
    /**
     * Text widget of the SqlTextViewer, kept so subclasses can reach it.
     */
    protected StyledText sqlText;

    protected IEstimater estimater;

    protected EstimateItem estimateItem;

    public EstimateObjectDialog(Shell parent) {
        super(parent);
    }

    /**
     * Passed to WorkbenchManager.setHelp in configureShell; subclasses can return another id.
     */
    protected String getContextId() {
        return "com.norrolix.dts.EstimateConfigDialog";
    }

    public void setEstimater(IEstimater estimater) {
        this.estimater = estimater;
    }

    public void setEstimateItem(EstimateItem estimateItem) {
        this.estimateItem = estimateItem;
    }

    @Override
    protected void configureShell(Shell shell) {
        // The title includes the item's type name, so estimateItem must already be set.
        shell.setText(Messages.getMessage("dte.dialog.object.title", new Object[] { Globals.getItemTypeName(estimateItem.getItemType(), false) })); //$NON-NLS-1$
        shell.setImage(getParentShell().getImage());
        shell.setSize(600, 480);

        super.configureShell(shell);
        String contextId = this.getContextId();
        // Help is attached after the base shell configuration.
        WorkbenchManager.setHelp(shell, contextId);
    }

    protected boolean hasCancelButton() {
        return false;
    }

    protected Control createDialogArea(Composite parent) {
        Composite rootComposite = (Composite) super.createDialogArea(parent);
        // Reuses the layout the base class installed; the cast assumes it is a GridLayout. Two
        // columns give a label and value pair.
        GridLayout gridLayout = (GridLayout) rootComposite.getLayout();
        gridLayout.numColumns = 2;

        // This layout data lets the source-name label take the spare width of the second column.
        GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gridData.grabExcessHorizontalSpace = true;

        // 源对象
        Label sourceTitleLabel = new Label(rootComposite, SWT.NONE);
        sourceTitleLabel.setText(Messages.getMessage("common.label.source")); //$NON-NLS-1$

        Label sourceLabel = new Label(rootComposite, SWT.NONE);
        sourceLabel.setText(estimater.getSourceDialect().getFullObjectName(estimateItem.getSourceObject()));
        sourceLabel.setLayoutData(gridData);

        createDefinitionArea(rootComposite);

        return rootComposite;
    }

    protected void createDefinitionArea(Composite rootComposite) {
        // 定义
        Label label2 = new Label(rootComposite, SWT.NONE);
        GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1);
        // Adds the difference between the two spacing constants above the definition label.
        gridData.verticalIndent = GUIConstant.VERTICAL_SPACING - GUIConstant.VERTICAL_SMALL_SPACING;
        label2.setText(Messages.getMessage("dte.dialog.object.defination",
                new Object[] { Globals.getItemTypeName(estimateItem.getItemType(), false) })); //$NON-NLS-1$
        label2.setLayoutData(gridData);

        // Highlighting uses the destination dialect's keywords, even though the text shown is the
        // source object's definition.
        sqlText = createSqlText(rootComposite, estimater.getDestDialect().getKeywords());

        String definition = estimateItem.getSourceObject().getDefinition();
        // An empty definition is replaced by the DDL-failure message, so the box is never blank.
        sqlText.setText(CStringUtil.isNotEmpty(definition) ? definition : Messages.getMessage("dts.getddl.fail")); //$NON-NLS-1$

        gridData = new GridData(GridData.FILL_BOTH);
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalSpan = 4;
        gridData.widthHint = 450;
        gridData.heightHint = 150;
        sqlText.setLayoutData(gridData);
    }

    protected StyledText createSqlText(Composite parent, String[] keyWords) {
        SqlTextViewer sqlViewer = new SqlTextViewer(parent);
        sqlViewer.getConfiguration().setKeywords(keyWords);
        // The viewer is not editable, so the shown definition cannot be changed.
        sqlViewer.setEditable(false);
        return sqlViewer.getTextWidget();
    }
}
