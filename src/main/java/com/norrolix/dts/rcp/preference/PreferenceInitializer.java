/*
 * Registers fallback values for a subset of the preference keys in the store returned by
 * DTSPreference.getPreferenceStore(). IPreferenceStore.setDefault only sets the default layer, so
 * a value the user has already saved still wins when the key is read. Most defaults come from
 * Constant. The DM7 object-creation flag is fixed at true and the estimate thread count at 4. Keys
 * left out here read back as the store's type defaults: false, 0 or an empty string.
 */
package com.norrolix.dts.rcp.preference;

import com.norrolix.dts.core.Constant;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class PreferenceInitializer extends AbstractPreferenceInitializer {

    public PreferenceInitializer() {
    }

    /**
     * Declared by AbstractPreferenceInitializer. It only fills the default layer and never touches
     * stored user values, so running it more than once is harmless.
     */
    @Override
    public void initializeDefaultPreferences() {
        // Every default below goes into this one store. Code that reads the keys must use the same
        // store, or it will not see these defaults.
        IPreferenceStore store = DTSPreference.getPreferenceStore();

        /**
         *dts.saveDatabasePassword 保存密码
         */
        store.setDefault(PreferenceConstants.PREFERENCE_DTS_SAVE_DATABASE_PASSWORD,
                Constant.SAVE_DATABASE_PWD);

        /**
         *dts.pageSize 每页显示
         */
        store.setDefault(PreferenceConstants.PREFERENCE_DTS_PAGE_SIZE,
                Constant.PAGE_SIZE);

        /**
         * dts.policy_dm7_schema_object_create 使用该配置
         */
        store.setDefault(PreferenceConstants.PREFERENCE_DTS_POLICY_DM7_SCHEMA_OBJECT_CREATE, true);

        /**
         * 历史配置个数
         */
        store.setDefault(PreferenceConstants.PREFERENCE_DTS_MAX_SAVE_CONFIG_OBJ_COUNT,
                Constant.MAX_SAVE_CONFIG_OBJ_COUNT);

        /**
         * 评估线程数
         */
        store.setDefault(PreferenceConstants.PREFERENCE_DTS_ESTIMATE_THREADS, 4);

        // 执行管理界面
        /**
         * 显示正在执行任务
         */
        store.setDefault(PreferenceConstants.PREFERENCE_DTS_SHOW_RUNNING_TASK,
                Constant.SHOW_RUNNING_TASK);
        /**
         * 显示失败任务
         */
        store.setDefault(PreferenceConstants.PREFERENCE_DTS_SHOW_FAIL_TASK,
                Constant.SHOW_FAIL_TASK);
        /**
         * 显示结果日志
         */
        store.setDefault(PreferenceConstants.PREFERENCE_DTS_SHOW_LOG,
                Constant.SHOW_LOG);

        /**
         * 显示日志数目
         */
        store.setDefault(PreferenceConstants.PREFERENCE_DTS_SHOW_LOG_COUNT,
                Constant.SHOW_LOG_COUNT);
        /**
         * 导出报告
         */
        store.setDefault(PreferenceConstants.PREFERENCE_DTS_DETAIL_REPORT,
                Constant.EXPORT_DETAIL_REPORT);
        /**
         * 定时刷新
         */
        store.setDefault(PreferenceConstants.PREFERENCE_DTS_REFRESH_TIME,
                Constant.EXECUTE_PAGE_REFRESH_TIME);

        /**
         * 结构转换 单个文件大小
         */
        store.setDefault(PreferenceConstants.PREFERENCE_DTS_CONVERT_SINGLE_FILE_SIZE,
                Constant.CONVERT_SINGLE_FILE_SIZE);

        /**
         * 结构转换 单个语句行数
         */
        store.setDefault(PreferenceConstants.PREFERENCE_DTS_CONVERT_SQL_LINES_LIMIT,
                Constant.CONVERT_SQL_LINES_LIMIT);

        /**
         * 错误数据 <br>
         *
         */
        store.setDefault(PreferenceConstants.PREFERENCE_DTS_ERROR_DATA,
                Constant.ERROR_DATA_COUNT);
    }
}
