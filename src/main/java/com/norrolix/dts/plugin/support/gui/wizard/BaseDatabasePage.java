/*
 * Builds the wizard page that collects database connection settings and turns them into a
 * connection session. The settings are host, port, service, user, password, catalog, character
 * set, session properties, JDBC URL and driver choice. lazyCreateControl lays the widgets out in a
 * three-column grid, fillPage restores them from an existing session, createSession reads them
 * back, and validatePage decides whether the page is complete. Subclasses tailor the page through
 * small hooks such as supportService, supportDatabase, getDefaultPort and getCharSetStrs. Two
 * flags are shared across the methods: useDefaultURL chooses between a URL built by the dialect
 * and the hand-edited urlText, and the enabled state of useDefaultDriverButton marks that a custom
 * driver is in use.
 */
package com.norrolix.dts.plugin.support.gui.wizard;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.ReflectUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.gui.wizard.AbstractPluginWizardPage;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.JDBCProperty;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.estimate.EstimaterConfigMode;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.core.transformer.BaseMetaData;
import com.norrolix.dts.driver.DriverLoader;
import com.norrolix.dts.plugin.support.gui.dialog.CustomDriverDialog;
import com.norrolix.dts.plugin.support.gui.dialog.SelectUrlPropertyDialog;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.sql.DriverPropertyInfo;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.CCombo;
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
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class BaseDatabasePage extends AbstractPluginWizardPage {
	/**
	 * Placeholder entry kept at index 0 of the database combo; it means "no catalog" and is never
	 * written into a session.
	 */
	protected final static String DEFAULT_DATABASE = Messages.getMessage("common.combo.defaultdb");
	
	protected Text hostText;
	protected Text portText;
	protected Text serviceText;
	protected Text userNameText;
	protected Text passwordText;
	protected Text urlText;
	protected CCombo databaseCombo;
	protected Text databaseText;
	protected Button useCustomDriverButton;
	protected Button useDefaultDriverButton;//区分是否使用自定义驱动，虽然名字是默认但是和UseCustomDriverButton是一个组
	protected Button customURLButton;
	protected Button selectUrlPropertyButton;//选择url参数按钮,对于sm等数据库有一堆参数，这里显示可以选中哪个参数，在url后面拼接上
	/**
	 * Set once a catalog lookup succeeds, so that later focus on the combo arrow does not
	 * reconnect; the refresh button reloads regardless.
	 */
	protected boolean hasGotCatalogs;
	protected String customDriverClassName = "";//选中自定义驱动后设置的驱动类名
	protected String customDriverPath = "";//选中自定义驱动后设置的驱动jar包路径
	protected boolean useDefaultURL = true;//是否使用默认url，如果自定义了url则使用
	protected DriverPropertyInfo[] propertyInfos = null;//此方法返回给定 URL 的潜在属性
	protected JDBCProperty[] jdbcProperties;//dialect中设置的jdbc各种参数
	protected Map<String,JDBCProperty> propertyMap;//selectedPropertyMap选中了哪个参数url需要在后面拼接哪个，该map才是选中的参数详细信息
	protected Map<String, Object> selectedPropertyMap = new HashMap<String, Object>();//同时拼接多个参数，采用map记录，在SelectUrlPropertyDialog记录一下选了哪几个参数要拼接在url后面
	
    /**
     * Created only when supportCharSet returns true, and null otherwise.
     */
    protected Combo charsCollectionCombo;
    /**
     * Created only on the source page of an estimate plugin, where it decides whether a
     * destination page follows.
     */
    protected Button destPageButton;
    
    /**
     * Created only when supportSessionProperty returns true.
     */
    protected Text sessionPropertyText;
    
    protected Combo dataSourceCombo;
    
    protected Label dbVersionLabel;//数据库版本
    protected Combo databaseVersionCombo;
    protected Label driverVersionLabel;//驱动版本

	public BaseDatabasePage(String pageName) {
		this(pageName, null, null);
	}

	public BaseDatabasePage(String pageName, String title) {
		this(pageName, title, null);
	}

	/**
	 * getDatabaseProductName is called while the superclass constructor chain is still running, so
	 * an override must not rely on the subclass's own instance fields, which are not yet
	 * initialized at that point.
	 */
	public BaseDatabasePage(String pageName, String title, String imageLocation) {
		super(pageName);
		if (title != null) {
			setTitle(title);
		}		
		setDescription(MessageFormat.format(Messages.getMessage("page.description.database"),
						getDatabaseProductName()));
		if (imageLocation != null)
			setImageDescriptor(ImageFactory.getImageDescriptor(imageLocation));
	}
	/**
	 * Hooks below return neutral defaults; subclasses override them to shape which widgets
	 * lazyCreateControl creates and what values they start with.
	 */
	protected String getDatabaseProductName() {
		return "";
	}
	
	protected int getDefaultPort() {
		return 0;
	}
	
	protected String getDefaultUserName() {
		return "";
	}

	protected boolean supportService() {
		return false;
	}

	/**
	 * 获取数据库服务
	 */
	protected String getDefaultServiceName() {
		return "";
	}
	
	protected boolean supportDatabase() {
		return true;
	}

	protected String getDefaultDatabaseName() {
		return DEFAULT_DATABASE;
	}
	
	protected boolean canSelectDatabase() {
		return true;
	}	
	
	/**
	 * 此处创建GUI
	 */
	public void lazyCreateControl( Composite parent ) {
		// Three columns: each row is a label followed by a control spanning two columns, or a
		// control plus a button in the third column.
		Composite rootComposite = new Composite( parent, SWT.NONE );
		rootComposite.setLayoutData( new GridData(GridData.FILL_BOTH) );
		GridLayout gridLayout = new GridLayout( 3, false );
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 10;
		gridLayout.marginWidth = 10;
		gridLayout.marginHeight = 10;
		rootComposite.setLayout( gridLayout );
		createDataSourceAreaComposite( rootComposite );
		GridData gridData = new GridData( GridData.HORIZONTAL_ALIGN_FILL );
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 2;
		// The same GridData object, spanning two columns, is reused for host, port, service, user
		// and password.
		Label hostLabel = new Label( rootComposite, SWT.NONE );
		hostLabel.setText( Messages.getMessage( "common.label.host" ) );
		hostText = new Text( rootComposite, SWT.BORDER );
		hostText.setLayoutData( gridData );
		
		Label portLabel = new Label( rootComposite, SWT.NONE );
		portLabel.setText( Messages.getMessage( "common.label.port" ) );
		portText = new NumberTextViewer( rootComposite, SWT.BORDER ).getControl();
		portText.setLayoutData( gridData );
		
		if ( supportService() ) {
			Label serviceLabel = new Label( rootComposite, SWT.NONE );
			serviceLabel.setText( Messages.getMessage( "common.label.service" ) );
			serviceText = new Text( rootComposite, SWT.BORDER );
			serviceText.setLayoutData( gridData );
		}
		
		Label userNameLabel = new Label( rootComposite, SWT.NONE );
		userNameLabel.setText( Messages.getMessage( "common.label.username" ) );
		userNameText = new Text( rootComposite, SWT.BORDER );
		userNameText.setLayoutData( gridData );
		
		Label passwordLabel = new Label( rootComposite, SWT.NONE );
		passwordLabel.setText( Messages.getMessage( "common.label.password" ) );
		passwordText = new Text( rootComposite, SWT.BORDER | SWT.PASSWORD );
		passwordText.setLayoutData( gridData );
		
		if ( supportDatabase() ) {
			Label databaseLabel = new Label( rootComposite, SWT.NONE );
			databaseLabel.setText( Messages.getMessage( "common.label.database" ) );
			if ( canSelectDatabase() ) {
				databaseCombo = new CCombo( rootComposite, SWT.BORDER );
				gridData = new GridData( GridData.HORIZONTAL_ALIGN_FILL );
				gridData.grabExcessHorizontalSpace = true;
				databaseCombo.setLayoutData( gridData );
				// Reads the combo's internal arrow button by reflection so that the catalog list
				// can be loaded lazily when the arrow first gains focus.
				Button arrowButton = (Button) ReflectUtil.getFieldValue( databaseCombo, "arrow" );
				arrowButton.addFocusListener( new FocusAdapter() {
					public void focusGained( FocusEvent e ) {
						// Nothing is loaded until the required fields are filled in.
						// showMessageWhenFailedToNextPage is cleared during the load and restored
						// in finally, whether or not the load throws.
						if ( hasGotCatalogs == false ) {
							if ( isPageComplete() == false ) {
								return;
							}
							showMessageWhenFailedToNextPage = false;
							BusyIndicator.showWhile( getContainer().getShell().getDisplay(), new Runnable() {
								public void run() {
									try {	
										if ( getCatalogs() ) {
											hasGotCatalogs = true;	
										}
									} catch ( Exception e ) {
										ExceptionDialog.showException( getShell(), Messages.getMessage( "error.connect.fails" ), e, false );
									}finally{
										showMessageWhenFailedToNextPage = true;
									}									
								}
							} );
						}
					}
				} );
				// Refresh always reloads the catalog list, even after a previous successful load.
				Button refreshButton = new Button( rootComposite, SWT.NONE );
				refreshButton.setText( Messages.getMessage( "page.database.refresh" ) );
				GridData buttonGridData = new GridData( SWT.FILL, SWT.FILL, false, false );
				refreshButton.setLayoutData( buttonGridData );
				refreshButton.addSelectionListener( new SelectionAdapter() {
					public void widgetSelected( SelectionEvent e ) {
						BusyIndicator.showWhile( getContainer().getShell().getDisplay(), new Runnable() {
							public void run() {
								try {	
									if ( getCatalogs() ) {
										hasGotCatalogs = true;	
									}									
								} catch ( Exception e ) {
									ExceptionDialog.showException( getShell(), Messages.getMessage( "error.connect.fails" ), e, false );
								}									
							}
						} );
					}
				} );
			} else {
				// When catalogs cannot be listed, the user types the name; a blank entry later
				// means no catalog.
				databaseText = new Text( rootComposite, SWT.BORDER );
				gridData = new GridData( GridData.HORIZONTAL_ALIGN_FILL );
				gridData.grabExcessHorizontalSpace = true;
				gridData.horizontalSpan = 2;
				databaseText.setLayoutData( gridData );
				databaseText.setText( getDefaultDatabaseName() );
			}
		}
		
		if (supportCharSet()) {
            Label charsCollectionLabel = new Label(rootComposite, SWT.NONE);
            charsCollectionLabel.setText(Messages.getMessage("common.label.charscollection"));  
            charsCollectionCombo = new Combo(rootComposite, SWT.NONE);
            charsCollectionCombo.setItems(getCharSetStrs());
            charsCollectionCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));            
            // Picks the first character set; with the base getCharSetStrs the list is empty and
            // nothing is selected.
            charsCollectionCombo.select(0);
            setModifyListener(charsCollectionCombo);
        }
		if(supportSessionProperty()){
			createSessionPropertyComp(rootComposite);
		}
		// Defaults are filled in only after every text widget exists and before createUrlArea,
		// because createUrlArea builds the initial URL from them. With a combo, the URL gets no
		// catalog because item 0 is the placeholder.
		hostText.setText( "localhost" );
		portText.setText( String.valueOf( getDefaultPort() ) );
		userNameText.setText( getDefaultUserName() );
		if ( supportDatabase() ) {
			if ( databaseCombo != null ) {
				databaseCombo.add( DEFAULT_DATABASE );
				databaseCombo.select( 0 );
			} else if ( databaseText != null ) {
					databaseText.setText( getDefaultDatabaseName() );
			} 
		}		
		createUrlArea(rootComposite);
		// Fires the check box listener once so the editable and enabled states match the initial
		// useDefaultURL value of true: urlText is read-only, and host, port and database are
		// editable.
		customURLButton.notifyListeners(SWT.Selection,null);

		if ( supportService() ) {
			serviceText.setText( getDefaultServiceName() );
		}
		
		// Must follow createUrlArea: the version combo listener fired inside it writes to urlText,
		// which therefore has to exist already.
		createDriverAreaComposite( rootComposite );
	
		if(isEstimateSourcePage()){
			destPageButton = new Button(rootComposite, SWT.CHECK);
			destPageButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 3, 1));
			destPageButton.setText(Messages.getMessage("page.button.destPageSupport"));
			destPageButton.setSelection(false);
			destPageButton.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e){
					((EstimaterConfigMode)getMetaData().getConfig()).isDestDB.setValue(destPageButton.getSelection());
				}
			});
		}
		// Runs last because the list includes urlText, customURLButton and databaseVersionCombo,
		// which are created only above.
		addModifyListeners();

		BaseMetaData metaData = getMetaData();
		// With no metadata, or with metadata not driven by a config file, the URL is kept in sync
		// with the host, port and database fields as focus leaves them.
		if( metaData == null || !metaData.isUseConfigFile()){
			addFocusListeners();
		}
	}
	/**
	 * Adds a labelled text field spanning two columns. Its hint text is shown while it is empty,
	 * and createSession stores its trimmed content.
	 */
	protected void createSessionPropertyComp(Composite rootComposite){
		Label sessionPpropertyLabel = new Label(rootComposite, SWT.NONE);
        sessionPpropertyLabel.setText(Messages.getMessage("dts.page.BaseDatabasePage.label.sessionProperty"));  
        sessionPropertyText = new Text( rootComposite, SWT.BORDER );
		GridData gridData = new GridData( GridData.HORIZONTAL_ALIGN_FILL );
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 2;
		sessionPropertyText.setLayoutData( gridData );
        sessionPropertyText.setMessage(Messages.getMessage("dts.page.BaseDatabasePage.label.message.sessionProperty"));
	}
	/**
	 * Registers the inherited modify handling on each input. Service, database and character set
	 * are not listed here; the charset combo registers itself in lazyCreateControl.
	 */
	protected void addModifyListeners(){
		setModifyListener( hostText );
		setModifyListener( portText );
		setModifyListener( userNameText );
		setModifyListener( passwordText );
		setModifyListener( urlText );
		setModifyListener( customURLButton );
		setModifyListener( databaseVersionCombo );		
	}
	/**
	 * Needs databaseCombo, so it is reached only when canSelectDatabase is true. Returns false
	 * without touching the list when beforeNextPageShow fails. On success the list is rebuilt as
	 * the placeholder followed by the catalogs, and the earlier choice is reselected by text. For
	 * example, an earlier "sales" with catalogs [hr, sales] selects index 2, while a name no
	 * longer listed falls back to index 0. A RuntimeException from the lookup is rethrown to the
	 * listeners, which show it in an ExceptionDialog.
	 */
	protected boolean getCatalogs() {
		String database = databaseCombo.getText();
		// The combo is set to the default entry before connecting, so the session is built without
		// a catalog. The user's earlier choice, saved in database, is put back after the list is
		// reloaded, or when the connection or the lookup fails.
		databaseCombo.setText( databaseCombo.getItem(0) );
		if ( beforeNextPageShow() == false ) {
			databaseCombo.setText( database );
			return false;
		}
		//创建session并连接数据库
		Session session =  getSession(isSourcePage());
		IDbService transformService = getTransformService(isSourcePage());
		String[] catalogs;
		try {
			catalogs = transformService.getCatalogs(session);
		} catch ( RuntimeException e ) {
			databaseCombo.setText( database );
			throw e;
		}
		databaseCombo.removeAll();
		databaseCombo.add( DEFAULT_DATABASE );
		for ( String catalog : catalogs ) {
			databaseCombo.add( catalog );
		}
		if ( database == null ) {
			databaseCombo.select( 0 );
		} else {
			int index = databaseCombo.indexOf( database );
			if ( index == -1 ) {
				databaseCombo.select( 0 );
			} else {
				databaseCombo.select( index );
			}
		}				
		return true;
	}

	/**
	 * 在页面切换后执行
	 */
	public void afterCurrentPageShow() {
		// Drops the text highlight the combo may carry over from the previous page, then
		// recomputes completeness.
		if ( databaseCombo != null ) {
			databaseCombo.clearSelection();
		}		
		validatePage();
	}
	/**
	 * Catalog comes from the combo (the placeholder maps to null), from the text field (blank maps
	 * to null), or, when databases are not supported, from the service field. An empty port yields
	 * "" instead of a URL. A port that does not fit an int, such as 99999999999, shows a range
	 * error, clears the port, focuses it and also returns "".
	 */
	protected String createNoCustomJdbcURL( Dialect dialect ) {
		String catalog = null;
		if ( supportDatabase() ) {
			if ( databaseCombo != null ) {
				catalog = databaseCombo.getText();
				if ( catalog.equals( databaseCombo.getItem( 0 ) ) ){
					catalog = null;
				}
					
			} else if ( databaseText != null ) {
				catalog = databaseText.getText();
				if ( catalog.trim().equals("") ){
					catalog = null;
				}			
			}
		}	
		else if ( supportService() ) {
			catalog = serviceText.getText();
		}
		if ( StringUtil.isEmpty( portText.getText() ) ) {
			return "";
		}
		try{
			return dialect.getJdbcURL( hostText.getText(),
					Integer.parseInt( portText.getText() ), catalog,null);
		}catch(NumberFormatException e){
			SimpleMessageDialog.openError( getShell(), Messages.getMessage( "number.format.range",
					new Object[]{Integer.valueOf(0), Integer.valueOf(Integer.MAX_VALUE)} ) );
			portText.setText("");
			portText.setFocus();
			return "";
		}
	}
	
	protected Session createSession() {
		// The enabled state of useDefaultDriverButton is the custom-driver flag;
		// customDriverChanged and fillPage keep it in step.
		boolean useCustomDriver = useDefaultDriverButton.getEnabled();	
		Dialect dialect = getDialect(isSourcePage());
		String jdbcDriver;
		if ( useCustomDriver == false ) {
			jdbcDriver = dialect.getJdbcDriver();
		} else {
			jdbcDriver = customDriverClassName;
		}
		String jdbcURL;
		if ( useDefaultURL == true){
			jdbcURL = createNoCustomJdbcURL(dialect);
		}else{
			jdbcURL = urlText.getText();
		}
		String userName = userNameText.getText();
		String password = passwordText.getText();
		// The JDBC driver class is always the adapter class, while the real driver class goes
		// under "DriverClassName" for the adapter to use.
		DTSSession newSession = (DTSSession)super.createSession();
		newSession.setJdbcURL( jdbcURL );
		newSession.setUserName( userName );
		newSession.setPassword( password );
		newSession.setDriverClass( "com.norrolix.dts.driver.DriverAdapter" );
		newSession.setHost( hostText.getText() );
		newSession.setPort( portText.getText() );
		newSession.set( "DriverClassName", jdbcDriver );
		newSession.set( "UseDefaultURL", String.valueOf( useDefaultURL ) );
		// In custom-driver mode the jar path is stored. Otherwise the version index is stored and
		// any leftover custom-driver keys are removed, so switching back to the default driver
		// does not keep the old jar.
		if ( useCustomDriver ) {
			DTSSession.setCustomDriver( newSession, customDriverPath );
		} else {
			if(databaseVersionCombo != null){
				newSession.set( "DatabaseVersion", databaseVersionCombo.getSelectionIndex() );
			}
			newSession.remove( "DriverPath" );
			newSession.remove( "DriverName");
		}
		// The placeholder is never stored, so an absent "Database" key means no catalog.
		// lazyCreateControl creates at most one of the combo and the text field.
		if ( supportDatabase() ) {
			if ( databaseCombo != null ) {
				if ( DEFAULT_DATABASE.equals( databaseCombo.getText() ) == false)
					newSession.set( "Database", databaseCombo.getText() );
			} 
			if ( databaseText != null ) {
				if ( DEFAULT_DATABASE.equals( databaseText.getText() ) == false)
					newSession.set( "Database", databaseText.getText() );
			}
		}
		if ( supportService() && (serviceText!=null) ) {
			newSession.set( "Service", serviceText.getText() );
		}
		
		if (supportCharSet()) {
        	newSession.setCharSet(charsCollectionCombo.getText());   
        }
		// Only non-blank text after trimming is stored; empty input leaves the session without
		// session properties.
		if (supportSessionProperty()) {
			if(sessionPropertyText!=null){
				String propertyStr = StringUtil.trim(sessionPropertyText.getText());
				if(StringUtil.isNotEmpty(propertyStr)){
					newSession.setSessionPropertys(propertyStr);
		        }
			}
		}
		return newSession;
	}
	
	/**
	 * 对pageComplete重新赋值
	 * 使用默认url时：检查host、port、userName
	 * 使用自定义url时：检查urlText、userName
	 */
	protected void validatePage() {
		// The password and database are never required. A hand-edited URL replaces host and port,
		// so only the URL and user name are checked in that mode.
		if(!useDefaultURL){
			setPageComplete( urlText.getText().length() > 0 &&
				 userNameText.getText().length() > 0 );
		}else{
			setPageComplete( hostText.getText().length() > 0 &&
		 	portText.getText().length() > 0 &&
		 	userNameText.getText().length() > 0 );
		}
	}
	/**
	 * Restores widgets from the saved session; returns early when there is none, leaving the
	 * defaults from lazyCreateControl.
	 */
	protected void fillPage() {
		super.fillPage();
		DTSSession session = (DTSSession)getSession(isSourcePage());
		if (session == null) {
			return;
		}
		customDriverPath = session.getCustomDriverPath();
		// A session without the "UseDefaultURL" key yields false here, which switches the page to
		// hand-edited URL mode.
		useDefaultURL = "true".equals((String)session.get("UseDefaultURL"));
		customURLButton.setSelection(!useDefaultURL);
		// A stored custom driver path means custom-driver mode, and its class name is restored
		// along with it.
		if ( customDriverPath != null ) {
			useDefaultDriverButton.setEnabled(true);
			customDriverClassName = (String)session.get( "DriverClassName" );
		} else {
			useDefaultDriverButton.setEnabled(false);
		}
		hostText.setText( session.getHost() );
		portText.setText( session.getPort() );
		userNameText.setText( session.getUserName() );
		// A task saved without database passwords has none.
		passwordText.setText( session.getPassword() == null ? "" : session.getPassword() );
		// Re-applies the editable states for the restored URL mode before the database and service
		// values are written.
		customURLButton.notifyListeners(SWT.Selection, null);
		if ( supportDatabase() ) {
			// The default entry is never stored: no entry shows it again.
			String database = session.get( "Database" ) == null ? DEFAULT_DATABASE : (String)session.get( "Database" );
			if ( databaseCombo != null ) {
				databaseCombo.setText( database );
			} else if ( databaseText != null ) {
				databaseText.setText( database );
			} 
		}
		if( supportService() ) {
			serviceText.setText( (String)session.get( "Service" ) );
		}
		if ( supportCharSet() ) {
        	charsCollectionCombo.setText( session.getCharSet() );
        }
		if ( supportSessionProperty() ) {
			if(sessionPropertyText!=null){
				String propertyStr = session.getSessionPropertyStr();
				if(StringUtil.isNotEmpty(propertyStr)){
					sessionPropertyText.setText(propertyStr);
				}
			}
		}
		
		if(databaseVersionCombo != null){
			// "DatabaseVersion" is stored as an Integer. A session saved with a custom driver has
			// none, and the combo keeps its version.
			if (session.get("DatabaseVersion") != null) {
				databaseVersionCombo.select((Integer)session.get("DatabaseVersion"));
			}
			// Firing the version listener resets to default-driver mode and rewrites urlText. The
			// next two steps therefore restore custom mode and the stored URL, in that order, so
			// the saved values win.
			databaseVersionCombo.notifyListeners(SWT.Selection, null);
		}
		customDriverChanged( customDriverPath != null);		
		urlText.setText(session.getJdbcURL());

		if(isEstimateSourcePage()){
			destPageButton.setSelection(((EstimaterConfigMode)getMetaData().getConfig()).isDestDB.getValue().booleanValue());
		}
		// Attaches the URL-rebuilding focus listeners here as well, which also covers pages whose
		// metadata uses a config file, where lazyCreateControl skipped them.
		addFocusListeners();
	}	
	
	/**
	 * 返回不同数据库的字符集
	 */
	public String[] getCharSetStrs() {
		return new String[0];
	}
	/**
	 * 显示字符集控件
	 */
	protected boolean supportCharSet(){
		return false;
	}
	
	/**
	 * True only for the four types checked below; the plugin's source type is used on the source
	 * page and its destination type otherwise.
	 */
	protected boolean supportSessionProperty(){
		int databaseType;
		if (isSourcePage()) {
        	databaseType = getPluginer().getSourceType();
        } else {
        	databaseType = getPluginer().getDestType();
        }
		if ( (databaseType == DataSourceType.DM7 )
				|| ( databaseType == DataSourceType.MYSQL )
				|| ( databaseType == DataSourceType.DB2 )
				|| ( databaseType == DataSourceType.ORACLE )) {
			return true;
		}
		return false;
	}
	
	/**
	 * True only when the plugin is an estimate plugin and this page configures the source.
	 */
	protected boolean isEstimateSourcePage(){
		if(getPluginer().getPluginType() == PluginType.ESTIMATE && isSourcePage()){
			return true;
		}
		return false;
	}
	/**
	 * 当点击下一步时做一个无目标连接的处理，直接跳转到配置页面
	 */
	@Override
	public IWizardPage getNextPage() {
		// On an estimate source page, the destination page follows only if both the check box and
		// the config flag are set. Otherwise any destination session is dropped from the metadata
		// and the wizard jumps straight to the page named "Config".
		if(isEstimateSourcePage()){
			if(destPageButton!= null && destPageButton.getSelection() && ((EstimaterConfigMode)getMetaData().getConfig()).isDestDB.getValue().booleanValue()){
				return super.getNextPage();
			}else{
				if(getSession(false) != null){
					getMetaData().setDestSession(null);
				}
				return getWizard().getPage("Config");
			}
		}else{
			return super.getNextPage();
		}
	}
	
	/**创建url后面跟着的选择参数的按钮*/
	protected Button createUrlPropertyButton(Composite rootComposite){
		Button selectUrlPropertyButton = new Button( rootComposite, SWT.PUSH );
		GridData gridData = new GridData( SWT.END, SWT.FILL, false, false );
		gridData.horizontalSpan = 1;
		selectUrlPropertyButton.setLayoutData( gridData );
		selectUrlPropertyButton.setText(Messages.getMessage( "dialog.button.selectURLProperty" ));
		selectUrlPropertyButton.addSelectionListener( new SelectionAdapter(){
			@Override
			public void widgetSelected( SelectionEvent e ) {
				Dialect dialect = getDialect(isSourcePage());
				String jdbcURL;
				if ( useDefaultURL == true){
					jdbcURL = createNoCustomJdbcURL(dialect);
				}else{
					jdbcURL = urlText.getText();
				}
				boolean useCustomDriver = useDefaultDriverButton.getEnabled();
				String jdbcDriver;
				if ( useCustomDriver == true ) {
					jdbcDriver = customDriverClassName;		
				} else { 
					jdbcDriver = dialect.getJdbcDriver();
				}
				try {
					propertyInfos = DriverLoader.loadDriverAndAction( customDriverPath, dialect.getDatabaseVersion(), 
							jdbcDriver, getDmType(), 
							driver -> driver.getPropertyInfo( 
									createNoCustomJdbcURL(dialect), 
									dialect.getProperties() ) );
				} catch (Exception exc) {
					if ( propertyInfos == null ) {
						propertyInfos = new DriverPropertyInfo[0];
					}
					exc.printStackTrace();
				}
				if( jdbcProperties == null ) {
					jdbcProperties = dialect.createJdbcProperties( propertyInfos );
				}
				SelectUrlPropertyDialog supDialog = 
						new SelectUrlPropertyDialog( getShell(), jdbcURL );
				propertyMap = new HashMap<String,JDBCProperty>();
				for(JDBCProperty property : jdbcProperties){
					propertyMap.put( property.getName(), property );
				}
				//设置SelectUrlPropertyDialog中选中项
				selectedPropertyMap = dialect.parseUrl( jdbcURL );
				for(Map.Entry<String, Object> entry: selectedPropertyMap.entrySet()){
					String name = entry.getKey();
					JDBCProperty property = propertyMap.get( name );
					if (property !=null){
						JDBCProperty sp = (JDBCProperty)entry.getValue();
						property.setValue( sp.getValue() );
					}
				}
				supDialog.setPropertyInfos( jdbcProperties );
				supDialog.setSelectedPropertyMap( selectedPropertyMap );
				// Only OK rewrites the URL; cancelling leaves urlText unchanged.
				if(supDialog.open() == IDialogConstants.OK_ID){//手动url+后面的自动加上
					String customURL = dialect.generateUrlWithPropertySuffix(jdbcURL, selectedPropertyMap);
					urlText.setText(customURL);
				}
			}
		
		} );
		// The button starts enabled only when the URL is hand-edited.
		selectUrlPropertyButton.setEnabled(!useDefaultURL);
		return selectUrlPropertyButton;
		
	}

	/**设置url输入框、自定义url选择框、参数选择按钮*/
	protected void createUrlArea(Composite rootComposite){
		// Check box in the first column, URL field next; without the property button the field
		// spans both remaining columns.
		GridData gridData  = new GridData( SWT.LEFT, SWT.FILL, false, false );
		gridData.horizontalSpan = 1;
		customURLButton = new Button( rootComposite, SWT.CHECK );
		customURLButton.setLayoutData(gridData);
		customURLButton.setText(Messages.getMessage( "dialog.button.customURL" ));
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false );
		gridData.horizontalSpan = supportUrlProperty()?1:2;
		urlText = new Text(rootComposite,SWT.BORDER);
		urlText.setLayoutData(gridData);
		String customURL = null;
		try{
			customURL = createNoCustomJdbcURL(getDialect(isSourcePage()));
		}catch(NumberFormatException e){
			SimpleMessageDialog.openError( getShell(), Messages.getMessage( "number.format.range",
					new Object[]{Integer.valueOf(0), Integer.valueOf(Integer.MAX_VALUE)} ) );
			return;
		}
			
		urlText.setText(customURL);	
		customURLButton.addSelectionListener(new SelectionListener(){

			@Override
			public void widgetDefaultSelected( SelectionEvent e ) {
				// Keyboard default selection is treated the same as a click.
				useDefaultURL = !customURLButton.getSelection();
				widgetSelected(e);
			}

			@Override
			public void widgetSelected( SelectionEvent e ) {
				// Hand-edited URL mode locks host, port, database and service, since their values
				// no longer feed the URL, and unlocks urlText and the property button.
				useDefaultURL = !customURLButton.getSelection();
				urlText.setEditable(!useDefaultURL);
				if( supportUrlProperty() ) {
					selectUrlPropertyButton.setEnabled( !useDefaultURL );
				}
				hostText.setEditable( useDefaultURL );
				portText.setEditable( useDefaultURL );
				if ( databaseCombo != null ) {
					databaseCombo.setEnabled( useDefaultURL );
				}
				if ( databaseText != null ) {
					databaseText.setEditable( useDefaultURL );
				}
				if(serviceText!=null){
					serviceText.setEditable( useDefaultURL );
				}
				
			}			
		});
		// Created after the listener is added but before lazyCreateControl fires it, so the
		// listener finds the button.
		if( supportUrlProperty() ) {
			selectUrlPropertyButton = createUrlPropertyButton(rootComposite);
		}
	}
	//是否支持jdbc url各种参数
	protected boolean supportUrlProperty(){
		return true;
	}
	
	/**
	 * Hook run before connecting; the base class only checks the URL.
	 */
	protected void checkBeforeConnect() throws Exception{
		doCheckUrl();
	}
	/**
	 * Only a hand-edited URL is checked. The URL is read from the current session, and the driver
	 * (custom jar or default) is asked whether it accepts it. On refusal, focus moves to urlText
	 * and the exception message is shown.
	 */
	protected void doCheckUrl() throws Exception {
		Dialect dialect = getDialect(isSourcePage());
		String url = getSession(isSourcePage()).getJdbcURL();
		boolean useCustomDriver = useDefaultDriverButton.getEnabled();
		String jdbcDriver; 
		if (useCustomDriver) {
			jdbcDriver = customDriverClassName;
		} else {
			jdbcDriver = dialect.getJdbcDriver();
		}
		if (!useDefaultURL) {
			boolean result = DriverLoader.loadDriverAndAction( 
					useCustomDriver ? customDriverPath : null, 
					dialect.getDatabaseVersion(),
					jdbcDriver, getDmType(), 
					driver ->{
						return driver.acceptsURL( url );
			} );			
			if(!result) {
				urlText.forceFocus();
				throw new Exception( Messages.getMessage( "error.invalidurl" ) );
			}
		}
	}
	/**
	 * Only fields that feed the dialect-built URL get a listener; user name and password do not
	 * affect the URL.
	 */
	protected void addFocusListeners() {
		setFocusListener(hostText);
		setFocusListener(portText);
        if (supportCharSet()) {
        	setFocusListener(charsCollectionCombo);           
        }
		if ( supportService() ) {
			setFocusListener(serviceText);			
		}
		if ( supportDatabase() ) {
			if ( databaseCombo != null ) {
				setFocusListener(databaseCombo);				
			} else if ( databaseText != null ) {
				setFocusListener(databaseText);
			}
		}
	}
	
	/**
	 * host,port,serviceText,catalog文本框设置焦点监听，失去焦点会修改url
	 */
	protected void setFocusListener(final Control control){
		// The control must be a Text, CCombo or Combo; any other type fails the Combo cast in
		// getControlText.
		final FocusAdapter focus = new FocusAdapter() {
            // The text is captured when focus is gained. The URL is rebuilt only if the text
            // changed before focus was lost, and never over a hand-entered URL.
            String tempText = getControlText();
          
            @Override
        	public void focusGained(FocusEvent e) {
        		tempText = getControlText();
        		super.focusGained(e);
        	}
        	@Override
        	public void focusLost(FocusEvent e) {
        		if (useDefaultURL && !tempText.equals(getControlText()))
        			urlText.setText(createNoCustomJdbcURL(getDialect(isSourcePage())));
        		super.focusLost(e);
        	}
        	String getControlText(){
        		if(control instanceof Text){
        			return ((Text)control).getText();
        		}else if(control instanceof CCombo){
        			return ((CCombo)control).getText();
        		}else{
        			return ((Combo)control).getText();
        		}
        	}

        };
        
        control.addFocusListener(focus);  
	}
	
	/**
	 * 数据库类型，默认返回null
	 */
	protected String getDmType(){
		// Passed to DriverLoader with each driver load; the base class supplies no type.
		return null;
	}
	
	/**
	 * When false, createDataSourceAreaComposite adds nothing.
	 */
	protected boolean canSelectDataSource(){
		return false;
	}
	
	//加载选中的数据源到界面上，预留钩子
	protected void loadDataSource(){
		
	}
	
	//准备数据源下拉框展示的数据源，预留钩子
	protected String[] prepareDataSource(){
		return new String[]{"<请选择>","1","2",};
	}
	/**
	 * 创建选择数据源控件
	 */
	protected void createDataSourceAreaComposite(Composite parent) {
		if(!canSelectDataSource()){
			return;
		}
		//是否加载数据源
		GridData gridData = new GridData(SWT.LEFT, SWT.FILL, false, false);
		gridData.horizontalSpan = 1;
		final Button selectDataSourceButton = new Button( parent, SWT.CHECK );
		selectDataSourceButton.setText("加载数据源(&L)");
		selectDataSourceButton.setLayoutData(gridData);
		selectDataSourceButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				dataSourceCombo.setEnabled(selectDataSourceButton.getSelection());
				if (selectDataSourceButton.getSelection()) {
					//触发数据源加载
					dataSourceCombo.notifyListeners(SWT.Selection,null);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		//加载要连接的数据源
		dataSourceCombo = new Combo(parent,SWT.BORDER | SWT.READ_ONLY);
		gridData = new GridData( GridData.HORIZONTAL_ALIGN_FILL );
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 2;
		dataSourceCombo.setLayoutData(gridData);
		dataSourceCombo.setItems(prepareDataSource());
		dataSourceCombo.select(0);
		dataSourceCombo.addListener(SWT.Selection, new Listener(){
			@Override
			public void handleEvent(Event event) {
				loadDataSource();
			}
		});
		selectDataSourceButton.notifyListeners(SWT.Selection,null);
	}
	
	/**
	 * Lays out the version label, a composite holding the version combo and the default-driver
	 * button, the custom-driver button in the third column, and a full-width driver version label.
	 * The version listener resets to the default driver, pushes the chosen version into the
	 * dialect and the session, and refreshes the driver version and the URL.
	 */
	protected void createDriverAreaComposite(Composite parent) {
		GridData labelData;
		labelData = new GridData( SWT.LEFT, SWT.CENTER, false, false );		
		dbVersionLabel = new Label( parent, SWT.NONE );
		dbVersionLabel.setText(Messages.getMessage( "page.database.dbversion" ));
		dbVersionLabel.setLayoutData( labelData );
		Composite dbVersionComposite = new Composite(parent,SWT.NONE);
		GridData dbVersionDridData = new GridData( SWT.FILL, SWT.CENTER, true, false );
		dbVersionComposite.setLayoutData(dbVersionDridData);
		GridLayout dbVersionLayout = new GridLayout( 2, false );
		dbVersionLayout.marginHeight = 0;
		dbVersionLayout.marginWidth = 0;
		dbVersionLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		dbVersionLayout.verticalSpacing = 0;
		dbVersionComposite.setLayout( dbVersionLayout );
		databaseVersionCombo = new Combo( dbVersionComposite, SWT.BORDER | SWT.READ_ONLY );
		GridData gridData = new GridData( SWT.FILL, SWT.CENTER, true, false );
		databaseVersionCombo.setLayoutData( gridData );
		
		databaseVersionCombo.setItems( getDialect(isSourcePage()).getSupportVersions() );
		databaseVersionCombo.addListener( SWT.Selection, new Listener() {
			public void handleEvent( Event event ) {
				customDriverChanged( false );
				getDialect(isSourcePage()).setDatabaseVersion( databaseVersionCombo.getText() );
				Session session = getSession(isSourcePage());
				if(session!=null){
					session.set( "DatabaseVersion", databaseVersionCombo.getSelectionIndex() );
				}
				setCurrentDriverVersion();
				urlText.setText(updateUrlByVersion());	
			}
		} );
		// The dialect's default version is chosen by text; without one the first supported version
		// is used. The notify then applies it.
		if ( getDialect(isSourcePage()).getDefaultDatabaseVersion() == null ) {
			databaseVersionCombo.select( 0 );
		} else {
			databaseVersionCombo.setText( getDialect(isSourcePage()).getDefaultDatabaseVersion() );			
		}
		databaseVersionCombo.notifyListeners(SWT.Selection, null);
		
		useDefaultDriverButton = new Button( dbVersionComposite, SWT.PUSH );
		useDefaultDriverButton.setText(Messages.getMessage( "common.button.usedefaultdriver" ));
		useDefaultDriverButton.setEnabled(false);
		gridData = new GridData( SWT.END, SWT.CENTER, false, false );
		useDefaultDriverButton.setLayoutData( gridData );	
		useDefaultDriverButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// Re-firing the version listener calls customDriverChanged(false), which disables
				// this button and returns the page to the default driver.
				databaseVersionCombo.notifyListeners(SWT.Selection, null);
				validatePage();
			}
		}
				 );
		
		useCustomDriverButton = new Button( parent, SWT.PUSH );
		useCustomDriverButton.setText(Messages.getMessage( "common.button.usecustomdriver" ));
		gridData = new GridData( SWT.CENTER, SWT.CENTER, false, false );
		useCustomDriverButton.setLayoutData( gridData );
		useCustomDriverButton.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected( SelectionEvent e ) {
				CustomDriverDialog customDriverDialog = new CustomDriverDialog(getShell());
				Dialect dialect = getDialect(isSourcePage());
				customDriverDialog.setDriverPath( customDriverPath);
				if ( StringUtil.isEmpty( customDriverClassName ) ) {
					customDriverDialog.setDriverClassName( dialect.getJdbcDriver() );
				} else {
					customDriverDialog.setDriverClassName( customDriverClassName);
				}				
				// On OK the new jar and class are adopted, a connected session is closed so the
				// next connection loads the new driver, and the dialect version is cleared.
				if ( customDriverDialog.open() == IDialogConstants.OK_ID ) {
					customDriverPath = customDriverDialog.getDriverPath();
					customDriverClassName = customDriverDialog.getDriverClassName();
					customDriverChanged( true );	
					Session oldSession = getSession(isSourcePage());
					if( oldSession != null && oldSession.isConnect() ){
						oldSession.close();
					}
					getDialect(isSourcePage()).setDatabaseVersion(null);
					validatePage();
				}
			}
		} );
		driverVersionLabel = new Label(parent,SWT.NONE);
		GridData versionLabelData = new GridData( GridData.BEGINNING, GridData.BEGINNING, false, false, 3, 1 );
		driverVersionLabel.setLayoutData( versionLabelData );
		setCurrentDriverVersion();
	}
	
	/**
	 * Any failure while reading the version is ignored. The label changes only when a non-empty
	 * version is found, so earlier text stays otherwise.
	 */
	protected void setCurrentDriverVersion(){
		String driverVersion = "";
		try{
			driverVersion = getDatabaseDriverVersion();
		}catch(Exception e){
		}
		if(StringUtil.isNotEmpty(driverVersion) && driverVersionLabel!=null){
			driverVersionLabel.setText(Messages.getMessage("page.database.version", new Object[]{driverVersion}));
			driverVersionLabel.redraw();
			driverVersionLabel.update();
		}
	}
	
	/**
	 * Clears cached property descriptions and selections so the URL property dialog reloads them
	 * for the new driver. Null checks are needed because the version listener calls this before
	 * the buttons exist.
	 */
	protected void customDriverChanged( boolean useCustomDriver ) {
		propertyInfos = null;
		jdbcProperties = null;
		selectedPropertyMap = new HashMap<String, Object>();
		if(useDefaultDriverButton!=null){
			useDefaultDriverButton.setEnabled( useCustomDriver );
		}
		if(databaseVersionCombo != null){
			databaseVersionCombo.setEnabled( !useCustomDriver );
		}
		if(dbVersionLabel != null){
			dbVersionLabel.setEnabled( !useCustomDriver );
		}
		setCurrentDriverVersion();
	}
	/**
	 * Always loads the dialect's default driver for the selected version, even in custom-driver
	 * mode.
	 */
	protected String getDatabaseDriverVersion(){
		Dialect dialect = getDialect(isSourcePage());
		return DriverLoader.loadDefaultDriverAndGetVersion( dialect.getDatabaseVersion(),
				dialect.getJdbcDriver(), getDmType() );
	}
	/**
	 * Hook for subclasses whose URL depends on the version; the base class returns the current
	 * text, so the version listener leaves the URL unchanged.
	 */
	protected String updateUrlByVersion(){
		return urlText.getText();
	}
}
