package com.norrolix.dts.rcp.preference;

import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.StrategyConfigGroup;
import com.norrolix.dts.plugin.support.gui.StrategysComposite;

import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page of the global strategy configs of one plugin type. It edits the shared global
 * configs that new plugins of the type start from, and saves them in DTSPreference.
 */
public class PluginerPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

    private PluginType pluginType;

    private StrategysComposite strategysComposite;

    public PluginerPreferencePage(PluginType pluginType) {
        this.pluginType = pluginType;
    }

    public void init(IWorkbench workbench) {
    }

    @Override
    protected IPreferenceStore doGetPreferenceStore() {
        return DTSPreference.getPreferenceStore();
    }

    @Override
    protected Control createContents(Composite parent) {
        List<StrategyConfig> groups = GlobalStrategyConfigs.getPluginerGlobalConfigGroups(pluginType);
        List<StrategyConfig> configs = StrategyConfigGroup.getAllConfigs(groups);
        DTSPreference.fillConfigValues(configs, pluginType);
        strategysComposite = new StrategysComposite(parent, pluginType, groups);
        // The saved values filled above; with null the composite would set the name case option
        // from a plugin, and there is none here.
        strategysComposite.init(configs);
        return strategysComposite;
    }

    /**
     * Shows the built-in values; they are kept only on OK.
     */
    @Override
    protected void performDefaults() {
        strategysComposite.init(StrategyConfigGroup.getAllConfigs(GlobalStrategyConfigs.getConfigGroups(pluginType, -1, true)));
        super.performDefaults();
    }

    /**
     * A page whose contents were never created has nothing to save.
     */
    @Override
    public boolean performOk() {
        if (strategysComposite == null) {
            return true;
        }
        if (!strategysComposite.check()) {
            return false;
        }
        DTSPreference.setConfigValues(strategysComposite.fill(), pluginType);
        return true;
    }
}
