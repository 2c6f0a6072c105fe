/*
 * Base class for transform wizard pages; it keeps each page's fields in step with the shared
 * transformer's configuration and database sessions. The first time a page becomes visible, it
 * fills itself from the transformer configuration if the metadata says a config file is in use.
 * Otherwise it only validates. Page completion and forward navigation write the page back through
 * writePage, except while the page is being shown or loaded, which the showingPage and
 * loadingConfig flags guard. Before the next page opens, beforeNextPageShow builds a new session
 * for the page's side (source or destination) and closes the old one. It then connects and records
 * data types, catalog, schema, keywords and the dialect in the metadata and the session.
 */
package com.norrolix.dts.core.gui.wizard;

import com.norrolix.common.gui.dialog.ProgressDialog;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.gui.wizard.AbstractWizardPage;
import com.norrolix.common.gui.wizard.ILazyWizardPage;
import com.norrolix.common.gui.wizard.IWizardContainer3;
import com.norrolix.common.gui.wizard.IWizardPageListener;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.DataType;
import com.norrolix.dts.core.model.Dm7FastLoaderProperty;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.TransformStrategy;
import com.norrolix.dts.core.service.ITransformService;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.driver.DriverLoader;
import com.norrolix.dts.plugin.support.service.Dm7TransformService;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.help.HelpSystem;

import java.sql.Driver;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public abstract class AbstractTransformWizardPage extends AbstractWizardPage
{
    protected Log                        log                        = LogFactory.getLog(AbstractTransformWizardPage.class);

    /**
     * 是否需要加载配置文件，默认是true
     */
    private boolean                      needLoadConfig             = true;

    /**
     * Chooses the side that sessions, dialect, transform service and catalog are written to; it
     * defaults to source, so destination pages must call setSourcePage(false).
     */
    private boolean                      isSourcePage               = true;
    /**
     * True only while setVisible runs, so setPageComplete calls made during display do not save
     * the page.
     */
    protected boolean                    showingPage                = false;
    /**
     * True while loaded values are pushed into the page, so the validation they trigger does not
     * write the configuration back.
     */
    protected boolean                    loadingConfig              = false;
    /**
     * Only controls whether beforeNextPageShow shows a connection error dialog; a failure still
     * returns false either way.
     */
    protected boolean                    showMessageWhenFailedToNextPage = true;

    public AbstractTransformWizardPage(String pageName)
    {
        this(pageName, null, null);
    }

    public AbstractTransformWizardPage(String pageName, String title)
    {
        this(pageName, title, null);
    }

    public AbstractTransformWizardPage(String pageName, String title, ImageDescriptor titleImage)
    {
        super(pageName, title, titleImage);
    }

    /**
     * The container must implement IWizardContainer3, or the cast below throws ClassCastException.
     */
    public void createControl(Composite parent)
    {
        // Calls the superclass version so that this class's override does not build or save
        // metadata before the controls exist.
        super.setPageComplete(false);
        super.createControl(parent);
        ((IWizardContainer3) getContainer()).addWizardPageListener(new IWizardPageListener() {
            public void gotoPreviousPage(IWizardPage page)
            {

            }

            public void gotoNextPage(IWizardPage page)
            {
                // Every page registers its own listener, so the identity check makes sure only the
                // page being left saves itself.
                if (page == AbstractTransformWizardPage.this && canSavePageMetadata())
                {
                    savePageMetadata();
                }
            }
        });
    }

    public void performHelp()
    {
        // With a dialog container, an empty context id falls back to the general help contents.
        if (isDialogContainer())
        {
            String contextId = getHelpContextId();
            if (contextId != null)
            {
                HelpSystem.displayHelp(contextId);
            }
            else
            {
                HelpSystem.displayHelp();
            }
        }
        else
        {
            String contextId = getHelpContextId();
            // The workbench is handed the context id even when it is null.
            WorkbenchManager.displayHelp(contextId);
        }
    }

    protected String getHelpContextId()
    {
        return null;
    }

    public void setVisible(boolean visible)
    {
        // 显示页面期间不保存页面元数据
        showingPage = true;
        super.setVisible(visible);
        // Loads at most once per activation: needLoadConfig is cleared afterwards and is set again
        // only when the previous page's beforeNextPageShow runs.
        if (visible && needLoadConfig)
        {
            TransformerMetaData metaData = this.getTransformerMetaData();
            if (metaData != null && metaData.isUseConfigFile())
            {
                // loadConfig only posts work with asyncExec, so the filling happens after this
                // method returns, when showingPage is already false again.
                loadConfig();
            }
            else
            {
                validatePage();
            }
            needLoadConfig = false;
        }
        showingPage = false;
    }

    private void loadConfig()
    {
        if (loadConfigWithProgress()) // 进度浮层方式
        {
            Display display = getShell().getDisplay();
            // The outer asyncExec defers the progress dialog until the current UI event has
            // finished.
            display.asyncExec(new Runnable() {
                public void run()
                {
                    ProgressDialog.runWithProgress(getShell(), new ProgressDialog.Task() {
                        public void run() throws Exception
                        {
                            // Loads this page's section, keyed by the page name, into the
                            // transformer before the page controls are touched.
                            getTransformer().getConfiguration().fillPage(getTransformer(),
                                    AbstractTransformWizardPage.this.getName());
                            // fillPage and validatePage are posted back with asyncExec, which runs
                            // them on the UI thread.
                            getShell().getDisplay().asyncExec(new Runnable() {
                                public void run()
                                {
                                    // In this mode loadingConfig covers only the page fill and
                                    // validation, not the configuration read above.
                                    loadingConfig = true;
                                    try
                                    {
                                        fillPage();
                                        validatePage();
                                    }
                                    finally
                                    {
                                        loadingConfig = false;
                                    }
                                }
                            });
                        }

                        public String getTitle()
                        {
                            return Messages.getMessage("loadconfig.title");
                        }

                        public String getName()
                        {
                            return Messages.getMessage("loadconfig.name");
                        }

                        public boolean isCancelable()
                        {
                            return false;
                        }

                        // Read failures are shown in a non-fatal exception dialog instead of being
                        // thrown.
                        public void handleException(Throwable t)
                        {
                            ExceptionDialog.showException(getShell(),
                            		Messages.getMessage("error.readconfig"), t,
                            		false);
                        }
                    });
                }
            });
        }
        else
        // 忙钟方式
        {
            Display display = getShell().getDisplay();
            display.asyncExec(new Runnable() {
                public void run()
                {
                    try
                    {
                        SWTUtility.showBusyCursor();
                        // Here the flag is set before the configuration read as well, so every
                        // step in this runnable is guarded.
                        loadingConfig = true;
                        getTransformer().getConfiguration().fillPage(getTransformer(), getName());
                        fillPage();
                        validatePage();
                    }
                    catch (Throwable t)
                    {
                        ExceptionDialog.showException(getShell(),
                        		Messages.getMessage("error.readconfig"), t,
                        		false);
                        return;
                    }
                    finally
                    {
                        // The flag and cursor are reset even after an error, so later
                        // setPageComplete calls can save again.
                        loadingConfig = false;
                        SWTUtility.showNormalCursor();
                    }
                }
            });
        }
    }

    /**
     * 是否以进度浮层方式加载配置文件
     * 
     * @return true - 以进度浮层方式加载 false - 以忙钟方式加载
     */
    protected boolean loadConfigWithProgress()
    {
        // The default is the busy-cursor mode; subclasses return true to load behind a progress
        // dialog.
        return false;
    }

    /**
     * 待子类使用该函数，以便自己控制是否启用”下一页“按钮
     * 
     * @param complete
     */
    public void setPageComplete(boolean complete)
    {
        super.setPageComplete(complete);
        // Any call, with true or false, rebuilds the session metadata and writes the page when
        // saving is allowed. Example: validatePage running during loadConfig finds loadingConfig
        // true, so nothing is written.
        if (canSavePageMetadata())
        {
            this.createPageMetadata();
            this.savePageMetadata();
        }
    }

    public boolean canSavePageMetadata()
    {
        // Saving needs a transformer, and it must not happen during display or config loading.
        if (this.getTransformer() == null || showingPage || loadingConfig)
        {
            return false;
        }
        return true;
    }

    /**
     * Hook run after the configuration has filled the transformer for this page; by default it
     * leaves the page unchanged.
     */
    protected void fillPage()
    {
    }

    public void savePageMetadata()
    {
        // The page name is the key for the configuration section, matching the key used by
        // fillPage in loadConfig.
        getTransformer().getConfiguration().writePage(getTransformer(), getName());
    }
    
    /**
     * 使用当前界面信息（连接信息和catalog信息），创建新的session，并保存相关数据
     * 供setPageComplete时调用保存页面的相关数据
     */
    public void createPageMetadata()
    {
        Session newSession = createSession();
        // If there is no session or no JDBC URL, the stored session is left in place.
        if (newSession == null || newSession.getJdbcURL() == null)
        {
            return;
        }

        TransformerMetaData transformerMetaData = getTransformerMetaData();
        // The previous session for the same side is closed first; errors from close are ignored,
        // so the replacement still happens.
        Session oldSession = isSourcePage() ? transformerMetaData.getSourceSession()
                                        : transformerMetaData.getDestSession();
        if (oldSession != null)
        {
            try
            {
                oldSession.close();
            }
            catch (Throwable te)
            {
            }
        }
        // The new session is stored without connecting; only beforeNextPageShow connects.
        if (isSourcePage())
        {
            transformerMetaData.setSourceSession(newSession);
        }
        else
        {
            transformerMetaData.setDestSession(newSession);
        }
    }

    /**
     * 显示下一页前，用当前界面信息建立连接并保存连接相关的元数据
     * 
     * @return 是否可以进入下一页
     */
    public boolean beforeNextPageShow()
    {
        // session信息在各个界面中保存
        if (!(getWizard() instanceof AbstractTransformWizard))
        {
            // Wizards of other types get no session handling, and navigation is allowed.
            return true;
        }

        // The next page must exist and implement ILazyWizardPage; otherwise this line throws.
        ILazyWizardPage nextPage = (ILazyWizardPage) getNextPage();

        // 标记下一个界面需要刷新和重新加载配置
        nextPage.setNeedRefresh(true);
        // Makes the next page reload its configuration section the next time it becomes visible.
        if (nextPage instanceof AbstractTransformWizardPage)
        {
            ((AbstractTransformWizardPage)nextPage).setNeedLoadConfig(true);
        }

        // session信息一直保存
        Session newSession = createSession();
        if (newSession == null || newSession.getJdbcURL() == null)
        {
            // With no usable connection data the page may still advance, and the stored session is
            // kept.
            return true;
        }

        TransformerMetaData transformerMetaData = getTransformerMetaData();
        Session oldSession = isSourcePage() ? transformerMetaData.getSourceSession()
                                        : transformerMetaData.getDestSession();
        if (oldSession != null)
        {
            try
            {
                oldSession.close();
            }
            catch (Throwable te)
            {
            }
        }
        // The dialect is taken from the same side as the session, and it later receives data types
        // and keywords.
        Dialect dialect = null;
        if (isSourcePage())
        {
            dialect = getTransformer().getSourceDialect();
            transformerMetaData.setSourceSession(newSession);
        }
        else
        {
            dialect = getTransformer().getDestDialect();
            transformerMetaData.setDestSession(newSession);
        }

        ITransformService transformService = isSourcePage() ? getTransformer().getSourceTransformService()
                                                        : getTransformer().getDestTransformService();
        if (transformService == null)
        {
            // Without a transform service the new session is already stored but never connected,
            // and navigation goes ahead.
            return true;
        }

        try
        {
            // 测试连接
            connect(newSession);

            // 获取数据库数据类型映射关系
            try
            {
                // A failure to read data types is only logged and does not block navigation.
                DataType[] dataTypes = transformService.getDataTypes(newSession);
                for (DataType dataType : dataTypes)
                {
                    // Each database type code is mapped to its type name in the dialect.
                    dialect.registerColumnType(dataType.getTypeCode(), dataType.getTypeName());
                }
            }
            catch (Exception e)
            {
                log.info(e.getMessage(), e);
            }

            // 保存、显示界面信息
            if (isSourcePage())
            {
                transformerMetaData.setSourceCatalog(transformService.getCurrentCatalog(
                        newSession));
            }
            else
            {
                transformerMetaData.setDestCatalog(transformService.getCurrentCatalog(
                        newSession));
            }

            // 保存、显示界面信息
            if (!isSourcePage())
            {
                // 自动检测d7 集群是否在MPP模式
                if(transformService instanceof Dm7TransformService)
                {
                    // Only destination sessions served by Dm7TransformService are checked, and the
                    // result is stored on the session.
                    boolean mpp = ((Dm7TransformService) transformService).isMpp(newSession);
                    newSession.setMpp(mpp);
                }
                
                // 获取目标库schema
                String[] destSchemas = null;
                try
                {
                    // Only RuntimeException is absorbed here; the destination schema is then left
                    // unchanged.
                    destSchemas = transformService.getSchemas(newSession);
                }
                catch (RuntimeException e)
                {
                    destSchemas = null;
                    //不显示异常，继续操作
                }
                // A null or empty list leaves the metadata alone. Example: for {"A","B"} the
                // service picks the current schema, and both the pick and the full list are
                // stored.
                if (destSchemas != null && destSchemas.length > 0)
                {
                    String destSchema = transformService.getCurrentSchema(newSession, destSchemas);
                    transformerMetaData.setDestSchema(destSchema);
                    transformerMetaData.setDestSchemas(destSchemas);
                }
            }
            // 设置数据库关键字
            dialect.setKeywords(transformService.getKeywords(newSession));
            //把dialect传入newSession
            ((DTSSession)newSession).setDialect(dialect);
         
        }
        catch (Exception e)
        {
            // Any exception from connecting, catalog, schema or keyword lookup keeps the wizard on
            // this page.
            if(showMessageWhenFailedToNextPage)
            {
                ExceptionDialog.showException(getShell(),Messages.getMessage("error.connect.fails"),
                                              e, false);
            }
            
            return false;
        }
        
        return true;
    }

    protected void connect(Session newSession)
    {
        // Connection settings are read from the session by these keys; the session must be a
        // DTSSession, because it is cast below.
        String jdbcDriver = (String) (newSession.get("DriverClassName"));
        String customDriverPath = (String) (newSession.get("DriverPath"));
        String dmtype = (String) (newSession.get("dmType"));
        // A non-empty DriverPath loads the named driver class from that path; otherwise a default
        // driver is chosen by class name and dmType.
        boolean isUseCustomDriver = StringUtil.isNotEmpty(customDriverPath);
        // 加载驱动类
        if(isUseCustomDriver)
        {
            Driver driver = DriverLoader.loadDrivers(customDriverPath, jdbcDriver);
            ((DTSSession) newSession).setDriver(driver);
            try
            {
                newSession.connect();
            }
            finally
            {
                // The custom driver is unloaded after connect returns or throws.
                DriverLoader.unloadDrivers(customDriverPath);
            }
        }else{//使用默认驱动
            Driver driver = DriverLoader.loadDefaultDriver(jdbcDriver, dmtype);
            ((DTSSession) newSession).setDriver(driver);
            try
            {
                newSession.connect();
            }
            finally
            {
                // The default driver is likewise unloaded after the connection attempt, whatever
                // its outcome.
                DriverLoader.unloadDefaultDriver(jdbcDriver);
            }
        }
        
    }
    /**
     * Returns null when the wizard is not an ITransformWizard, and canSavePageMetadata then stops
     * all saving.
     */
    protected ITransformer getTransformer()
    {
        IWizard wizard = getWizard();
        if (wizard instanceof ITransformWizard)
        {
            ITransformWizard transWizard = (ITransformWizard) wizard;
            return transWizard.getTransformer();
        }
        return null;
    }

    /**
     * Returns null when there is no transformer, and setVisible then only validates.
     */
    protected TransformerMetaData getTransformerMetaData()
    {
        ITransformer jobUnit = getTransformer();
        if (jobUnit != null)
        {
            return jobUnit.getMetaData();
        }
        return null;
    }

    /**
     * Called for a fresh session each time. connect and beforeNextPageShow cast the result to
     * DTSSession, so overrides must return one.
     */
    protected Session createSession()
    {
        return new com.norrolix.dts.core.session.DTSSession();
    }

    public boolean isSourcePage()
    {
        return isSourcePage;
    }

    public void setSourcePage(boolean isSourcePage)
    {
        this.isSourcePage = isSourcePage;
    }

    public boolean isNeedLoadConfig()
    {
        return needLoadConfig;
    }

    /**
     * Set to true by the previous page's beforeNextPageShow.
     */
    public void setNeedLoadConfig(boolean needLoadConfig)
    {
        this.needLoadConfig = needLoadConfig;
    }
    
    /**
     * POLICY_USE_FLDR of 1 adds USE_FLDR in both cases, and 3 adds it only when the destination
     * table does not exist. Any other value removes it. Each add also sets the loader parameters
     * from createFloaderPara.
     */
    protected void addFldrStrategy(TransformItem transformItem, boolean destTableExist) 
    {
        if(destTableExist)
        {
            //目标表已经存在，判断策略
            if(Constant.POLICY_USE_FLDR==1)
            {
                transformItem.getTransformStrategies().add(TransformStrategy.USE_FLDR);
                transformItem.setFloaderPara(createFloaderPara(transformItem));
            }else
            {
                transformItem.getTransformStrategies().remove(TransformStrategy.USE_FLDR);
            }
        }
        else
        {
            //目标表不存在，判断策略
            if(Constant.POLICY_USE_FLDR==1||Constant.POLICY_USE_FLDR==3)
            {
                transformItem.getTransformStrategies().add(TransformStrategy.USE_FLDR);
                transformItem.setFloaderPara(createFloaderPara(transformItem));
            }else{
                transformItem.getTransformStrategies().remove(TransformStrategy.USE_FLDR);
            }
        }
    }
    
    /**
     * Hook for subclasses; the default ignores the item and returns a new property object.
     */
    protected Dm7FastLoaderProperty createFloaderPara(TransformItem transformItem) 
    {
        return new Dm7FastLoaderProperty();
    }
    
	/**
	 * 根据属性，判断系统是否支持配置文件(也可以称为脚本文件)的生成
	 */
	protected boolean isSaveConfig()
	{
		try{
			// Boolean.valueOf returns true only for "true" in any letter case. Example: "TRUE"
			// enables saving, "yes" does not; a missing property or an exception gives false.
			String value = System.getProperty("support_save_config");
			if(value==null)
			{
				return false;
			}
			return Boolean.valueOf(value);
		}catch (Exception e) {
			return false;
		}
	}
}
