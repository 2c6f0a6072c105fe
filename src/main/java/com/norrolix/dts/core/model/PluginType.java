/*
 * Names the four plugin kinds, each tied to the lowercase name that getName returns.
 */
package com.norrolix.dts.core.model;

public enum PluginType {
	TRANSFORM("transform"), 
	COMPARE("compare"), 
	ESTIMATE("estimate"),
	CONVERT("convert");
	
	String name;
	private PluginType(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
}
