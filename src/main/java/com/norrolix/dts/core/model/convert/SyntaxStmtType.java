package com.norrolix.dts.core.model.convert;

/**
 * 语法转换类型枚举
 *
 */

public enum SyntaxStmtType
{
    /**
     * ALTER 数据库 语句
     * */
    ALTER_DATABASE,
    /**
     * ALTER 事件 语句
     * */
    ALTER_EVENT,
    /**
     * ALTER 表 语句
     * */
    ALTER_TABLE,
    /**
     * ALTER 存储过程 语句
     * */
    ALTER_PROCEDURE,
    /**
     * ALTER 函数 语句
     * */
    ALTER_FUNCTION,
    /**
     * ALTER 服务 语句
     * */
    ALTER_SERVER,
    /**
     * ALTER 实例 语句
     * */
    ALTER_INSTANCE,
    /**
     * ALTER 日志文件group 语句
     * */
    ALTER_LOGFILE_GROUP,
    /**
     * ALTER 表空间 语句
     * */
    ALTER_TABLESPACE,
    /**
     * ALTER 视图 语句
     * */
    ALTER_VIEW,
    /**
     * ALTER 用户 语句
     * */
    ALTER_USER,
    /**
     * COMMIT 提交事务语句
     * */
    COMMIT_WORK,
    /**
     * CREATE TABLE 创建表语句
     * */
    CREATE_TABLE,

    /**
     * QUERY_TABLE sits between CREATE_TABLE and CREATE_DATABASE, so moving or removing it shifts
     * the ordinal of every constant declared after it.
     */
    QUERY_TABLE,

    /**
     * CREATE DATABASE 创建数据库
     * */
    CREATE_DATABASE,
    /**
     * CREATE VIEW 创建视图
     * */
    CREATE_VIEW,
    /**
     * CREATE INDEX 创建索引
     * */
    CREATE_INDEX,
    /**
     * CREATE LOGFILE GROUP 创建文件组
     * */
    CREATE_LOG_FILE_GROUP,
    /**
     * CREATE PROCEDURE 创建存储过程
     * */
    CREATE_PROCEDURE,

    /**
     * PROCEDURE SQL
     * */
    PROCEDURE_SQL ,

    /**
     * CREATE FUNCTION 创建方法
     * */
    CREATE_FUNCTION,
    /**
     * CREATE SERVER 创建服务
     * */
    CREATE_SERVER,
    /**
     * CREATE TABLESPACE 创建表空间
     * */
    CREATE_TABLESPACE,
    /**
     * CREATE TRIGGER 创建触发器
     * */
    CREATE_TRIGGER,
    /**
     * CREATE FUNCTION 创建方法
     * */
    CREATE_UDF_FUNCTION,
    /**
     * CREATE USER 创建用户
     * */
    CREATE_USER,
    /**
     * DROP DATABASE 删除数据库
     * */
    DROP_DATABASE,
    /**
     * DROP EVENT 删除定时任务
     * */
    DROP_EVENT,
    /**
     * DROP USER 删除用户
     * */
    DROP_USER,
    /**
     * DROP VIEW 删除视图
     * */
    DROP_VIEW,
    /**
     * EXECUTE 执行语句
     * */
    EXECUTE,
    /**
     * SELECT 查询语句
     * */
    SELECT,
    /**
     * GRANT 授权语句
     * */
    GRANT,
    /**
     * INSERT 插入语句
     * */
    INSERT,
    /**
     * KILL 语句
     * */
    KILL,
    /**
     * LOCK TABLES 语句
     * */
    LOCK_TABLES,

    /**
     * RENAME TABLE 语句
     * */
    RENAME_TABLE,

    /**
     * REVOKE 语句
     * */
    REVOKE,

    /**
     * ROLLBACK 语句
     * */
    ROLLBACK,

    /**
     * ROLLBACK_WORK 语句
     * */
    ROLLBACK_WORK,
    /**
     * START TRANSACTION 语句
     * */
    START_TRANSACTION,

    /**
     * CREATE EVENT 语句
     * */
    CREATE_EVENT,
    /**
     * These last three constants have no description. Adding new constants after TRUNCATE_TABLE
     * keeps the ordinals of all existing constants unchanged.
     */
    REVERSE_QUOTE,
    DROP_TABLE,
    /**
     * The semicolon closes the constant list, so any fields or methods would go after it.
     */
    TRUNCATE_TABLE;

}
