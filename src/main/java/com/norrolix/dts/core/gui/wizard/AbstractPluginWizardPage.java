/*
 * Base page that keeps a plugin's source or destination connection page in step with the plugin's
 * saved configuration. On the first showing after needLoadConfig is set, it fills the page from
 * the configuration and validates it. Later completeness changes rebuild this side's session in
 * the plugin metadata and write the page back, except while the page is being shown or loaded.
 * Moving on replaces the session, connects, loads metadata, and marks the next page to refresh and
 * reload.
 */
package com.norrolix.dts.core.gui.wizard;

import com.norrolix.common.gui.dialog.ProgressDialog;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.gui.wizard.AbstractWizardPage;
import com.norrolix.common.gui.wizard.ILazyWizardPage;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.BaseConfigMode;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.core.transformer.BaseMetaData;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.help.HelpSystem;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.widgets.Composite;

public abstract class AbstractPluginWizardPage extends AbstractWizardPage {
	protected Log log = LogFactory.getLog(AbstractPluginWizardPage.class);

	private boolean needLoadConfig = true; // 是否需要加载配置

	private boolean isSourcePage = true; // 本页是否源页面

	/**
	 * True only while setVisible runs, so completeness changes fired by showing the page do not
	 * save it.
	 */
	protected boolean showingPage = false;
	protected boolean loadingConfig = false;

	protected boolean showMessageWhenFailedToNextPage = true; // 下一页时失败是否显示失败提示信息

	public AbstractPluginWizardPage(String pageName) {
		this(pageName, null, null);
	}

	public AbstractPluginWizardPage(String pageName, String title) {
		this(pageName, title, null);
	}

	public AbstractPluginWizardPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	/**
	 * Goes through super so the initial incomplete state does not trigger the metadata save in the
	 * override below.
	 */
	public void createControl(Composite parent) {
		super.setPageComplete(false);
		super.createControl(parent);
	}

	/**
	 * Inside a dialog, a null context id falls back to the general help; in the workbench the id
	 * is passed on even when null.
	 */
	public void performHelp() {
		if (isDialogContainer()) {
			String contextId = getHelpContextId();
			if (contextId != null) {
				HelpSystem.displayHelp(contextId);
			} else {
				HelpSystem.displayHelp();
			}
		} else {
			String contextId = getHelpContextId();
			WorkbenchManager.displayHelp(contextId);
		}
	}

	protected String getHelpContextId() {
		return null;
	}

	/**
	 * Config loads only on the first visible showing after needLoadConfig is set; later showings
	 * skip it until the previous page's beforeNextPageShow sets the flag again. Without metadata,
	 * or with config files off, the page is only validated.
	 */
	public void setVisible(boolean visible) {
		showingPage = true;
		super.setVisible(visible);
		if (visible) {
			if (needLoadConfig) {
				BaseMetaData metaData = getMetaData();
				if (metaData != null && metaData.isUseConfigFile())
					loadConfig();
				else
					validatePage();
				needLoadConfig = false;
			}
		}
		showingPage = false;
	}

	@Override
	public boolean beforePreviousPageShow() {
		return super.beforePreviousPageShow();
	}

	private void loadConfig() {
		// Both paths defer to the display queue. loadingConfig holds from here until the page is
		// filled, so the completeness updates fired meanwhile (the page shown with its defaults,
		// then fillPage and validatePage) do not write the page back over the configuration.
		loadingConfig = true;
		// Progress path: the configuration is read inside the progress task, then fillPage and
		// validatePage are posted back to the display thread; a failed read clears loadingConfig
		// in handleException.
		if (loadConfigWithProgress()) {
			getShell().getDisplay().asyncExec(new Runnable() {
				public void run() {
					ProgressDialog.runWithProgress(getShell(), new ProgressDialog.Task() {
						public void run() throws Exception {
							fillPageFromConfiguration(AbstractPluginWizardPage.this.getName());

							getShell().getDisplay().asyncExec(new Runnable() {
								public void run() {
									loadingConfig = true;
									try {
										fillPage();
										validatePage();
									} finally {
										loadingConfig = false;
									}
								}
							});
						}

						public String getTitle() {
							return Messages.getMessage("loadconfig.title"); //$NON-NLS-1$
						}

						public String getName() {
							return Messages.getMessage("loadconfig.name"); //$NON-NLS-1$
						}

						public boolean isCancelable() {
							return false;
						}

						public void handleException(Throwable t) {
							loadingConfig = false;
							ExceptionDialog.showException(getShell(), Messages.getMessage("error.readconfig"), t, false); //$NON-NLS-1$
						}
					});
				}
			});
		} else {
			// Busy-cursor path: reading, filling and validating run in one display task; the inner
			// finally clears loadingConfig before any error dialog, and the cursor is restored in
			// every case.
			getShell().getDisplay().asyncExec(new Runnable() {
				public void run() {
					try {
						SWTUtility.showBusyCursor();
						loadingConfig = true;
						try {
							fillPageFromConfiguration(AbstractPluginWizardPage.this.getName());
							fillPage();
							validatePage();
						} finally {
							loadingConfig = false;
						}
					} catch (Throwable t) {
						ExceptionDialog.showException(getShell(), Messages.getMessage("error.readconfig"), t, false); //$NON-NLS-1$
					} finally {
						SWTUtility.showNormalCursor();
					}
				}
			});
		}
	}

	protected boolean loadConfigWithProgress() {
		return false;
	}

	/**
	 * Each completeness change, once canSavePageMetadata allows it, rebuilds this page's session
	 * in the metadata and writes the page to the configuration.
	 */
	@Override
	public void setPageComplete(boolean complete) {
		super.setPageComplete(complete);
		if (canSavePageMetadata()) {
			createPageMetadata();
			savePageMetadata();
		}
	}

	/**
	 * Updates completeness without the session rebuild and configuration write done by
	 * setPageComplete.
	 */
	protected void doSetPageComplete(boolean complete) {
		super.setPageComplete(complete);
	}

	/**
	 * False with no plugin, or while showingPage or loadingConfig is set.
	 */
	public boolean canSavePageMetadata() {
		if (getPluginer() != null && !showingPage && !loadingConfig)
			return true;
		return false;
	}

	protected void fillPage() {
	}

	public void savePageMetadata() {
		writePageToConfiguration(getName());
	}

	/**
	 * Replaces the session on this page's side only when the new one has a JDBC URL; the old
	 * session is closed first, and any error from closing is swallowed so the swap still happens.
	 */
	public void createPageMetadata() {
		Session newSession = createSession();
		if (newSession != null && newSession.getJdbcURL() != null) {
			final BaseMetaData transformerMetaData = getMetaData();
			Session oldSession = null;
			if (this.isSourcePage()) {
				oldSession = transformerMetaData.getSourceSession();
			} else {
				oldSession = transformerMetaData.getDestSession();
			}
			if (oldSession != null) {
				try {
					oldSession.close();
				} catch (Throwable ignored) {
				}
			}

			if (this.isSourcePage()) {
				transformerMetaData.setSourceSession(newSession);
			} else {
				transformerMetaData.setDestSession(newSession);
			}
		}
	}

	/**
	 * Returns true with no work unless the wizard is an AbstractPluginWizard; returning false
	 * keeps the wizard on this page.
	 */
	public boolean beforeNextPageShow() {
		if (!(getWizard() instanceof AbstractPluginWizard)) {
			return true;
		}
		// The next page must implement ILazyWizardPage or this cast fails; it is told to refresh
		// and, if it is a plugin page, to reload its configuration when shown.
		ILazyWizardPage nextPage = (ILazyWizardPage) getNextPage();
		nextPage.setNeedRefresh(true);
		if (nextPage instanceof AbstractPluginWizardPage) {
			((AbstractPluginWizardPage) nextPage).setNeedLoadConfig(true);
		}

		Session newSession = createSession();
		if (newSession != null && newSession.getJdbcURL() != null) {
			final BaseMetaData transformerMetaData = getMetaData();
			Session oldSession = null;
			if (isSourcePage()) {
				oldSession = transformerMetaData.getSourceSession();
			} else {
				oldSession = transformerMetaData.getDestSession();
			}
			if (oldSession != null) {
				try {
					oldSession.close();
				} catch (Throwable ignored) {
				}
			}

			// Dialect and service come from the pluginer side matching this page; with no service,
			// the new session is stored unconnected and navigation proceeds.
			Dialect dialect = getDialect(isSourcePage());
			if (isSourcePage()) {
				transformerMetaData.setSourceSession(newSession);
			} else {
				transformerMetaData.setDestSession(newSession);
			}
			IDbService transformService = getTransformService(this.isSourcePage());
			if (transformService == null) {
				return true;
			}
			// Needs createSession to return a DTSSession. Any exception from checkBeforeConnect,
			// connecting or loading metadata blocks navigation, with an error dialog unless
			// showMessageWhenFailedToNextPage is false.
			try {
				((DTSSession) newSession).setDialect(dialect);
				checkBeforeConnect();
				connect(newSession);
				((DTSSession) newSession).fillMetaData(transformService, transformerMetaData, dialect, isSourcePage,
						getPluginer().getId());
				return true;
			} catch (Exception e) {
				if (showMessageWhenFailedToNextPage) {
					ExceptionDialog.showCommonException(getShell(), Messages.getMessage("error.connect.fails"), e);
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * Hook run before connecting; throwing stops the move to the next page.
	 */
	protected void checkBeforeConnect() throws Exception {
	}
	
	protected void connect(Session newSession) {
		((DTSSession) newSession).loadDriverAndConnect();
	}

	/**
	 * Null when the wizard does not implement IPluginWizard; the getters below that call
	 * getPluginer() directly expect it to be present.
	 */
	protected IPluginer getPluginer() {
		IWizard wizard = getWizard();
		if (wizard instanceof IPluginWizard) {
			return ((IPluginWizard) wizard).getPluginer();
		}
		return null;
	}

	protected BaseMetaData getMetaData() {
		IPluginer pluginer = getPluginer();
		if (pluginer != null) {
			return pluginer.getMetaData();
		}
		return null;
	}

	protected BaseConfigMode getConfig() {
		BaseMetaData metaData = getMetaData();
		if (metaData == null) {
			return null;
		}
		return metaData.getConfig();
	}

	/**
	 * The pluginer must also be an ITransformer, and for getTransformerMetaData its metadata must
	 * be a TransformerMetaData.
	 */
	protected ITransformer getTransformer() {
		IWizard wizard = getWizard();
		if (wizard instanceof IPluginWizard) {
			return (ITransformer) ((IPluginWizard) wizard).getPluginer();
		}
		return null;
	}

	protected TransformerMetaData getTransformerMetaData() {
		ITransformer transformer = getTransformer();
		if (transformer != null) {
			return (TransformerMetaData) transformer.getMetaData();
		}
		return null;
	}

	/**
	 * Expects the metadata to exist; isSource picks the source or destination session.
	 */
	protected Session getSession(boolean isSource) {
		return isSource ? getMetaData().getSourceSession() : getMetaData().getDestSession();
	}

	protected Dialect getDialect(boolean isSource) {
		return isSource ? getPluginer().getSourceDialect() : getPluginer().getDestDialect();
	}

	protected IDbService getTransformService(boolean isSource) {
		return isSource ? getPluginer().getSourceService() : getPluginer().getDestService();
	}

	protected void writePageToConfiguration(String pageName) {
		getPluginer().getConfiguration().writePage(getPluginer(), pageName);
	}

	protected void fillPageFromConfiguration(String pageName) {
		getPluginer().getConfiguration().fillPage(getPluginer(), pageName);
	}

	/**
	 * The result must be a DTSSession for beforeNextPageShow and connect, and it is kept only if
	 * its JDBC URL is set.
	 */
	protected Session createSession() {
		return new DTSSession();
	}

	public boolean isSourcePage() {
		return isSourcePage;
	}

	public void setSourcePage(boolean isSourcePage) {
		this.isSourcePage = isSourcePage;
	}

	public boolean isNeedLoadConfig() {
		return needLoadConfig;
	}

	public void setNeedLoadConfig(boolean needLoadConfig) {
		this.needLoadConfig = needLoadConfig;
	}
	
	/**
	 * True only when the source type is MySQL; needs a pluginer.
	 */
	protected boolean isDbToSchema() {
		if(this.getPluginer().getSourceType() == DataSourceType.MYSQL)
			return true;
		return false;
	}
	
}
