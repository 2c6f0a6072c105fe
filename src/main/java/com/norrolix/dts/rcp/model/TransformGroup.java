package com.norrolix.dts.rcp.model;

import com.norrolix.dts.core.model.PluginType;

/**
 * A group of TRANSFORM plugins.
 */
public class TransformGroup extends Group {

	public TransformGroup() {
		super(PluginType.TRANSFORM);
	}
}
