package com.norrolix.dts.rcp.model;

import com.norrolix.dts.core.model.PluginType;

/**
 * A plugin of type TRANSFORM.
 */
public class Transform extends Plugin {

	public Transform() {
		setType(PluginType.TRANSFORM);
	}
}
