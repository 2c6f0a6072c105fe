/*
 * Builds the MySQL rule set by pairing context classes from MySqlParser with BaseRemoveProcessor
 * instances, all grouped under one AbstractRuleProcessor. getRuleProcessors keeps no state in
 * fields: on every call it creates a new ArrayList and new processor objects, adds them in source
 * order and returns the list. Most entries pass only a context class and a label. Some also pass
 * an array of SyntaxStmtType values. Two pass null for that array and add a predicate over the
 * visitor and the context that checks the node's second child. process on the group returns null
 * for any arguments, so the group produces no text of its own.
 */
package com.norrolix.dts.core.syntax.mysql.processor.remove;

import com.norrolix.dts.core.model.convert.SyntaxStmtType;
import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.BaseRemoveProcessor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 一组删除节点
 */
public class RemoveProcessors extends AbstractRuleProcessor {
    /**
     * Returns one processor for each add call below, with nothing removed as a duplicate, so if a
     * context class were registered twice both entries would appear. Each call allocates new
     * BaseRemoveProcessor objects, so two callers never get the same instances.
     */
    @Override
    public List<AbstractRuleProcessor> getRuleProcessors() {
        // An ArrayList keeps insertion order, so anything that walks the result sees the CREATE
        // DATABASE entries first and CHANGE REPLICATION FILTER last, exactly as the add calls are
        // written.
        List<AbstractRuleProcessor> processors = new ArrayList<>();

        //CREATE_DATABASE语句
        processors.add(new BaseRemoveProcessor(MySqlParser.CreateDatabaseIfNotExistsContext.class, "IF NOT EXISTS"));
        // CREATE DATABASE options get their own entry next to IF NOT EXISTS. Neither of these two
        // passes statement types; each gives only the context class and a label.
        processors.add(new BaseRemoveProcessor(MySqlParser.CreateDatabaseOptionContext.class, "CREATE DATABASE OPTION"));

        //COLUMN选项子句，语句CREATE TABLE、ALTER TABLE
        processors.add(new BaseRemoveProcessor(MySqlParser.CollateColumnConstraintContext.class, "COLUMN COLLATE"));
        // COLUMN_FORMAT uses FormatColumnConstraintContext, and its label is the bare keyword. The
        // COLLATE entry above and the STORAGE entry below put a COLUMN prefix on their labels.
        processors.add(new BaseRemoveProcessor(MySqlParser.FormatColumnConstraintContext.class, "COLUMN_FORMAT"));
        // Column storage is a separate constraint class from format and collate, so it needs its
        // own registration even though all three sit in the same column option list.
        processors.add(new BaseRemoveProcessor(MySqlParser.StorageColumnConstraintContext.class, "COLUMN STORAGE"));



        //不支持CONVERT/SET CHARACTER子句，语句ALTER TABLE
        processors.add(new BaseRemoveProcessor(MySqlParser.AlterByConvertCharsetContext.class, "CONVERT TO CHARACTER SET <字符集名> [<COLLATE 子句>]"));
        // The DEFAULT CHARACTER SET form of ALTER TABLE is a different context class from the
        // CONVERT TO form above, so each needs its own entry. The label writes the optional
        // DEFAULT and COLLATE parts as part of this one entry.
        processors.add(new BaseRemoveProcessor(MySqlParser.AlterByDefaultCharsetContext.class, "[DEFAULT] CHARACTER SET '=' <字符集名> [<COLLATE 子句>]"));

        //不支持DISABLE|ENABLE KEYS,IMPORT TABLESPACE,DISCARD TABLESPACE,ORDER BY子句
        processors.add(new BaseRemoveProcessor(MySqlParser.AlterByDisableKeysContext.class, "DISABLE KEYS"));
        // DISCARD TABLESPACE and IMPORT TABLESPACE are registered as two separate classes, with
        // ENABLE KEYS placed between them and not next to DISABLE KEYS.
        processors.add(new BaseRemoveProcessor(MySqlParser.AlterByDiscardTablespaceContext.class, "DISCARD TABLESPACE"));
        // ENABLE KEYS is its own context class, separate from DISABLE KEYS above, so registering
        // one does not cover the other.
        processors.add(new BaseRemoveProcessor(MySqlParser.AlterByEnableKeysContext.class, "ENABLE KEYS"));
        // Import pairs with discard above; both are two-argument registrations with no statement
        // types.
        processors.add(new BaseRemoveProcessor(MySqlParser.AlterByImportTablespaceContext.class, "IMPORT TABLESPACE"));
        // This ORDER BY is the ALTER TABLE form, AlterByOrderContext. No query ORDER BY context
        // appears anywhere in this list.
        processors.add(new BaseRemoveProcessor(MySqlParser.AlterByOrderContext.class, "ORDER BY <列名> {,<列名>}"));
        //不支持 alter algorithm 子句
        processors.add(new BaseRemoveProcessor(MySqlParser.AlterBySetAlgorithmContext.class, "ALGORITHM=(DEFAULT|NONE|SHARED|EXCLUSIVE)"));
        //不支持VALIDATION 子句
        processors.add(new BaseRemoveProcessor(MySqlParser.AlterByValidateContext.class, "(WITHOUT\\|WITH) VALIDATION"));

        //列顺序子句
        processors.add(new BaseRemoveProcessor(MySqlParser.AddColumnOrderContext.class, "[(FIRST\\|AFTER) 列名]"));

        //修改表选项AlterTableContext：不支持IGNORE、ONLINE|OFFLINE
        processors.add(new BaseRemoveProcessor(MySqlParser.AlterTableIgnoreContext.class, "[IGNORE]"));
        // Unlike the IGNORE entry just above, this one passes a one-element SyntaxStmtType array
        // holding ALTER_TABLE. That third argument is the only difference in how the two calls are
        // made.
        processors.add(new BaseRemoveProcessor(MySqlParser.AlterTableOnOffLineContext.class, "[ONLINE|OFFLINE]",new SyntaxStmtType[]{SyntaxStmtType.ALTER_TABLE}));

        //移除创建/修改表选项TableOption中不支持语法
        processors.add(new BaseRemoveProcessor(MySqlParser.TableOptionOtherContext.class, "不支持的TABLEOPTION"));

        //TableOption|表空间储存子句
        processors.add(new BaseRemoveProcessor(MySqlParser.TablespaceStorageContext.class, "TABLEOPTION [<表空间储存子句>]"));

        //索引约束名
        processors.add(new BaseRemoveProcessor(MySqlParser.ConstraintIndexNameContext.class, "CONSTRAINT INDEX NAME"));

        //创建表/修改表|不支持 PARTITION 子句
        processors.add(new BaseRemoveProcessor(MySqlParser.PartitionOption1Context.class, "PARTITION OPTION"));

        //创建视图|不支持 ALGORITHM 子句、不支持SQL SECURITY 子句
        processors.add(new BaseRemoveProcessor(MySqlParser.AlgorithmContext.class, "ALGORITHM"));
        // View SQL SECURITY follows the view ALGORITHM entry. That AlgorithmContext entry and the
        // CREATE INDEX algorithm entry further down both use the label ALGORITHM, so only the
        // context class tells them apart.
        processors.add(new BaseRemoveProcessor(MySqlParser.ViewSecurityContext.class, "SQL SECURITY"));

        //创建索引|LOCK不支持语法
        processors.add(new BaseRemoveProcessor(MySqlParser.Index_lockContext.class, "LOCK [=] (DEFAULT|NONE|SHARED|EXCLUSIVE)"));

        //CREATE_INDEX|不支持WAIT子句
        processors.add(new BaseRemoveProcessor(MySqlParser.CreateIndexWaitContext.class, "WAIT <NUM>|NOWAIT"));
        //ALGORITHM不支持语法
        processors.add(new BaseRemoveProcessor(MySqlParser.CreateIndexAlgorithmContext.class, "ALGORITHM"));

        //CREATE_INDEX|创建索引语句，不支持索引选项、索引类型子句
        processors.add(new BaseRemoveProcessor(MySqlParser.IndexOptionContext.class, "INDEX OPTION"));
        // Index type comes after index option as a separate context class. Both are plain
        // two-argument registrations.
        processors.add(new BaseRemoveProcessor(MySqlParser.IndexTypeContext.class, "INDEX TYPE"));


        //创建LOGFILE GROUP（日志文件组）
        processors.add(new BaseRemoveProcessor(MySqlParser.CreateLogfileGroupContext.class, "CREATE LOGFILE GROUP"));

        //不支持存储过程/函数/视图/事件的用户子句
        processors.add(new BaseRemoveProcessor(MySqlParser.OwnerStatementContext.class, "存储过程/函数/视图/事件/触发器用户子句",new SyntaxStmtType[]{SyntaxStmtType.CREATE_FUNCTION,SyntaxStmtType.CREATE_PROCEDURE,SyntaxStmtType.CREATE_VIEW,SyntaxStmtType.ALTER_VIEW,SyntaxStmtType.CREATE_EVENT,SyntaxStmtType.ALTER_EVENT,SyntaxStmtType.CREATE_TRIGGER}));

        //不支持存储过程/函数选项【routineOption】
        processors.add(new BaseRemoveProcessor(MySqlParser.RoutineOptionContext.class, "存储过程/函数选项",new SyntaxStmtType[]{SyntaxStmtType.CREATE_FUNCTION,SyntaxStmtType.CREATE_PROCEDURE}));
        // RoutineCommentContext and the routine entries after it reuse the same label and the same
        // two statement types, CREATE_FUNCTION and CREATE_PROCEDURE, as RoutineOptionContext
        // above. The label does not tell these six entries apart; only their context classes do.
        processors.add(new BaseRemoveProcessor(MySqlParser.RoutineCommentContext.class, "存储过程/函数选项",new SyntaxStmtType[]{SyntaxStmtType.CREATE_FUNCTION,SyntaxStmtType.CREATE_PROCEDURE}));
        // Routine LANGUAGE gets the same label and statement types as the comment entry above.
        processors.add(new BaseRemoveProcessor(MySqlParser.RoutineLanguageContext.class, "存储过程/函数选项",new SyntaxStmtType[]{SyntaxStmtType.CREATE_FUNCTION,SyntaxStmtType.CREATE_PROCEDURE}));
        // Routine behavior is one more class sharing the same label and the CREATE_FUNCTION and
        // CREATE_PROCEDURE pair.
        processors.add(new BaseRemoveProcessor(MySqlParser.RoutineBehaviorContext.class, "存储过程/函数选项",new SyntaxStmtType[]{SyntaxStmtType.CREATE_FUNCTION,SyntaxStmtType.CREATE_PROCEDURE}));
        // The routine data entry repeats the same label and the same two statement types.
        processors.add(new BaseRemoveProcessor(MySqlParser.RoutineDataContext.class, "存储过程/函数选项",new SyntaxStmtType[]{SyntaxStmtType.CREATE_FUNCTION,SyntaxStmtType.CREATE_PROCEDURE}));
        // Routine SQL SECURITY is the last of the six entries that share the routine label and
        // statement types.
        processors.add(new BaseRemoveProcessor(MySqlParser.RoutineSecurityContext.class, "存储过程/函数选项",new SyntaxStmtType[]{SyntaxStmtType.CREATE_FUNCTION,SyntaxStmtType.CREATE_PROCEDURE}));

        //不支持CREATE_SERVER语句
        //CREATE SERVER server_name
        //    FOREIGN DATA WRAPPER wrapper_name
        //    OPTIONS (option [, option] ...)
        processors.add(new BaseRemoveProcessor(MySqlParser.CreateServerContext.class, "CREATE SERVER",new SyntaxStmtType[]{SyntaxStmtType.CREATE_SERVER}));

        //不支持ENGINE子句
        processors.add(new BaseRemoveProcessor(MySqlParser.EngineContext.class, "ENGINE"));

        //不支持表空间创建COMMENT
        processors.add(new BaseRemoveProcessor(MySqlParser.CreateTablespaceCommentContext.class, "TABLESPACE COMMENT"));
        //不支持表空间FILE_BLOCK_SIZE
        processors.add(new BaseRemoveProcessor(MySqlParser.CreateTablespaceFileBlockSizeContext.class, "TABLESPACE FILE_BLOCK_SIZE"));
        //不支持表空间INITIAL_SIZE（初始大小）
        processors.add(new BaseRemoveProcessor(MySqlParser.CreateTablespaceInitialContext.class, "TABLESPACE INITIAL_SIZE"));
        //不支持表空间USE LOGFILE GROUP（日志文件组）
        processors.add(new BaseRemoveProcessor(MySqlParser.CreateTablespaceUseLogfileGroupContext.class, "TABLESPACE USE LOGFILE GROUP"));
        //不支持表空间NODEGROUP（节点组）
        processors.add(new BaseRemoveProcessor(MySqlParser.CreateTablespaceNoGroupContext.class, "TABLESPACE NODEGROUP"));
        //不支持表空间WAIT（等待）
        processors.add(new BaseRemoveProcessor(MySqlParser.CreateTablespaceWaitContext.class, "TABLESPACE WAIT"));

        //触发器不支持语法<激发顺序子句>
        processors.add(new BaseRemoveProcessor(MySqlParser.TriggerOrderStatementContext.class, "<激发顺序子句>"));

        //不支持修改DATABASE ALTER DATABASE   [DATABASE] db_name alterSpecification ...
        processors.add(new BaseRemoveProcessor(MySqlParser.AlterDatabaseContext.class, "ALTER  DATABASE",new SyntaxStmtType[]{SyntaxStmtType.ALTER_DATABASE}));
        //不支持alter event语法：ALTER EVENT event_name ...
        processors.add(new BaseRemoveProcessor(MySqlParser.AlterEventContext.class, "ALTER EVENT",new SyntaxStmtType[]{SyntaxStmtType.ALTER_EVENT}));
        //不支持alter function语法：[ALTER] FUNCTION name alterFunctionOption ...
        processors.add(new BaseRemoveProcessor(MySqlParser.AlterFunctionContext.class, "ALTER FUNCTION",new SyntaxStmtType[]{SyntaxStmtType.ALTER_FUNCTION}));
        //不支持alter instance语法：ALTER INSTANCE alterInstanceOption ...
        processors.add(new BaseRemoveProcessor(MySqlParser.AlterInstanceContext.class, "ALTER INSTANCE",new SyntaxStmtType[]{SyntaxStmtType.ALTER_INSTANCE}));
        //不支持alter logfile group 语法：
        //ALTER LOGFILE GROUP logfile_group
        //    ADD UNDOFILE 'file_name'
        //    [INITIAL_SIZE [=] size]
        //    [WAIT]
        //    ENGINE [=] engine_name
        processors.add(new BaseRemoveProcessor(MySqlParser.AlterLogfileGroupContext.class, "ALTER LOGFILE GROUP",new SyntaxStmtType[]{SyntaxStmtType.ALTER_LOGFILE_GROUP}));
        //不支持alterProcedure语法：[ALTER] PROCEDURE name routineOption 不支持routineOption语法
        processors.add(new BaseRemoveProcessor(MySqlParser.AlterProcedureContext.class, "ALTER PROCEDURE",new SyntaxStmtType[]{SyntaxStmtType.ALTER_PROCEDURE}));
        //不支持alterServer语法
        processors.add(new BaseRemoveProcessor(MySqlParser.AlterServerContext.class, "ALTER SERVER",new SyntaxStmtType[]{SyntaxStmtType.ALTER_SERVER}));

        //不支持表空间  [WAIT] ENGINE [=] <ENGINENAME>
        processors.add(new BaseRemoveProcessor(MySqlParser.AlterTablespaceOptionContext.class, "[WAIT] ENGINE [=] <ENGINENAME>",new SyntaxStmtType[]{SyntaxStmtType.ALTER_TABLESPACE}));

        //不支持alterView语法
        processors.add(new BaseRemoveProcessor(MySqlParser.AlterViewContext.class, "ALTER VIEW",new SyntaxStmtType[]{SyntaxStmtType.ALTER_VIEW}));

        //不支持删除日志DROP LOGFILE GROUP ...语法
        processors.add(new BaseRemoveProcessor(MySqlParser.DropLogfileGroupContext.class, "DROP LOGFILE GROUP"));
        // DROP SERVER passes no statement-type array. The CREATE SERVER and ALTER SERVER entries
        // pass CREATE_SERVER and ALTER_SERVER, and DROP LOGFILE GROUP just above is also a
        // two-argument call.
        processors.add(new BaseRemoveProcessor(MySqlParser.DropServerContext.class, "DROP SERVER"));
        //存储过程中不支持的标识、END REPEAT及变量赋值
        processors.add(new BaseRemoveProcessor(MySqlParser.BeginStatementIdContext.class, "<标识> ':'"));
        // The end-of-block identifier is a different context class from the begin label above. Its
        // label leaves out the trailing colon that the begin label shows.
        processors.add(new BaseRemoveProcessor(MySqlParser.EndStatementIdContext.class, "<标识>"));
        // END REPEAT has its own context class, so it is registered separately from the block
        // identifiers around it.
        processors.add(new BaseRemoveProcessor(MySqlParser.RepeatStatementEndContext.class, "END REPEAT"));
        // The variable-assignment form inside a select element is matched through
        // SelectElementExpressionNameContext. The label shows the name followed by the :=
        // operator.
        processors.add(new BaseRemoveProcessor(MySqlParser.SelectElementExpressionNameContext.class, "<NAME> ':='"));

        //不支持选择语句中的索引提示：USE|IGNORE|FORCE [INDEX Key]
        processors.add(new BaseRemoveProcessor(MySqlParser.IndexHintsContext.class, "INDEX HINT"));

        //不支持分组子句中的排序：ASC | DESC
        processors.add(new BaseRemoveProcessor(MySqlParser.GroupByItemOrderContext.class, "ASC | DESC"));

        //不支持查询选项中的WINDOW：[WINDOW windowName setWindowSpec [, windowName setWindowSpec] ...]
        processors.add(new BaseRemoveProcessor(MySqlParser.WindowClauseContext.class, "WINDOW CLAUSE"));

        //不支持数据查询操作中的LOCK：LOCK IN SHARE MODE
        processors.add(new BaseRemoveProcessor(MySqlParser.LockClause_lockContext.class, "LOCK IN SHARE MODE"));

        //不支持MySQL 插入语句中的insertPriority：LOW_PRIORITY | DELAYED | HIGH_PRIORITY
        processors.add(new BaseRemoveProcessor(MySqlParser.InsertPriorityContext.class, "PRIORITY"));

        //不支持MySQL 插入语句中的INSERT IGNORE
        processors.add(new BaseRemoveProcessor(MySqlParser.InsertIgnoreContext.class, "IGNORE"));

        //不支持MySQL 插入语句中的on duplicate key update
        processors.add(new BaseRemoveProcessor(MySqlParser.InsertOnDuplicateContext.class, "ON DUPLICATE KEY UPDATE"));

        //不支持MySQL update语句中的选项
        processors.add(new BaseRemoveProcessor(MySqlParser.UpdateOptionContext.class, "UPDATE OPTION"));

        //不支持MySQL 删除操作中的deleteOption：[LOW_PRIORITY] [QUICK] [IGNORE]
        processors.add(new BaseRemoveProcessor(MySqlParser.DeleteOptionContext.class, " [LOW_PRIORITY] [QUICK] [IGNORE]"));

        //不支持MySQL Load data
        processors.add(new BaseRemoveProcessor(MySqlParser.LoadDataStatementContext.class,"LOAD DATA"));
        //不支持MySQL Load xml
        processors.add(new BaseRemoveProcessor(MySqlParser.LoadXmlStatementContext.class,"LOAD XML"));

        //不支持HANDLER语句
        processors.add(new BaseRemoveProcessor(MySqlParser.HandlerStatementContext.class,"HANDLER"));

        //不支持MySQL的一致的快照：[WITH CONSISTENT SNAPSHOT]
        processors.add(new BaseRemoveProcessor(MySqlParser.TransactionModeSnapshotContext.class,"WITH CONSISTENT SNAPSHOT"));

        //不支持开始语句中的WORK
        processors.add(new BaseRemoveProcessor(MySqlParser.BeginWorkContext.class,"BEGIN WORK"));
        //不支持提交语句中chain子句语法：AND [NO] CHAIN
        processors.add(new BaseRemoveProcessor(MySqlParser.CommitWorkChainContext.class,"AND [NO] CHAIN"));
        //不支持提交语句中的RELEASE语法：[NO] RELEASE
        processors.add(new BaseRemoveProcessor(MySqlParser.CommitWorkReleaseContext.class,"[NO] RELEASE"));

        //不支持回滚语句中的WORK选项
        processors.add(new BaseRemoveProcessor(MySqlParser.RollbackWorkOptionContext.class,"ROLLBACK WORK OPTION"));
        //不支持RELEASE SAVEPOINT语句
        processors.add(new BaseRemoveProcessor(MySqlParser.ReleaseStatementContext.class,"RELEASE SAVEPOINT"));
        //不支持锁表语句中的别名：[AS] ALIAS
        processors.add(new BaseRemoveProcessor(MySqlParser.LockTableElementAsContext.class,"[AS] ALIAS"));

        //不支持锁表语句中的LOW_PRIORITY语法
        processors.add(new BaseRemoveProcessor(MySqlParser.LockActionWritePriorityContext.class,"LOW_PRIORITY"));
        //不支持数据库事务语法：UNLOCK TABLES
        processors.add(new BaseRemoveProcessor(MySqlParser.UnlockTablesContext.class,"UNLOCK TABLES"));

        //不支持复制语句，如：START SLAVE、STOP SLAVE、START GROUP_REPLICATION、STOP GROUP_REPLICATION
        processors.add(new BaseRemoveProcessor(MySqlParser.ReplicationStatementContext.class,"REPLICATION"));

        //不支持准备语句
        processors.add(new BaseRemoveProcessor(MySqlParser.PrepareStatementContext.class,"PREPARE"));
        //不支持解除准备语句
        processors.add(new BaseRemoveProcessor(MySqlParser.DeallocatePrepareContext.class,"DEALLOCATE PREPARE"));

        //不支持修改用户中的IF EXISTS
        processors.add(new BaseRemoveProcessor(MySqlParser.AlterUserIfExistsContext.class,"IFEXISTS"));
        //不支持REQUIRE 子句
        processors.add(new BaseRemoveProcessor(MySqlParser.RequireContext.class,"REQUIRE"));

        //不支持授予代理语法:GRANT PROXY ON user TO user [, user] ... [WITH GRANT OPTION]
        processors.add(new BaseRemoveProcessor(MySqlParser.GrantProxyContext.class,"GRANT PROXY"));
        // GRANT statements are matched with a predicate rather than a dedicated context class.
        // Null is passed for the statement types, and the lambda takes the visitor and the
        // GrantStatementContext and returns a boolean. It is true only when the second child is a
        // PrivelegeClauseContext whose text equals proxy in any letter case. For example, a
        // privilege clause reading PROXY gives true, and one reading SELECT gives false.
        processors.add(new BaseRemoveProcessor(MySqlParser.GrantStatementContext.class,"GRANT STATEMENT PROXY",null,(visitor,ctx)->{
            // getChild(1) means index one, which is the second child. ANTLR returns null when
            // there are too few children, and instanceof is false for null, so getText is only
            // called on a real privilege clause. getText joins the token texts without
            // hidden-channel whitespace, so the comparison is against the clause text exactly as
            // written.
            return ctx.getChild(1) instanceof MySqlParser.PrivelegeClauseContext
                    && "proxy".equalsIgnoreCase(ctx.getChild(1).getText());
        }));
        //不支持重命名用户
        processors.add(new BaseRemoveProcessor(MySqlParser.RenameUserContext.class,"RENAME USER"));

        //不支持回收代理语法: REVOKE PROXY ON user FROM user [, user] ...
        processors.add(new BaseRemoveProcessor(MySqlParser.RevokeProxyContext.class,"REVOKE PROXY"));
        // REVOKE follows the same pattern as the GRANT predicate. DetailRevokeContext is tested
        // for a PrivelegeClauseContext at child index 1 whose text equals proxy ignoring case. Any
        // other privilege text, such as ALL, gives false.
        processors.add(new BaseRemoveProcessor(MySqlParser.DetailRevokeContext.class,"REVOKE STATEMENT PROXY",null,(visitor,ctx)->{
            // The type test comes before getText, just as in the grant check, so a missing second
            // child ends the && before getText is reached.
            return ctx.getChild(1) instanceof MySqlParser.PrivelegeClauseContext
                    && "proxy".equalsIgnoreCase(ctx.getChild(1).getText());
        }));

        // 不支持的表维护语句
        processors.add(new BaseRemoveProcessor(MySqlParser.AnalyzeTableContext.class,"ANALYZE TABLE"));
        // CHECK TABLE, CHECKSUM TABLE, OPTIMIZE TABLE and REPAIR TABLE continue the maintenance
        // block that starts with ANALYZE TABLE. Each has its own context class and passes no
        // statement types.
        processors.add(new BaseRemoveProcessor(MySqlParser.CheckTableContext.class,"CHECK TABLE"));
        // CHECKSUM TABLE is a context class separate from CHECK TABLE, so the entry above does not
        // cover it.
        processors.add(new BaseRemoveProcessor(MySqlParser.ChecksumTableContext.class,"CHECKSUM TABLE语句"));
        processors.add(new BaseRemoveProcessor(MySqlParser.OptimizeTableContext.class,"OPTIMIZE TABLE"));
        // REPAIR TABLE closes the maintenance block; the next entries move on to user-defined
        // function and plugin statements.
        processors.add(new BaseRemoveProcessor(MySqlParser.RepairTableContext.class,"REPAIR TABLE"));
        //不支持聚合函数语法：AGGREGATE
        processors.add(new BaseRemoveProcessor(MySqlParser.CreateUdfunctionAggregateContext.class,"AGGREGATE"));
        //不支持安装插件语法：INSTALL PLUGIN pluginName SONAME 'libName'
        processors.add(new BaseRemoveProcessor(MySqlParser.InstallPluginContext.class,"INSTALL PLUGIN"));
        //不支持卸载插件语法：UNINSTALL PLUGIN pluginName
        processors.add(new BaseRemoveProcessor(MySqlParser.UninstallPluginContext.class,"UNINSTALL PLUGINE"));

        //不支持SET VARIABLE语法
        processors.add(new BaseRemoveProcessor(MySqlParser.SetVariableContext.class,"SET VARIABLE"));
        //不支持 SET CHARSET 语法
        processors.add(new BaseRemoveProcessor(MySqlParser.SetCharsetContext.class,"SET CHARSET"));
        //不支持SET NAMES 语法
        processors.add(new BaseRemoveProcessor(MySqlParser.SetNamesContext.class,"SET NAMES"));

        //不支持修改密码语法
        processors.add(new BaseRemoveProcessor(MySqlParser.SetPasswordContext.class,"SET PASSWORD"));

        //不支持 SET TRANSACTION 语法，  [GLOBAL|SESSION]
        processors.add(new BaseRemoveProcessor(MySqlParser.SetTransactionContext.class,"SET TRANSACTION"));

        //不支持SET AUTOCOMMIT语法
        processors.add(new BaseRemoveProcessor(MySqlParser.SetAutocommitContext.class,"SET AUTO COMMIT"));
        //不支持触发器中 SET NEW.column=expr语法
        processors.add(new BaseRemoveProcessor(MySqlParser.SetNewValueInsideTriggerContext.class,"SET NEW VALUE INSIDER TRIGGER"));

        //不支持SHOW MASTER LOGS语法
        processors.add(new BaseRemoveProcessor(MySqlParser.ShowMasterLogsContext.class,"SHOW [BINARY | MASTER] LOGS"));
        //不支持SHOW日志中的EVENT子句
        processors.add(new BaseRemoveProcessor(MySqlParser.ShowLogEventsContext.class,"SHOW LOG EVENTS"));
        //不支持SHOW对象筛选语法
        processors.add(new BaseRemoveProcessor(MySqlParser.ShowObjectFilterContext.class,"SHOW OBJECT FILTER"));
        // SHOW COLUMNS follows the object-filter entry without a comment of its own. It is a
        // separate context class with a two-argument registration.
        processors.add(new BaseRemoveProcessor(MySqlParser.ShowColumnsContext.class,"SHOW COLUMNS"));
        //不支持 SHOW CREATE DATABASE|SCHEMA 语法
        processors.add(new BaseRemoveProcessor(MySqlParser.ShowCreateDbContext.class,"SHOW CREATE DB"));
        //不支持SHOW CREATE对象语法
        processors.add(new BaseRemoveProcessor(MySqlParser.ShowCreateFullIdObjectContext.class,"SHOW CREATE FULL ID"));
        //不支持SHOW CREATE USER语法
        processors.add(new BaseRemoveProcessor(MySqlParser.ShowCreateUserContext.class,"SHOW CREATE USER"));

        //不支持SHOW ENGINE语法
        processors.add(new BaseRemoveProcessor(MySqlParser.ShowEngineContext.class,"SHOW ENGINE"));
        //不支持SHOW GLOBAL INFO语法
        processors.add(new BaseRemoveProcessor(MySqlParser.ShowGlobalInfoContext.class,"SHOW GLOBAL INFO"));
        //不支持SHOW ERRORS语法
        processors.add(new BaseRemoveProcessor(MySqlParser.ShowErrorsContext.class,"SHOW ERRORS"));
        //不支持SHOW COUNT(*) ERRORS
        processors.add(new BaseRemoveProcessor(MySqlParser.ShowCountErrorsContext.class,"SHOW COUNT ERRORS"));
        //不支持showSchemaFilter
        processors.add(new BaseRemoveProcessor(MySqlParser.ShowSchemaFilterContext.class,"SHOW SCHEMA FILTER"));
        //不支持SHOW ROUTINE语法
        processors.add(new BaseRemoveProcessor(MySqlParser.ShowRoutineContext.class,"SHOW ROUTINE"));
        //不支持查看授权语句
        processors.add(new BaseRemoveProcessor(MySqlParser.ShowGrantsContext.class,"SHOW GRANTS"));
        //不支持SHOW INDEXES语法
        processors.add(new BaseRemoveProcessor(MySqlParser.ShowIndexesContext.class,"SHOW INDEXES"));
        //不支持SHOW OPEN TABLES语法
        processors.add(new BaseRemoveProcessor(MySqlParser.ShowOpenTablesContext.class,"SHOW OPEN TABLES"));
        //不支持SHOW PROFILE语法
        processors.add(new BaseRemoveProcessor(MySqlParser.ShowProfileContext.class,"SHOW PROFILE"));
        //不支持SHOW SLAVE语法
        processors.add(new BaseRemoveProcessor(MySqlParser.ShowSlaveStatusContext.class,"SHOW SLAVE STATUS"));

        //不支持管理语句中的索引缓存语句
        processors.add(new BaseRemoveProcessor(MySqlParser.CacheIndexStatementContext.class,"CACHE INDEX"));
        //不支持管理语句中的刷新
        processors.add(new BaseRemoveProcessor(MySqlParser.FlushStatementContext.class,"FLUSH"));
        //不支持LOAD INDEX INTO CACHE语法
        processors.add(new BaseRemoveProcessor(MySqlParser.LoadIndexIntoCacheContext.class,"LOAD INDEX INTO CACHE"));
        //不支持 重置状态的复制参数
        processors.add(new BaseRemoveProcessor(MySqlParser.ResetStatementContext.class,"RESET"));
        //不支持重置状态的复制参数
        processors.add(new BaseRemoveProcessor(MySqlParser.ResetMasterContext.class,"RESET MASTER"));
        //不支持重置状态的复制参数
        processors.add(new BaseRemoveProcessor(MySqlParser.ResetSlaveContext.class,"RESET SLAVE"));
        //不支持管理语句：shutdown
        processors.add(new BaseRemoveProcessor(MySqlParser.ShutdownStatementContext.class,"SHUTDOWN"));
        //不支持简单描述语法
        processors.add(new BaseRemoveProcessor(MySqlParser.SimpleDescribeStatementContext.class,"SIMPLE DESCRIBE"));
        //不支持完整描述语法
        processors.add(new BaseRemoveProcessor(MySqlParser.FullDescribeStatementContext.class,"FULL DESCRIBE"));
        //不支持HELP语句
        processors.add(new BaseRemoveProcessor(MySqlParser.HelpStatementContext.class,"HELP"));

        //识别内容为：SIGNAL SQLSTATE VALUE 'ln4200' SET MESSAGE_TEXT = 'foo'
        processors.add(new BaseRemoveProcessor(MySqlParser.SignalStatementContext.class,"SIGNAL"));
        //识别内容为：RESIGNAL SQLSTATE VALUE 'ln4200' SET MESSAGE_TEXT = 'foo'
        processors.add(new BaseRemoveProcessor(MySqlParser.ResignalStatementContext.class,"RESIGNAL"));
        // DIAGNOSTICS joins the SIGNAL and RESIGNAL entries above as another two-argument
        // registration for a condition-handling statement.
        processors.add(new BaseRemoveProcessor(MySqlParser.DiagnosticsStatementContext.class,"DIAGNOSTICS"));

        // CHANGE REPLICATION FILTER is added last, so it sits at the end of the returned list. It
        // is a separate class from the ReplicationStatementContext entry added earlier.
        processors.add(new BaseRemoveProcessor(MySqlParser.ChangeReplicationFilterContext.class,"CHANGE REPLICATION FILTER"));

        // The caller gets the mutable ArrayList itself. Because a new one is built on each call,
        // changes a caller makes to it do not carry over to the next call.
        return processors;
    }

    /**
     * The group does no processing of its own: it ignores the visitor, the node and
     * otherProcessorResult and returns null for every input. Its only output is the list from
     * getRuleProcessors.
     */
    @Override
    public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        return null;
    }

    /**
     * The group's label is a constant string with the same text as the class Javadoc.
     */
    @Override
    public String getDesc() {
        return "一组删除节点";
    }
}
