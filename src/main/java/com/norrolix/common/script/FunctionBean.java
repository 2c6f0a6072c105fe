package com.norrolix.common.script;

import java.io.Serializable;

/**
 * Description of one data conversion function, as listed for choosing one.
 */
public class FunctionBean implements Serializable {

	private static final long serialVersionUID = -6113658839064516871L;

	/**
	 * The name an expression calls the function by (before its parameter types).
	 */
	private String name;

	/**
	 * The shown category.
	 */
	private String category;

	/**
	 * Simple names of the parameter types, separated by ", ".
	 */
	private String paramDescription;

	private int paramCount;

	private String description;

	/**
	 * Directory and file of the jar a user function comes from; null for system functions.
	 */
	private String jarFileDir;

	private String jarFileName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getParamDescription() {
		return paramDescription;
	}

	public void setParamDescription(String paramDescription) {
		this.paramDescription = paramDescription;
	}

	public int getParamCount() {
		return paramCount;
	}

	public void setParamCount(int paramCount) {
		this.paramCount = paramCount;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getJarFileDir() {
		return jarFileDir;
	}

	public void setJarFileDir(String jarFileDir) {
		this.jarFileDir = jarFileDir;
	}

	public String getJarFileName() {
		return jarFileName;
	}

	public void setJarFileName(String jarFileName) {
		this.jarFileName = jarFileName;
	}

}
