/*
 * Preference page that reuses the PluginerPreferencePage behaviour, fixed to the TRANSFORM plugin
 * type passed to its superclass.
 */
package com.norrolix.dts.rcp.preference;

import com.norrolix.dts.core.model.PluginType;

import org.eclipse.ui.IWorkbenchPreferencePage;

/**
* 名称：TransformPreferencePage
*/
public class TransformPreferencePage extends PluginerPreferencePage implements IWorkbenchPreferencePage {

    public TransformPreferencePage() {
        super(PluginType.TRANSFORM);
    }

}
