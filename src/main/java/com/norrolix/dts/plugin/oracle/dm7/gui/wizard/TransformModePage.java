/*
 * Schema and table selection page that adds one check box. The box's meaning depends on the source
 * Oracle major version: at 12 or above it filters Oracle-maintained users, and below that it
 * toggles the synonym table owner option. The box's label is chosen when the page is shown. Its
 * state is restored from the source session in fillPage and written back in createPageMetadata.
 * Each of these steps calls supportOracleMainted, which reads the connection metadata again every
 * time.
 */
package com.norrolix.dts.plugin.oracle.dm7.gui.wizard;

import java.sql.Connection;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.plugin.support.gui.wizard.BaseCustomTransformModePage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * 模式和表列表采集项
 */
public class TransformModePage extends BaseCustomTransformModePage {
    private Button oracleFilterBtn;

    @Override
    protected int getSchemaTableColumnWidth(int columnIndex) {
        // Columns 11 and 12 get fixed widths of 60 and 90; every other column keeps the base
        // width.
        switch (columnIndex) {
        case 11:
            return 60;
        case 12:
            return 90;
        default:
            return super.getSchemaTableColumnWidth(columnIndex);
        }
    }

    @Override
    protected boolean destShcemaDefaultIsSource() {
        return true;
    }

    /**
     * 是否支持过滤oracle维护用户
     *
     */
    private boolean supportOracleMainted() {
        // Stays false unless the metadata reports a major version of 12 or more; for example, 11
        // gives false and 19 gives true. Any exception, such as a failed connection, also leaves
        // it false.
        boolean supportOracleMainted = false;
        DTSSession sourceSession = (DTSSession) getSession(true);
        Connection sourceCon = null;
        try {
            sourceCon = sourceSession.getConnection();
            supportOracleMainted = sourceCon.getMetaData().getDatabaseMajorVersion() >= 12;
        } catch (Exception e) {

        }
        return supportOracleMainted;
    }

    @Override
    protected void createFilterComposite(Composite filterComposite) {
        GridLayout filtLayout = (GridLayout) filterComposite.getLayout();
        // Set to four columns before the base class adds its controls, so those controls and the
        // extra check box share one grid row layout.
        filtLayout.numColumns = 4;

        super.createFilterComposite(filterComposite);

        // The first label is a placeholder; afterCurrentPageShow replaces it once the source
        // version can be checked.
        this.oracleFilterBtn = new Button(filterComposite, SWT.CHECK);
        this.oracleFilterBtn.setText(Messages.getMessage("dts.page.transformModePage.button.oracleMaintainedBtn"));
    }

    @Override
    public void afterCurrentPageShow() {
        super.afterCurrentPageShow();

        if (supportOracleMainted()) {
            this.oracleFilterBtn.setText(Messages.getMessage("dts.page.transformModePage.button.oracleMaintainedBtn"));
        } else {
            this.oracleFilterBtn
                    .setText(Messages.getMessage("dts.page.transformModePage.button.synonymTableOwnerBtn"));
        }
        // Lays out the grandparent again so the changed label text gets room.
        this.oracleFilterBtn.getParent().getParent().layout();
    }

    @Override
    protected void createPageMetadata(boolean next) {
        super.createPageMetadata(next);

        DTSSession sourceSession = (DTSSession) getSession(true);
        // Only the key that matches the version is kept, and the other is removed so a value from
        // an earlier check does not linger. The selection is stored as 1 or 0.
        if (supportOracleMainted()) {
            sourceSession.set("oracleMaintained", this.oracleFilterBtn.getSelection() ? 1 : 0);
            sourceSession.remove("oracleSynonymTableOwner");

        } else {
            sourceSession.remove("oracleMaintained");
            sourceSession.set("oracleSynonymTableOwner", this.oracleFilterBtn.getSelection() ? 1 : 0);
        }

    }

    @Override
    protected void fillPage() {
        super.fillPage();

        if (supportOracleMainted()) {
            // A missing key counts as checked; only a stored 0 clears the box. The Integer cast
            // expects the value written by createPageMetadata.
            if (getSession(true).get("oracleMaintained") != null
                    && (Integer) getSession(true).get("oracleMaintained") == 0) {
                this.oracleFilterBtn.setSelection(false);
            } else {
                this.oracleFilterBtn.setSelection(true);
            }
        } else {
            if (getSession(true).get("oracleSynonymTableOwner") != null
                    && (Integer) getSession(true).get("oracleSynonymTableOwner") == 0) {
                this.oracleFilterBtn.setSelection(false);
            } else {
                this.oracleFilterBtn.setSelection(true);
            }
        }
    }

}
