package com.norrolix.dts.cmd.tool;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.config.ConfigurationHandler;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.Paths;

import java.io.File;

public class CompareConfigTool extends ConfigTool {

	protected CompareConfigTool() {}
	
	@Override
	public void printHelp() {
		super.printHelp();
		System.out.println(Messages.getMessage("dts.tool.help.compare_config_tool"));
	}

	@Override
    public String getExample() {
	    return "FILE=/OPT/DM_DM.XML DESCRYPT_PASSWORD=1";
	}
	
	@Override
	public PluginType getPluginType() {
		return PluginType.COMPARE;
	}
	
	@Override
	public String exportErrSql(String destDir) throws Throwable{
		// This tool has no error-SQL export, so this always throws.
		throw new Exception("Not support!");
	}
	
	/**
	 * 导出比较的差异SQL
	 * @param destDir      导出的路径
	 */
	public String exportObjDiffSqls(String destDir, String fileName,int diffType) throws Throwable{
		if(destDir == null) {
			System.out.println("export dir is empty!");
			return null;
		}
		File destFile = new File(destDir, fileName);
		String filePath = destFile.getAbsolutePath();
		// Missing parent directories are created before the service writes the file.
		Paths.ensureFileParentExists(filePath);
		// Once the run has ended the tool's plugin is released. The SQL is then made by the plugin
		// read from the saved configuration, as for a past run, so that it can read the source.
		IPluginer saved = null;
		if (pluginer == null) {
			saved = ConfigurationHandler.parse(new File(configFile));
			saved.getConfiguration().setDescrypt(descrypt);
			saved.getMetaData().setId(pluginParam.getId());
			IPluginer.registerPluginer(saved);
		}
		try {
			dtsService.exportCompareObjDiffSqls(pluginParam, filePath,diffType,null);
		} finally {
			if (saved != null)
				saved.destroy();
		}
		return filePath;
	}
}
