/*
 * Contract for a composite that saves its contents, renders them as XML text and accepts
 * configuration listeners.
 */
package com.norrolix.dts.rcp.editor;

import com.norrolix.dts.core.config.IConfigurationListener;

public interface ITemplateComposite {
	public void save() throws Exception;
	public String getXmlText();
	public void addConfigurationListener(IConfigurationListener listener) throws Exception;
}
