/*
 * A Tool subclass whose parseParams does nothing and whose run just delegates to the base class.
 * Its plugin type defaults to TRANSFORM and can be changed through setPluginType.
 */
package com.norrolix.dts.cmd.tool;

import com.norrolix.dts.core.model.PluginType;

import java.util.HashMap;
import java.util.Map;

public class SimpleTool extends Tool {

	Map<String, Object> paras = new HashMap<String, Object>();
	PluginType pluginType = PluginType.TRANSFORM;

	public void setPluginType(PluginType pluginType) {
		this.pluginType = pluginType;
	}

	@Override
	protected void parseParams() throws Exception {

	}

	protected void print(String msg) {
		System.out.println(msg);
	}

	@Override
	public boolean run() throws Exception {
		return super.run();
	}
}
