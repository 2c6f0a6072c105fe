/*
 * Log levels plus three extra categories, each carrying a display name; getShowName turns the name
 * into a bracketed prefix and needRecord decides, from declaration order, whether a given level is
 * written.
 */
package com.norrolix.dts.core.model;

public enum DtsLogType {
    /**
     * 关闭
     */
    OFF("OFF"),
    /**
     * 错误
     */
    ERROR("ERROR"),
    /**
     * 提示
     */
    WARN("WARN"),
    /**
     * 信息
     */
    INFO("INFO"),
    /**
     * DEBUG
     */
    DEBUG("DEBUG"),
    /**
     * 所有
     */
    ALL("ALL"),
    /**
     * 错误SQL
     */
    ERR_SQL("ERR_SQL"),
    /**
     * SQL
     */
    SQL("SQL"),
    /**
     * 数据
     */
    DATA("DATA");

    private String name;

    private DtsLogType(String name) {
        this.name = name;
    }

    /**
     * 日志名称
     *
     * @return 日志名称
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the name in brackets with a trailing space, e.g. "[WARN] ", for prefixing log lines.
     */
    public String getShowName() {
        StringBuffer str = new StringBuffer();
        str.append("[").append(name).append("] ");
        return str.toString();
    }

    /**
     * SQL and DATA always return true; otherwise ordinal order decides, so for INFO (ordinal 3) a
     * level of DEBUG (4) or INFO passes and WARN (2) does not, and reordering the constants
     * changes the filtering.
     */
    public boolean needRecord(DtsLogType level) {
        //sql日志 单独分割
        if (this == SQL || this == DATA) {
            return true;
        } else {
            //只要当前枚举层级高于需要输出的层级 就输出日志
            if (level.ordinal() >= this.ordinal()) {
                return true;
            } else {
                return false;
            }
        }

    }
}
