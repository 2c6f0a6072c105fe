/*
 * Configuration tool for the ESTIMATE plugin type. It reuses the parent's parameter parsing and
 * run, refuses error-SQL export, and adds exportResult, which writes the estimate result to a file
 * through dtsService.
 */
package com.norrolix.dts.cmd.tool;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.TaskFilter;
import com.norrolix.dts.core.transformer.Paths;

import java.io.File;

public class EstimateConfigTool extends ConfigTool {
	
	protected EstimateConfigTool() {}
	
	@Override
	public void printHelp() {
		super.printHelp();
		System.out.println(Messages.getMessage("dts.tool.help.estimate_config_tool"));
	}

	@Override
	public String getExample() {
	    return "FILE=/OPT/DM_DM.XML DESCRYPT_PASSWORD=1";
	}
	
	@Override
	public PluginType getPluginType() {
		return PluginType.ESTIMATE;
	}
	
	@Override
	public String exportErrSql(String destDir) throws Throwable{
		throw new Exception("Not support!");
	}
	
	public String exportResult(String destDir, String fileName, TaskFilter filter) throws Throwable{
		// A null directory prints a message and returns null without exporting anything.
		if(destDir == null) {
			System.out.println("export dir is empty!");
			return null;
		}
		// An empty or null name is replaced by a timestamped one of the form
		// estimate-result-yyyy_MM_dd_HH_mm_ss.zip.
		if(StringUtil.isEmpty(fileName)) {
			String timestamp = DateUtil.getDate(System.currentTimeMillis(), "yyyy_MM_dd_HH_mm_ss");
			fileName = "estimate-result-" + timestamp + ".zip";
		}
		File destFile = new File(destDir, fileName);
		String filePath = destFile.getAbsolutePath();
		// Parent directories are created before the export so the file can be written.
		Paths.ensureFileParentExists(filePath);
		dtsService.exportEstimateResult(pluginParam, filePath, filter, false);
		return filePath;
	}
}
