package com.norrolix.dts.rcp.preference;

/**
 * @description 配置常量 <br>
 *
 */
public class PreferenceConstants {

    /** dts.saveDatabasePassword */
    public static final String PREFERENCE_DTS_SAVE_DATABASE_PASSWORD = "dts.saveDatabasePassword";

    /** dts.monitor_memory */
    public static final String PREFERENCE_DTS_MONITOR_MEMORY = "dts.monitor_memory";

    /** dts.session_compile */
    public static final String PREFERENCE_DTS_SESSION_COMPILE = "dts.session_compile";

    /**
     * 页面大小
     */
    public static final String PREFERENCE_DTS_PAGE_SIZE = "dts.pageSize";

    /**
     * 最大线程数
     */
    public static final String PREFERENCE_DTS_MAX_THREADS = "dts.max_threads";

    /**
     * 使用模式进行迁移
     */
    public static final String PREFERENCE_DTS_POLICY_USE_FLDR = "dts.policy_use_fldr";
    /**
     * 缓存队列池大小
     */
    public static final String PREFERENCE_DTS_TASK_BUF_SIZE = "dts.task_buf_size";
    /**
     * 导出数据包容量
     */
    public static final String PREFERENCE_DTS_ITEM_BATCH_SIZE = "dts.item_batch_size";
    /**
     * 导出队列池容量
     */
    public static final String PREFERENCE_DTS_ITEM_BUF_SIZE = "dts.item_buf_size";
    /**
     * 导入线程池
     */
    public static final String PREFERENCE_DTS_FILL_THREAD_COUNT = "dts.fill_thread_count";

    /**
     * 源数据库为DM7时，迁移数据时创建对象
     */
    public static final String PREFERENCE_DTS_POLICY_DM7_SCHEMA_OBJECT_CREATE = "dts.policy_dm7_schema_object_create";
    /**
     * 表文件大小限制
     */
    public static final String PREFERENCE_DTS_LIMIT_MAX_SIZE = "dts.limit_max_size";
    /**
     * 大字段文件大小限制
     */
    public static final String PREFERENCE_DTS_LIMIT_MAX_SIZE_LOB = "dts.limit_max_size_lob";
    /**
     * 生成任务时进行连接的时间限制（秒）
     */
    public static final String PREFERENCE_DTS_LIMIT_MAX_TIME = "dts.limit_max_time";
    /**
     * 连接失败重试
     */
    public static final String PREFERENCE_DTS_RETRY_CONNECT = "dts.retry_connect";
    /**
     * 最大连接重试次数
     */
    public static final String PREFERENCE_DTS_RETRY_CONNECT_COUNT = "dts.retry_connect_count";
    /**
     * 最大连接重试时间间隔
     */
    public static final String PREFERENCE_DTS_RETRY_CONNECT_INTERVAL = "dts.retry_connect_interval";
    /**
     * 历史配置个数
     */
    public static final String PREFERENCE_DTS_MAX_SAVE_CONFIG_OBJ_COUNT = "dts.max_save_config_obj_count";
    /**
     * 对比线程数
     */
    public static final String PREFERENCE_DTS_COMPARE_THREADS = "dts.compare_threads";
    /**
     * 差异数据压缩结果
     */
    public static final String PREFERENCE_DTS_COMPARE_COMPRESS_DIFF_DATA = "dts.compare_compress_diff_data";
    /**
     * 获取修复语句的条数
     */
    public static final String PREFERENCE_DTS_COMPARE_DIFF_IN_EVERY = "dts.compare_diff_in_every";
    /**
     * 建表线程数
     */
    public static final String PREFERENCE_DTS_CREATE_TABLE_PARALLEL = "dts.create_table_parallel";
    /**
     * 创建索引线程数
     */
    public static final String PREFERENCE_DTS_CREATE_INDEX_PARALLEL = "dts.create_index_parallel";
    /**
     * 创建主键线程数
     */
    public static final String PREFERENCE_DTS_CREATE_PK_PARALLEL = "dts.create_pk_parallel";
    /**
     * 评估线程数
     */
    public static final String PREFERENCE_DTS_ESTIMATE_THREADS = "dts.estimate_threads";
    /**
     * sql脚本线程数
     */
    public static final String PREFERENCE_DTS_ESTIMATE_SQL_THREADS = "dts.estimate_sql_threads";
    /**
     * 代码脚本线程数
     */
    public static final String PREFERENCE_DTS_ESTIMATE_CODE_THREADS = "dts.estimate_code_threads";

    /**
     * 执行管理界面显示正在执行任务
     */
    public static final String PREFERENCE_DTS_SHOW_RUNNING_TASK = "dts.show.running.task";

    /**
     * 执行管理界面显示失败任务
     */
    public static final String PREFERENCE_DTS_SHOW_FAIL_TASK = "dts.show.fail.task";

    /**
     * 执行管理界面显示结果日志
     */
    public static final String PREFERENCE_DTS_SHOW_LOG = "dts.show.log";

    /**
     * 执行管理界面显示日志数目
     */
    public static final String PREFERENCE_DTS_SHOW_LOG_COUNT = "dts.show.log.count";

    /**
     * 迁移生成文件的大小
     */
    public static final String PREFERENCE_DTS_FILE_SIZE = "dts.file.size";
    /**
     * 执行管理 清除对应条目
     */
    public static final String PREFERENCE_DTS_CLEAR_ITEM = "dts.clear.item";
    /**
     * 执行管理 导出详细报告
     */
    public static final String PREFERENCE_DTS_DETAIL_REPORT = "dts.detail.report.export";
    /**
     * 执行管理 定时刷新
     */
    public static final String PREFERENCE_DTS_REFRESH_TIME = "dts.refresh.time";
    /**
     * 虚拟列
     */
    public static final String PREFERENCE_DTS_USE_VIRTUAL_COLUMN = "dts.use.virtual.column";
    /**
     * 结构转换 单个文件大小
     */
    public static final String PREFERENCE_DTS_CONVERT_SINGLE_FILE_SIZE = "dts.convert.single_file_size";
    /**
     * 结构转换 单个语句行数
     */
    public static final String PREFERENCE_DTS_CONVERT_SQL_LINES_LIMIT = "dts.convert.sql_lines_limit";
    /**
     * 索引重命名 <br>
     *
     */
    public static final String PREFERENCE_DTS_INDEX_RENAME = "dts.index.rename";
    /**
     * 错误数据 <br>
     *
     */
    public static final String PREFERENCE_DTS_ERROR_DATA = "dts.report.errordata";
}
