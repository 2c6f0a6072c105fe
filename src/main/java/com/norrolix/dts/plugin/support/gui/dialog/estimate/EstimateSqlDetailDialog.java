/*
 * Shows one SQL string in a maximized, resizable, primary-modal dialog using a SqlTextViewer. The
 * text is read-only because canEdit returns false. On OK the current text is compared with the
 * original, and afterOkPressed runs only if they differ. Subclasses that enable editing therefore
 * receive only real edits.
 */
package com.norrolix.dts.plugin.support.gui.dialog.estimate;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.tool.text.SqlTextViewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * 展示评估结果SQL详情
 *
 */
public class EstimateSqlDetailDialog extends AbstractDialog {
    private StyledText sqlText;
    private String sql;

    public EstimateSqlDetailDialog(Shell parent, String sql) {
        super(parent, SWT.DIALOG_TRIM | SWT.RESIZE | SWT.MAX | SWT.PRIMARY_MODAL);
        this.sql = sql;
    }

    /**
     * Subclasses return true to make the text editable; otherwise OK never reports a change.
     */
    protected boolean canEdit() {
        return false;
    }

    protected void configureShell(Shell shell) {
        shell.setText("SQL"); //$NON-NLS-1$
        shell.setImage(getParentShell().getImage());
        shell.setSize(750, 600);
        shell.setMaximized(true);

        super.configureShell(shell);
    }

    protected Control createDialogArea(Composite parent) {
        Composite rootComposite = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginTop = 10;
        gridLayout.marginLeft = 10;
        gridLayout.marginWidth = 10;
        gridLayout.marginHeight = 10;
        rootComposite.setLayout(gridLayout);
        rootComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        SqlTextViewer sqlTextViewer = new SqlTextViewer(rootComposite);
        sqlTextViewer.setEditable(canEdit());
        sqlText = sqlTextViewer.getTextWidget();

        // sql must not be null, since StyledText.setText rejects null.
        sqlText.setText(sql);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalSpan = 4;
        gridData.widthHint = 450;
        gridData.heightHint = 150;
        sqlText.setLayoutData(gridData);

        return rootComposite;
    }

    protected void okPressed() {
        // The text is captured before the base OK handling, so the comparison doesn't read the
        // widget afterwards.
        String destSql = this.sqlText.getText();
        super.okPressed();
        // Unchanged text, as always happens in the read-only default, skips the callback.
        if (!CStringUtil.equals(this.sql, destSql)) {
            this.afterOkPressed(destSql);
        }
    }

    protected void afterOkPressed(String destSql) {
    }
}
