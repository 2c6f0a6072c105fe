/*
 * Fits the definition-mapping dialog to sequences. It sets its own help ID and window size and
 * builds the target sequence definition from the source and target sequences. For DB2 or Oracle
 * sources only, it places a gray note beside the definition title. autoGenerate first copies the
 * start-with option from the item's strategy config onto the target sequence, so the generated
 * definition can follow it.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.util.ColorFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class SequenceMappingDialog extends DefinitionMappingDialog {

    public SequenceMappingDialog(Shell parent) {
        super(parent);
    }

    protected String getHelpContextID() {
        return "com.norrolix.dts.SequenceMappingDialog";
    }

    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        // Applied after super, so this size wins over any size the parent sets.
        newShell.setSize(SWTUtility.scaleByDPI(700), SWTUtility.scaleByDPI(630));
    }

    protected void autoGenerateButtonClicked() {
        super.autoGenerateButtonClicked();
    }

    protected void sqlTextModified() {
        super.sqlTextModified();
    }

    protected Label createDefinitionTitleLabel(Composite rootComposite) {
        Label titleLabel = super.createDefinitionTitleLabel(rootComposite);
        // With no note, the title keeps the layout data the parent gave it.
        if (!sequenceButtonComment()) {
            return titleLabel;
        }

        // The title and the note get the same vertical offset, the gap between normal and small
        // spacing, so they sit at the same height.
        GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
        gridData.verticalIndent = GUIConstant.VERTICAL_SPACING - GUIConstant.VERTICAL_SMALL_SPACING;
        titleLabel.setLayoutData(gridData);

        Label commentLabel = new Label(rootComposite, SWT.NONE);
        gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 1, 1);
        gridData.verticalIndent = GUIConstant.VERTICAL_SPACING - GUIConstant.VERTICAL_SMALL_SPACING;
        commentLabel.setLayoutData(gridData);
        commentLabel.setForeground(ColorFactory.getSystemColor(SWT.COLOR_DARK_GRAY));
        commentLabel.setText(Messages.getMessage(
                "dts.dialog.sequence.mappingdialog.nextvalue.comment"));

        return titleLabel;
    }

    protected String autoGenerate() {
        // Set before the dialect adapter is called, so the definition it builds can reflect the
        // configured start option.
        mappingTransformItem.getDestSequence().setStartWithType(
                mappingTransformItem.getStrategyConfig(ObjectStrategyConfigs.seqDestStartOption));
        return transformer.getDialectAdapter().getDestSequenceDefinition(
                mappingTransformItem.getSourceSequence(), mappingTransformItem.getDestSequence());
    }

    protected String getDestDefinition() {
        return null;
    }

    protected boolean sequenceButtonComment() {
        // No transformer yet means no note; otherwise only DB2 and Oracle sources get one.
        if (transformer == null) {
            return false;
        }

        // 仅对源库类型10和4显示序列说明
        if (transformer.getSourceType() != DataSourceType.DB2
                && transformer.getSourceType() != DataSourceType.ORACLE) {
            return false;
        }

        return true;
    }

}
