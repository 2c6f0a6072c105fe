/*
 * Holds option values for a fast-loading operation as private mutable fields with defaults, read
 * and written only through plain getters and setters. No setter validates its input, so ranges and
 * combinations of these values must be checked by whoever reads them.
 */
package com.norrolix.dts.core.model;

public class Dm7FastLoaderProperty extends BaseModel {
    // 是否启用并行MPP模式
    private boolean mppClient = true;
    // 并行时最大并行线程数
    private int maxSize = -1;
    // 并行时任务运行时最大线程数
    private int taskThreadNum = -1;
    // 数据是否已经排过序
    private boolean dataSorted = false;

    // 索引更新模式一，外部排序
    public static final int DEFAULT_INDEX_OPTION_1 = 1;
    // 索引更新模式二，快速更新
    public static final int DEFAULT_INDEX_OPTION_2 = 2;
    // 索引更新模式
    private int indexOption = DEFAULT_INDEX_OPTION_1;
    // 错误文件路径
    private String badFile;
    // 日志文件路径
    private String logFile;
    // 双缓冲区模式的构造线程个数
    private int bldrNum = 64;
    //  双缓冲区大小
    private int bdtaSize = 5000;
    // 在数据文件符合下列条件时启用压缩: 非并行模式、带有类类型和不使用单构造块直插策略
    private boolean compressFlag = false;
    // 是否支持自定义类类型。
    private boolean enableClassType = true;
    // 是否在数据加载过程中刷新缓冲区。
    private boolean flushFlag = false;

    public boolean isMppClient() {
        return mppClient;
    }

    public void setMppClient(boolean mppClient) {
        this.mppClient = mppClient;
    }

    public int getMaxSize() {
        return maxSize;
    }

    /**
     * Stores the value as given; the -1 default stays until a caller sets another number, and zero
     * or negative values are accepted unchanged.
     */
    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public int getTaskThreadNum() {
        return taskThreadNum;
    }

    /**
     * Like maxSize, taskThreadNum starts at -1 and any int is stored without a range check.
     */
    public void setTaskThreadNum(int taskThreadNum) {
        this.taskThreadNum = taskThreadNum;
    }

    public boolean isDataSorted() {
        return dataSorted;
    }

    public void setDataSorted(boolean dataSorted) {
        this.dataSorted = dataSorted;
    }

    public int getIndexOption() {
        return indexOption;
    }

    /**
     * Any int is stored, not only DEFAULT_INDEX_OPTION_1 or DEFAULT_INDEX_OPTION_2, so callers
     * must keep to those two codes themselves.
     */
    public void setIndexOption(int indexOption) {
        this.indexOption = indexOption;
    }

    public String getBadFile() {
        return badFile;
    }

    /**
     * badFile and logFile start as null and stay null until set; no path check is made here.
     */
    public void setBadFile(String badFile) {
        this.badFile = badFile;
    }

    public String getLogFile() {
        return logFile;
    }

    public void setLogFile(String logFile) {
        this.logFile = logFile;
    }

    public int getBldrNum() {
        return bldrNum;
    }

    /**
     * bldrNum defaults to 64 and bdtaSize to 5000; both setters store any int as given.
     */
    public void setBldrNum(int bldrNum) {
        this.bldrNum = bldrNum;
    }

    public int getBdtaSize() {
        return bdtaSize;
    }

    public void setBdtaSize(int bdtaSize) {
        this.bdtaSize = bdtaSize;
    }

    public boolean isCompressFlag() {
        return compressFlag;
    }

    /**
     * Only records the flag; the conditions named in the field comment are not checked here, so
     * true can be stored whatever the other options are.
     */
    public void setCompressFlag(boolean compressFlag) {
        this.compressFlag = compressFlag;
    }

    public boolean isEnableClassType() {
        return enableClassType;
    }

    public void setEnableClassType(boolean enableClassType) {
        this.enableClassType = enableClassType;
    }

    public boolean isFlushFlag() {
        return flushFlag;
    }

    public void setFlushFlag(boolean flushFlag) {
        this.flushFlag = flushFlag;
    }

}
