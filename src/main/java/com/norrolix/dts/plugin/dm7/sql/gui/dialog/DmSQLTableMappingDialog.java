/*
 * Table mapping dialog for migrating DM data to an SQL file, built on Dm7Dm7TableMappingDialog. It
 * makes the shell resizable and switches database expression support on. It adds an MPP
 * distribution tab only when the source session reports MPP. SQL editing opens a
 * ToDM7EditSqlDialog bound to the same transformer.
 */
package com.norrolix.dts.plugin.dm7.sql.gui.dialog;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.service.db.Dm7DbService;
import com.norrolix.dts.plugin.dm7.dm7.gui.dialog.Dm7Dm7TableMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.EditSqlDialog;
import com.norrolix.dts.plugin.support.gui.dialog.ToDM7EditSqlDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabItem;

/**
 * 表映射对话框：达梦迁移到SQL文件
 */
public class DmSQLTableMappingDialog extends Dm7Dm7TableMappingDialog
{

    public DmSQLTableMappingDialog(Shell parent)
    {
        super(parent);
        // OR-ing SWT.RESIZE keeps every inherited style bit and only adds resizing.
        setShellStyle(super.getShellStyle() | SWT.RESIZE);
    }

    @Override
    protected boolean supportDatabaseExpr() {
        return true;
    }

    @Override
    protected void createMppControl(Composite container) {
        IDbService transformService = transformer.getSourceService();
        Session session = transformer.getMetaData().getSourceSession();
        // The result is kept in the inherited isMpp field; for a non-MPP source nothing below runs
        // and no tab is added.
        isMpp = session.isMpp();
        if(isMpp) {
            // The cast requires the source service to be a Dm7DbService; any other service type
            // throws ClassCastException here.
            mppNodes = ((Dm7DbService)transformService).getMppNodes(session);
            Composite mppComposite = new Composite(tansformTabFolder, SWT.NONE);
            GridLayout gridLayout = new GridLayout();
            mppComposite.setLayout(gridLayout);
            mppComposite.setBackground(container.getBackground());
            this.createMppDistributeArea(mppComposite);

            // The tab item is created after its content composite and then bound to it through
            // setControl.
            TabItem mppTabItem = new TabItem(tansformTabFolder, SWT.NONE);
            mppTabItem.setText(Messages.getMessage("dialog.tabitem.mpp_distribute"));
            mppTabItem.setControl(mppComposite);
        }
    }

    @Override
    protected EditSqlDialog openEditSqlDialog() {
        return new ToDM7EditSqlDialog(getShell(), transformer);
    }
}
