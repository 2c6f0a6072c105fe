package com.norrolix.tool;

import com.norrolix.common.gui.util.ExceptionHandler;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.registry.IRegistryHandler;
import com.norrolix.common.registry.manager.IRegistryManager;
import com.norrolix.common.registry.manager.spi.RegistryManagerProvider;
import com.norrolix.common.service.registry.handler.DefaultServiceRegistryHandler;
import com.norrolix.common.util.JarUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Start of a tool that runs as a plain SWT program, without the workbench. start() sets up the
 * locale, the message and image resources of the tools, the handling of UI errors and the
 * registry; a subclass then opens its own window. stop() releases what start() took.
 */
public abstract class ToolStartup {

	/**
	 * Sets up the tool. Subclasses call it first, then register their own resources and open
	 * their window on the display's thread; the plugins are registered once that window's event
	 * loop runs.
	 */
	public void start() {
		Locale locale = SystemUtil.getExternalLocale();
		Messages.setDefaultLocale(locale);
		SystemUtil.setDefaultLocale(locale);

		Messages.registerResource("/com/norrolix/tool/resource/i18n/messages", this);
		Messages.registerResource("/com/norrolix/tool/resource/i18n/base/messages", this);
		Messages.registerResource("/com/norrolix/tool/resource/i18n/commons_gui/messages", this);
		Messages.registerResource("/com/norrolix/tool/resource/i18n/commons_sql/messages", this);
		Messages.registerResource("/com/norrolix/tool/resource/i18n/commons_dao/messages", this);
		ImageFactory.addImagePackage("/com/norrolix/tool/resource/image");
		ImageFactory.addClassLoader(ToolStartup.class.getClassLoader());

		// The display is made on this thread, which then is the UI thread.
		Display.getDefault();
		// UI errors reported through ExceptionHandler get the exception dialog, and the cursor is
		// reset so it does not stay busy.
		ExceptionHandler.setExceptionHandler(new ExceptionHandler() {

			public void handleException(Shell shell, Throwable t) {
				ExceptionDialog.showException(shell, t.getMessage(), t, false);
				SWTUtility.showNormalCursor(shell);
			}
		});
		ExceptionHandler.init();

		// The plugins are registered when the event loop first runs, after the subclass has
		// registered its own resources, because plugins read their texts when they are created.
		Display.getDefault().asyncExec(new Runnable() {

			public void run() {
				startRegistry();
			}
		});
	}

	/**
	 * Ends the tool: closes the shells still open and disposes the display, with the images and
	 * fonts made on it. Call it on the thread that called start().
	 */
	public void stop() {
		Display display = Display.getCurrent();
		if (display != null && !display.isDisposed()) {
			for (Shell shell : display.getShells()) {
				if (!shell.isDisposed()) {
					shell.dispose();
				}
			}
			display.dispose();
		}
	}

	/**
	 * Registers the plugins, services and scripts found in the bundles. The bundles are the
	 * entries of the norrolix.registry.classpath system property (split on the platform path
	 * separator) when it is set, else every file beside the jar that holds this class, or its class
	 * folder alone when it is not in a jar. It returns when the registration has finished.
	 */
	protected void startRegistry() {
		List<Object> bundles = new ArrayList<Object>();
		String classpath = System.getProperty("norrolix.registry.classpath");
		if (classpath == null || classpath.trim().length() == 0) {
			File file = JarUtil.getPackageFile(ToolStartup.class);
			if (file != null && file.getParentFile() != null) {
				File[] files = file.isDirectory() ? new File[] { file } : file.getParentFile().listFiles();
				if (files != null) {
					for (File f : files) {
						bundles.add(f);
					}
				}
			}
		} else {
			for (String path : classpath.split(SystemUtil.PATH_SEPARATOR)) {
				bundles.add(path);
			}
		}

		IRegistryManager registryManager = RegistryManagerProvider.provider().createRegistryManager();
		registryManager.addHandler(new DefaultServiceRegistryHandler());
		IRegistryHandler[] handlers = getRegistryHandlers();
		if (handlers != null) {
			for (IRegistryHandler registryHandler : handlers) {
				registryManager.addHandler(registryHandler);
			}
		}
		registryManager.addBundles(bundles.toArray());
		registryManager.start();
		registryManager.waitFinish();
	}

	/**
	 * The handlers of the tool's own kinds of plugins, added after the default service handler.
	 * Null (the default) adds none.
	 */
	protected IRegistryHandler[] getRegistryHandlers() {
		return null;
	}
}
