/*
 * Uploads a migration's configuration and its referenced files to a remote agent, then asks that
 * agent to execute the job. doRun first rewrites the configuration XML when it lives at the
 * default path. It then clears the agent's upload area for this run and collects local paths into
 * a FilePathParams via buildFileParams. Finally it uploads each path and calls execute with the
 * XML path. The upload-area delete, every upload and the execute call each pass the plugin
 * parameters built from the same executeTime.
 */
package com.norrolix.dts.plugin.support.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.agent.DtsAgentClient;
import com.norrolix.dts.agent.model.DtsAgentInfo;
import com.norrolix.dts.core.model.DtsFile;
import com.norrolix.dts.core.model.FilePathParams;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.SelectObjectType;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.model.estimate.EstimaterConfigMode;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.core.transformer.BaseMetaData;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.support.transformer.BaseTransformer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.List;
import java.util.Map;

public class BaseUploadXmlFileTask extends BaseTask implements Runnable {
	/**
	 * Passed to getPluginParam on every agent call, so the delete, uploads and execute all refer
	 * to the same run.
	 */
	private long executeTime;
	private DtsAgentInfo destAgentInfo;
	
	public BaseUploadXmlFileTask(IPluginer pluginer,long executeTime,DtsAgentInfo destAgentInfo) {
		super(pluginer);
		this.executeTime = executeTime;
		this.destAgentInfo = destAgentInfo;
	}

	public String getTaskName() {
		// The agent's IP is appended, so one such task per destination agent stays
		// distinguishable.
		return Messages.getMessage("tasktype.name.update_xml") + "-" + this.destAgentInfo.getIp();
	}

	public int getTaskType() {
		return TaskType.UPDATE_XML;
	}

	protected void doRun() throws Throwable {
		BaseMetaData metaData = transformer.getMetaData();
		// A task run from a file is sent as that file; one run from its pages (the wizard's, a
		// plugin editor's) is sent as the pages have written it, at its default place.
		String xmlPath = metaData.getPaths().getXmlFilePath();
		// The rewrite happens before any upload, so the file sent and executed matches the current
		// configuration. Try-with-resources closes the stream even if writing fails.
		if (xmlPath.equals(metaData.getPaths().getBaseDir(-1) + ".xml")) {
			try (FileOutputStream out = new FileOutputStream(xmlPath)) {
				transformer.getConfiguration().write(transformer, out);
			}
		}
		// 删除目标端对应的目录
		DtsAgentClient.deleteUploadFiles(destAgentInfo,transformer.getPluginParam(executeTime));
		// 上传文件
		FilePathParams params = buildFileParams();
		// Each entry maps a local path to the integer kind it was registered with in
		// buildFileParams, and that kind is passed through unchanged to uploadFile.
		Map<String, Integer> map = params.getFileMap(!destAgentInfo.isAnalyze());
		for (Map.Entry<String, Integer> entry: map.entrySet()) {
			File file = new File(entry.getKey());
			// Paths that no longer exist are skipped silently.
			if (!file.exists()) {
				continue;
			}
			if (file.isDirectory()) {
				// A directory is expanded one level only: each direct child, file or subdirectory,
				// is uploaded under the directory's kind.
				for (File subFile : file.listFiles()) {
					DtsAgentClient.uploadFile(destAgentInfo,transformer.getPluginParam(executeTime),subFile.getAbsolutePath(),entry.getValue());
				}
			} else {
				DtsAgentClient.uploadFile(destAgentInfo,transformer.getPluginParam(executeTime),entry.getKey(),entry.getValue());
			}
		}
			
		DtsAgentClient.execute(destAgentInfo,transformer.getPluginParam(executeTime),metaData.getPaths().getXmlFilePath(),metaData.getPrivateConfig(),transformer.getTimeInterval());
		
	}
	
	private FilePathParams buildFileParams() {
		FilePathParams filePathParams = new FilePathParams();
		BaseMetaData metaData = transformer.getMetaData();
		// Custom driver and SSL paths are registered separately for source and destination
		// sessions, each under its own kind. An absent session or empty path contributes nothing.
		if (metaData.getSourceSession() != null) {
			String customDriverPath = ((DTSSession)metaData.getSourceSession()).getCustomDriverPath();
			if (StringUtil.isNotEmpty(customDriverPath)) {
				filePathParams.setPath(customDriverPath, 1,false);
			}
			if (StringUtil.isNotEmpty(((DTSSession)metaData.getSourceSession()).getSslDir())) {
				filePathParams.setPath(((DTSSession)metaData.getSourceSession()).getSslDir(), 6,false);
			} 
		}
		if (metaData.getDestSession() != null) {
			String customDriverPath = ((DTSSession)metaData.getDestSession()).getCustomDriverPath();
			if (StringUtil.isNotEmpty(customDriverPath)) {
				filePathParams.setPath(customDriverPath, 2,false);
			}
			if (StringUtil.isNotEmpty(((DTSSession)metaData.getDestSession()).getSslDir())) {
				filePathParams.setPath(((DTSSession)metaData.getDestSession()).getSslDir(), 7,false);
			}
		}
		if (metaData.getConfig().selectObjectType.getValue().getType() == SelectObjectType.TYPE_IMPORT) {
			if (StringUtil.isNotEmpty(metaData.getConfig().selectObjectType.getValue().getFullImportFilePath())) {
				filePathParams.setPath(metaData.getConfig().selectObjectType.getValue().getFullImportFilePath(), 3,false);
			}
		}
		if (transformer.getPluginType() == PluginType.TRANSFORM) {
			// Source files are tagged with one kind when the category equals FILE_TO_DM and
			// another otherwise.
			boolean fromFile = transformer.getCategory().equals(BaseTransformer.FILE_TO_DM);
			TransformerMetaData transformerMetaData = (TransformerMetaData)metaData;
			if (transformerMetaData.getSourceFiles() != null && transformerMetaData.getSourceFiles().length > 0) {
				for (TransformFile file : transformerMetaData.getSourceFiles()) {
					String fileName = transformerMetaData.getPaths().getDtsFileFullPath(file.getFile());
					if (StringUtil.isNotEmpty(fileName)) {
						filePathParams.setPath(fileName, fromFile? 4 : 5,false);
					}
				}
			}
			File jarDir = new File(transformerMetaData.getPaths().getTemplateJarFilePath(-1,null));
			if (jarDir.exists()) {
				// Only files ending in ".jar", compared case-insensitively, are taken from the
				// template jar directory, and only if that directory exists.
				FilenameFilter filter = (dir, name) -> name.toLowerCase().endsWith(".jar");
				File[] jarFileArray = jarDir.listFiles(filter);
				for (File file : jarFileArray) {
					if (StringUtil.isNotEmpty(file.getPath())) {
						filePathParams.setPath(file.getPath(), 11,false);
					}
				}
			}
		}
		if (transformer.getPluginType() == PluginType.ESTIMATE) {
			EstimaterConfigMode configMode = (EstimaterConfigMode)metaData.getConfig();
			// SQL files are sent only when SQL estimation is on and SQL comes from files; both
			// flags must hold.
			if (configMode.estimateSql.getValue() && configMode.sqlFromFile.getValue() ) {
				List<DtsFile> sqlPaths = configMode.sqlFilePaths.getValue();
				if (sqlPaths != null && sqlPaths.size() > 0) {
					for (DtsFile  sqlPath : sqlPaths) {
						filePathParams.setPath(sqlPath.getFullPath(), 10,false);
					}
				}
			}
			if (configMode.estimateCode.getValue()) {
				List<DtsFile> files = configMode.codeFilePaths.getValue();
				if (files != null && files.size() > 0) {
					for (DtsFile  file : files) {
						filePathParams.setPath(file.getFullPath(), 9,false);
					}
				}
				if (configMode.useCustomDriver.getValue()) {
					// 如果使用的是自定义驱动，取出驱动
					List<DtsFile> drivers = configMode.codeDriverPaths.getValue();
					if (drivers != null && drivers.size() > 0) {
						for (DtsFile  driver : drivers) {
							filePathParams.setPath(driver.getFullPath(), 8,false);
						}
						// Returns the same object as the final return, so the result is unchanged.
						return filePathParams;
					}
				}
				
			}
		}
		
		return filePathParams;
	}

	public boolean isAsync() {
		// Always reports itself as not parallel.
		return false;
	}

}
