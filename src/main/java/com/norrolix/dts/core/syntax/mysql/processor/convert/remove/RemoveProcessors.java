/*
 * Gathers the removal rules applied to MySQL parse trees during conversion. getRuleProcessors
 * builds a fresh list of BaseRemoveProcessor entries. Each entry ties one generated MySqlParser
 * context class to a text label, and a few entries add a predicate that inspects the matched
 * context and its place in the tree. The class does no work on a node itself: needProcess returns
 * false and doProcess returns null, so its only contribution is the list handed to whatever
 * consumes getRuleProcessors.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert.remove;

import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.BaseRemoveProcessor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser.*;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * describes the statements should be remove in convert procedure such as IF NOT EXISTS
 */
public class RemoveProcessors extends AbstractRuleProcessor {

	/**
	 * A new ArrayList is built on every call and no field caches it, so each caller gets its own
	 * mutable list. The class keeps no state between calls.
	 */
	@Override
	public List<AbstractRuleProcessor> getRuleProcessors() {
		List<AbstractRuleProcessor> processors = new ArrayList<>();
		// Each entry passes a context class and a label. The label is free text describing the
		// syntax concerned, such as "(INDEX| KEY)" or "[IGNORE]", and nothing in this file parses
		// or evaluates it as a pattern. The context class is what identifies the grammar rule.
		processors.add(new BaseRemoveProcessor(CreateDatabaseIfNotExistsContext.class, "IF NOT EXISTS"));
		processors.add(new BaseRemoveProcessor(CreateDatabaseOptionContext.class, "CREATE DATABASE OPTION"));
		processors.add(new BaseRemoveProcessor(CollateColumnConstraintContext.class, "COLUMN COLLATE"));
		processors.add(new BaseRemoveProcessor(FormatColumnConstraintContext.class, "COLUMN_FORMAT"));
		processors.add(new BaseRemoveProcessor(StorageColumnConstraintContext.class, "COLUMN STORAGE"));
		// Entries up to the ALTER group cover clauses inside CREATE DATABASE and column or key
		// definitions: charset collation, column format, column storage and the INDEX/KEY keyword
		// in unique constraints.
		processors.add(new BaseRemoveProcessor(UniqueKeyTableConstraintIndexFormartContext.class, "(INDEX| KEY)"));
		//remove alter statements
		processors.add(new BaseRemoveProcessor(AlterByConvertCharsetContext.class, "CONVERT TO CHARACTER SET charsetName [COLLATE collationName]"));
		processors.add(new BaseRemoveProcessor(AlterByDefaultCharsetContext.class, "CONVERT TO CHARACTER SET charsetName [COLLATE collationName]"));
		// Each ALTER TABLE alteration below has its own context class, so every kind of alteration
		// is registered separately rather than through one shared rule.
		processors.add(new BaseRemoveProcessor(AlterByDisableKeysContext.class, "DISABLE KEYS"));
		processors.add(new BaseRemoveProcessor(AlterByDiscardTablespaceContext.class, "DISCARD TABLESPACE"));
		processors.add(new BaseRemoveProcessor(AlterByEnableKeysContext.class, "ENABLE KEYS"));
		processors.add(new BaseRemoveProcessor(AlterByImportTablespaceContext.class,"IMPORT TABLESPACE"));
		processors.add(new BaseRemoveProcessor(AlterByOrderContext.class,"ORDER BY COLUMNS"));
		processors.add(new BaseRemoveProcessor(AlterBySetAlgorithmContext.class, "ALGORITHM=(DEFAULT|NONE|SHARED|EXCLUSIVE)"));
		processors.add(new BaseRemoveProcessor(AlterByValidateContext.class, "(WITHOUT\\|WITH) VALIDATION"));
		//ALTER ADD 中的FIRST和AFTER语法
		processors.add(new BaseRemoveProcessor(AddColumnOrderContext.class, "[(FIRST\\|AFTER) COLUMN_NAME]"));
		// The bracketed labels such as "[IGNORE]" and "[ONLINE|OFFLINE]" name optional modifiers
		// inside a larger statement. The surrounding ALTER or CREATE statement has its own context
		// class, which is not registered here.
		processors.add(new BaseRemoveProcessor(AlterTableIgnoreContext.class,"[IGNORE]"));
		processors.add(new BaseRemoveProcessor(CreateKeyViolateContext.class, "[IGNORE | REPLACE] IN CREATE"));
		processors.add(new BaseRemoveProcessor(AlterTableOnOffLineContext.class, "[ONLINE|OFFLINE]"));
		processors.add(new BaseRemoveProcessor(TableOptionOtherContext.class, "UNSUPPORT TABLEOPTION"));
		processors.add(new BaseRemoveProcessor(TablespaceStorageContext.class, "TABLEOPTION STORAGE(DISK|MEMORY|DEFAULT)"));
		processors.add(new BaseRemoveProcessor(ConstraintIndexNameContext.class, "CONSTRAINT INDEX NAME"));
		processors.add(new BaseRemoveProcessor(OtherPartitionOptionContext.class, "PARTITION OPTION"));
		processors.add(new BaseRemoveProcessor(AlgorithmContext.class, "ALGORITHM"));
		processors.add(new BaseRemoveProcessor(ViewSecurityContext.class, "SQL SECURITY"));
		processors.add(new BaseRemoveProcessor(Index_lockContext.class,"LOCK [=] (DEFAULT|NONE|SHARED|EXCLUSIVE)"));
		processors.add(new BaseRemoveProcessor(CreateIndexWaitContext.class, "WAIT <NUM>|NOWAIT"));
		// The same label "ALGORITHM" is used here and for AlgorithmContext above. Labels need not
		// be unique; the two entries differ by context class, one for the view or alter form and
		// one for CREATE INDEX.
		processors.add(new BaseRemoveProcessor(CreateIndexAlgorithmContext.class, "ALGORITHM"));
		processors.add(new BaseRemoveProcessor(IndexOptionContext.class, "INDEX OPTION"));
		processors.add(new BaseRemoveProcessor(IndexTypeContext.class, "INDEX TYPE"));
		processors.add(new BaseRemoveProcessor(CreateLogfileGroupContext.class, "CREATE LOGFILE GROUP"));
		//for procedure and function and trigger
		processors.add(new BaseRemoveProcessor(OwnerStatementContext.class, "OWNER STATEMENT"));
		// The routine entries split procedure and function characteristics into separate context
		// classes: option, comment, language, behavior, data access and security. Each needs its
		// own registration.
		processors.add(new BaseRemoveProcessor(RoutineOptionContext.class, "PROCEDURE|FUNCTION OPTION"));
		processors.add(new BaseRemoveProcessor(RoutineCommentContext.class, "PROCEDURE|FUNCTION COMMENT"));
		processors.add(new BaseRemoveProcessor(RoutineLanguageContext.class, "PROCEDURE|FUNCTION LANGUAGE"));
		processors.add(new BaseRemoveProcessor(RoutineBehaviorContext.class, "PROCEDURE|FUNCTION BEHAVIOR"));
		processors.add(new BaseRemoveProcessor(RoutineDataContext.class, "PROCEDURE|FUNCTION DATA"));
		processors.add(new BaseRemoveProcessor(RoutineSecurityContext.class, "PROCEDURE|FUNCTION SECURITY"));
		//for server and engine
		processors.add(new BaseRemoveProcessor(CreateServerContext.class, "CREATE SERVER"));
		processors.add(new BaseRemoveProcessor(EngineContext.class, "ENGINE"));
		//for tablespace
		processors.add(new BaseRemoveProcessor(CreateTablespaceCommentContext.class, "TABLESPACE COMMENT"));
		// Each tablespace creation option, such as file block size, initial size, logfile group,
		// nodegroup and wait, has its own context class and is registered individually.
		processors.add(new BaseRemoveProcessor(CreateTablespaceFileBlockSizeContext.class, "TABLESPACE FILE_BLOCK_SIZE"));
		processors.add(new BaseRemoveProcessor(CreateTablespaceInitialContext.class, "TABLESPACE INITIAL_SIZE"));
		processors.add(new BaseRemoveProcessor(CreateTablespaceUseLogfileGroupContext.class, "TABLESPACE USE LOGFILE GROUP"));
		processors.add(new BaseRemoveProcessor(CreateTablespaceNoGroupContext.class, "TABLESPACE NODEGROUP"));
		processors.add(new BaseRemoveProcessor(CreateTablespaceWaitContext.class, "TABLESPACE WAIT"));
		processors.add(new BaseRemoveProcessor(TriggerOrderStatementContext.class, "TRIGGER ORDER STATEMENT"));
		// The two ALTER DATABASE forms come from distinct grammar alternatives,
		// alterSimpleDatabase and alterUpgradeName, so each needs its own entry.
		processors.add(new BaseRemoveProcessor(AlterSimpleDatabaseContext.class, "ALTER DATABASE alterSimpleDatabase"));
		processors.add(new BaseRemoveProcessor(AlterUpgradeNameContext.class, "ALTER DATABASE alterUpgradeName"));
		processors.add(new BaseRemoveProcessor(AlterEventContext.class, "ALTER EVENT"));
		processors.add(new BaseRemoveProcessor(AlterFunctionContext.class, "ALTER FUNCTION"));
		processors.add(new BaseRemoveProcessor(AlterInstanceContext.class, "ALTER INSTANCE"));
		processors.add(new BaseRemoveProcessor(AlterLogfileGroupContext.class, "ALTER LOGFILE GROUP"));
		processors.add(new BaseRemoveProcessor(AlterProcedureContext.class, "ALTER PROCEDURE"));
		processors.add(new BaseRemoveProcessor(AlterServerContext.class, "ALTER SERVER"));
		processors.add(new BaseRemoveProcessor(AlterTablespaceOptionContext.class,"[WAIT] ENGINE [=] <ENGINENAME>"));
		processors.add(new BaseRemoveProcessor(AlterViewContext.class, "ALTER VIEW"));
		processors.add(new BaseRemoveProcessor(DropLogfileGroupContext.class, "DROP LOGFILE GROUP"));
		processors.add(new BaseRemoveProcessor(DropServerContext.class, "DROP SERVER"));
		processors.add(new BaseRemoveProcessor(BeginStatementIdContext.class, "[uid :] OF BEGIN "));
		processors.add(new BaseRemoveProcessor(EndStatementIdContext.class, "[UID] OF END"));
		processors.add(new BaseRemoveProcessor(RepeatStatementEndContext.class, "END REPEAT"));
		// This predicate is true only when getParent, given the select function element and select
		// expression element context classes, returns a non-null context. An AssignContext whose
		// ancestor search reaches neither class makes the predicate false, so assignments outside
		// those select elements get no true result from this entry.
		processors.add(new BaseRemoveProcessor(AssignContext.class, "<NAME> ':='",
				(visitor, ctx) -> getParent(ctx, new Class[]{SelectFunctionElementContext.class, SelectExpressionElementContext.class}) != null));
		//for select statement
		processors.add(new BaseRemoveProcessor(IndexHintsContext.class, "INDEX HINT"));
		// These entries cover optional clauses of SELECT: index hints, ASC or DESC on a GROUP BY
		// item, the WINDOW clause and LOCK IN SHARE MODE.
		processors.add(new BaseRemoveProcessor(GroupByItemOrderContext.class, "ASC | DESC"));
		processors.add(new BaseRemoveProcessor(WindowClauseContext.class, "WINDOW CLAUSE"));
		processors.add(new BaseRemoveProcessor(LockClause_lockContext.class, "LOCK IN SHARE MODE"));
		//for insert update delete
		processors.add(new BaseRemoveProcessor(InsertPriorityContext.class, "PRIORITY"));
		processors.add(new BaseRemoveProcessor(InsertIgnoreContext.class, "IGNORE"));
		processors.add(new BaseRemoveProcessor(InsertOnDuplicateContext.class, "ON DUPLICATE KEY UPDATE"));
		processors.add(new BaseRemoveProcessor(UpdateOptionContext.class, "UPDATE OPTION"));
		processors.add(new BaseRemoveProcessor(DeleteOptionContext.class, "[LOW_PRIORITY] [QUICK] [IGNORE]"));
		// Only the direct parent is tested, never further ancestors. An ORDER BY clause qualifies
		// only when its immediate parent is a single-table DELETE or UPDATE statement context. The
		// null check runs first, so a context with no parent gives false without reaching the
		// instanceof tests. An ORDER BY under a SELECT, or any other parent, also gives false.
		processors.add(new BaseRemoveProcessor(OrderByClauseContext.class, "ORDER BY",
				(visitor, ctx) -> ctx.getParent() != null && (ctx.getParent() instanceof SingleDeleteStatementContext
						|| ctx.getParent() instanceof SingleUpdateStatementContext)));
		//other
		processors.add(new BaseRemoveProcessor(LoadDataStatementContext.class, "LOAD DATA"));
		processors.add(new BaseRemoveProcessor(LoadXmlStatementContext.class, "LOAD XML"));
		processors.add(new BaseRemoveProcessor(HandlerStatementContext.class, "HANDLER"));
		processors.add(new BaseRemoveProcessor(TransactionModeSnapshotContext.class, "WITH CONSISTENT SNAPSHOT"));
		// The transaction entries cover modifiers rather than whole BEGIN, COMMIT or ROLLBACK
		// statements, except BEGIN WORK, RELEASE SAVEPOINT and UNLOCK TABLES, which have their own
		// statement-level contexts.
		processors.add(new BaseRemoveProcessor(BeginWorkContext.class, "BEGIN WORK"));
		processors.add(new BaseRemoveProcessor(CommitWorkChainContext.class, "AND [NO] CHAIN"));
		processors.add(new BaseRemoveProcessor(CommitWorkReleaseContext.class, "[NO] RELEASE"));
		processors.add(new BaseRemoveProcessor(RollbackWorkOptionContext.class, "ROLLBACK WORK OPTION"));
		processors.add(new BaseRemoveProcessor(ReleaseStatementContext.class, "RELEASE SAVEPOINT"));
		processors.add(new BaseRemoveProcessor(LockTableElementAsContext.class, "[AS] ALIAS"));
		processors.add(new BaseRemoveProcessor(LockActionWritePriorityContext.class, "LOW_PRIORITY"));
		processors.add(new BaseRemoveProcessor(UnlockTablesContext.class, "UNLOCK TABLES"));
		processors.add(new BaseRemoveProcessor(ReplicationStatementContext.class, "REPLICATION"));
		processors.add(new BaseRemoveProcessor(PrepareStatementContext.class, "PREPARE"));
		processors.add(new BaseRemoveProcessor(DeallocatePrepareContext.class, "DEALLOCATE PREPARE"));
		// The user-management entries register pieces of CREATE, ALTER and GRANT user syntax, such
		// as the default role, the IF EXISTS guard, REQUIRE, authentication options and
		// attributes, each by its own context class.
		processors.add(new BaseRemoveProcessor(AlterUserRoleMysqlV80Context.class, "ALTER USER WITH DEFAULT ROLE"));
		processors.add(new BaseRemoveProcessor(AlterUserIfExistsContext.class, "IFEXISTS"));
		processors.add(new BaseRemoveProcessor(RequireContext.class, "REQUIRE"));
		processors.add(new BaseRemoveProcessor(AuthOptionClauseContext.class, "AUTH OPTION CLAUSE"));
		processors.add(new BaseRemoveProcessor(AuthPluginContext.class, "AUTH PLUGIN"));
		processors.add(new BaseRemoveProcessor(CommentAndAttributeContext.class, "COMMENT AND ATTRIBUTE IN ALTER OR CREATE USER"));
		processors.add(new BaseRemoveProcessor(CreateUserDefaultRoleContext.class, "DEFAULT ROLE IN CREATE USER"));
		processors.add(new BaseRemoveProcessor(GrantProxyContext.class, "GRANT PROXY"));
		// getChild(1) is the statement's second child. The instanceof check runs first, so a
		// missing child, which ANTLR returns as null, or a child of another type gives false
		// before getText is called. getText joins the token texts without spaces. For a privilege
		// clause written "proxy" or "PROXY" the case-insensitive match is true; for a clause such
		// as "SELECT" it is false.
		processors.add(new BaseRemoveProcessor(GrantStatementContext.class, "GRANT STATEMENT PROXY",
				(visitor, ctx) -> ctx.getChild(1) instanceof PrivelegeClauseContext && "proxy".equalsIgnoreCase(ctx.getChild(1).getText())));
		processors.add(new BaseRemoveProcessor(UserResourceOptionContext.class, "WITH USER RESOURCE OPTION"));
		// Resource options appear as two context classes: one for the option itself and one for
		// the WITH clause used in GRANT. Both are registered, so each grammar shape is covered.
		processors.add(new BaseRemoveProcessor(WithUserResourceOptionContext.class, "WITH USER RESOURCE OPTION IN GRANT STATEMENT WITHOUT \"GRANT OPTION\""));
		processors.add(new BaseRemoveProcessor(RenameUserContext.class, "RENAME USER"));
		processors.add(new BaseRemoveProcessor(RevokeProxyContext.class, "REVOKE PROXY"));
		// This is the same second-child proxy test as the GRANT entry, applied to the detailed
		// REVOKE form. RevokeProxyContext, registered just above, is a separate context class.
		processors.add(new BaseRemoveProcessor(DetailRevokeContext.class, "REVOKE STATEMENT PROXY",
				(visitor, ctx) -> ctx.getChild(1) instanceof PrivelegeClauseContext && "proxy".equalsIgnoreCase(ctx.getChild(1).getText())));
		// The table maintenance statements ANALYZE, CHECK, CHECKSUM, OPTIMIZE and REPAIR are each
		// registered by their own statement context.
		processors.add(new BaseRemoveProcessor(AnalyzeTableContext.class, "ANALYZE TABLE"));
		processors.add(new BaseRemoveProcessor(CheckTableContext.class, "CHECK TABLE"));
		processors.add(new BaseRemoveProcessor(ChecksumTableContext.class, "CHECKSUM TABLE CLAUSE"));
		processors.add(new BaseRemoveProcessor(OptimizeTableContext.class, "OPTIMIZE TABLE"));
		processors.add(new BaseRemoveProcessor(RepairTableContext.class, "REPAIR TABLE"));
		processors.add(new BaseRemoveProcessor(CreateUdfunctionAggregateContext.class, "AGGREGATE"));
		processors.add(new BaseRemoveProcessor(InstallPluginContext.class, "INSTALL PLUGIN"));
		processors.add(new BaseRemoveProcessor(UninstallPluginContext.class, "UNINSTALL PLUGINE"));
		processors.add(new BaseRemoveProcessor(SetCharsetContext.class, "SET CHARSET"));
		processors.add(new BaseRemoveProcessor(SetNamesContext.class, "SET NAMES"));
		processors.add(new BaseRemoveProcessor(SetPasswordContext.class, "SET PASSWORD"));
		processors.add(new BaseRemoveProcessor(SetAutocommitContext.class, "SET AUTO COMMIT"));
		// Every SHOW variant is a separate grammar alternative with its own context class. A SHOW
		// form that is absent from this run of entries has no rule in this list.
		processors.add(new BaseRemoveProcessor(ShowMasterLogsContext.class, "SHOW [BINARY | MASTER] LOGS"));
		processors.add(new BaseRemoveProcessor(ShowLogEventsContext.class, "SHOW LOG EVENTS"));
		processors.add(new BaseRemoveProcessor(ShowObjectFilterContext.class, "SHOW OBJECT FILTER"));
		processors.add(new BaseRemoveProcessor(ShowColumnsContext.class, "SHOW COLUMNS"));
		processors.add(new BaseRemoveProcessor(ShowCreateDbContext.class, "SHOW CREATE DB"));
		processors.add(new BaseRemoveProcessor(ShowCreateFullIdObjectContext.class, "SHOW CREATE FULL ID"));
		processors.add(new BaseRemoveProcessor(ShowCreateUserContext.class, "SHOW CREATE USER"));
		processors.add(new BaseRemoveProcessor(ShowEngineContext.class, "SHOW ENGINE"));
		processors.add(new BaseRemoveProcessor(ShowGlobalInfoContext.class, "SHOW GLOBAL INFO"));
		processors.add(new BaseRemoveProcessor(ShowErrorsContext.class, "SHOW ERRORS"));
		processors.add(new BaseRemoveProcessor(ShowCountErrorsContext.class, "SHOW COUNT ERRORS"));
		processors.add(new BaseRemoveProcessor(ShowSchemaFilterContext.class, "SHOW SCHEMA FILTER"));
		processors.add(new BaseRemoveProcessor(ShowRoutineContext.class, "SHOW ROUTINE"));
		processors.add(new BaseRemoveProcessor(ShowGrantsContext.class, "SHOW GRANTS"));
		processors.add(new BaseRemoveProcessor(ShowIndexesContext.class, "SHOW INDEXES"));
		processors.add(new BaseRemoveProcessor(ShowOpenTablesContext.class, "SHOW OPEN TABLES"));
		processors.add(new BaseRemoveProcessor(ShowProfileContext.class, "SHOW PROFILE"));
		processors.add(new BaseRemoveProcessor(ShowSlaveStatusContext.class, "SHOW SLAVE STATUS"));
		// Server-administration statements follow: cache and index loading, FLUSH, RESET,
		// SHUTDOWN, DESCRIBE forms, HELP, the condition-handling statements and replication or
		// binlog commands.
		processors.add(new BaseRemoveProcessor(CacheIndexStatementContext.class, "CACHE INDEX"));
		processors.add(new BaseRemoveProcessor(FlushStatementContext.class, "FLUSH"));
		processors.add(new BaseRemoveProcessor(LoadIndexIntoCacheContext.class, "LOAD INDEX INTO CACHE"));
		processors.add(new BaseRemoveProcessor(ResetStatementContext.class, "RESET"));
		processors.add(new BaseRemoveProcessor(ShutdownStatementContext.class, "SHUTDOWN"));
		processors.add(new BaseRemoveProcessor(SimpleDescribeStatementContext.class, "SIMPLE DESCRIBE"));
		processors.add(new BaseRemoveProcessor(FullDescribeStatementFormatTypeContext.class, "EXPLAIN TYPE IN FULL DESCRIBE"));
		processors.add(new BaseRemoveProcessor(HelpStatementContext.class, "HELP"));
		processors.add(new BaseRemoveProcessor(SignalStatementContext.class, "SIGNAL"));
		processors.add(new BaseRemoveProcessor(ResignalStatementContext.class, "RESIGNAL"));
		processors.add(new BaseRemoveProcessor(DiagnosticsStatementContext.class, "DIAGNOSTICS"));
		processors.add(new BaseRemoveProcessor(ChangeReplicationFilterContext.class, "CHANGE REPLICATION FILTER"));
		processors.add(new BaseRemoveProcessor(BinlogStatementContext.class, "BINLOG"));
		processors.add(new BaseRemoveProcessor(AlterByForceContext.class, "ALTER TABLE BY FORCE"));
		// The list keeps insertion order, so any consumer iterating it sees the entries in the
		// order of the add calls above.
		return processors;
	}

	/**
	 * Returns null for every node and every otherProcessorResult, so this container produces no
	 * output text of its own. The work is done by the entries from getRuleProcessors.
	 */
	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		return null;
	}

	/**
	 * Always false, whatever the visitor, node or prior result. Any caller that checks needProcess
	 * before doProcess will therefore never apply this object directly to a node.
	 */
	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		return false;
	}

}
