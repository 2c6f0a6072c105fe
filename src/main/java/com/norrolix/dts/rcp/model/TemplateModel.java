package com.norrolix.dts.rcp.model;

import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.TemplateType;
import com.norrolix.dts.core.transformer.Paths;

/**
 * The strategy or data convert templates of one plugin type in a project. path is the template
 * file and parentPath the project directory; both are set when the template is opened.
 */
public class TemplateModel {

	private TemplateType type;

	private String name;

	private PluginType pluginType;

	private String path;

	private String parentPath;

	public TemplateModel(TemplateType type, String name) {
		this.type = type;
		this.name = name;
	}

	public TemplateType getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public PluginType getPluginType() {
		return pluginType;
	}

	public void setPluginType(PluginType pluginType) {
		this.pluginType = pluginType;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getParentPath() {
		return parentPath;
	}

	public void setParentPath(String parentPath) {
		this.parentPath = parentPath;
	}

	/**
	 * The template file name in the project directory, e.g. transformStrategyConfigTemplate.xml.
	 */
	public String getXmlFileName() {
		return Paths.getTemplateXmlFileName(pluginType, type);
	}
}
