/*
 * Command-line tool that runs a plugin described by an XML configuration file. parseParams reads
 * the required FILE, which must be an existing .xml file, plus DESCRYPT_PASSWORD and an optional
 * DATA_TYPE_MAP_FILE into fields. run then starts the registry, parses the configuration into the
 * inherited pluginer, prepares and fills it, and calls doRun. configFile also supplies the id, the
 * plugin's XML path and the start and finish messages. Subclasses pick the plugin type through
 * getPluginType and can change the registry handlers through getRegistryHandlers.
 */
package com.norrolix.dts.cmd.tool;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.registry.IRegistryHandler;
import com.norrolix.common.registry.manager.IRegistryManager;
import com.norrolix.common.registry.manager.spi.RegistryManagerProvider;
import com.norrolix.common.script.ScriptRegistryHandler;
import com.norrolix.common.service.registry.handler.DefaultServiceRegistryHandler;
import com.norrolix.common.util.JarUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.config.ConfigurationHandler;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.transformer.TransformerRegistryHandler;
import com.norrolix.tool.ToolStartup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ConfigTool extends Tool {

	protected String configFile;
	/**
	 * Defaults to true, so leaving out DESCRYPT_PASSWORD keeps decryption on.
	 */
	protected boolean descrypt = true;
	protected String dataTypeMapFile;
	
	protected ConfigTool() {}
	
	@Override
	protected void parseParams() throws Exception {
		String param = paramsMap.get("FILE");
		if (param == null) {
			throw new Exception(Messages.getMessage("dts.tool.error.checkparams.config.file.isEmpty"));
		} else {
			File file = new File(param);
			if (!file.isFile() || !file.getName().toLowerCase().endsWith(".xml")) {
				throw new Exception(Messages.getMessage("dts.tool.error.checkparams.config.file.patherror", new Object[] { param }));
			}
			this.configFile = param;
		}

		param = paramsMap.get("DESCRYPT_PASSWORD");
		if (param != null) {
			// "1" and "0" are compared after trimming. Any other value goes to
			// Boolean.parseBoolean untrimmed, so "TRUE" gives true while " true " or "yes" gives
			// false.
			if ("1".equals(param.trim())) {
				this.descrypt = true;
			} else if ("0".equals(param.trim())) {
				this.descrypt = false;
			} else {
				this.descrypt = Boolean.parseBoolean(param);
			}
		}
		
		param = paramsMap.get("DATA_TYPE_MAP_FILE");
        // DATA_TYPE_MAP_FILE is the last parameter read, so returning early here skips nothing
        // else.
        if (param == null) {
            return;
        }else {
            File file = new File(param);
            if (!file.isFile() || !file.getName().toLowerCase().endsWith(".xml")) {
                throw new Exception(Messages.getMessage("dts.tool.error.checkparams.config.file.patherror", new Object[] { param }));
            }
            this.dataTypeMapFile = param; 
        }
    }
	
	protected void logInfo(String message){
		System.out.println(message);
	}
	
	@Override
	protected long getId() {
		return getId(configFile);
	}
	
	@Override
	public boolean run() throws Exception {
		logInfo(Messages.getMessage("schedule.transform.message.head", new Object[] { getPluginName(),
                configFile }));
        logInfo(
                Messages.getMessage("schedule.transform.message.analy", new Object[] { getPluginName(), "", configFile }));
        try {
            startRegistry();
            pluginer = ConfigurationHandler.parse(new File(configFile));
            initPluginer();
            // Only TRANSFORM plugins get a data type map: either DATA_TYPE_MAP_FILE, or
            // datatype.xml beside the configuration file. For example, FILE=/opt/dm_dm.xml gives
            // /opt/datatype.xml.
            if(getPluginType()==PluginType.TRANSFORM){
                pluginer.setData("dataTypeMapFile", StringUtil.isNotEmpty(this.dataTypeMapFile)?this.dataTypeMapFile : new File(new File(configFile).getParent(),"datatype.xml").getAbsolutePath());
            }
            
            pluginer.getConfiguration().setDescrypt(descrypt);
            pluginer.getConfiguration().fill(pluginer);
            if (pluginer != null) {
            	logInfo(Messages.getMessage("schedule.transform.message.start",
            			new Object[] { getPluginName(), configFile, pluginer.getName() }));
            }
            doRun();
        } catch (Throwable e) {
        	System.out.println(e.getMessage());
            log.error("error", e);
        }
		return false;
	}
	
	@Override
	protected void initPluginer() {
		super.initPluginer();
		// After the base setup, the plugin records the configuration file as its XML path.
		pluginer.getMetaData().getPaths().setXmlPath(configFile);
	}
	
	protected String getPluginName() {
		return Globals.getPluginTypeName(getPluginType());
	}
	
	@Override
	public String getFinishedInfo() {
		return Messages.getMessage("schedule.transform.message.finish", new Object[] { configFile, getPluginName() });
	}
	
	protected void startRegistry() {
		List<Object> bundles = new ArrayList<Object>();
		// A non-blank norrolix.registry.classpath is split on the platform path separator into
		// bundle paths. Otherwise every file in the directory holding ToolStartup's package file
		// is a bundle, or that file alone when it is a class folder. If that file is not found, no
		// bundles are added.
		String classpath = System.getProperty("norrolix.registry.classpath");
		if (classpath != null && classpath.trim().length() != 0) {
			String[] pathes = classpath.split(SystemUtil.PATH_SEPARATOR);
			for (String path : pathes) {
				bundles.add(path);
			}
		} else {
			File file = JarUtil.getPackageFile(ToolStartup.class);
			if (file != null) {
				File[] files = file.isDirectory() ? new File[] { file } : file.getParentFile().listFiles();
				for (File f : files) {
					bundles.add(f);
				}
			}
		}
		// The default service handler is added first, followed by any handlers from
		// getRegistryHandlers; a null array adds none.
		IRegistryManager registryManager = RegistryManagerProvider.provider().createRegistryManager();
		// service
		registryManager.addHandler(new DefaultServiceRegistryHandler());

		IRegistryHandler[] handlers = getRegistryHandlers();
		if (handlers != null) {
			for (IRegistryHandler registryHandler : handlers) {
				registryManager.addHandler(registryHandler);
			}
		}

		// Bundles are added only after every handler is in place. waitFinish is then called before
		// returning, so run parses the configuration only once the manager has been waited on.
		registryManager.addBundles(bundles.toArray());
		registryManager.start();
		registryManager.waitFinish();
	}

	protected IRegistryHandler[] getRegistryHandlers() {
		// Default handlers for transformers and scripts; subclasses can override this to change
		// the set.
		return new IRegistryHandler[] {
        		new TransformerRegistryHandler(),
        		new ScriptRegistryHandler()
				};
	}
	
	@Override
    public void printHelp() {
        System.out.println(Messages.getMessage("dts.tool.help.config_tool", new Object[] {getPluginName()}));
        System.out.println(Messages.getMessage("dts.tool.help.base"));
        // TRANSFORM tools print an extra help block, which matches the DATA_TYPE_MAP_FILE handling
        // in run.
        if(getPluginType()==PluginType.TRANSFORM){
            System.out.println(Messages.getMessage("dts.tool.help.transform_config_tool"));
        }
    }
	
	@Override
	public String getExample() {
	    return "FILE=/OPT/DM_DM.XML DESCRYPT_PASSWORD=1";
	}
}
