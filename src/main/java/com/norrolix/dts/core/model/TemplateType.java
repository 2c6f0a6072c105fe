/*
 * Enumerates two template kinds, DATA_CONVERT and STRATEGY_CONFIG, with no extra data.
 */
package com.norrolix.dts.core.model;

public enum TemplateType {
	DATA_CONVERT, STRATEGY_CONFIG;
}
