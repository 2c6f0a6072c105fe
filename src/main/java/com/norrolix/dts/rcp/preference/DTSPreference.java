package com.norrolix.dts.rcp.preference;

import com.norrolix.dts.Globals;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.StrategyConfig;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

/**
 * The DTS preferences, kept in dts.prefs in the tool data directory: the settings of
 * PreferenceConstants and, per plugin type, the global strategy configs of the plugin preference
 * pages (key dts.&lt;type&gt;.&lt;config name&gt;, e.g. dts.transform.threadCount).
 */
public class DTSPreference {

    private static PreferenceStore store;

    private DTSPreference() {
    }

    /**
     * The store, created on first use with the defaults of PreferenceInitializer and the saved
     * values. A missing or unreadable file leaves every preference at its default.
     */
    public static synchronized IPreferenceStore getPreferenceStore() {
        if (store == null) {
            store = new PreferenceStore(new File(com.norrolix.tool.Globals.getToolDataDirPath(), "dts.prefs")
                    .getAbsolutePath());
            // The initializer asks for the store again, so it is assigned before this call.
            new PreferenceInitializer().initializeDefaultPreferences();
            try {
                store.load();
            } catch (IOException e) {
                // Defaults only.
            }
        }
        return store;
    }

    private static String getConfigKey(StrategyConfig<?> config, PluginType pluginType) {
        return "dts." + pluginType.getName() + "." + config.getName();
    }

    /**
     * List configs have no text form that reads back, so they are neither saved nor filled.
     */
    private static boolean isStored(StrategyConfig<?> config) {
        return config.getType() != StrategyConfig.TYPE_LIST;
    }

    /**
     * Sets each config to its saved value. Configs never saved keep their value.
     */
    @SuppressWarnings("rawtypes")
    public static void fillConfigValues(List<StrategyConfig> configs, PluginType pluginType) {
        IPreferenceStore store = getPreferenceStore();
        for (StrategyConfig config : configs) {
            String key = getConfigKey(config, pluginType);
            if (isStored(config) && store.contains(key)) {
                Globals.fillStrategyConfigValue(config, store.getString(key));
            }
        }
    }

    /**
     * Saves the values of the configs in the text form fillConfigValues reads. The store is
     * written to its file by the preference dialog.
     */
    @SuppressWarnings("rawtypes")
    public static void setConfigValues(List<StrategyConfig> configs, PluginType pluginType) {
        IPreferenceStore store = getPreferenceStore();
        for (StrategyConfig config : configs) {
            if (isStored(config)) {
                store.setValue(getConfigKey(config, pluginType), Globals.getStrategyConfigValueString(config));
            }
        }
    }

    public static boolean isSaveDatabasePassword() {
        return getPreferenceStore().getBoolean(PreferenceConstants.PREFERENCE_DTS_SAVE_DATABASE_PASSWORD);
    }

    public static int getPageSize() {
        return getPreferenceStore().getInt(PreferenceConstants.PREFERENCE_DTS_PAGE_SIZE);
    }

    public static long getMaxSaveConfigObjCount() {
        return getPreferenceStore().getLong(PreferenceConstants.PREFERENCE_DTS_MAX_SAVE_CONFIG_OBJ_COUNT);
    }

    public static boolean getShowRunningTask() {
        return getPreferenceStore().getBoolean(PreferenceConstants.PREFERENCE_DTS_SHOW_RUNNING_TASK);
    }

    public static boolean getShowFailTask() {
        return getPreferenceStore().getBoolean(PreferenceConstants.PREFERENCE_DTS_SHOW_FAIL_TASK);
    }

    public static boolean getShowLog() {
        return getPreferenceStore().getBoolean(PreferenceConstants.PREFERENCE_DTS_SHOW_LOG);
    }

    public static int getShowLogCount() {
        return getPreferenceStore().getInt(PreferenceConstants.PREFERENCE_DTS_SHOW_LOG_COUNT);
    }

    public static boolean getExportDetailReport() {
        return getPreferenceStore().getBoolean(PreferenceConstants.PREFERENCE_DTS_DETAIL_REPORT);
    }

    public static int getExecutePageRefreshTime() {
        return getPreferenceStore().getInt(PreferenceConstants.PREFERENCE_DTS_REFRESH_TIME);
    }

    /**
     * How many error rows a report shows.
     */
    public static int editErrorData() {
        return getPreferenceStore().getInt(PreferenceConstants.PREFERENCE_DTS_ERROR_DATA);
    }

    public static int getConvertSingleFileSize() {
        return getPreferenceStore().getInt(PreferenceConstants.PREFERENCE_DTS_CONVERT_SINGLE_FILE_SIZE);
    }

    public static int getConvertSqlLinesLimit() {
        return getPreferenceStore().getInt(PreferenceConstants.PREFERENCE_DTS_CONVERT_SQL_LINES_LIMIT);
    }
}
