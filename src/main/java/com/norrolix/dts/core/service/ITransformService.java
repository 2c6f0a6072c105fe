package com.norrolix.dts.core.service;

import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.CheckConstraint;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.Comment;
import com.norrolix.dts.core.model.DataType;
import com.norrolix.dts.core.model.ForeignKey;
import com.norrolix.dts.core.model.Index;
import com.norrolix.dts.core.model.PrimaryKey;
import com.norrolix.dts.core.model.StorageOption;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.UniqueKey;
import com.norrolix.dts.core.model.estimate.EstimateAddProcessor;
import com.norrolix.dts.core.model.estimate.EstimateDbConfigParam;
import com.norrolix.dts.core.model.estimate.EstimateStatistic;
import com.norrolix.dts.core.service.code.java.EstimateJdbcMaps;

import java.util.List;
import java.util.Set;

/**
 * 数据库转换服务接口
 */
public interface ITransformService {
    /**
     * 获取关键字
     *
     * @param session 连接会话
     * @return 返回关键字
     */
    String[] getKeywords(Session session);
    /**
     * 数据及转换信息
     *
     * @param session 连接
     * @return DataType 返回数据类型转换结果数组
     */
    DataType[] getDataTypes(Session session);
    /**
     * @param session 连接
     * @return String 返回用于引用 SQL 标识符的字符串
     */
    String getIdentifierQuoteString(Session session);
    /**
     * 设置当前Catalog
     *
     * @param session     连接会话
     * @param catalogName catalog名称
     */
    void setCurrentCatalog(Session session, String catalogName);
    /**
     * 获取当前catalog
     *
     * @param session 连接
     * @return String 返回当前catalog
     */
    String getCurrentCatalog(Session session);
    /**
     * 获取数据库名称
     *
     * @param session 连接
     * @return String[] 返回数据库名称数组
     */
    String[] getCatalogs(Session session);
    /**
     * 获取schema名称
     *
     * @param session 连接
     * @return String[] 返回schema名称数组
     */
    String[] getSchemas(Session session);
    /**
     * 获取给定Schema下的table
     *
     * @param session 连接
     * @param schema  schema名称
     * @return Table[] table对象数组
     */
    Table[] getTables(Session session, String schema);
    /**
     * 获取给定schema-table集合中的table
     *
     * @param session          连接
     * @param tableNamePattern table名称Pattern
     * @param scheSchemaTables schema-table集合
     * @param currentSchema    当前schema
     */
    Table[] getTables(Session session, String tableNamePattern, String[] scheSchemaTables, String currentSchema);
    /**
     * 获取当前用户
     *
     * @param session 连接
     * @return String 返回当前用户
     */
    String getCurrentUser(Session session);
    /**
     * 获取当前用户使用的Schema
     *
     * @param session 连接会话
     * @return String 返回当前session用户使用的schema
     */
    String getCurrentSchema(Session session);

    /**
     * 获取表的列字段
     *
     * @param session        连接会话
     * @param table          table对象
     * @param doesTargetJson 目标是否为JSON表
     * @return Column[]
     */
    Column[] getColumns(Session session, Table table, boolean doesTargetJson);
    /**
     * 获取表的列字段
     *
     * @param session    连接会话
     * @param schemaName schema
     * @return Column[]
     */
    Column[] getColumns(Session session, String schemaName);
    /**
     * 获取表索引信息
     *
     * @param session 连接会话
     * @param table   table对象
     * @return Index[] 返回索引数组
     */
    Index[] getIndices(Session session, Table table);
    /**
     * 获取主键
     *
     * @param session 连接会话
     * @param table   table对象
     * @return PrimaryKey 返回主键对象
     */
    PrimaryKey getPrimaryKey(Session session, Table table);
    /**
     * 获取外键
     *
     * @param session 连接会话
     * @param table   table对象
     * @return ForeignKey[] 返回外键数组
     */
    ForeignKey[] getForeignKeys(Session session, Table table);
    /**
     * 获取唯一性约束
     *
     * @param session 连接会话
     * @param table   table对象
     * @return UniqueKey[] 返回唯一性约束信息
     */
    UniqueKey[] getUniqueKeys(Session session, Table table);
    /**
     * 获取约束check
     *
     * @param session 连接会话
     * @param table   table对象
     * @return CheckConstraint[] 返回约束check
     */
    CheckConstraint[] getCheckInfo(Session session, Table table);
    /**
     * 获取所有表级批注
     *
     * @param session 连接
     * @param table   table对象
     * @return Comment[] 返回表的注释信息
     */
    Comment[] getTableComments(Session session, Table table);
    /**
     * 获取表TableDef
     *
     * @param session 连接会话
     * @param table   table对象
     * @return String 返回表TableDef
     */
    String getTableDef(Session session, Table table);
    /**
     * 获取表的一些属性
     *
     * @param session 连接会话
     */
    StorageOption getTableStorageOption(Session session, Table table);
    /**
     * 获取数据库当前schema
     *
     * @param session 连接
     * @param schemas schema数组
     * @return String 返回数据库schema名称
     */
    String getCurrentSchema(Session session, String[] schemas);
    /**
     * 判断在数据库中是否存在这个schema
     *
     * @param session        连接
     * @param sourcePatterns 源schema
     * @return 在则true,不在则false
     */
    boolean isSchemaExist(Session session, String sourcePatterns);
    /**
     * Takes a plain schema name, while isSchemaExist above is documented as taking source
     * patterns.
     */
    boolean hasSchemaObj(Session session, String schemaName);

    /**
     * 执行select语句，返回结果表
     *
     * @param session 连接
     * @param sql     select操作语句
     * @return SQLTable
     */
    SQLTable executeSelect(Session session, String sql);
    /**
     * 执行update语句，返回影响行数
     *
     * @param session 连接会话
     * @param sql     更新/删除数据的sql语句
     * @return long
     */
    long executeUpdate(Session session, String sql);
    /**
     * 填充Table的信息
     *
     * @param details need fill or not
     * @param table
     */
    void fillTableInfo(Session session, Table table, Set<Strategy> details);
    /**
     * table column填充
     */
    void fillTableColumnInfo(Session session, Table table, boolean doesTargetJson);
    /**
     * dest table填充
     */
    void fillDestTableInfo(Session session, Table table, boolean isSource);
    /**
     * viewDefinition
     */
    String getViewDefinition(Session session, Table table);
    /**
     * 判断对象在数据库是否存在
     */
    boolean isDbObjectExist(Session session, TransformObject object, int type);
    /**
     * 获取表的记录的行数
     *
     * @param session connection
     * @param table
     * @return number of records
     */
    long getCount(Session session, Table table);
    /**
     * 获取表的实际占用空间
     */
    long getTableUsed(Session session, Table table);
    /**
     * 查询数据库/用户字符集
     */
    String getDbCharset(Session session, String option);
    /**
     * 目标库主键自增
     */
    boolean isAutoIncrement(Session session);
    /**
     * 分配索引到PRI,FK,UK,IDX等
     */
    void distributeIndicies(Table table,
                            Index[] indices,
                            PrimaryKey primaryKey,
                            ForeignKey[] foreignKeys,
                            UniqueKey[] uniqueKeys);
    /**
     * 获取建表语句create table
     */
    String getTableCreateSql(Session session, Table Table);
    /**
     * 获取ddl语句
     */
    String getDDL(Session session, BaseItem item);
    /**
     * 评估参数信息
     */
    EstimateDbConfigParam getDbConfigParam(Session session);
    /**
     * 获取评估 SQL
     *
     * @param estimateAddProcessor     处理
     */
    void getSqls(Session session, String table, String hint, String suffix, EstimateAddProcessor estimateAddProcessor);
    /**
     * 获取评估 SQL
     *
     * @param table                    object type
     * @param excludeTableList
     * @param estimateAddProcessor
     */
    void getSqls(int table,
                 List<String> excludeTableList,
                 String typeFieldName,
                 String nameFieldName,
                 EstimateAddProcessor estimateAddProcessor);
    /**
     * 获取代码执行任务
     */
    void getCodeTasks(List<String> targetDBExecutableTypes, EstimateAddProcessor processor);
    /**
     * 评估目标库的执行代码
     * @param task
     * @param estimateCode
     */
    void estimateCode(EstimateStatistic task, EstimateJdbcMaps estimateCode);
}
