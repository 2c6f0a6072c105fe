/*
 * Adapts the base database page for Informix: it supplies the product name, default port 1526 and
 * user name, makes the service field a required input, and changes how the database combo is
 * filled. The combo starts with one blank item; getCatalogs clears the selection, runs
 * beforeNextPageShow to connect, then lists the server's catalogs and reselects the earlier
 * choice. The custom-driver button's inherited listeners are replaced by one that stores the
 * chosen driver, closes any open session so the next connection loads it, and revalidates the
 * page.
 */
package com.norrolix.dts.plugin.support.gui.wizard;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.plugin.support.gui.dialog.CustomDriverDialog;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

/**
 * Informix配置页面
 */
public class InformixPage extends BaseDatabasePage {

    public InformixPage(String pageName, String title) {
        super(pageName, title);
    }

    @Override
    protected String getDatabaseProductName() {
        return "Informix"; //$NON-NLS-1$
    }

    @Override
    protected int getDefaultPort() {
        return 1526;
    }

    @Override
    protected String getDefaultUserName() {
        return "informix"; //$NON-NLS-1$
    }

    @Override
    protected boolean supportService() {
        return true;
    }

    @Override
    protected void addModifyListeners() {
        super.addModifyListeners();
        this.setModifyListener(serviceText);
        // Registers the service text and the database combo in the same way the base class
        // registers its own fields.
        this.setModifyListener(databaseCombo);
    }

    @Override
    protected void customDriverChanged(boolean useCustomDriver) {
        super.customDriverChanged(useCustomDriver);
        // The database combo stays enabled whichever driver mode the base class switches to.
        databaseCombo.setEnabled(true);
    }

    @Override
    protected void validatePage() {
        // With a custom URL, the user and URL are required; otherwise host, port, service and user
        // are required. The database name is never required.
        if (!useDefaultURL) {
            this.setPageComplete(userNameText.getText().length() > 0 && urlText.getText().length() > 0);
        } else {
            this.setPageComplete(hostText.getText().length() > 0 && portText.getText().length() > 0
                    && serviceText.getText().length() > 0 && userNameText.getText().length() > 0);
        }
    }

    @Override
    public void lazyCreateControl(Composite parent) {
        super.lazyCreateControl(parent);
        // Leaves a single blank entry, so before catalogs are fetched the selection is empty.
        databaseCombo.removeAll();
        databaseCombo.add(""); //$NON-NLS-1$

        // Every inherited selection listener is removed first, so only the dialog handler below
        // runs on a click.
        Listener[] listeners = useCustomDriverButton.getListeners(SWT.Selection);
        if (listeners != null && listeners.length > 0) {
            for (Listener listener : listeners) {
                useCustomDriverButton.removeListener(SWT.Selection, listener);
            }
        }

        // 用户自定义驱动按钮
        useCustomDriverButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {

                CustomDriverDialog customDriverDialog = new CustomDriverDialog(getShell());
                Dialect dialect = getDialect(isSourcePage());

                customDriverDialog.setDriverPath(customDriverPath);
                // Prefills the dialog with the dialect's JDBC driver class until a custom class
                // has been chosen.
                if (StringUtil.isEmpty(customDriverClassName)) {
                    customDriverDialog.setDriverClassName(dialect.getJdbcDriver());
                } else {
                    customDriverDialog.setDriverClassName(customDriverClassName);
                }
                if (customDriverDialog.open() == Window.OK) {
                    customDriverPath = customDriverDialog.getDriverPath();
                    customDriverClassName = customDriverDialog.getDriverClassName();
                    customDriverChanged(true);

                    // 切换jdbc驱动后，需要重新连接，以加载新的驱动包
                    Session oldSession = getSession(isSourcePage());
                    if (oldSession != null && oldSession.isConnect()) {
                        oldSession.close();
                    }

                    validatePage();
                }
            }
        });
    }

    @Override
    protected boolean getCatalogs() {
        String catalog = databaseCombo.getText();
        // Selects the first item, which is blank until catalogs are loaded, so the connection
        // below is made without a database.
        databaseCombo.setText(databaseCombo.getItemCount() > 0 ? databaseCombo.getItem(0) : ""); //$NON-NLS-1$
        boolean result = beforeNextPageShow();
        if (!result) {
            // Puts the user's text back when the connection step fails.
            databaseCombo.setText(catalog);
            return false;
        } else {
            Session session = getSession(isSourcePage());
            IDbService service = getTransformService(isSourcePage());
            String[] catalogs;
            try {
                catalogs = service.getCatalogs(session);
            } catch (RuntimeException e) {
                databaseCombo.setText(catalog);
                // Puts the text back before the query error propagates to the caller.
                throw e;
            }
            databaseCombo.removeAll();
            for (String dbName : catalogs) {
                databaseCombo.add(dbName);
            }
            if (catalog == null) {
                // 默认选中第一个
                databaseCombo.select(0);
            } else {
                // A prior choice found at index 1 is reselected there; one that is no longer
                // listed falls back to index 0.
                int index = databaseCombo.indexOf(catalog);
                if (index == -1) {
                    // 找不到原先选中的数据库
                    databaseCombo.select(0);
                } else {
                    databaseCombo.select(index);
                }
            }
            return true;
        }
    }

    @Override
    protected Session createSession() {
        Session session = super.createSession();

        // The database goes into the session only while the default-driver button is enabled; the
        // service is always added.
        boolean useCustomDriver = this.useDefaultDriverButton.getEnabled();
        if (useCustomDriver) {
            session.set("Database", databaseCombo.getText()); //$NON-NLS-1$
        }
        session.set("Service", serviceText.getText()); //$NON-NLS-1$
        return session;
    }

    @Override
    protected String createNoCustomJdbcURL(Dialect dialect) {
        String catalog = databaseCombo.getText();
        // An empty port passes 0 to the dialect; a non-numeric port makes parseInt throw
        // NumberFormatException.
        if (StringUtil.isEmpty(portText.getText())) {
            return dialect.getJdbcURL(hostText.getText(), 0, catalog, serviceText.getText());
        }
        return dialect.getJdbcURL(hostText.getText(), Integer.parseInt(portText.getText()), catalog, serviceText.getText());
    }

    @Override
    public boolean beforeNextPageShow() {
        return super.beforeNextPageShow();
    }

    @Override
    protected boolean supportUrlProperty() {
        return false;
    }

}
