/*
 * Launches the data transfer tool in one of two modes, chosen by main: an interactive wizard
 * dialog, or a headless run of one transform file. Both modes register help contexts, image
 * locations and message bundles before any work. The headless mode starts the registry, parses the
 * file into a task, and runs an ExecutorWorker on the calling thread, printing its log entries to
 * standard output. The descrypt flag is the only state kept between setDescrypt and start(String).
 */
package com.norrolix.dts;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.registry.IRegistryHandler;
import com.norrolix.common.script.ScriptRegistryHandler;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.config.ConfigurationHandler;
import com.norrolix.dts.core.gui.wizard.DTSWizardDialog;
import com.norrolix.dts.core.log.DtsLog;
import com.norrolix.dts.core.log.ILogListener;
import com.norrolix.dts.core.model.DtsLogType;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.transformer.ExecutorWorker;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.Paths;
import com.norrolix.dts.core.transformer.TransformerRegistryHandler;
import com.norrolix.tool.ToolStartup;
import com.norrolix.tool.help.HelpSystem;

import java.io.File;

import org.eclipse.swt.widgets.Shell;

/**
 * 启动入口类.
 */
public class Startup extends ToolStartup {

	static {
		// Constant's static fields read texts, and main and the field below read Constant first.
		Messages.registerResource("/com/norrolix/tool/resource/i18n/messages");
	}

	/**
	 * Starts from Constant.DESCRYPT; setDescrypt must be called before start(String) for a new
	 * value to reach the worker.
	 */
	private boolean descrypt = Constant.DESCRYPT;

	@Override
	public void start() {
		super.start();
		HelpSystem.initialize("contexts_dts.xml");
		ImageFactory.addImagePackage("/com/norrolix/dts/resource/image");
		ImageFactory.addClassLoader(Startup.class.getClassLoader());
		Messages.registerResource("/com/norrolix/tool/resource/i18n/dts/messages", this);
		Messages.registerResource("/com/norrolix/tool/resource/i18n/base/messages", this);
		Messages.registerResource("/com/norrolix/tool/resource/i18n/messages", this);

		// With block-on-open set, open() returns only after the dialog closes, so main's stop()
		// runs after the user has finished.
		DTSWizardDialog dlg = new DTSWizardDialog(new Shell());
		dlg.setBlockOnOpen(true);
		dlg.setPageSize(720, 380);
		dlg.setModal(true);
		dlg.open();
	}

	public void start(String transformFile) throws Throwable {
		HelpSystem.initialize("contexts_dts.xml");
		ImageFactory.addImagePackage("/com/norrolix/dts/resource/image");
		ImageFactory.addClassLoader(Startup.class.getClassLoader());
		Messages.registerResource("/com/norrolix/tool/resource/i18n/dts/messages", this);
		Messages.registerResource("/com/norrolix/tool/resource/i18n/base/messages", this);
		Messages.registerResource("/com/norrolix/tool/resource/i18n/messages", this);
		// Unlike start(), this path does not call super.start(); it starts the registry itself,
		// with the handlers from getRegistryHandlers, before the file is parsed.
		startRegistry();
		String name = new File(transformFile).getName();
		long id = 0;
		try {
			// The id is the file name up to its last dot, so "1024.xml" gives 1024; a name with no
			// dot or a non-numeric stem throws here and id stays 0.
			id = Long.parseLong(name.substring(0, name.lastIndexOf(".")));
		} catch (Exception e) {}
		// The logs and the worker's registration are named after the kind of task the file holds;
		// a file that holds no task is reported as the worker reports it.
		IPluginer task = null;
		try {
			task = ConfigurationHandler.parse(new File(transformFile));
		} catch (Exception e) {}
		if (task == null) {
			System.out.println(Messages.getMessage("dts.executorWorer.error.parseXml", transformFile));
			return;
		}
		PluginType type = task.getPluginType();
		// The same executeTime goes into both Paths and PluginParam, so both describe one run.
		Paths paths = new Paths(null, id, type);
		long executeTime = System.currentTimeMillis();
		paths.setExecuteTime(executeTime);
		PluginParam pluginParam = new PluginParam(null, type, id, executeTime, null);
		ExecutorWorker worker = new ExecutorWorker(pluginParam, transformFile, paths);
		worker.setName(transformFile);
		worker.setAsync(false);
		worker.setDescrypt(descrypt);
		worker.setClear(true);
		worker.setLogListener(new ILogListener() {
			@Override
			public void logInfo(DtsLog log) {
				if (log.getType().needRecord(DtsLogType.INFO)) {
					System.out.print(log.toString());
				}
			}
		});
		// run() is called directly with async off, so start(String) returns only after the run has
		// ended.
		worker.run();
	}

	/**
	 * Takes effect only for a later start(String) call.
	 */
	public void setDescrypt(boolean descrypt) {
		this.descrypt = descrypt;
	}

	@Override
	protected IRegistryHandler[] getRegistryHandlers() {
		// The same two handlers DtsAgent registers.
		return new IRegistryHandler[] { new TransformerRegistryHandler(), new ScriptRegistryHandler() };
	}

	public static void main(String[] args) throws Throwable {
		Startup startup = new Startup();
		// Exactly one argument is taken as the transform file; no arguments or two or more fall
		// back to Constant.CONFIG_FILE, and only when that is null does the wizard open, followed
		// by stop().
		if (args != null && args.length == 1) {
			startup.start(args[0]);
		} else {
			String transformFile = Constant.CONFIG_FILE;
			if (transformFile != null) {
				startup.start(transformFile);
			} else {
				startup.start();
				startup.stop();
			}
		}
	}
}
