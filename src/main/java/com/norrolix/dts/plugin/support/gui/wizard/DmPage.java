/*
 * Builds a wizard page that collects connection settings for a DM database and turns them into a
 * session. lazyCreateControl lays out host, port, authentication, user and password fields. In the
 * DM7 layout it adds an advanced tab for SSL files and MPP mode, then a driver button row. The
 * auth combo listener and the replaced custom-URL listener both use oldAuthType and useDefaultURL,
 * so they keep host, user and password editability consistent. validatePage derives the authType
 * field that createSession reads, and fillPage reads back the session keys that createSession
 * writes.
 */
package com.norrolix.dts.plugin.support.gui.wizard;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.ReflectUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.Cipher;
import com.norrolix.dts.core.model.Crypto;
import com.norrolix.dts.core.model.estimate.EstimaterConfigMode;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.core.transformer.BaseMetaData;
import com.norrolix.dts.plugin.support.dialect.DmDialect;
import com.norrolix.dts.plugin.support.gui.dialog.CustomDriverDialog;
import com.norrolix.tool.Globals;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.util.OSAuthUtil;

import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * DTS DM数据库连接页面
 */
public class DmPage extends BaseDatabasePage {
    private static final Log log = LogFactory.getLog(DmPage.class);
    private Label authTypeLabel;
    private Combo authTypeCombo;
    private Label userTypeLabel;
    protected Combo userTypeCombo;
    private Composite userNameComposite;
    /**
     * Auth type as last computed by validatePage from the combo selection: 0 for DBMS
     * authentication, 3 for OS authentication. createSession reads it, so it reflects the
     * selection as of the last validation.
     */
    private int authType = 0;
    /**
     * Combo index seen by the previous DM7 auth-combo event, where index and auth type are equal.
     * It is compared with 3 to detect moving into or out of OS authentication, and the custom-URL
     * listener uses it to keep the host locked.
     */
    private int oldAuthType = 0;
    private Button compressSupportButton;
    private Text sslDirText = null;
    private Button sslDirBtn = null;
    private Text sslPwdText = null;
    /**
     * Trimmed copies of the SSL fields, refreshed in createSession; they stay empty when the
     * advanced tab was never built.
     */
    private String sslDir = "";
    private String sslPwd = "";
    private CTabFolder folder;
    /**
     * The MPP check box and its global/local radio pair exist only in the DM7 layout and stay null
     * otherwise. The radios are enabled only while the check box is ticked.
     */
    protected Button mppBtn = null;
    protected Button globalMppBtn = null;
    protected Button localMppBtn = null;

    public DmPage(String pageName, String title) {
        super(pageName, title, null);
    }

    @Override
    protected String getDatabaseProductName() {
        return Messages.getMessage("common.page.description.dm");
    }

    /**
     * Builds the widgets in a fixed order: the three-column general grid, the URL area, the DM7
     * advanced tab, the button row and the version label. Modify listeners are attached only at
     * the end, so every field they register already exists.
     */
    @Override
    public void lazyCreateControl(Composite parent) {
        Composite rootComposite ;
        // getDmType in this class always returns Constant.DM7, so this tabbed layout is used here;
        // the plain composite branch runs only in subclasses that override getDmType.
        if (getDmType().equals(Constant.DM7)) {
            folder = new CTabFolder(parent, SWT.TOP | SWT.SINGLE | SWT.MULTI);
            /** 设置控件位置、大小 */
            GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
            folder.setLayoutData(gd);

            CTabItem item1 = new CTabItem(folder, SWT.H_SCROLL | SWT.V_SCROLL);
            item1.setText(Messages.getMessage("page.general"));
            rootComposite = new Composite(folder, SWT.NONE);
            item1.setControl(rootComposite);
        }
        else {
            rootComposite = new Composite(parent, SWT.NONE);
        }

        GridData gridData;

        rootComposite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL
                | GridData.FILL_BOTH));
        GridLayout gridLayout = new GridLayout(3, false);
        gridLayout.horizontalSpacing = 10;
        gridLayout.verticalSpacing = 10;
        gridLayout.marginWidth = 10;
        gridLayout.marginHeight = 10;
        rootComposite.setLayout(gridLayout);

        // This GridData spans two of the three columns and is shared by host, port, the auth combo
        // and the non-DM7 user name and password fields, so each field fills the rest of its
        // label's row.
        gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalSpan = 2;

        Label hostLabel = new Label(rootComposite, SWT.NONE);
        hostLabel.setText(Messages.getMessage("common.label.host"));

        hostText = new Text(rootComposite, SWT.BORDER);
        hostText.setLayoutData(gridData);

        Label portLabel = new Label(rootComposite, SWT.NONE);
        portLabel.setText(Messages.getMessage("common.label.port"));

        portText = new NumberTextViewer(rootComposite, SWT.BORDER).getControl();
        portText.setLayoutData(gridData);

        authTypeLabel = new Label(rootComposite, SWT.NONE);
        authTypeLabel.setText(Messages.getMessage("server.dialog.label.authentication"));

        // Under DM7 the combo lists every entry of DTSSession.AUTH_TYPES, and the selection index
        // is itself the auth type. Otherwise only two entries are added, and
        // getAuthTypeBySelection maps index 1 to type 3.
        authTypeCombo = new Combo(rootComposite, SWT.READ_ONLY);
        if (getDmType().equals(Constant.DM7)) {
            authTypeCombo.setItems(DTSSession.AUTH_TYPES);
        }
        else {
            authTypeCombo.add(Messages.getMessage("server.dialog.comboitem.dbmsauth")); // 0
            // - DBMS_AUTH
            authTypeCombo.add(Messages.getMessage("server.dialog.comboitem.operationauth")); // 3
        }
        authTypeCombo.setLayoutData(gridData);
        authTypeCombo.select(0);
        authTypeCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The DM7 branch rebuilds the user name row only when crossing the OS-auth
                // boundary against oldAuthType, so selecting OS auth again does not recreate the
                // widgets.
                if (getDmType().equals(Constant.DM7)) {
                    if (getAuthTypeBySelection(authTypeCombo.getSelectionIndex()) == 3) {
                        if (oldAuthType != 3) {
                            changeUserNameComposite(true);
                        }
                        // Under OS authentication the host is locked, the user name is forced to
                        // the current OS user, and the password is cleared and locked;
                        // validatePage does not require a password for type 3.
                        hostText.setEditable(false);
                        // 操作系统认证时用户名和密码不可编辑
                        userNameText.setText(SystemUtil.getCurrentOSUserName());
                        userNameText.setEditable(false);
                        passwordText.setText("");
                        passwordText.setEditable(false);
                    }
                    else {
                        // Leaving OS auth restores the plain text field and resets the user name
                        // to SYSDBA. The host becomes editable again only while the default URL is
                        // in use, matching the custom-URL listener.
                        if (oldAuthType == 3) {
                            changeUserNameComposite(false);
                            userNameText.setText("SYSDBA");
                        }
                        if (useDefaultURL) {
                            hostText.setEditable(true);
                        }
                        userNameText.setEditable(true);
                        passwordText.setEditable(true);
                    }
                    // Stored after the checks above, so the next event compares against this
                    // selection.
                    oldAuthType = authTypeCombo.getSelectionIndex();
                }
                else {
                    // The non-DM7 path rebuilds no widgets. The user name becomes the JVM's
                    // user.name and stays editable only if supportOSAuthEdit allows it, which is
                    // true for non-DM7 types.
                    if (getAuthTypeBySelection(authTypeCombo.getSelectionIndex()) == 3) {
                        userNameText.setText(System.getProperty("user.name"));
                        userNameText.setEditable(supportOSAuthEdit());
                        passwordText.setText("");
                        passwordText.setEditable(false);
                    }
                    else {
                        userNameText.setEditable(true);
                        passwordText.setEditable(true);
                    }
                }
            }
        });

        Label userNameLabel = new Label(rootComposite, SWT.NONE);
        userNameLabel.setText(Messages.getMessage("common.label.username"));

        // The DM7 user name sits in its own composite so it can later be swapped for the OS-auth
        // variant. The combo starts at index 0, so the row starts in its two-column form.
        if (getDmType().equals(Constant.DM7)) {
            createUserNameComposite(rootComposite, getAuthTypeBySelection(authTypeCombo.getSelectionIndex()) == 3);
        }
        else {
            userNameText = new Text(rootComposite, SWT.BORDER);
            userNameText.setLayoutData(gridData);
        }

        Label passwordLabel = new Label(rootComposite, SWT.NONE);
        passwordLabel.setText(Messages.getMessage("common.label.password"));

        passwordText = new Text(rootComposite, SWT.BORDER | SWT.PASSWORD);
        passwordText.setLayoutData(gridData);

        // supportDatabase returns false in this class, so the catalog combo and refresh button
        // appear only where an override returns true.
        if (supportDatabase()) {
            Label databaseLabel = new Label(rootComposite, SWT.NONE);
            databaseLabel.setText(Messages.getMessage("common.label.database"));

            databaseCombo = new CCombo(rootComposite, SWT.BORDER);
            gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
            gridData.grabExcessHorizontalSpace = true;

            databaseCombo.setLayoutData(gridData);
            databaseCombo.add(DEFAULT_DATABASE);
            databaseCombo.select(0);

            // Reads CCombo's internal arrow button by reflection, so catalogs can be loaded lazily
            // when the drop-down arrow gains focus.
            Button arrowButton = (Button) ReflectUtil.getFieldValue(databaseCombo, "arrow");
            arrowButton.addFocusListener(new FocusAdapter() {
                @Override
                public void focusGained(FocusEvent e) {
                    // Catalogs are fetched only while no fetch has yet succeeded, and only once
                    // the page is complete, since connecting needs the entered settings.
                    // showMessageWhenFailedToNextPage is cleared during the fetch and restored in
                    // finally, even when the fetch throws.
                    if (!hasGotCatalogs) {
                        if (!isPageComplete()) {
                            return;
                        }
                        showMessageWhenFailedToNextPage = false;
                        BusyIndicator.showWhile(getContainer().getShell().getDisplay(),
                                new Runnable() {
                                    public void run() {
                                        try {
                                            if (getCatalogs()) {
                                                hasGotCatalogs = true;
                                            }
                                        } catch (Exception e) {
                                            ExceptionDialog.showException(getShell(), Messages.getMessage("error.connect.fails"), e, false);
                                        } finally {
                                            showMessageWhenFailedToNextPage = true;
                                        }
                                    }
                                });
                    }
                }
            });

            // Refresh refetches every time, ignoring hasGotCatalogs, and marks catalogs as loaded
            // on success.
            Button refreshButton = new Button(rootComposite, SWT.NONE);
            refreshButton.setText(Messages.getMessage("common.button.refresh"));
            refreshButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    BusyIndicator.showWhile(getContainer().getShell().getDisplay(),
                            new Runnable() {
                                public void run() {
                                    try {
                                        if (getCatalogs()) {
                                            hasGotCatalogs = true;
                                        }
                                    } catch (Exception e) {
                                        ExceptionDialog.showException(getShell(), Messages.getMessage("error.connect.fails"), e, false);
                                    }
                                }
                            });
                }
            });
        }

        // 会话参数
        if (supportSessionProperty()) {
            createSessionPropertyComp(rootComposite);
        }

        /** 为大多数控件添加之后才能赋值 */
        hostText.setText("localhost");
        // Defaults are set only after the fields exist; with the default port 5236, the page
        // starts as localhost:5236 with user SYSDBA.
        portText.setText(String.valueOf(getDefaultPort()));
        userNameText.setText("SYSDBA");

        createUrlArea(rootComposite);
        // Fires the replaced custom-URL listener once with a null event, which it never reads, so
        // host, port and URL editability start in line with the check box.
        customURLButton.notifyListeners(SWT.Selection, null);
        if (getDmType().equals(Constant.DM7)) {
            // The advanced tab holds the SSL and MPP options; folder is non-null here because the
            // same DM7 test created it above.
            CTabItem item2 = new CTabItem(folder, SWT.H_SCROLL | SWT.V_SCROLL);
            item2.setText(Messages.getMessage("dmpage.tab.advance"));;
            Composite advanceComposite = new Composite(folder, SWT.NONE);
            /** 设置控件位置、大小 */
            GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
            gd.widthHint = 440;
            advanceComposite.setLayoutData(gd);
            GridLayout gl = new GridLayout();
            gl.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
            gl.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
            gl.marginHeight = GUIConstant.VERTICAL_MAGIN;
            gl.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
            gl.numColumns = 3;
            gl.makeColumnsEqualWidth = false;
            advanceComposite.setLayout(gl);

            Label sslPathLabel = new Label(advanceComposite, SWT.NONE);
            sslPathLabel.setText(Messages.getMessage("dmpage.label.sslpath"));

            sslDirText = new Text(advanceComposite, SWT.BORDER);
            gridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
            sslDirText.setLayoutData(gridData);

            sslDirBtn = new Button(advanceComposite, SWT.PUSH); // using the SWT.Button Style
            sslDirBtn.setText(Messages.getMessage("dmpage.button.browse"));
            /** Add Listeners */
            sslDirBtn.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // The constructor of the DirectoryDialog requires the Shell
                    DirectoryDialog dialog = new DirectoryDialog(getShell());

                    // Set the text to filter in the dialog
                    dialog.setMessage(Messages.getMessage("dmpage.dialog.keyfile"));

                    // Open the dialog and retrieve the selected directory
                    String dir = StringUtil.trimToEmpty(dialog.open());

                    // Only a non-blank directory replaces the field. Cancelling the dialog gives
                    // an empty string after trimToEmpty, so the previous path is kept.
                    if(StringUtil.isNotEmpty(dir)) {
                        sslDirText.setText(dir);
                    }
                }
            });

            Label sslPwdLabel = new Label(advanceComposite, SWT.NONE);
            sslPwdLabel.setText(Messages.getMessage("dmpage.label.sslpwd"));

            sslPwdText = new Text(advanceComposite, SWT.BORDER | SWT.PASSWORD);
            // Spans two columns, so the password field lines up with the directory field plus its
            // browse button.
            gridData = new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1);
            sslPwdText.setLayoutData(gridData);

            mppBtn = new Button(advanceComposite, SWT.CHECK);
            mppBtn.setText(Messages.getMessage("tool.dialog.connect_composite.mppBtn"));
            gd = new GridData(SWT.FILL, GridData.CENTER, false, false);
            mppBtn.setLayoutData(gd);
            mppBtn.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    globalMppBtn.setEnabled(mppBtn.getSelection());
                    localMppBtn.setEnabled(mppBtn.getSelection());
                }
            });

            Composite mppComposite = new Composite(advanceComposite, SWT.NONE);
            // The MPP radios share one child composite spanning the remaining two columns; being
            // siblings, they form one radio group.
            gd = new GridData(SWT.FILL,GridData.CENTER,true,false,2,1);
            mppComposite.setLayoutData(gd);
            gl=new GridLayout(2,false);
            gl.verticalSpacing = 0;
            gl.horizontalSpacing = 0;
            gl.marginHeight = GUIConstant.VERTICAL_MAGIN;
            gl.marginWidth = 0;
            mppComposite.setLayout(gl);

            globalMppBtn = new Button(mppComposite, SWT.RADIO);
            globalMppBtn.setText(Messages.getMessage("tool.dialog.connect_composite.globalMppBtn"));
            // Global is the default MPP mode, and both radios start disabled until the MPP check
            // box is ticked.
            globalMppBtn.setEnabled(false);
            globalMppBtn.setSelection(true);

            localMppBtn = new Button(mppComposite, SWT.RADIO);
            localMppBtn.setText(Messages.getMessage("dmpage.button.localMpp"));
            localMppBtn.setEnabled(false);
            item2.setControl(advanceComposite);

            folder.setSelection(0);
        }

		/*
		 * 按钮区域，3列，横跨整行。
		 */
        Composite buttonComposite = new Composite(rootComposite, SWT.NONE);
        // Three cells: an optional check box or placeholder that takes the spare width, then the
        // default-driver and custom-driver buttons.
        gridLayout = new GridLayout(3, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
        gridLayout.verticalSpacing = 0;
        buttonComposite.setLayout(gridLayout);
        gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
        buttonComposite.setLayoutData(gridData);

        // 压缩传输 服务器端的压缩和解压 在字段 isCompress 后 增加 true

        if (supportCompress()) {
            // supportCompress returns true here, so the compress box appears unless an override
            // says otherwise. The estimate destination box is the fallback for estimate source
            // pages.
            compressSupportButton = new Button(buttonComposite, SWT.CHECK);
            compressSupportButton.setLayoutData(new GridData(SWT.BEGINNING,
                    SWT.CENTER,
                    true,
                    false));
            compressSupportButton.setText(Messages.getMessage("page.button.compressSupport"));
            compressSupportButton.setSelection(false);
        }
        else if (isEstimateSourcePage()) {
            destPageButton = new Button(buttonComposite, SWT.CHECK);
            destPageButton.setLayoutData(new GridData(SWT.BEGINNING,
                    SWT.CENTER,
                    true,
                    false));
            destPageButton.setText(Messages.getMessage("page.button.destPageSupport"));
            destPageButton.setSelection(false);
            // Writes the check state straight into the estimate configuration's isDestDB on each
            // toggle. The cast requires getMetaData().getConfig() to be an EstimaterConfigMode.
            destPageButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    ((EstimaterConfigMode) getMetaData().getConfig()).isDestDB.setValue(destPageButton.getSelection());
                }
            });
        }
        else {
            // Empty label that keeps the two driver buttons in the second and third columns.
            Label dummyLabel = new Label(buttonComposite, SWT.NONE);
            dummyLabel.setLayoutData(new GridData(SWT.BEGINNING,
                    SWT.CENTER,
                    true,
                    false));
        }

        useDefaultDriverButton = new Button(buttonComposite, SWT.PUSH);
        useDefaultDriverButton.setText(Messages.getMessage("common.button.usedefaultdriver"));
        // Starts disabled; pressing it calls customDriverChanged(false) and then revalidates the
        // page.
        useDefaultDriverButton.setEnabled(false);
        gridData = new GridData(SWT.END, SWT.CENTER, true, false);
        useDefaultDriverButton.setLayoutData(gridData);
        useDefaultDriverButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                customDriverChanged(false);
                validatePage();
            }
        });

        useCustomDriverButton = new Button(buttonComposite, SWT.PUSH);
        useCustomDriverButton.setText(Messages.getMessage("common.button.usecustomdriver"));
        gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
        useCustomDriverButton.setLayoutData(gridData);
        useCustomDriverButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Prefills the dialog with the current custom path and class name. When no class
                // name is set yet, it falls back to the dialect's JDBC driver class.
                CustomDriverDialog customDriverDialog = new CustomDriverDialog(getShell());
                Dialect dialect = getDialect(isSourcePage());
                customDriverDialog.setDriverPath(customDriverPath);
                if (StringUtil.isEmpty(customDriverClassName)) {
                    customDriverDialog.setDriverClassName(dialect.getJdbcDriver());
                }
                else {
                    customDriverDialog.setDriverClassName(customDriverClassName);
                }
                if (customDriverDialog.open() == Window.OK) {
                    customDriverPath = customDriverDialog.getDriverPath();
                    customDriverClassName = customDriverDialog.getDriverClassName();
                    customDriverChanged(true);

                    // After a new driver is accepted, a session already connected with the old
                    // settings is closed before the page is revalidated.
                    Session oldSession = getSession(isSourcePage());
                    if (oldSession != null && oldSession.isConnect()) {
                        oldSession.close();
                    }
                    validatePage();
                }
            }
        });
        createDriverVersionLabel(rootComposite);

        // Listeners are attached after the default texts were set above, so those setText calls do
        // not reach them.
        addModifyListeners();
        BaseMetaData metaData = getMetaData();
        // Focus listeners are skipped when a configuration file supplies the settings.
        if (metaData == null || !metaData.isUseConfigFile()) {/* 在没有配置文件的情况下 */
            addFocusListeners();
        }
    }

    /**
     * 用于显示数据库驱动版本
     *
     * @param parent
     */
    protected void createDriverVersionLabel(Composite parent) {
        Label label = new Label(parent, SWT.NONE);
        GridData gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
        gridData.horizontalSpan = 3;
        label.setLayoutData(gridData);
        String driverVersion = "";
        // Any exception from getDatabaseDriverVersion is swallowed and leaves the version empty.
        // The full-width label then stays blank rather than stopping page creation.
        try {
            driverVersion = getDatabaseDriverVersion();
        } catch (Exception e) {

        }
        if (StringUtil.isNotEmpty(driverVersion)) {
            label.setText(Messages.getMessage("page.database.version", new Object[]{driverVersion}));
        }
    }

    /**
     * Creates the composite only once, then fills it. In the OS-auth form without custom OS auth
     * the grid has five columns: the user name text spanning two, the user type label, and the
     * user type combo, which reuses the same two-column GridData (2+1+2=5). Otherwise two columns
     * hold only the text, spanning both.
     */
    private void createUserNameComposite(Composite parentComposite, boolean isOSAuth) {
        if (userNameComposite == null) {
            userNameComposite = new Composite(parentComposite, SWT.NONE);
            userNameComposite.setLayoutData(new GridData(SWT.FILL,
                    SWT.CENTER,
                    true,
                    false,
                    2,
                    1));
        }

        // 操作系统认证时为5列，否则为2列
        GridLayout gridLayout = new GridLayout((!isOSAuth || Globals.IS_CUSTOM_OS_AUTH) ? 2 : 5, false);
        gridLayout.horizontalSpacing = 10;
        gridLayout.verticalSpacing = 10;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 2;
        userNameComposite.setLayout(gridLayout);
        if (isOSAuth && !Globals.IS_CUSTOM_OS_AUTH) {
            GridData gridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
            gridData.horizontalSpan = 2;
            userNameText = new Text(userNameComposite, SWT.BORDER);
            userNameText.setLayoutData(gridData);

            userTypeLabel = new Label(userNameComposite, SWT.NONE);
            userTypeLabel.setText(Messages.getMessage("tool.dialog.connect_composite.user_type"));

            userTypeCombo = new Combo(userNameComposite, SWT.READ_ONLY | SWT.BORDER);
            userTypeCombo.setLayoutData(gridData);
            userTypeCombo.setItems(Session.OS_AUTH_USER_TYPES);
            userTypeCombo.select(0);

        }
        else {
            GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
            gridData.grabExcessHorizontalSpace = true;
            gridData.horizontalSpan = 2;

            userNameText = new Text(userNameComposite, SWT.BORDER);
            userNameText.setLayoutData(gridData);
        }

    }

    /**
     * Swaps the user name row between its plain and OS-auth forms at runtime by disposing and
     * recreating widgets. It returns at once under custom OS auth, where createUserNameComposite
     * always built the plain form. The caller invokes it only when crossing into or out of type 3,
     * so when leaving OS auth, userTypeLabel and userTypeCombo exist from the earlier switch.
     */
    private void changeUserNameComposite(boolean isOSAuth) {
        // 自定义操作系统认证
        if (Globals.IS_CUSTOM_OS_AUTH) {
            return;
        }

        GridLayout gridLayout = new GridLayout((!isOSAuth || Globals.IS_CUSTOM_OS_AUTH) ? 2 : 5, false);
        gridLayout.horizontalSpacing = 10;
        gridLayout.verticalSpacing = 10;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 2;
        userNameComposite.setLayout(gridLayout);
        if (isOSAuth && !Globals.IS_CUSTOM_OS_AUTH) {
            // The old text is disposed and a new one created, which drops its content and
            // listeners; the caller sets the user name afterwards.
            userNameText.dispose();

            GridData gridData = new GridData(SWT.FILL, GridData.CENTER, true, false);
            gridData.horizontalSpan = 2;
            userNameText = new Text(userNameComposite, SWT.BORDER);
            userNameText.setLayoutData(gridData);

            userTypeLabel = new Label(userNameComposite, SWT.NONE);
            userTypeLabel.setText(Messages.getMessage("tool.dialog.connect_composite.user_type"));

            userTypeCombo = new Combo(userNameComposite, SWT.READ_ONLY | SWT.BORDER);
            userTypeCombo.setLayoutData(gridData);
            userTypeCombo.setItems(Session.OS_AUTH_USER_TYPES);
            userTypeCombo.select(0);

        }
        else {
            userNameText.dispose();
            userTypeLabel.dispose();
            userTypeCombo.dispose();

            GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
            gridData.grabExcessHorizontalSpace = true;
            gridData.horizontalSpan = 2;

            userNameText = new Text(userNameComposite, SWT.BORDER);
            userNameText.setLayoutData(gridData);
        }

        // The new text field needs its modify listener again, because addModifyListeners ran
        // before it was created.
        setModifyListener(userNameText);

        // Re-lays out the composite so the changed column count and new children take effect at
        // once.
        userNameComposite.layout();
    }

    /**
     * Maps a combo index to an auth type: identity under DM7. Otherwise index 0 gives 0 and index
     * 1 gives 3, so choosing the second entry on a non-DM7 page yields type 3. Any other index,
     * such as -1, passes through unchanged.
     */
    private int getAuthTypeBySelection(int selection) {
        if (getDmType().equals(Constant.DM7)) {
            return selection;
        }
        /*
		 * 非DM7版本仅支持DBMS认证(0)和操作系统认证(3)两种认证方式。
		 */
        if (selection == 0) {
            return 0;
        }
        if (selection == 1) {
            return 3;
        }

        return selection;
    }

    /**
     * Registers every field that affects page validity. The compress box and SSL fields are
     * null-checked because they exist only in some layouts.
     */
    @Override
    protected void addModifyListeners() {
        setModifyListener(hostText);
        setModifyListener(portText);
        setModifyListener(authTypeCombo);
        setModifyListener(userNameText);
        setModifyListener(passwordText);
        if (compressSupportButton != null) {
            setModifyListener(compressSupportButton);
        }
        if (sslDirText != null) {
            setModifyListener(sslDirText);
        }
        if (sslPwdText != null) {
            setModifyListener(sslPwdText);
        }
        setModifyListener(urlText);
        setModifyListener(customURLButton);
    }

    /**
     * On the target page, flags the target session DestSecuritySeries when it reports server
     * series 5. If the source dialect is DmDialect and its session also reports series 5, the
     * source is flagged and given id-to-name maps of its cryptos and ciphers from the transform
     * service. Any exception is only logged, and the base result is returned either way.
     */
    @Override
    public boolean beforeNextPageShow() {
        boolean isNextPageShow = super.beforeNextPageShow();
        Session destSession = getSession(false);
        Session sourceSession = getSession(true);
        if (isNextPageShow && !isSourcePage()) {/* 目标端页面 */
            try {
                boolean destIsServerSeries = false;
                int serverSeries = destSession.getServerSeries();
                if (5 == serverSeries) {
                    destIsServerSeries = true;
                    destSession.set("DestSecuritySeries", true);
                }
                if(getDialect(true) instanceof DmDialect && sourceSession!=null)
                {
                    IDbService transformService = getTransformService(true);

                    serverSeries = sourceSession.getServerSeries();
                    if (5 == serverSeries && destIsServerSeries) {/* 目标端和源端的服务器系列均为5 */
                        sourceSession.set("SourceSecuritySeries", true);
                        HashMap<Integer, String> cryptoMap = new HashMap<Integer, String>();
                        HashMap<Integer, String> cipherMap = new HashMap<Integer, String>();
                        // The empty maps are placed in the session before the queries and set
                        // again after filling; both calls store the same map objects.
                        sourceSession.set("Cryptos", cryptoMap);
                        sourceSession.set("Ciphers", cipherMap);
                        // 将源端的crypto和cipher以id和名称的形式存储在session中
                        List<Crypto> crytos = transformService.getCryptos(sourceSession);
                        for (Crypto cryto : crytos) {
                            cryptoMap.put(cryto.getId(), cryto.getName());
                        }

                        List<Cipher> ciphers = transformService.getCiphers(sourceSession);
                        for (Cipher cipher : ciphers) {
                            cipherMap.put(cipher.getId(), cipher.getName());
                        }
                        sourceSession.set("Cryptos", cryptoMap);
                        sourceSession.set("Ciphers", cipherMap);
                    }
                }


            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }
        return isNextPageShow;
    }

    /**
     * Extends the base session by appending DM parameters to its JDBC URL, each joined with '?' if
     * the URL has none yet and '&' otherwise. For example, with compress, SSL directory /k and
     * local MPP, a URL without '?' gains ?isCompress=true&sslFilesPath=/k&mppLocal=true. The
     * matching flags are stored as string session values that fillPage reads back.
     */
    @Override
    protected Session createSession() {
        // Read before super.createSession; setUserName pairs it with authType, the value from the
        // last validatePage call.
        String userName = userNameText.getText();
        Session newSession = super.createSession();
        ((DTSSession) newSession).setUserName(userName, authType);
        if (compressSupportButton != null && compressSupportButton.getSelection()) {
            String jdbcURL = newSession.getJdbcURL();
            // Skipped when the URL already mentions isCompress, for example in a custom URL, so
            // the parameter is not added twice.
            if (jdbcURL.indexOf("isCompress") == -1) {
                if (jdbcURL.indexOf("?") == -1) {
                    jdbcURL = jdbcURL + "?isCompress=true";
                }
                else {
                    jdbcURL = jdbcURL + "&isCompress=true";
                }
                newSession.setJdbcURL(jdbcURL);
            }
            newSession.set("Compress", "true");
        }
        else {
            newSession.set("Compress", "false");
        }

        // When the advanced tab is absent, sslDir and sslPwd keep their earlier values, initially
        // empty, so no SSL parameter is added.
        if (sslDirText != null) {
            sslDir = StringUtil.trimToEmpty(sslDirText.getText());
        }
        if (sslPwdText != null) {
            sslPwd = StringUtil.trimToEmpty(sslPwdText.getText());
        }

        // 设置sslFilesPath属性
        if (StringUtil.isNotEmpty(sslDir)) {
            ((DTSSession) newSession).setSslDir(sslDir);
            String jdbcURL = newSession.getJdbcURL();
            if (jdbcURL.indexOf("?") == -1) {
                jdbcURL = jdbcURL + "?sslFilesPath=" + sslDir;
            }
            else {
                jdbcURL = jdbcURL + "&sslFilesPath=" + sslDir;
            }
            // The SSL password is stored only on the session, never in the URL, and only when a
            // directory is also set.
            if (StringUtil.isNotEmpty(sslPwd)) {
                ((DTSSession) newSession).setSslPwd(sslPwd);
            }
            newSession.setJdbcURL(jdbcURL);
        }

        // mppLocal is the inverse of the global choice: global MPP adds mppLocal=false, local MPP
        // adds mppLocal=true.
        if (mppBtn != null && mppBtn.getSelection()) {
            newSession.set("Ismpp", "true");
            String jdbcURL = newSession.getJdbcURL();
            if (globalMppBtn != null && globalMppBtn.getSelection()) {
                newSession.set("GlobalMpp", "true");
                if (jdbcURL.indexOf("?") == -1) {
                    jdbcURL = jdbcURL + "?mppLocal=false";
                }
                else {
                    jdbcURL = jdbcURL + "&mppLocal=false";
                }
            }
            else {
                newSession.set("GlobalMpp", "false");
                if (jdbcURL.indexOf("?") == -1) {
                    jdbcURL = jdbcURL + "?mppLocal=true";
                }
                else {
                    jdbcURL = jdbcURL + "&mppLocal=true";
                }
            }
            newSession.setJdbcURL(jdbcURL);
        }

        // 操作系统认证时设置操作系统用户类型
        if (getDmType().equals(Constant.DM7)) {
            // For DM7 OS authentication the user type comes from three places. Under custom OS
            // auth it comes from OSAuthUtil's URL value. Otherwise the user type combo's index
            // looks up Session.OS_AUTH_USER_TYPES, the array that filled the combo; if the combo
            // is gone, the value falls back to 4.
            if (authType == 3) {
                if (Globals.IS_CUSTOM_OS_AUTH) {
                    newSession.setOsAuthUserType(OSAuthUtil.getJdbcUrlOsAuthUserType());
                }
                else {
                    if (userTypeCombo != null && !userTypeCombo.isDisposed()) {
                        String userTypeStr = Session.OS_AUTH_USER_TYPES[userTypeCombo.getSelectionIndex()];
                        newSession.setOsAuthUserType(OSAuthUtil.getOsAuthUserType(userTypeStr));
                    }
                    else {
                        newSession.setOsAuthUserType(4);
                    }
                }
            }
        }
        // Recomputed from the current combo selection rather than taken from the authType field.
        newSession.setAuthType(getAuthTypeBySelection(authTypeCombo.getSelectionIndex()));
        // 为后面的处理通过session来判别是哪个具体页面
        newSession.set("dmType", getDmType());
        return newSession;
    }

    /**
     * Also refreshes the authType field. The page is complete when there is a user name and either
     * a password or OS authentication, plus the URL in custom-URL mode or host and port in default
     * mode. For example, default mode with host, port, user and OS auth but an empty password is
     * complete.
     */
    @Override
    protected void validatePage() {
        authType = getAuthTypeBySelection(authTypeCombo.getSelectionIndex());
        boolean isOSAuth = (authType == 3);
        if (!useDefaultURL) {
            setPageComplete(urlText.getText().length() > 0
                    && userNameText.getText().length() > 0
                    && (passwordText.getText().length() > 0 || isOSAuth));
        }
        else {
            setPageComplete(hostText.getText().length() > 0
                    && portText.getText().length() > 0
                    && userNameText.getText().length() > 0
                    && (passwordText.getText().length() > 0 || isOSAuth));
        }
    }

    /**
     * Restores the widgets from the saved session after the base fill; without a session nothing
     * DM-specific is restored. Fields are set first, then the auth combo is selected and its
     * listener fired, so the editability rules and any DM7 user name row rebuild apply as if the
     * user had picked that entry.
     */
    @Override
    protected void fillPage() {
        super.fillPage();

        DTSSession session = (DTSSession) getSession(isSourcePage());
        if (session == null) {
            return;
        }

        int authType = session.getAuthType();
        if (authType == 3) {
            if (getDmType().equals(Constant.DM7)) {
                userNameText.setText(SystemUtil.getCurrentOSUserName());
            }
            else {
                userNameText.setText(System.getProperty("user.name"));
            }
            userNameText.setEditable(supportOSAuthEdit());
            passwordText.setText("");
            passwordText.setEditable(false);
        }
        else {
            userNameText.setText(session.getUserName());
            userNameText.setEditable(true);
            passwordText.setEditable(true);
        }

        if (getDmType().equals(Constant.DM7)) {
            // On DM7 the saved auth type is used directly as the combo index.
            authTypeCombo.select(authType);
        }
        else {
            // The non-DM7 combo has two entries: type 3 selects index 1, while 0 and any other
            // type fall back to index 0.
            if (authType == 0) {
                authTypeCombo.select(0);
            }
            else if (authType == 3) {
                authTypeCombo.select(1);
            }
            else {
                authTypeCombo.select(0);
            }
        }
        authTypeCombo.notifyListeners(SWT.Selection, null);

        if (compressSupportButton != null) {
            // createSession stored these flags as the strings "true" or "false"; a missing key
            // leaves the widget at its default.
            String value = (String) session.get("Compress");
            if (value != null) {
                boolean compress = Boolean.parseBoolean(value);
                compressSupportButton.setSelection(compress);
            }
        }

        if (mppBtn != null) {
            String value = (String) session.get("Ismpp");
            if (value != null) {
                boolean isMpp = Boolean.parseBoolean(value);
                mppBtn.setSelection(isMpp);
                // Firing the listener enables or disables the radios to match the restored check
                // state.
                mppBtn.notifyListeners(SWT.Selection, null);
                if (globalMppBtn != null) {
                    value = (String) session.get("GlobalMpp");
                    if (value != null) {
                        boolean globalMpp = Boolean.parseBoolean(value);
                        if (globalMpp) {
                            globalMppBtn.setSelection(true);
                            localMppBtn.setSelection(false);
                        }
                        else {
                            globalMppBtn.setSelection(false);
                            localMppBtn.setSelection(true);
                        }
                    }
                }
            }
        }

        // SSL fields are filled only from non-empty saved values, so an empty saved value keeps
        // what the field already holds.
        if (sslDirText != null) {
            String sslDir = session.getSslDir();
            if (StringUtil.isNotEmpty(sslDir)) {
                sslDirText.setText(sslDir);
            }
        }
        if (sslPwdText != null) {
            String sslPwd = session.getSslPwd();
            if (StringUtil.isNotEmpty(sslPwd)) {
                sslPwdText.setText(sslPwd);
            }
        }
    }

    /**
     * 是否支持压缩传输
     *
     * @return
     */
    protected boolean supportCompress() {
        // When true, lazyCreateControl shows the compression check box and createSession may add
        // isCompress to the URL.
        return true;
    }

    @Override
    protected boolean supportDatabase() {
        return false;
    }

    @Override
    protected int getDefaultPort() {
        // Also seeds the port field in lazyCreateControl.
        return 5236;
    }

    /**
     * Under DM7 the OS user name is fixed; other types let the user edit it.
     */
    protected boolean supportOSAuthEdit() {
        if (getDmType().equals(Constant.DM7)) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Drives every DM7 branch in this class. Returning anything else selects the single-composite
     * layout, the two-entry auth combo and the index mapping in getAuthTypeBySelection.
     */
    @Override
    protected String getDmType() {
        return Constant.DM7;
    }

    /**
     * Removes every selection listener the base class put on the custom-URL button and installs
     * one that also keeps the host read-only while oldAuthType is 3. Toggling the custom URL
     * therefore cannot unlock the host during OS authentication; the auth combo listener applies
     * the same rule from its side.
     */
    @Override
    protected void createUrlArea(Composite rootComposite) {
        super.createUrlArea(rootComposite);

        Listener[] listeners = customURLButton.getListeners(SWT.Selection);
        for (Listener listener : listeners) {
            customURLButton.removeListener(SWT.Selection, listener);
        }

        customURLButton.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                useDefaultURL = !customURLButton.getSelection();
                // oldAuthType changes only on the DM7 path, so for other types it stays 0 and host
                // editability simply follows useDefaultURL.
                hostText.setEditable(oldAuthType != 3
                        && useDefaultURL);
                portText.setEditable(useDefaultURL);
                urlText.setEditable(!useDefaultURL);
                if (supportUrlProperty()) {
                    selectUrlPropertyButton.setEnabled(!useDefaultURL);
                }
                if (databaseCombo != null) {
                    databaseCombo.setEnabled(useDefaultURL);
                }
                if (databaseText != null) {
                    databaseText.setEditable(useDefaultURL);
                }
                if (serviceText != null) {
                    serviceText.setEditable(useDefaultURL);
                }
            }

            // Default selection applies the same state as a normal selection.
            public void widgetDefaultSelected(SelectionEvent e) {
                useDefaultURL = !customURLButton.getSelection();
                widgetSelected(e);
            }
        });
    }
}
