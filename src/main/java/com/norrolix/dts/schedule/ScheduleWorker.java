/*
 * Runs one transform described by an XML configuration file as a Runnable job. run() parses the
 * file into a transformer, configures and fills it, and creates its tasks. It then executes it
 * through a TransformerExecutor that shares this worker's ScheduleLogManager. Progress and errors
 * go to the class logger and, when one is set, to that manager. After run() returns, callers read
 * the outcome through getException() and the executor's counts, times and logs.
 */
package com.norrolix.dts.schedule;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.config.TransformerConfigurationHandler;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.core.transformer.TransformerExecutor;

import java.io.File;
import java.text.MessageFormat;
import java.util.Date;

public class ScheduleWorker implements Runnable {
	private static final Log log = LogFactory.getLog(ScheduleWorker.class);
	
	private String xmlFile;
	
	private ITransformer transformer;
	
	private TransformerExecutor transformerExecutor;
	
	private Throwable exception;
	
	private String transformName;
	
	private ScheduleLogManager scheduleLogManager = null;
	
	/**
	 * Applied to the configuration inside run(), so it must be set before the worker runs; it
	 * defaults to true.
	 */
	private boolean descrypt = true;
	
	public ScheduleWorker(String xmlFile, String transformName) {
		this.xmlFile = xmlFile;
		this.transformName = transformName;
	}

	private void logInfo(String message) {
		log.info(message);
		if(this.scheduleLogManager != null) {
			this.scheduleLogManager.addLog(message, 1);
		}
	}
	
	private void logError(String message, Throwable t) {
		log.error(message, t);
		if(this.scheduleLogManager != null) {
			this.scheduleLogManager.addLog(message, 3);
		}
	}
	
	@Override
	public void run() {
		// Cleared first so getException() reflects only the latest run.
		exception = null;
		try {
			logInfo(Messages.getMessage("schedule.transform.message.head", new Object[] {transformName}));
			logInfo(Messages.getMessage("schedule.transform.message.analy", new Object[] {transformName, xmlFile}));
			transformer = TransformerConfigurationHandler.parse(new File(xmlFile));
			// Passes the directory that holds the XML file, as a path string, under the key
			// dataTypeMapFile.
			transformer.setData("dataTypeMapFile", new File(xmlFile).getParent());
			transformer.getConfiguration().setDescrypt(descrypt);
			transformer.getConfiguration().fillTransformer(transformer);
			transformer.createTask(transformer.getMetaData().getTransformItems());
			if(transformer != null) {
				logInfo(Messages.getMessage("schedule.transform.message.start", 
					new Object[] {StringUtil.isEmpty(transformName)? xmlFile : transformName, transformer.getName()}));
			}
			transformerExecutor = transformer.createExecutor();
			transformerExecutor.setScheduleLogManager(scheduleLogManager);
			transformerExecutor.run(transformer, false, true);
			if(transformer != null) {
				transformer.destroy();
				transformer = null;
			}
			logInfo(Messages.getMessage("schedule.transform.message.finish", 
				new Object[] {StringUtil.isEmpty(transformName)? xmlFile : transformName}));
		} catch (Throwable e) {
			Throwable cause = e;
			// Walks to the deepest cause so the logged message is the root error, while the full
			// throwable still goes to the logger.
			while(cause.getCause() != null) {
				cause = cause.getCause();
			}
			logError(cause.getMessage(), e);
			exception = e;
			// The transformer is destroyed on failure as well, so it is released whichever way
			// run() ends.
			if(transformer != null) {
				transformer.destroy();
				transformer = null;
			}
		}
	}
	
	public String getTransfromerMsg() {
		// Returns an empty string until a run has created an executor; if a later run fails before
		// that point, the previous executor's figures are still reported.
		if(transformerExecutor == null) {
			return "";
		}
		// The fifth value is the number of tasks still pending: for 10 tasks with 6 finished, 1
		// failed and 1 canceled it is 10-6-1-1 = 2.
		return MessageFormat.format(
			Messages.getMessage("page.label.finishstatus.showTime"), 
			transformerExecutor.getTaskCount(), 
			transformerExecutor.getFinishedCount(), 
			transformerExecutor.getFailedCount(), 
			transformerExecutor.getCanceledCount(),
			transformerExecutor.getTaskCount() - transformerExecutor.getFinishedCount()
				- transformerExecutor.getFailedCount() - transformerExecutor.getCanceledCount(),
			DateUtil.getDateTime(new Date(transformerExecutor.getStartTime())), 
			DateUtil.getDateTime(new Date(transformerExecutor.getEndTime())),
			transformerExecutor.getTimeStr(transformerExecutor.getTotalTime()));
	}
	
	public String getLog() {
		if(transformerExecutor == null) {
			return "";
		}
		return transformerExecutor.getLog();
	}
	
	public String getErrorLog() {
		if(transformerExecutor == null) {
			return "";
		}
		return transformerExecutor.getErrorLog();
	}
	
	public void setDescrypt(boolean descrypt) {
		this.descrypt = descrypt;
	}

	public Throwable getException() {
		return exception;
	}

	public ScheduleLogManager getScheduleLogManager() {
		return scheduleLogManager;
	}

	public void setScheduleLogManager(ScheduleLogManager scheduleLogManager) {
		this.scheduleLogManager = scheduleLogManager;
	}
}
