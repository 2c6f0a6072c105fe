/*
 * Declares a visitor over the parse-tree contexts nested in MySqlParser. Each method takes one
 * context type and returns a value of the single type parameter T. Because the interface extends
 * ANTLR's ParseTreeVisitor, an implementation also supplies visit, visitChildren, visitTerminal
 * and visitErrorNode. The usual entry point is visit(tree), which calls the tree's accept method
 * to reach the method declared here for that node. No method has a body, so a class implementing
 * the interface directly must define every one, and traversal order and any gathered state belong
 * to that class.
 */
package com.norrolix.dts.core.syntax.mysql;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * T is shared by every method, so one visitor yields one result type for all node kinds. A visitor
 * that builds strings for names and objects for statements must pick a common supertype such as
 * Object and cast where results are read. A visitor run only for its side effects can use Void and
 * return null everywhere. The interface holds no fields, so any state lives in the implementing
 * class.
 */
public interface MySqlParserVisitor<T> extends ParseTreeVisitor<T> {

    /**
     * Usual starting node of a traversal. Calling visitRoot(ctx) directly runs this node's code at
     * once, without going through dispatch. visit(ctx) instead goes through the context's accept
     * method; under ANTLR's convention, accept calls the matching method here when the visitor
     * implements this interface and falls back to visitChildren otherwise.
     */
    T visitRoot(MySqlParser.RootContext ctx);

    /**
     * Child results are never combined for free. A method that needs them calls visit on each
     * child and merges the returned values itself. Under ANTLR's AbstractParseTreeVisitor, the
     * default visitChildren keeps only the last child's value unless aggregateResult is
     * overridden: children returning 1, 2 and 3 give 3, not 6 or a list.
     */
    T visitSqlStatements(MySqlParser.SqlStatementsContext ctx);

    /**
     * ANTLR context getters return null for an optional child that did not match. visit calls
     * accept on its argument, so passing such a getter's result straight in throws
     * NullPointerException; check for null first. A parse of input with syntax errors can also
     * hold error nodes, which reach visitErrorNode rather than any method declared here.
     */
    T visitSqlStatement(MySqlParser.SqlStatementContext ctx);

    T visitEmptyStatement_(MySqlParser.EmptyStatement_Context ctx);

    T visitLocalID(MySqlParser.LocalIDContext ctx);

    /**
     * The statement-group methods from here down to visitUtilityStatement each take a distinct
     * context type, so code written in one never runs for another group's nodes. Handling several
     * groups alike means calling a shared helper from each method.
     */
    T visitDdlStatement(MySqlParser.DdlStatementContext ctx);

    T visitDmlStatement(MySqlParser.DmlStatementContext ctx);

    T visitTransactionStatement(MySqlParser.TransactionStatementContext ctx);

    T visitReplicationStatement(MySqlParser.ReplicationStatementContext ctx);

    T visitPreparedStatement(MySqlParser.PreparedStatementContext ctx);

    T visitCompoundStatement(MySqlParser.CompoundStatementContext ctx);

    T visitAdministrationStatement(MySqlParser.AdministrationStatementContext ctx);

    T visitUtilityStatement(MySqlParser.UtilityStatementContext ctx);

    /**
     * CreateDatabaseContext and CreateDatabaseIfNotExistsContext are separate types. Logic placed
     * in one of these two methods does not run for nodes of the other; code meant for both belongs
     * in both or in a helper they both call.
     */
    T visitCreateDatabase(MySqlParser.CreateDatabaseContext ctx);

    T visitCreateDatabaseIfNotExists(MySqlParser.CreateDatabaseIfNotExistsContext ctx);

    T visitDatabaseOrSchema(MySqlParser.DatabaseOrSchemaContext ctx);

    T visitCreateEvent(MySqlParser.CreateEventContext ctx);

    /**
     * The index-creation methods through visitIndex_lock take separate contexts, and none of them
     * calls another. Whichever method visits their nodes decides whether they run and in what
     * order, since the interface fixes no call order.
     */
    T visitCreateIndex(MySqlParser.CreateIndexContext ctx);

    T visitCreateIndexIntime(MySqlParser.CreateIndexIntimeContext ctx);

    T visitCreateIndexCategory(MySqlParser.CreateIndexCategoryContext ctx);

    T visitCreateIndexWait(MySqlParser.CreateIndexWaitContext ctx);

    T visitCreateIndexAlgorithm(MySqlParser.CreateIndexAlgorithmContext ctx);

    T visitIndex_lock(MySqlParser.Index_lockContext ctx);

    T visitCreateLogfileGroup(MySqlParser.CreateLogfileGroupContext ctx);

    /**
     * If visitCreateProcedure needs a value computed for another node, it must call visit on that
     * node and use the returned T. Alternatively, the implementation can store the value in a
     * field. With a field, the order of calls matters: the value exists only after the visit that
     * sets it has returned, so reading it earlier sees a stale or missing value.
     */
    T visitCreateProcedure(MySqlParser.CreateProcedureContext ctx);

    T visitCreateProcedureHead(MySqlParser.CreateProcedureHeadContext ctx);

    T visitCreateFunction(MySqlParser.CreateFunctionContext ctx);

    T visitCreateFunctionHead(MySqlParser.CreateFunctionHeadContext ctx);

    T visitCreateFunctionReturns(MySqlParser.CreateFunctionReturnsContext ctx);

    T visitCreateRole(MySqlParser.CreateRoleContext ctx);

    T visitCreateServer(MySqlParser.CreateServerContext ctx);

    /**
     * Table creation arrives under several distinct context types: copy, query and column forms,
     * plus the types declared just below. A visitor collecting table definitions must implement
     * each one. A form it skips yields whatever the stub for that type returns, commonly null,
     * with no error raised.
     */
    T visitCopyCreateTable(MySqlParser.CopyCreateTableContext ctx);

    T visitQueryCreateTable(MySqlParser.QueryCreateTableContext ctx);

    T visitColumnCreateTable(MySqlParser.ColumnCreateTableContext ctx);

    T visitCreateKeyViolate(MySqlParser.CreateKeyViolateContext ctx);

    T visitQueryCreateTableAs(MySqlParser.QueryCreateTableAsContext ctx);

    /**
     * A visitor that needs only some table options can leave the per-option methods returning
     * null. Whatever combines option results here must then skip null values rather than
     * dereference them.
     */
    T visitTableOptions(MySqlParser.TableOptionsContext ctx);

    T visitLikeOldTable(MySqlParser.LikeOldTableContext ctx);

    /**
     * The tablespace methods down to visitCreateTablespaceComment run only when a visit call
     * reaches their nodes. A parent that returns without visiting its children skips every handler
     * beneath it, and no warning is produced.
     */
    T visitCreateTablespaceInnodb(MySqlParser.CreateTablespaceInnodbContext ctx);

    T visitCreateTablespaceAddDataFile(MySqlParser.CreateTablespaceAddDataFileContext ctx);

    T visitCreateTablespaceFileBlockSize(MySqlParser.CreateTablespaceFileBlockSizeContext ctx);

    T visitEngine(MySqlParser.EngineContext ctx);

    T visitQuote_string(MySqlParser.Quote_stringContext ctx);

    T visitCreateTablespaceNdb(MySqlParser.CreateTablespaceNdbContext ctx);

    T visitCreateTablespaceExtent(MySqlParser.CreateTablespaceExtentContext ctx);

    T visitCreateTablespaceInitial(MySqlParser.CreateTablespaceInitialContext ctx);

    T visitCreateTablespaceAutoextend(MySqlParser.CreateTablespaceAutoextendContext ctx);

    T visitCreateTablespaceMax(MySqlParser.CreateTablespaceMaxContext ctx);

    T visitCreateTablespaceNoGroup(MySqlParser.CreateTablespaceNoGroupContext ctx);

    T visitCreateTablespaceUseLogfileGroup(MySqlParser.CreateTablespaceUseLogfileGroupContext ctx);

    T visitCreateTablespaceWait(MySqlParser.CreateTablespaceWaitContext ctx);

    T visitCreateTablespaceComment(MySqlParser.CreateTablespaceCommentContext ctx);

    /**
     * Implementing visitCreateTriggerHead or visitTriggerOrderStatement has no effect unless some
     * handler above calls visit or visitChildren on those nodes. Returning early from a parent
     * method prunes the whole subtree.
     */
    T visitCreateTrigger(MySqlParser.CreateTriggerContext ctx);

    T visitCreateTriggerHead(MySqlParser.CreateTriggerHeadContext ctx);

    T visitTriggerOrderStatement(MySqlParser.TriggerOrderStatementContext ctx);

    /**
     * A parent merging results here has to decide what a null T means. Stub methods and Void
     * visitors both return null, so null cannot by itself tell an empty clause from a node whose
     * method was never written.
     */
    T visitWithClause(MySqlParser.WithClauseContext ctx);

    T visitCommonTableExpressions(MySqlParser.CommonTableExpressionsContext ctx);

    T visitCteName(MySqlParser.CteNameContext ctx);

    T visitCteColumnName(MySqlParser.CteColumnNameContext ctx);

    T visitCreateView(MySqlParser.CreateViewContext ctx);

    T visitViewSecurity(MySqlParser.ViewSecurityContext ctx);

    T visitAlgorithm(MySqlParser.AlgorithmContext ctx);

    T visitCreateDatabaseOption(MySqlParser.CreateDatabaseOptionContext ctx);

    T visitCharSet(MySqlParser.CharSetContext ctx);

    T visitCurrentUserExpression(MySqlParser.CurrentUserExpressionContext ctx);

    T visitOwnerStatement(MySqlParser.OwnerStatementContext ctx);

    /**
     * visitPreciseSchedule and visitIntervalSchedule take different context types. A visitor that
     * handles schedules must implement both, because a node of one type never reaches the other
     * method.
     */
    T visitPreciseSchedule(MySqlParser.PreciseScheduleContext ctx);

    T visitIntervalSchedule(MySqlParser.IntervalScheduleContext ctx);

    T visitTimestampOpt(MySqlParser.TimestampOptContext ctx);

    T visitTimestampValue(MySqlParser.TimestampValueContext ctx);

    T visitIntervalExpr(MySqlParser.IntervalExprContext ctx);

    T visitIntervalType(MySqlParser.IntervalTypeContext ctx);

    T visitEnableType(MySqlParser.EnableTypeContext ctx);

    T visitIndexType(MySqlParser.IndexTypeContext ctx);

    /**
     * Option results gathered into a list arrive in the order the parent visits its children.
     * Under ANTLR's default visitChildren, that is their left-to-right order in the tree, so
     * reordering visit calls in the parent reorders the list.
     */
    T visitIndexOption(MySqlParser.IndexOptionContext ctx);

    T visitProcedureParameter(MySqlParser.ProcedureParameterContext ctx);

    T visitFunctionParameter(MySqlParser.FunctionParameterContext ctx);

    T visitRoutineComment(MySqlParser.RoutineCommentContext ctx);

    T visitRoutineLanguage(MySqlParser.RoutineLanguageContext ctx);

    T visitRoutineBehavior(MySqlParser.RoutineBehaviorContext ctx);

    T visitRoutineData(MySqlParser.RoutineDataContext ctx);

    T visitRoutineSecurity(MySqlParser.RoutineSecurityContext ctx);

    T visitServerOption(MySqlParser.ServerOptionContext ctx);

    /**
     * A visitor building a table model usually accumulates columns and constraints in fields
     * across these calls. That makes one visitor instance good for one tree unless it clears those
     * fields before each new traversal, because a second run would append to the first run's data.
     */
    T visitCreateDefinitions(MySqlParser.CreateDefinitionsContext ctx);

    T visitColumnDeclaration(MySqlParser.ColumnDeclarationContext ctx);

    T visitConstraintDeclaration(MySqlParser.ConstraintDeclarationContext ctx);

    T visitIndexDeclaration(MySqlParser.IndexDeclarationContext ctx);

    T visitColumnDefinition(MySqlParser.ColumnDefinitionContext ctx);

    /**
     * One method per column constraint context, through visitCheckColumnConstraint. A column's
     * handler reaches these only by visiting its children, so a column whose handler skips that
     * step contributes no constraint calls, even when the node holds constraints.
     */
    T visitNullColumnConstraint(MySqlParser.NullColumnConstraintContext ctx);

    T visitDefaultColumnConstraint(MySqlParser.DefaultColumnConstraintContext ctx);

    T visitVisibilityColumnConstraint(MySqlParser.VisibilityColumnConstraintContext ctx);

    T visitInvisibilityColumnConstraint(MySqlParser.InvisibilityColumnConstraintContext ctx);

    T visitAutoIncrementColumnConstraint(MySqlParser.AutoIncrementColumnConstraintContext ctx);

    T visitPrimaryKeyColumnConstraint(MySqlParser.PrimaryKeyColumnConstraintContext ctx);

    T visitUniqueKeyColumnConstraint(MySqlParser.UniqueKeyColumnConstraintContext ctx);

    T visitCommentColumnConstraint(MySqlParser.CommentColumnConstraintContext ctx);

    T visitFormatColumnConstraint(MySqlParser.FormatColumnConstraintContext ctx);

    T visitStorageColumnConstraint(MySqlParser.StorageColumnConstraintContext ctx);

    T visitReferenceColumnConstraint(MySqlParser.ReferenceColumnConstraintContext ctx);

    T visitCollateColumnConstraint(MySqlParser.CollateColumnConstraintContext ctx);

    T visitGeneratedColumnConstraint(MySqlParser.GeneratedColumnConstraintContext ctx);

    T visitSerialDefaultColumnConstraint(MySqlParser.SerialDefaultColumnConstraintContext ctx);

    T visitCheckColumnConstraint(MySqlParser.CheckColumnConstraintContext ctx);

    /**
     * The table-level constraint contexts are distinct types from the column-level ones above. A
     * visitor recording constraints from both levels must implement methods in both groups, and it
     * should normalise results so that each level yields the same shape of T.
     */
    T visitPrimaryKeyTableConstraint(MySqlParser.PrimaryKeyTableConstraintContext ctx);

    T visitUniqueKeyTableConstraint(MySqlParser.UniqueKeyTableConstraintContext ctx);

    T visitForeignKeyTableConstraint(MySqlParser.ForeignKeyTableConstraintContext ctx);

    T visitCheckTableConstraint(MySqlParser.CheckTableConstraintContext ctx);

    T visitTableConstraintIndexColumnNames(MySqlParser.TableConstraintIndexColumnNamesContext ctx);

    T visitUniqueKeyTableConstraintIndexFormart(MySqlParser.UniqueKeyTableConstraintIndexFormartContext ctx);

    T visitConstraintWithName(MySqlParser.ConstraintWithNameContext ctx);

    T visitReferenceDefinition(MySqlParser.ReferenceDefinitionContext ctx);

    T visitReferenceAction(MySqlParser.ReferenceActionContext ctx);

    T visitReferenceControlType(MySqlParser.ReferenceControlTypeContext ctx);

    T visitSimpleIndexDeclaration(MySqlParser.SimpleIndexDeclarationContext ctx);

    T visitSpecialIndexDeclaration(MySqlParser.SpecialIndexDeclarationContext ctx);

    T visitIndexFormat(MySqlParser.IndexFormatContext ctx);

    /**
     * Each table option has its own method down to visitTableOptionUnion. A class extending a base
     * that already defines all methods only needs to override the options it uses, but a direct
     * implementation of this interface must still define every one.
     */
    T visitTableOptionAutoIncrement(MySqlParser.TableOptionAutoIncrementContext ctx);

    T visitTableOptionComment(MySqlParser.TableOptionCommentContext ctx);

    T visitTableOptionTablespace(MySqlParser.TableOptionTablespaceContext ctx);

    T visitTableOptionOther(MySqlParser.TableOptionOtherContext ctx);

    T visitTableOptionEngine(MySqlParser.TableOptionEngineContext ctx);

    T visitTableOptionEngineAttribute(MySqlParser.TableOptionEngineAttributeContext ctx);

    T visitTableOptionAutoextendSize(MySqlParser.TableOptionAutoextendSizeContext ctx);

    T visitTableOptionAverage(MySqlParser.TableOptionAverageContext ctx);

    T visitTableOptionCharset(MySqlParser.TableOptionCharsetContext ctx);

    T visitTableOptionChecksum(MySqlParser.TableOptionChecksumContext ctx);

    T visitTableOptionCollate(MySqlParser.TableOptionCollateContext ctx);

    T visitTableOptionCompression(MySqlParser.TableOptionCompressionContext ctx);

    T visitTableOptionConnection(MySqlParser.TableOptionConnectionContext ctx);

    T visitTableOptionDataDirectory(MySqlParser.TableOptionDataDirectoryContext ctx);

    T visitTableOptionDelay(MySqlParser.TableOptionDelayContext ctx);

    T visitTableOptionEncryption(MySqlParser.TableOptionEncryptionContext ctx);

    T visitTableOptionPageCompressed(MySqlParser.TableOptionPageCompressedContext ctx);

    T visitTableOptionPageCompressionLevel(MySqlParser.TableOptionPageCompressionLevelContext ctx);

    T visitTableOptionEncryptionKeyId(MySqlParser.TableOptionEncryptionKeyIdContext ctx);

    T visitTableOptionIndexDirectory(MySqlParser.TableOptionIndexDirectoryContext ctx);

    T visitTableOptionInsertMethod(MySqlParser.TableOptionInsertMethodContext ctx);

    T visitTableOptionKeyBlockSize(MySqlParser.TableOptionKeyBlockSizeContext ctx);

    T visitTableOptionMaxRows(MySqlParser.TableOptionMaxRowsContext ctx);

    T visitTableOptionMinRows(MySqlParser.TableOptionMinRowsContext ctx);

    T visitTableOptionPackKeys(MySqlParser.TableOptionPackKeysContext ctx);

    T visitTableOptionPassword(MySqlParser.TableOptionPasswordContext ctx);

    T visitTableOptionRowFormat(MySqlParser.TableOptionRowFormatContext ctx);

    T visitTableOptionStartTransaction(MySqlParser.TableOptionStartTransactionContext ctx);

    T visitTableOptionSecondaryEngineAttribute(MySqlParser.TableOptionSecondaryEngineAttributeContext ctx);

    T visitTableOptionRecalculation(MySqlParser.TableOptionRecalculationContext ctx);

    T visitTableOptionPersistent(MySqlParser.TableOptionPersistentContext ctx);

    T visitTableOptionSamplePage(MySqlParser.TableOptionSamplePageContext ctx);

    T visitTableOptionTableType(MySqlParser.TableOptionTableTypeContext ctx);

    T visitTableOptionTablespaceStorage(MySqlParser.TableOptionTablespaceStorageContext ctx);

    T visitTableOptionTransactional(MySqlParser.TableOptionTransactionalContext ctx);

    T visitTableOptionUnion(MySqlParser.TableOptionUnionContext ctx);

    T visitTableType(MySqlParser.TableTypeContext ctx);

    T visitTablespaceStorage(MySqlParser.TablespaceStorageContext ctx);

    /**
     * If a node of one partition type contains another node that is handled by the same fields,
     * the inner visit overwrites the outer values. Per-partition state kept in fields must
     * therefore be saved before a nested visit and restored after it, or it should be passed back
     * through the returned T.
     */
    T visitPartitionDefinitions(MySqlParser.PartitionDefinitionsContext ctx);

    T visitHashPartitionCount(MySqlParser.HashPartitionCountContext ctx);

    T visitSubHashPartitonCount(MySqlParser.SubHashPartitonCountContext ctx);

    T visitPartitionConditionDefinitions(MySqlParser.PartitionConditionDefinitionsContext ctx);

    T visitPartitionFunctionHash(MySqlParser.PartitionFunctionHashContext ctx);

    T visitPartitionFunctionKey(MySqlParser.PartitionFunctionKeyContext ctx);

    T visitPartitionFunctionRange(MySqlParser.PartitionFunctionRangeContext ctx);

    T visitPartitionFunctionList(MySqlParser.PartitionFunctionListContext ctx);

    T visitSubPartitionFunctionHash(MySqlParser.SubPartitionFunctionHashContext ctx);

    T visitSubPartitionFunctionKey(MySqlParser.SubPartitionFunctionKeyContext ctx);

    T visitPartitonLinearHash(MySqlParser.PartitonLinearHashContext ctx);

    T visitPartitonLinearKey(MySqlParser.PartitonLinearKeyContext ctx);

    T visitPartitionComparison(MySqlParser.PartitionComparisonContext ctx);

    T visitPartitionListAtom(MySqlParser.PartitionListAtomContext ctx);

    T visitPartitionListVector(MySqlParser.PartitionListVectorContext ctx);

    T visitPartitionSimple(MySqlParser.PartitionSimpleContext ctx);

    T visitPartitionDefinerAtom(MySqlParser.PartitionDefinerAtomContext ctx);

    T visitPartitionDefinerVector(MySqlParser.PartitionDefinerVectorContext ctx);

    T visitSubpartitionDefinition(MySqlParser.SubpartitionDefinitionContext ctx);

    T visitOtherPartitionOption(MySqlParser.OtherPartitionOptionContext ctx);

    /**
     * Partition option methods down to visitPartitionOptionNodeGroup each get their own context. A
     * visitor that reads only a few options can ignore the rest, provided the parent's merge of
     * child results accepts nulls.
     */
    T visitPartTableSpace(MySqlParser.PartTableSpaceContext ctx);

    T visitPartitionOptionTablespace(MySqlParser.PartitionOptionTablespaceContext ctx);

    T visitPartitionOptionEngine(MySqlParser.PartitionOptionEngineContext ctx);

    T visitPartitionOptionComment(MySqlParser.PartitionOptionCommentContext ctx);

    T visitPartitionOptionDataDirectory(MySqlParser.PartitionOptionDataDirectoryContext ctx);

    T visitPartitionOptionIndexDirectory(MySqlParser.PartitionOptionIndexDirectoryContext ctx);

    T visitPartitionOptionMaxRows(MySqlParser.PartitionOptionMaxRowsContext ctx);

    T visitPartitionOptionMinRows(MySqlParser.PartitionOptionMinRowsContext ctx);

    T visitPartitionOptionNodeGroup(MySqlParser.PartitionOptionNodeGroupContext ctx);

    /**
     * No method here forwards to another, so visitAlterSimpleDatabase and visitAlterUpgradeName
     * run only for nodes of their own types. Any handling they share must be placed in a helper
     * that both call.
     */
    T visitAlterSimpleDatabase(MySqlParser.AlterSimpleDatabaseContext ctx);

    T visitAlterUpgradeName(MySqlParser.AlterUpgradeNameContext ctx);

    T visitAlterEvent(MySqlParser.AlterEventContext ctx);

    T visitAlterFunction(MySqlParser.AlterFunctionContext ctx);

    T visitAlterInstance(MySqlParser.AlterInstanceContext ctx);

    T visitAlterLogfileGroup(MySqlParser.AlterLogfileGroupContext ctx);

    T visitAlterProcedure(MySqlParser.AlterProcedureContext ctx);

    T visitAlterServer(MySqlParser.AlterServerContext ctx);

    /**
     * Setting per-statement state before calling visit on children, and clearing it afterward,
     * keeps one statement's values out of the handlers that run for the next statement. This
     * matters when a single visitor walks a tree holding many statements.
     */
    T visitAlterTable(MySqlParser.AlterTableContext ctx);

    T visitAlterTableDefinitions(MySqlParser.AlterTableDefinitionsContext ctx);

    T visitAlterTableOnOffLine(MySqlParser.AlterTableOnOffLineContext ctx);

    T visitAlterTableIgnore(MySqlParser.AlterTableIgnoreContext ctx);

    T visitAlterTablespace(MySqlParser.AlterTablespaceContext ctx);

    T visitAlterTablespaceInitial(MySqlParser.AlterTablespaceInitialContext ctx);

    T visitAlterTablespaceOption(MySqlParser.AlterTablespaceOptionContext ctx);

    T visitAlterView(MySqlParser.AlterViewContext ctx);

    T visitAddColumnOrder(MySqlParser.AddColumnOrderContext ctx);

    T visitConstraintIndexName(MySqlParser.ConstraintIndexNameContext ctx);

    T visitDropCheckKey(MySqlParser.DropCheckKeyContext ctx);

    /**
     * Each alterBy context has its own method, and none calls another. Two specifications that
     * need the same treatment must both call a shared helper, and a specification type left as a
     * stub produces only that stub's return value.
     */
    T visitAlterByTableOption(MySqlParser.AlterByTableOptionContext ctx);

    T visitAlterByAddColumn(MySqlParser.AlterByAddColumnContext ctx);

    T visitAlterByAddColumns(MySqlParser.AlterByAddColumnsContext ctx);

    T visitAlterByAddIndex(MySqlParser.AlterByAddIndexContext ctx);

    T visitAlterByAddPrimaryKey(MySqlParser.AlterByAddPrimaryKeyContext ctx);

    T visitAlterByAddUniqueKey(MySqlParser.AlterByAddUniqueKeyContext ctx);

    T visitAlterByAddSpecialIndex(MySqlParser.AlterByAddSpecialIndexContext ctx);

    T visitAlterByAddForeignKey(MySqlParser.AlterByAddForeignKeyContext ctx);

    T visitAlterByAddCheckTableConstraint(MySqlParser.AlterByAddCheckTableConstraintContext ctx);

    T visitAlterByAlterCheckTableConstraint(MySqlParser.AlterByAlterCheckTableConstraintContext ctx);

    T visitAlterBySetAlgorithm(MySqlParser.AlterBySetAlgorithmContext ctx);

    T visitAlterByChangeDefault(MySqlParser.AlterByChangeDefaultContext ctx);

    /**
     * visitAlterByChangeColumn, visitAlterByRenameColumn and visitAlterByModifyColumn take three
     * separate context types. A visitor tracking column changes must implement all three to see
     * every such node.
     */
    T visitAlterByChangeColumn(MySqlParser.AlterByChangeColumnContext ctx);

    T visitAlterByRenameColumn(MySqlParser.AlterByRenameColumnContext ctx);

    T visitAlterByLock(MySqlParser.AlterByLockContext ctx);

    T visitAlterByModifyColumn(MySqlParser.AlterByModifyColumnContext ctx);

    T visitAlterByDropColumn(MySqlParser.AlterByDropColumnContext ctx);

    T visitAlterByDropConstraintCheck(MySqlParser.AlterByDropConstraintCheckContext ctx);

    T visitAlterByDropPrimaryKey(MySqlParser.AlterByDropPrimaryKeyContext ctx);

    T visitAlterByDropIndex(MySqlParser.AlterByDropIndexContext ctx);

    T visitAlterByRenameIndex(MySqlParser.AlterByRenameIndexContext ctx);

    T visitAlterByAlterColumnDefault(MySqlParser.AlterByAlterColumnDefaultContext ctx);

    T visitAlterByAlterIndexVisibility(MySqlParser.AlterByAlterIndexVisibilityContext ctx);

    T visitAlterByDropForeignKey(MySqlParser.AlterByDropForeignKeyContext ctx);

    T visitAlterByDisableKeys(MySqlParser.AlterByDisableKeysContext ctx);

    T visitAlterByEnableKeys(MySqlParser.AlterByEnableKeysContext ctx);

    T visitAlterByRename(MySqlParser.AlterByRenameContext ctx);

    T visitAlterByOrder(MySqlParser.AlterByOrderContext ctx);

    T visitAlterByConvertCharset(MySqlParser.AlterByConvertCharsetContext ctx);

    T visitAlterByDefaultCharset(MySqlParser.AlterByDefaultCharsetContext ctx);

    T visitAlterByDiscardTablespace(MySqlParser.AlterByDiscardTablespaceContext ctx);

    T visitAlterByImportTablespace(MySqlParser.AlterByImportTablespaceContext ctx);

    T visitAlterByForce(MySqlParser.AlterByForceContext ctx);

    T visitAlterByValidate(MySqlParser.AlterByValidateContext ctx);

    T visitAlterByAddDefinitions(MySqlParser.AlterByAddDefinitionsContext ctx);

    /**
     * The partition-maintenance methods through visitAlterByUpgradePartitioning are reached only
     * when their nodes are visited. Like the others here, each returns a value that is dropped
     * unless its caller keeps it.
     */
    T visitAlterPartition(MySqlParser.AlterPartitionContext ctx);

    T visitAlterByAddPartition(MySqlParser.AlterByAddPartitionContext ctx);

    T visitAlterByDropPartition(MySqlParser.AlterByDropPartitionContext ctx);

    T visitAlterByDiscardPartition(MySqlParser.AlterByDiscardPartitionContext ctx);

    T visitAlterByImportPartition(MySqlParser.AlterByImportPartitionContext ctx);

    T visitAlterByTruncatePartition(MySqlParser.AlterByTruncatePartitionContext ctx);

    T visitAlterByCoalescePartition(MySqlParser.AlterByCoalescePartitionContext ctx);

    T visitAlterByReorganizePartition(MySqlParser.AlterByReorganizePartitionContext ctx);

    T visitAlterByExchangePartition(MySqlParser.AlterByExchangePartitionContext ctx);

    T visitAlterByAnalyzePartition(MySqlParser.AlterByAnalyzePartitionContext ctx);

    T visitAlterByCheckPartition(MySqlParser.AlterByCheckPartitionContext ctx);

    T visitAlterByOptimizePartition(MySqlParser.AlterByOptimizePartitionContext ctx);

    T visitAlterByRebuildPartition(MySqlParser.AlterByRebuildPartitionContext ctx);

    T visitAlterByRepairPartition(MySqlParser.AlterByRepairPartitionContext ctx);

    T visitAlterByRemovePartitioning(MySqlParser.AlterByRemovePartitioningContext ctx);

    T visitAlterByUpgradePartitioning(MySqlParser.AlterByUpgradePartitioningContext ctx);

    /**
     * The drop methods take distinct parameter types. A single generic drop handler therefore has
     * to be called explicitly from each of them rather than being reached by dispatch.
     */
    T visitDropDatabase(MySqlParser.DropDatabaseContext ctx);

    T visitDropEvent(MySqlParser.DropEventContext ctx);

    T visitDropIndex(MySqlParser.DropIndexContext ctx);

    T visitDropLogfileGroup(MySqlParser.DropLogfileGroupContext ctx);

    T visitDropProcedure(MySqlParser.DropProcedureContext ctx);

    T visitDropFunction(MySqlParser.DropFunctionContext ctx);

    T visitDropServer(MySqlParser.DropServerContext ctx);

    T visitDropTable(MySqlParser.DropTableContext ctx);

    T visitDropTablespace(MySqlParser.DropTablespaceContext ctx);

    T visitDropTrigger(MySqlParser.DropTriggerContext ctx);

    T visitDropView(MySqlParser.DropViewContext ctx);

    T visitDropRole(MySqlParser.DropRoleContext ctx);

    T visitSetRole(MySqlParser.SetRoleContext ctx);

    /**
     * When a node holds several children of one type, visitChildren calls the child method once
     * per child, in order. To keep every result rather than only the last, collect each visit's
     * return value into a list inside the parent method.
     */
    T visitRenameTable(MySqlParser.RenameTableContext ctx);

    T visitRenameTableClause(MySqlParser.RenameTableClauseContext ctx);

    T visitTruncateTable(MySqlParser.TruncateTableContext ctx);

    /**
     * The DML methods below take their own context types. An implementation is free to handle some
     * and leave others to a base class or stub, but the results of any it leaves out carry no
     * information to their callers.
     */
    T visitCallStatement(MySqlParser.CallStatementContext ctx);

    T visitDeleteStatement(MySqlParser.DeleteStatementContext ctx);

    T visitDoStatement(MySqlParser.DoStatementContext ctx);

    T visitHandlerStatement(MySqlParser.HandlerStatementContext ctx);

    T visitInsertStatement(MySqlParser.InsertStatementContext ctx);

    T visitInsertPriority(MySqlParser.InsertPriorityContext ctx);

    T visitInsertIgnore(MySqlParser.InsertIgnoreContext ctx);

    T visitInsertOnDuplicate(MySqlParser.InsertOnDuplicateContext ctx);

    T visitLoadDataStatement(MySqlParser.LoadDataStatementContext ctx);

    T visitLoadXmlStatement(MySqlParser.LoadXmlStatementContext ctx);

    T visitReplaceStatement(MySqlParser.ReplaceStatementContext ctx);

    T visitInsertStatementSet(MySqlParser.InsertStatementSetContext ctx);

    /**
     * Select statements arrive under several distinct context types declared together here. A
     * visitor that overrides only visitSimpleSelect never runs its code for nodes of the
     * parenthesis, union or lateral types beside it.
     */
    T visitSimpleSelect(MySqlParser.SimpleSelectContext ctx);

    T visitParenthesisSelect(MySqlParser.ParenthesisSelectContext ctx);

    T visitUnionSelect(MySqlParser.UnionSelectContext ctx);

    T visitUnionParenthesisSelect(MySqlParser.UnionParenthesisSelectContext ctx);

    T visitWithLateralStatement(MySqlParser.WithLateralStatementContext ctx);

    T visitUpdateStatement(MySqlParser.UpdateStatementContext ctx);

    T visitValuesStatement(MySqlParser.ValuesStatementContext ctx);

    T visitInsertStatementValue(MySqlParser.InsertStatementValueContext ctx);

    T visitInsertStatementValueFormat(MySqlParser.InsertStatementValueFormatContext ctx);

    T visitUpdatedElement(MySqlParser.UpdatedElementContext ctx);

    T visitAssignmentField(MySqlParser.AssignmentFieldContext ctx);

    T visitLockClause(MySqlParser.LockClauseContext ctx);

    T visitLockClause_lock(MySqlParser.LockClause_lockContext ctx);

    T visitDeleteOption(MySqlParser.DeleteOptionContext ctx);

    /**
     * Single and multiple delete forms are separate types, and the same split repeats below for
     * update. Logic that must apply to both forms belongs in a helper called from each method.
     */
    T visitSingleDeleteStatement(MySqlParser.SingleDeleteStatementContext ctx);

    T visitMultipleDeleteStatement(MySqlParser.MultipleDeleteStatementContext ctx);

    T visitHandlerOpenStatement(MySqlParser.HandlerOpenStatementContext ctx);

    T visitHandlerReadIndexStatement(MySqlParser.HandlerReadIndexStatementContext ctx);

    T visitHandlerReadStatement(MySqlParser.HandlerReadStatementContext ctx);

    T visitHandlerCloseStatement(MySqlParser.HandlerCloseStatementContext ctx);

    T visitUpdateOption(MySqlParser.UpdateOptionContext ctx);

    T visitSingleUpdateStatement(MySqlParser.SingleUpdateStatementContext ctx);

    T visitMultipleUpdateStatement(MySqlParser.MultipleUpdateStatementContext ctx);

    T visitOrderByClause(MySqlParser.OrderByClauseContext ctx);

    T visitOrderByExpression(MySqlParser.OrderByExpressionContext ctx);

    /**
     * A visitor collecting referenced tables has to reach every table-source node. If any method
     * between here and visitJoinSpec returns without visiting its children, tables beneath that
     * node are never seen.
     */
    T visitTableSources(MySqlParser.TableSourcesContext ctx);

    T visitTableSourceBase(MySqlParser.TableSourceBaseContext ctx);

    T visitTableSourceNested(MySqlParser.TableSourceNestedContext ctx);

    T visitTableJson(MySqlParser.TableJsonContext ctx);

    T visitAtomTableItem(MySqlParser.AtomTableItemContext ctx);

    T visitSubqueryTableItem(MySqlParser.SubqueryTableItemContext ctx);

    T visitTableSourcesItem(MySqlParser.TableSourcesItemContext ctx);

    T visitIndexHints(MySqlParser.IndexHintsContext ctx);

    T visitIndexHint(MySqlParser.IndexHintContext ctx);

    T visitIndexHintType(MySqlParser.IndexHintTypeContext ctx);

    /**
     * Each join kind gets its own method. Because dispatch picks the method by the node's runtime
     * context type, a join of one kind never runs another kind's code, even when the handling
     * would be the same.
     */
    T visitSimpleInnerJoin(MySqlParser.SimpleInnerJoinContext ctx);

    T visitInnerJoin(MySqlParser.InnerJoinContext ctx);

    T visitStraightJoin(MySqlParser.StraightJoinContext ctx);

    T visitOuterJoin(MySqlParser.OuterJoinContext ctx);

    T visitNaturalJoin(MySqlParser.NaturalJoinContext ctx);

    T visitStraightJoinKey(MySqlParser.StraightJoinKeyContext ctx);

    T visitJoinSpec(MySqlParser.JoinSpecContext ctx);

    /**
     * The with-into and Nointo variants of query expressions and specifications are separate
     * types. A visitor that handles queries must implement both variants to cover every node.
     */
    T visitQueryExpression(MySqlParser.QueryExpressionContext ctx);

    T visitQueryExpressionNointo(MySqlParser.QueryExpressionNointoContext ctx);

    T visitQuerySpecification(MySqlParser.QuerySpecificationContext ctx);

    T visitQuerySpecificationNointo(MySqlParser.QuerySpecificationNointoContext ctx);

    T visitUnionParenthesis(MySqlParser.UnionParenthesisContext ctx);

    T visitUnionStatement(MySqlParser.UnionStatementContext ctx);

    T visitLateralStatement(MySqlParser.LateralStatementContext ctx);

    /**
     * JSON table methods through visitJsonOnError run only inside whatever visit reaches them.
     * Their results flow back to that caller alone; no other part of this interface sees them.
     */
    T visitJsonTable(MySqlParser.JsonTableContext ctx);

    T visitJsonColumnList(MySqlParser.JsonColumnListContext ctx);

    T visitJsonColumn(MySqlParser.JsonColumnContext ctx);

    T visitJsonOnEmpty(MySqlParser.JsonOnEmptyContext ctx);

    T visitJsonOnError(MySqlParser.JsonOnErrorContext ctx);

    T visitSelectSpec(MySqlParser.SelectSpecContext ctx);

    T visitSelectDistinct(MySqlParser.SelectDistinctContext ctx);

    /**
     * Select element kinds are separate types. A visitor building an output column list must
     * implement each one to count every element, because a missing kind quietly returns the stub's
     * value instead of a column.
     */
    T visitSelectElements(MySqlParser.SelectElementsContext ctx);

    T visitSelectStarElement(MySqlParser.SelectStarElementContext ctx);

    T visitSelectColumnElement(MySqlParser.SelectColumnElementContext ctx);

    T visitSelectFunctionElement(MySqlParser.SelectFunctionElementContext ctx);

    T visitSelectExpressionElement(MySqlParser.SelectExpressionElementContext ctx);

    T visitAlias(MySqlParser.AliasContext ctx);

    T visitAssign(MySqlParser.AssignContext ctx);

    T visitSelectIntoVariables(MySqlParser.SelectIntoVariablesContext ctx);

    T visitSelectIntoDumpFile(MySqlParser.SelectIntoDumpFileContext ctx);

    T visitSelectIntoTextFile(MySqlParser.SelectIntoTextFileContext ctx);

    T visitSelectFieldsInto(MySqlParser.SelectFieldsIntoContext ctx);

    T visitSelectLinesInto(MySqlParser.SelectLinesIntoContext ctx);

    /**
     * The clause methods through visitLimitClauseAtom run in the order the query-level handler
     * visits them. Under visitChildren that is their order in the tree, so a visitor needing FROM
     * information while handling another clause must gather it first or keep it in a field.
     */
    T visitFromClause(MySqlParser.FromClauseContext ctx);

    T visitGroupByClause(MySqlParser.GroupByClauseContext ctx);

    T visitHavingClause(MySqlParser.HavingClauseContext ctx);

    T visitWindowClause(MySqlParser.WindowClauseContext ctx);

    T visitGroupByItem(MySqlParser.GroupByItemContext ctx);

    T visitGroupByItemOrder(MySqlParser.GroupByItemOrderContext ctx);

    T visitLimitClause(MySqlParser.LimitClauseContext ctx);

    T visitLimitClauseAtom(MySqlParser.LimitClauseAtomContext ctx);

    /**
     * The transaction methods here and down to visitTransactionLevel each take their own context.
     * A visitor that classifies statements can decide on the node type alone, without reading the
     * node's text.
     */
    T visitStartTransaction(MySqlParser.StartTransactionContext ctx);

    T visitBeginWork(MySqlParser.BeginWorkContext ctx);

    T visitCommitWork(MySqlParser.CommitWorkContext ctx);

    T visitCommitWorkChain(MySqlParser.CommitWorkChainContext ctx);

    T visitCommitWorkRelease(MySqlParser.CommitWorkReleaseContext ctx);

    T visitRollbackWork(MySqlParser.RollbackWorkContext ctx);

    T visitRollbackWorkOption(MySqlParser.RollbackWorkOptionContext ctx);

    T visitSavepointStatement(MySqlParser.SavepointStatementContext ctx);

    T visitRollbackStatement(MySqlParser.RollbackStatementContext ctx);

    T visitReleaseStatement(MySqlParser.ReleaseStatementContext ctx);

    /**
     * The lock-table and lock-action methods are distinct types. Per-element results must be
     * collected by the caller that visits each element; a field overwritten on each call keeps
     * only the last one.
     */
    T visitLockTables(MySqlParser.LockTablesContext ctx);

    T visitUnlockTables(MySqlParser.UnlockTablesContext ctx);

    T visitSetAutocommitStatement(MySqlParser.SetAutocommitStatementContext ctx);

    T visitSetTransactionStatement(MySqlParser.SetTransactionStatementContext ctx);

    T visitTransactionMode(MySqlParser.TransactionModeContext ctx);

    T visitTransactionModeSnapshot(MySqlParser.TransactionModeSnapshotContext ctx);

    T visitLockTableElement(MySqlParser.LockTableElementContext ctx);

    T visitLockTableElementAs(MySqlParser.LockTableElementAsContext ctx);

    T visitLockAction(MySqlParser.LockActionContext ctx);

    T visitLockActionRead(MySqlParser.LockActionReadContext ctx);

    T visitLockActionWrite(MySqlParser.LockActionWriteContext ctx);

    T visitLockActionWritePriority(MySqlParser.LockActionWritePriorityContext ctx);

    T visitTransactionOption(MySqlParser.TransactionOptionContext ctx);

    T visitTransactionLevel(MySqlParser.TransactionLevelContext ctx);

    /**
     * The replication methods down to visitGtuidSet are ordinary entries like the rest. A visitor
     * uninterested in them can leave them returning null, since none runs unless a visit reaches
     * its node.
     */
    T visitChangeMaster(MySqlParser.ChangeMasterContext ctx);

    T visitChangeReplicationFilter(MySqlParser.ChangeReplicationFilterContext ctx);

    T visitPurgeBinaryLogs(MySqlParser.PurgeBinaryLogsContext ctx);

    T visitResetMaster(MySqlParser.ResetMasterContext ctx);

    T visitResetSlave(MySqlParser.ResetSlaveContext ctx);

    T visitStartSlave(MySqlParser.StartSlaveContext ctx);

    T visitStopSlave(MySqlParser.StopSlaveContext ctx);

    T visitStartGroupReplication(MySqlParser.StartGroupReplicationContext ctx);

    T visitStopGroupReplication(MySqlParser.StopGroupReplicationContext ctx);

    T visitMasterStringOption(MySqlParser.MasterStringOptionContext ctx);

    T visitMasterDecimalOption(MySqlParser.MasterDecimalOptionContext ctx);

    T visitMasterBoolOption(MySqlParser.MasterBoolOptionContext ctx);

    T visitMasterRealOption(MySqlParser.MasterRealOptionContext ctx);

    T visitMasterUidListOption(MySqlParser.MasterUidListOptionContext ctx);

    T visitStringMasterOption(MySqlParser.StringMasterOptionContext ctx);

    T visitDecimalMasterOption(MySqlParser.DecimalMasterOptionContext ctx);

    T visitBoolMasterOption(MySqlParser.BoolMasterOptionContext ctx);

    T visitChannelOption(MySqlParser.ChannelOptionContext ctx);

    T visitDoDbReplication(MySqlParser.DoDbReplicationContext ctx);

    T visitIgnoreDbReplication(MySqlParser.IgnoreDbReplicationContext ctx);

    T visitDoTableReplication(MySqlParser.DoTableReplicationContext ctx);

    T visitIgnoreTableReplication(MySqlParser.IgnoreTableReplicationContext ctx);

    T visitWildDoTableReplication(MySqlParser.WildDoTableReplicationContext ctx);

    T visitWildIgnoreTableReplication(MySqlParser.WildIgnoreTableReplicationContext ctx);

    T visitRewriteDbReplication(MySqlParser.RewriteDbReplicationContext ctx);

    T visitTablePair(MySqlParser.TablePairContext ctx);

    T visitThreadType(MySqlParser.ThreadTypeContext ctx);

    /**
     * The four until-option methods take different context types. A visitor that reads any of them
     * must implement each, because nodes of one type never reach another's method.
     */
    T visitGtidsUntilOption(MySqlParser.GtidsUntilOptionContext ctx);

    T visitMasterLogUntilOption(MySqlParser.MasterLogUntilOptionContext ctx);

    T visitRelayLogUntilOption(MySqlParser.RelayLogUntilOptionContext ctx);

    T visitSqlGapsUntilOption(MySqlParser.SqlGapsUntilOptionContext ctx);

    T visitUserConnectionOption(MySqlParser.UserConnectionOptionContext ctx);

    T visitPasswordConnectionOption(MySqlParser.PasswordConnectionOptionContext ctx);

    T visitDefaultAuthConnectionOption(MySqlParser.DefaultAuthConnectionOptionContext ctx);

    T visitPluginDirConnectionOption(MySqlParser.PluginDirConnectionOptionContext ctx);

    T visitGtuidSet(MySqlParser.GtuidSetContext ctx);

    /**
     * The Xa methods and the prepare, execute and deallocate methods below are separate entries.
     * Each sees only its own node, so any link between them is the implementation's to track.
     */
    T visitXaStartTransaction(MySqlParser.XaStartTransactionContext ctx);

    T visitXaEndTransaction(MySqlParser.XaEndTransactionContext ctx);

    T visitXaPrepareStatement(MySqlParser.XaPrepareStatementContext ctx);

    T visitXaCommitWork(MySqlParser.XaCommitWorkContext ctx);

    T visitXaRollbackWork(MySqlParser.XaRollbackWorkContext ctx);

    T visitXaRecoverWork(MySqlParser.XaRecoverWorkContext ctx);

    T visitPrepareStatement(MySqlParser.PrepareStatementContext ctx);

    T visitExecuteStatement(MySqlParser.ExecuteStatementContext ctx);

    T visitDeallocatePrepare(MySqlParser.DeallocatePrepareContext ctx);

    /**
     * Compound-statement nodes can contain further statements, so an implementation visiting them
     * recurses through visit back into the statement methods above. Per-block state such as
     * declared names then needs a stack when blocks nest, pushed on entry and popped on exit.
     */
    T visitRoutineBody(MySqlParser.RoutineBodyContext ctx);

    T visitBlockStatement(MySqlParser.BlockStatementContext ctx);

    T visitBeginStatement(MySqlParser.BeginStatementContext ctx);

    T visitBeginStatementId(MySqlParser.BeginStatementIdContext ctx);

    T visitEndStatement(MySqlParser.EndStatementContext ctx);

    T visitEndStatementId(MySqlParser.EndStatementIdContext ctx);

    /**
     * Visiting a loop or conditional node runs its method once per node in the tree, not once per
     * iteration or branch taken. These methods describe code and do not execute it.
     */
    T visitCaseStatement(MySqlParser.CaseStatementContext ctx);

    T visitIfStatement(MySqlParser.IfStatementContext ctx);

    T visitIterateStatement(MySqlParser.IterateStatementContext ctx);

    T visitLeaveStatement(MySqlParser.LeaveStatementContext ctx);

    T visitUidStatement(MySqlParser.UidStatementContext ctx);

    T visitLoopStatement(MySqlParser.LoopStatementContext ctx);

    T visitRepeatStatement(MySqlParser.RepeatStatementContext ctx);

    T visitRepeatStatementEnd(MySqlParser.RepeatStatementEndContext ctx);

    T visitReturnStatement(MySqlParser.ReturnStatementContext ctx);

    T visitWhileStatement(MySqlParser.WhileStatementContext ctx);

    T visitWhileStatementDo(MySqlParser.WhileStatementDoContext ctx);

    T visitWhileStatementEndWhile(MySqlParser.WhileStatementEndWhileContext ctx);

    T visitCloseCursor(MySqlParser.CloseCursorContext ctx);

    T visitFetchCursor(MySqlParser.FetchCursorContext ctx);

    T visitOpenCursor(MySqlParser.OpenCursorContext ctx);

    /**
     * The declare methods take four separate context types. A visitor building a symbol table for
     * a block must implement each kind it records, and it must add entries before visiting later
     * statements that refer to them.
     */
    T visitDeclareVariable(MySqlParser.DeclareVariableContext ctx);

    T visitDeclareCondition(MySqlParser.DeclareConditionContext ctx);

    T visitDeclareCursor(MySqlParser.DeclareCursorContext ctx);

    T visitDeclareHandler(MySqlParser.DeclareHandlerContext ctx);

    /**
     * The handler-condition methods through visitHandlerConditionException are distinct types. A
     * caller gathering every condition of one handler collects the results of its child visits
     * into a list.
     */
    T visitHandlerConditionCode(MySqlParser.HandlerConditionCodeContext ctx);

    T visitHandlerConditionState(MySqlParser.HandlerConditionStateContext ctx);

    T visitHandlerConditionName(MySqlParser.HandlerConditionNameContext ctx);

    T visitHandlerConditionWarning(MySqlParser.HandlerConditionWarningContext ctx);

    T visitHandlerConditionNotfound(MySqlParser.HandlerConditionNotfoundContext ctx);

    T visitHandlerConditionException(MySqlParser.HandlerConditionExceptionContext ctx);

    T visitProcedureSqlStatement(MySqlParser.ProcedureSqlStatementContext ctx);

    T visitCaseAlternative(MySqlParser.CaseAlternativeContext ctx);

    T visitElifAlternative(MySqlParser.ElifAlternativeContext ctx);

    /**
     * The user-altering methods take distinct context types, and the create-user pair below
     * repeats that split. Code meant for all forms must be called from each method.
     */
    T visitAlterUserMysqlV56(MySqlParser.AlterUserMysqlV56Context ctx);

    T visitAlterUserMysqlV80(MySqlParser.AlterUserMysqlV80Context ctx);

    T visitAlterUserRoleMysqlV80(MySqlParser.AlterUserRoleMysqlV80Context ctx);

    T visitAlterUserMysqlUserFunc(MySqlParser.AlterUserMysqlUserFuncContext ctx);

    T visitAlterUserIfExists(MySqlParser.AlterUserIfExistsContext ctx);

    T visitRequire(MySqlParser.RequireContext ctx);

    T visitCommentAndAttribute(MySqlParser.CommentAndAttributeContext ctx);

    T visitCreateUserMysqlV56(MySqlParser.CreateUserMysqlV56Context ctx);

    T visitCreateUserMysqlV80(MySqlParser.CreateUserMysqlV80Context ctx);

    T visitDropUser(MySqlParser.DropUserContext ctx);

    T visitGrantStatement(MySqlParser.GrantStatementContext ctx);

    T visitPrivilegeObject(MySqlParser.PrivilegeObjectContext ctx);

    T visitWithUserResourceOption(MySqlParser.WithUserResourceOptionContext ctx);

    T visitCreateUserDefaultRole(MySqlParser.CreateUserDefaultRoleContext ctx);

    T visitRoleOption(MySqlParser.RoleOptionContext ctx);

    T visitGrantProxy(MySqlParser.GrantProxyContext ctx);

    T visitRenameUser(MySqlParser.RenameUserContext ctx);

    /**
     * The revoke methods and the grant methods above take separate context types. A visitor
     * tracking privilege changes must implement each form; none forwards to another.
     */
    T visitDetailRevoke(MySqlParser.DetailRevokeContext ctx);

    T visitShortRevoke(MySqlParser.ShortRevokeContext ctx);

    T visitRoleRevoke(MySqlParser.RoleRevokeContext ctx);

    T visitRevokeProxy(MySqlParser.RevokeProxyContext ctx);

    T visitSetPasswordStatement(MySqlParser.SetPasswordStatementContext ctx);

    T visitUserSpecification(MySqlParser.UserSpecificationContext ctx);

    T visitUserAuthOption(MySqlParser.UserAuthOptionContext ctx);

    T visitHashAuthOption(MySqlParser.HashAuthOptionContext ctx);

    T visitRandomAuthOption(MySqlParser.RandomAuthOptionContext ctx);

    T visitStringAuthOption(MySqlParser.StringAuthOptionContext ctx);

    T visitModuleAuthOption(MySqlParser.ModuleAuthOptionContext ctx);

    T visitAuthOptionClause(MySqlParser.AuthOptionClauseContext ctx);

    T visitPlainPluginAuthOption(MySqlParser.PlainPluginAuthOptionContext ctx);

    T visitModule(MySqlParser.ModuleContext ctx);

    T visitPasswordModuleOption(MySqlParser.PasswordModuleOptionContext ctx);

    T visitWithAuthPlugin(MySqlParser.WithAuthPluginContext ctx);

    T visitUserFunctionIdentification(MySqlParser.UserFunctionIdentificationContext ctx);

    T visitStringOptionRetainCurrentPassword(MySqlParser.StringOptionRetainCurrentPasswordContext ctx);

    T visitTlsOption(MySqlParser.TlsOptionContext ctx);

    T visitUserResourceOption(MySqlParser.UserResourceOptionContext ctx);

    T visitUserPasswordOption(MySqlParser.UserPasswordOptionContext ctx);

    T visitUserPasswordOptionExtends(MySqlParser.UserPasswordOptionExtendsContext ctx);

    T visitUserLockOption(MySqlParser.UserLockOptionContext ctx);

    T visitPrivelegeClause(MySqlParser.PrivelegeClauseContext ctx);

    T visitPrivilege(MySqlParser.PrivilegeContext ctx);

    /**
     * The privilege-level methods down to visitDefiniteTablePrivLevel take distinct types. A
     * caller turning a level into a single value gets it from whichever of these the visited
     * node's type selects.
     */
    T visitCurrentSchemaPriviLevel(MySqlParser.CurrentSchemaPriviLevelContext ctx);

    T visitGlobalPrivLevel(MySqlParser.GlobalPrivLevelContext ctx);

    T visitDefiniteSchemaPrivLevel(MySqlParser.DefiniteSchemaPrivLevelContext ctx);

    T visitDefiniteFullTablePrivLevel(MySqlParser.DefiniteFullTablePrivLevelContext ctx);

    T visitDefiniteFullTablePrivLevel2(MySqlParser.DefiniteFullTablePrivLevel2Context ctx);

    T visitDefiniteTablePrivLevel(MySqlParser.DefiniteTablePrivLevelContext ctx);

    T visitRenameUserClause(MySqlParser.RenameUserClauseContext ctx);

    /**
     * The table maintenance methods through visitCheckTableOption each get their own context. Any
     * that an implementation leaves as stubs produce only their default return value.
     */
    T visitAnalyzeTable(MySqlParser.AnalyzeTableContext ctx);

    T visitCheckTable(MySqlParser.CheckTableContext ctx);

    T visitChecksumTable(MySqlParser.ChecksumTableContext ctx);

    T visitOptimizeTable(MySqlParser.OptimizeTableContext ctx);

    T visitRepairTable(MySqlParser.RepairTableContext ctx);

    T visitCheckTableOption(MySqlParser.CheckTableOptionContext ctx);

    T visitCreateUdfunction(MySqlParser.CreateUdfunctionContext ctx);

    T visitCreateUdfunctionAggregate(MySqlParser.CreateUdfunctionAggregateContext ctx);

    T visitCreateUdfuntionSonameFile(MySqlParser.CreateUdfuntionSonameFileContext ctx);

    T visitInstallPlugin(MySqlParser.InstallPluginContext ctx);

    T visitUninstallPlugin(MySqlParser.UninstallPluginContext ctx);

    /**
     * The set methods here are separate types through visitSetNewValueInsideTrigger. A visitor
     * that dispatches on the kind of set statement can rely on which method runs rather than
     * inspecting the node's text.
     */
    T visitSetVariable(MySqlParser.SetVariableContext ctx);

    T visitSetCharset(MySqlParser.SetCharsetContext ctx);

    T visitSetNames(MySqlParser.SetNamesContext ctx);

    T visitSetPassword(MySqlParser.SetPasswordContext ctx);

    T visitSetTransaction(MySqlParser.SetTransactionContext ctx);

    T visitSetAutocommit(MySqlParser.SetAutocommitContext ctx);

    T visitSetNewValueInsideTrigger(MySqlParser.SetNewValueInsideTriggerContext ctx);

    /**
     * The show methods down to visitShowProfileType take distinct context types. An implementation
     * can treat them all alike by calling one helper from each, or it can leave them returning
     * null.
     */
    T visitShowMasterLogs(MySqlParser.ShowMasterLogsContext ctx);

    T visitShowLogEvents(MySqlParser.ShowLogEventsContext ctx);

    T visitShowObjectFilter(MySqlParser.ShowObjectFilterContext ctx);

    T visitShowColumns(MySqlParser.ShowColumnsContext ctx);

    T visitShowCreateDb(MySqlParser.ShowCreateDbContext ctx);

    T visitShowCreateFullIdObject(MySqlParser.ShowCreateFullIdObjectContext ctx);

    T visitShowCreateUser(MySqlParser.ShowCreateUserContext ctx);

    T visitShowEngine(MySqlParser.ShowEngineContext ctx);

    T visitShowGlobalInfo(MySqlParser.ShowGlobalInfoContext ctx);

    T visitShowErrors(MySqlParser.ShowErrorsContext ctx);

    T visitShowCountErrors(MySqlParser.ShowCountErrorsContext ctx);

    T visitShowSchemaFilter(MySqlParser.ShowSchemaFilterContext ctx);

    T visitShowRoutine(MySqlParser.ShowRoutineContext ctx);

    T visitShowGrants(MySqlParser.ShowGrantsContext ctx);

    T visitShowIndexes(MySqlParser.ShowIndexesContext ctx);

    T visitShowOpenTables(MySqlParser.ShowOpenTablesContext ctx);

    T visitShowProfile(MySqlParser.ShowProfileContext ctx);

    T visitShowSlaveStatus(MySqlParser.ShowSlaveStatusContext ctx);

    T visitVariableClause(MySqlParser.VariableClauseContext ctx);

    T visitShowCommonEntity(MySqlParser.ShowCommonEntityContext ctx);

    T visitShowFilter(MySqlParser.ShowFilterContext ctx);

    T visitShowGlobalInfoClause(MySqlParser.ShowGlobalInfoClauseContext ctx);

    T visitShowSchemaEntity(MySqlParser.ShowSchemaEntityContext ctx);

    T visitShowProfileType(MySqlParser.ShowProfileTypeContext ctx);

    /**
     * The methods from here through visitLoadedTableIndexes run only when their nodes are visited.
     * Flush options come in several context types that a flush handler must cover one by one.
     */
    T visitBinlogStatement(MySqlParser.BinlogStatementContext ctx);

    T visitCacheIndexStatement(MySqlParser.CacheIndexStatementContext ctx);

    T visitFlushStatement(MySqlParser.FlushStatementContext ctx);

    T visitKillStatement(MySqlParser.KillStatementContext ctx);

    T visitLoadIndexIntoCache(MySqlParser.LoadIndexIntoCacheContext ctx);

    T visitResetStatement(MySqlParser.ResetStatementContext ctx);

    T visitShutdownStatement(MySqlParser.ShutdownStatementContext ctx);

    T visitTableIndexes(MySqlParser.TableIndexesContext ctx);

    T visitSimpleFlushOption(MySqlParser.SimpleFlushOptionContext ctx);

    T visitChannelFlushOption(MySqlParser.ChannelFlushOptionContext ctx);

    T visitTableFlushOption(MySqlParser.TableFlushOptionContext ctx);

    T visitFlushTableOption(MySqlParser.FlushTableOptionContext ctx);

    T visitLoadedTableIndexes(MySqlParser.LoadedTableIndexesContext ctx);

    /**
     * visitSimpleDescribeStatement and visitFullDescribeStatement take different types, and the
     * format-type method is separate from both. A visitor reading the format must visit that child
     * explicitly.
     */
    T visitSimpleDescribeStatement(MySqlParser.SimpleDescribeStatementContext ctx);

    T visitFullDescribeStatement(MySqlParser.FullDescribeStatementContext ctx);

    T visitFullDescribeStatementFormatType(MySqlParser.FullDescribeStatementFormatTypeContext ctx);

    T visitHelpStatement(MySqlParser.HelpStatementContext ctx);

    T visitUseStatement(MySqlParser.UseStatementContext ctx);

    /**
     * visitSignalStatement and visitResignalStatement are distinct. Condition information reaches
     * a caller only through visitSignalConditionInformation results that the caller collects
     * itself.
     */
    T visitSignalStatement(MySqlParser.SignalStatementContext ctx);

    T visitResignalStatement(MySqlParser.ResignalStatementContext ctx);

    T visitSignalConditionInformation(MySqlParser.SignalConditionInformationContext ctx);

    T visitWithStatement(MySqlParser.WithStatementContext ctx);

    T visitTableStatement(MySqlParser.TableStatementContext ctx);

    T visitDiagnosticsStatement(MySqlParser.DiagnosticsStatementContext ctx);

    T visitDiagnosticsConditionInformationName(MySqlParser.DiagnosticsConditionInformationNameContext ctx);

    T visitDescribeStatements(MySqlParser.DescribeStatementsContext ctx);

    T visitDescribeConnection(MySqlParser.DescribeConnectionContext ctx);

    /**
     * Name methods are reached from many parents. If an implementation returns getText() here,
     * callers get the matched token text joined without spaces, including any quote characters the
     * tokens contain; stripping quotes or splitting qualified names is left to the implementation.
     */
    T visitFullId(MySqlParser.FullIdContext ctx);

    T visitTableName(MySqlParser.TableNameContext ctx);

    T visitRoleName(MySqlParser.RoleNameContext ctx);

    T visitFullColumnName(MySqlParser.FullColumnNameContext ctx);

    T visitIndexColumnName(MySqlParser.IndexColumnNameContext ctx);

    T visitSimpleUserName(MySqlParser.SimpleUserNameContext ctx);

    T visitUserName(MySqlParser.UserNameContext ctx);

    T visitMysqlVariable(MySqlParser.MysqlVariableContext ctx);

    T visitCharsetName(MySqlParser.CharsetNameContext ctx);

    T visitCollationName(MySqlParser.CollationNameContext ctx);

    T visitEngineName(MySqlParser.EngineNameContext ctx);

    T visitEngineNameBase(MySqlParser.EngineNameBaseContext ctx);

    T visitUuidSet(MySqlParser.UuidSetContext ctx);

    T visitXid(MySqlParser.XidContext ctx);

    T visitXuidStringId(MySqlParser.XuidStringIdContext ctx);

    T visitAuthPlugin(MySqlParser.AuthPluginContext ctx);

    /**
     * visitUid, visitSimpleId and visitDottedId take three separate context types. A visitor
     * resolving names must implement all three, or names of the skipped types reach their callers
     * as stub results.
     */
    T visitUid(MySqlParser.UidContext ctx);

    T visitSimpleId(MySqlParser.SimpleIdContext ctx);

    T visitDottedId(MySqlParser.DottedIdContext ctx);

    /**
     * Literal contexts carry token text, and converting it to Java values is the implementation's
     * job. Long.parseLong throws NumberFormatException for text beyond long's range (for example,
     * 20 digits), so BigInteger or BigDecimal avoids that failure.
     */
    T visitDecimalLiteral(MySqlParser.DecimalLiteralContext ctx);

    T visitDatetimeLiteral(MySqlParser.DatetimeLiteralContext ctx);

    T visitFileSizeLiteral(MySqlParser.FileSizeLiteralContext ctx);

    /**
     * Text taken from a string literal with getText keeps whatever delimiters and escape sequences
     * the token holds. Removing them before comparing or storing the value is up to the
     * implementation.
     */
    T visitStringLiteral(MySqlParser.StringLiteralContext ctx);

    T visitBooleanLiteral(MySqlParser.BooleanLiteralContext ctx);

    T visitHexadecimalLiteral(MySqlParser.HexadecimalLiteralContext ctx);

    T visitNullNotnull(MySqlParser.NullNotnullContext ctx);

    T visitConstant(MySqlParser.ConstantContext ctx);

    /**
     * The data type contexts and the length-dimension contexts below are separate. A type
     * descriptor built in visitDataType gets its length values only through explicit visits of
     * those child nodes.
     */
    T visitDataType(MySqlParser.DataTypeContext ctx);

    T visitCollectionOptions(MySqlParser.CollectionOptionsContext ctx);

    T visitConvertedDataType(MySqlParser.ConvertedDataTypeContext ctx);

    T visitLengthOneDimension(MySqlParser.LengthOneDimensionContext ctx);

    T visitLengthTwoDimension(MySqlParser.LengthTwoDimensionContext ctx);

    T visitLengthTwoOptionalDimension(MySqlParser.LengthTwoOptionalDimensionContext ctx);

    /**
     * List contexts still return a single T. A visitor that needs every element must either use a
     * collection-valued T or accumulate elements in a field while visiting each child.
     */
    T visitUidList(MySqlParser.UidListContext ctx);

    T visitFullColumnNameList(MySqlParser.FullColumnNameListContext ctx);

    T visitTables(MySqlParser.TablesContext ctx);

    T visitIndexColumnNames(MySqlParser.IndexColumnNamesContext ctx);

    T visitExpressions(MySqlParser.ExpressionsContext ctx);

    T visitExpressionsWithDefaults(MySqlParser.ExpressionsWithDefaultsContext ctx);

    T visitConstants(MySqlParser.ConstantsContext ctx);

    T visitSimpleStrings(MySqlParser.SimpleStringsContext ctx);

    T visitUserVariables(MySqlParser.UserVariablesContext ctx);

    T visitDefaultValue(MySqlParser.DefaultValueContext ctx);

    T visitOnUpdateCurrentTimestamp(MySqlParser.OnUpdateCurrentTimestampContext ctx);

    T visitCurrentTimestamp(MySqlParser.CurrentTimestampContext ctx);

    T visitExpressionOrDefault(MySqlParser.ExpressionOrDefaultContext ctx);

    /**
     * A parent can test for one of these nodes by whether its getter returns null without ever
     * visiting it. In that case this method never runs, so any side effect placed here would not
     * happen.
     */
    T visitIfExists(MySqlParser.IfExistsContext ctx);

    T visitIfNotExists(MySqlParser.IfNotExistsContext ctx);

    T visitOrReplace(MySqlParser.OrReplaceContext ctx);

    T visitWaitNowaitClause(MySqlParser.WaitNowaitClauseContext ctx);

    /**
     * The function-call methods through visitJsonValueFunctionCall are distinct types. A visitor
     * that collects called function names must implement each one; a kind left unimplemented
     * contributes nothing.
     */
    T visitSpecificFunctionCall(MySqlParser.SpecificFunctionCallContext ctx);

    T visitAggregateFunctionCall(MySqlParser.AggregateFunctionCallContext ctx);

    T visitNonAggregateFunctionCall(MySqlParser.NonAggregateFunctionCallContext ctx);

    T visitScalarFunctionCall(MySqlParser.ScalarFunctionCallContext ctx);

    T visitUdfFunctionCall(MySqlParser.UdfFunctionCallContext ctx);

    T visitPasswordFunctionCall(MySqlParser.PasswordFunctionCallContext ctx);

    T visitSimpleFunctionCall(MySqlParser.SimpleFunctionCallContext ctx);

    T visitCurrentUser(MySqlParser.CurrentUserContext ctx);

    T visitDataTypeFunctionCall(MySqlParser.DataTypeFunctionCallContext ctx);

    T visitDataTypeCharsetFunctionCall(MySqlParser.DataTypeCharsetFunctionCallContext ctx);

    T visitValuesFunctionCall(MySqlParser.ValuesFunctionCallContext ctx);

    T visitCaseExpressionFunctionCall(MySqlParser.CaseExpressionFunctionCallContext ctx);

    T visitCaseFunctionCall(MySqlParser.CaseFunctionCallContext ctx);

    T visitCharFunctionCall(MySqlParser.CharFunctionCallContext ctx);

    T visitPositionFunctionCall(MySqlParser.PositionFunctionCallContext ctx);

    T visitSubstrFunctionCall(MySqlParser.SubstrFunctionCallContext ctx);

    T visitTrimFunctionCall(MySqlParser.TrimFunctionCallContext ctx);

    T visitWeightFunctionCall(MySqlParser.WeightFunctionCallContext ctx);

    T visitExtractFunctionCall(MySqlParser.ExtractFunctionCallContext ctx);

    T visitGetFormatFunctionCall(MySqlParser.GetFormatFunctionCallContext ctx);

    T visitJsonValueFunctionCall(MySqlParser.JsonValueFunctionCallContext ctx);

    T visitCaseFuncAlternative(MySqlParser.CaseFuncAlternativeContext ctx);

    T visitLevelWeightList(MySqlParser.LevelWeightListContext ctx);

    T visitLevelWeightRange(MySqlParser.LevelWeightRangeContext ctx);

    T visitLevelInWeightListElement(MySqlParser.LevelInWeightListElementContext ctx);

    /**
     * The windowed-function and window-frame methods through visitPartitionClause are reached only
     * through visits from their parents. A visitor reading frame bounds must descend through each
     * level, from frame clause to extent to range.
     */
    T visitAggregateWindowedFunction(MySqlParser.AggregateWindowedFunctionContext ctx);

    T visitNonAggregateWindowedFunction(MySqlParser.NonAggregateWindowedFunctionContext ctx);

    T visitOverClause(MySqlParser.OverClauseContext ctx);

    T visitWindowSpec(MySqlParser.WindowSpecContext ctx);

    T visitWindowName(MySqlParser.WindowNameContext ctx);

    T visitFrameClause(MySqlParser.FrameClauseContext ctx);

    T visitFrameUnits(MySqlParser.FrameUnitsContext ctx);

    T visitFrameExtent(MySqlParser.FrameExtentContext ctx);

    T visitFrameBetween(MySqlParser.FrameBetweenContext ctx);

    T visitFrameRange(MySqlParser.FrameRangeContext ctx);

    T visitPartitionClause(MySqlParser.PartitionClauseContext ctx);

    T visitScalarFunctionName(MySqlParser.ScalarFunctionNameContext ctx);

    T visitPasswordFunctionClause(MySqlParser.PasswordFunctionClauseContext ctx);

    T visitFunctionArgs(MySqlParser.FunctionArgsContext ctx);

    T visitFunctionArg(MySqlParser.FunctionArgContext ctx);

    /**
     * If an implementation handles expressions by calling visit on sub-expressions, deeply nested
     * input recurses deeply in Java. Nesting beyond the thread's stack depth ends in
     * StackOverflowError rather than a parse error.
     */
    T visitIsExpression(MySqlParser.IsExpressionContext ctx);

    T visitNotExpression(MySqlParser.NotExpressionContext ctx);

    T visitLogicalExpression(MySqlParser.LogicalExpressionContext ctx);

    T visitPredicateExpression(MySqlParser.PredicateExpressionContext ctx);

    T visitSoundsLikePredicate(MySqlParser.SoundsLikePredicateContext ctx);

    T visitExpressionAtomPredicate(MySqlParser.ExpressionAtomPredicateContext ctx);

    T visitSubqueryComparisonPredicate(MySqlParser.SubqueryComparisonPredicateContext ctx);

    T visitJsonMemberOfPredicate(MySqlParser.JsonMemberOfPredicateContext ctx);

    /**
     * Each predicate kind has its own context type. A visitor that rewrites or evaluates
     * conditions must implement every kind it may meet, since any kind it omits returns the stub
     * value in place of a result.
     */
    T visitBinaryComparisonPredicate(MySqlParser.BinaryComparisonPredicateContext ctx);

    T visitInPredicate(MySqlParser.InPredicateContext ctx);

    T visitBetweenPredicate(MySqlParser.BetweenPredicateContext ctx);

    T visitIsNullPredicate(MySqlParser.IsNullPredicateContext ctx);

    T visitLikePredicate(MySqlParser.LikePredicateContext ctx);

    T visitRegexpPredicate(MySqlParser.RegexpPredicateContext ctx);

    /**
     * The expression-atom methods down to visitBitExpressionAtom are separate types. Dispatch
     * picks exactly one of them for each atom node, so each needs its own handling or a call to a
     * shared helper.
     */
    T visitUnaryExpressionAtom(MySqlParser.UnaryExpressionAtomContext ctx);

    T visitCollateExpressionAtom(MySqlParser.CollateExpressionAtomContext ctx);

    T visitVariableAssignExpressionAtom(MySqlParser.VariableAssignExpressionAtomContext ctx);

    T visitMysqlVariableExpressionAtom(MySqlParser.MysqlVariableExpressionAtomContext ctx);

    T visitNestedExpressionAtom(MySqlParser.NestedExpressionAtomContext ctx);

    T visitNestedRowExpressionAtom(MySqlParser.NestedRowExpressionAtomContext ctx);

    T visitMathExpressionAtom(MySqlParser.MathExpressionAtomContext ctx);

    T visitExistsExpressionAtom(MySqlParser.ExistsExpressionAtomContext ctx);

    T visitIntervalExpressionAtom(MySqlParser.IntervalExpressionAtomContext ctx);

    T visitJsonExpressionAtom(MySqlParser.JsonExpressionAtomContext ctx);

    T visitSubqueryExpressionAtom(MySqlParser.SubqueryExpressionAtomContext ctx);

    T visitConstantExpressionAtom(MySqlParser.ConstantExpressionAtomContext ctx);

    T visitFunctionCallExpressionAtom(MySqlParser.FunctionCallExpressionAtomContext ctx);

    T visitBinaryExpressionAtom(MySqlParser.BinaryExpressionAtomContext ctx);

    T visitFullColumnNameExpressionAtom(MySqlParser.FullColumnNameExpressionAtomContext ctx);

    T visitBitExpressionAtom(MySqlParser.BitExpressionAtomContext ctx);

    /**
     * Operator contexts also return T. A visitor mapping operators to enum values needs a T that
     * can hold them; otherwise the parent must read the operator text itself.
     */
    T visitUnaryOperator(MySqlParser.UnaryOperatorContext ctx);

    T visitComparisonOperator(MySqlParser.ComparisonOperatorContext ctx);

    T visitLogicalOperator(MySqlParser.LogicalOperatorContext ctx);

    T visitBitOperator(MySqlParser.BitOperatorContext ctx);

    T visitMultOperator(MySqlParser.MultOperatorContext ctx);

    T visitAddOperator(MySqlParser.AddOperatorContext ctx);

    T visitJsonOperator(MySqlParser.JsonOperatorContext ctx);

    /**
     * Base-name contexts return T like all others. A parent that only needs their text can call
     * getText on the child directly, and then the method here is not invoked.
     */
    T visitCharsetNameBase(MySqlParser.CharsetNameBaseContext ctx);

    T visitTransactionLevelBase(MySqlParser.TransactionLevelBaseContext ctx);

    T visitPrivilegesBase(MySqlParser.PrivilegesBaseContext ctx);

    T visitIntervalTypeBase(MySqlParser.IntervalTypeBaseContext ctx);

    T visitDataTypeBase(MySqlParser.DataTypeBaseContext ctx);

    T visitString_literal(MySqlParser.String_literalContext ctx);

    T visitKeywordsCanBeId(MySqlParser.KeywordsCanBeIdContext ctx);

    /**
     * Last declaration in the interface. A new context type gets no method here until one is
     * declared, and each new declaration forces every direct implementation to add that method
     * before it compiles.
     */
    T visitFunctionNameBase(MySqlParser.FunctionNameBaseContext ctx);
}
