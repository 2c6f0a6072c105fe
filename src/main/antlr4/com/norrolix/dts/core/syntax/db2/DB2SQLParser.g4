/*
 * Parser of DB2 SQL as DB2SqlTransform reads it: SQL PL procedures and functions, triggers,
 * materialized query (summary) tables and queries, as the DB2 catalog keeps their text
 * (SYSCAT.PROCEDURES, SYSCAT.FUNCTIONS, SYSCAT.TRIGGERS, SYSIBM.SYSVIEWS), plus the other DB2
 * statements, so a routine body may hold any of them.
 *
 * Entry rules: startRule (a list of statements, each with an optional ';') and query (one SELECT
 * statement, for the table names a query reads). DB2Visitor prints the tree back as DM SQL and
 * relies on the shape of some rules; those rules say which children it reads.
 *
 * Statement groups: dmlStatement holds the statements a DM routine can only run dynamically
 * (definitions, authorizations, catalog and environment statements), so DB2Visitor wraps one
 * found in a routine body in EXECUTE IMMEDIATE; compoundStatement is a BEGIN ... END block; the
 * other statements (SQL PL control statements, data changes, queries, cursors, transactions) are
 * alternatives of sqlStatement.
 *
 * Binary operators of expressions share one level (the tree is only printed back, never
 * evaluated); search conditions bind NOT, then AND, then OR.
 */
parser grammar DB2SQLParser;

options {
	tokenVocab = DB2SQLLexer;
}

// ================================================================================================
// Entry rules and SQL PL

startRule
	: procedureSqlStatement* EOF
	;

/*
 * One statement. A statement that a DM routine runs dynamically is a dmlStatement at child 0, or
 * at child 1 after a label.
 */
sqlStatement
	: dmlStatement
	| uidStatement dmlStatement
	| caseStatement
	| ifStatement
	| leaveStatement
	| loopStatement
	| repeatStatement
	| whileStatement
	| iterateStatement
	| returnStatement
	| forStatement
	| gotoStatement
	| signalStatement
	| assignmentStatement
	| cursorStatement
	| valuesIntoStatement
	| valuesStatement
	| selectIntoStatement
	| selectStatement
	| insertStatement
	| updateStatement
	| deleteStatement
	| mergeStatement
	| callStatement
	| prepareStatement
	| executeImmediateStatement
	| executeStatement
	| commitStatement
	| rollbackStatement
	| savepointStatement
	| releaseSavepointStatement
	| getDiagnosticsStatement
	| allocateCursorStatement
	| associateLocatorsStatement
	| declareCursorStatement
	| declareStatementStatement
	| declareTableStatement
	| declareVariableStatement
	| setSpecialRegisterStatement
	| setSchemaStatement
	| setPathStatement
	| setSessionTimezoneStatement
	| setEncryptionPasswordStatement
	| setConnectionStatement
	| setAssignmentStatement
	| connectStatement
	| releaseConnectionStatement
	| freeLocatorStatement
	| holdLocatorStatement
	| wheneverStatement
	| includeStatement
	| beginDeclareSectionStatement
	| endDeclareSectionStatement
	| describeStatement
	;

/*
 * Statements that a DM routine runs through EXECUTE IMMEDIATE.
 */
dmlStatement
	: createProcedureSQLPLStatement
	| createFunctionStatement
	| createTriggerStatement
	| createMaterializedQueryTableStatement
	| createTableStatement
	| createGlobalTemporaryTableStatement
	| createAuxiliaryTableStatement
	| createAliasStatement
	| createDatabaseStatement
	| createIndexStatement
	| createLobTablespaceStatement
	| createMaskStatement
	| createPermissionStatement
	| createRoleStatement
	| createSequenceStatement
	| createStogroupStatement
	| createTablespaceStatement
	| createTrustedContextStatement
	| createTypeArrayStatement
	| createTypeDistinctStatement
	| createVariableStatement
	| createViewStatement
	| declareGlobalTemporaryTableStatement
	| alterDatabaseStatement
	| alterFunctionStatement
	| alterIndexStatement
	| alterMaskStatement
	| alterPermissionStatement
	| alterProcedureStatement
	| alterSequenceStatement
	| alterStogroupStatement
	| alterTableStatement
	| alterTablespaceStatement
	| alterTriggerStatement
	| alterTrustedContextStatement
	| alterViewStatement
	| commentStatement
	| labelStatement
	| dropStatement
	| grantStatement
	| revokeStatement
	| renameStatement
	| truncateStatement
	| lockTableStatement
	| refreshTableStatement
	| exchangeStatement
	| explainStatement
	| transferOwnershipStatement
	;

/*
 * A BEGIN ... END block (child 0 is the block).
 */
compoundStatement
	: blockStatement
	;

caseStatement
	: uidStatement? CASE
	  ( expression (WHEN expression THEN procedureSqlStatement+)+
	  | (WHEN searchCondition THEN procedureSqlStatement+)+
	  )
	  (ELSE procedureSqlStatement+)? END CASE
	;

ifStatement
	: uidStatement? IF searchCondition THEN procedureSqlStatement+
	  (ELSEIF searchCondition THEN procedureSqlStatement+)*
	  (ELSE procedureSqlStatement+)?
	  END IF
	;

leaveStatement
	: uidStatement? LEAVE uid
	;

loopStatement
	: uidStatement? LOOP procedureSqlStatement+ END LOOP uid?
	;

/*
 * The trailing END REPEAT and label (a uid as the last child) are dropped by the visitor.
 */
repeatStatement
	: uidStatement? REPEAT procedureSqlStatement+ UNTIL searchCondition END REPEAT uid?
	;

whileStatement
	: uidStatement? WHILE searchCondition DO procedureSqlStatement+ END WHILE uid?
	;

iterateStatement
	: uidStatement? ITERATE uid
	;

/*
 * A fullselect returned without parentheses is a child of its own (the visitor adds them).
 */
returnStatement
	: uidStatement? RETURN
	  ( expression
	  | (WITH commonTableExpression (COMMA commonTableExpression)*)? fullSelect
	  )?
	;

cursorStatement
	: openStatement
	| fetchStatement
	| closeStatement
	;

assignmentStatement
	: uidStatement? SET setAssignmentClause (COMMA setAssignmentClause)*
	;

forCursorName
	: cursorName CURSOR holdability? FOR
	;

/*
 * The loop name and its AS; the visitor prints the name followed by IN.
 */
forLoopName
	: uid AS
	;

/*
 * The loop name sits at child 1, or child 2 after a label.
 */
forStatement
	: uidStatement? FOR forLoopName forCursorName? selectStatement DO procedureSqlStatement+ END FOR uid?
	;

gotoStatement
	: uidStatement? GOTO uid
	;

beginStatement
	: BEGIN (NOT? ATOMIC)?
	;

endStatement
	: END uid?
	;

/*
 * Child 0 is DECLARE, which the visitor drops.
 */
declareVar
	: DECLARE sqlVariableName (COMMA sqlVariableName)* dataTypeDeclare SEMI
	;

dataTypeDeclare
	: dataType (DEFAULT (NULL | expression) | CONSTANT expression)?
	;

declareReturnCode
	: DECLARE (SQLSTATE | SQLCODE) dataType (DEFAULT (NULL | expression))? SEMI
	;

declareCondition
	: DECLARE uid CONDITION (FOR (SQLSTATE VALUE?)? STRING_LITERAL)? SEMI
	;

declareHandler
	: DECLARE (CONTINUE | EXIT | UNDO) HANDLER FOR handlerConditionValue (COMMA handlerConditionValue)*
	  procedureSqlStatement
	;

handlerConditionValue
	: SQLEXCEPTION
	| SQLWARNING
	| NOT FOUND
	| SQLSTATE VALUE? STRING_LITERAL
	| uid
	;

/*
 * A statement with its terminator; child 0 is the statement or block.
 */
procedureSqlStatement
	: (compoundStatement | sqlStatement) SEMI?
	;

/*
 * A block: its declarations, handlers and statements are direct children.
 */
blockStatement
	: uidStatement? beginStatement
	  ( declareReturnCode
	  | declareCondition
	  | declareHandler
	  | declareCursorStatement
	  | declareStatementStatement
	  | declareVar
	  )*
	  procedureSqlStatement*
	  endStatement
	;

/*
 * The body of a routine or trigger: a block (child 0 a compoundStatement) or a single statement
 * (child 0 a sqlStatement).
 */
routineBody
	: compoundStatement
	| sqlStatement SEMI?
	;

query
	: selectStatement SEMI? EOF
	;

cursorName
	: identifier
	| hostVariable
	;

statementName
	: identifier
	| hostVariable
	;

descriptorName
	: identifier
	| hostVariable
	;

holdability
	: WITH HOLD
	| WITHOUT HOLD
	;

returnability
	: WITH RETURN (TO (CALLER | CLIENT))?
	| WITHOUT RETURN
	;

rowsetPositioning
	: WITH ROWSET POSITIONING
	| WITHOUT ROWSET POSITIONING
	;

notNullPhrase
	: NOT NULL
	;

// ================================================================================================
// Statements

allocateCursorStatement
	: ALLOCATE cursorName CURSOR FOR RESULT SET rsLocatorVariable
	;

rsLocatorVariable
	: variable
	;

alterDatabaseStatement
	: ALTER DATABASE databaseName databaseOptionList+
	;

alterFunctionStatement
	: alterFunctionStatementCompiledSqlScalar
	| alterFunctionStatementExternal
	| alterFunctionStatementInlineSqlScalar
	| alterFunctionStatementSqlTable
	;

alterFunctionStatementExternal
	: ALTER alterWhichFunction1 RESTRICT? functionExternalOptionList+
	;

alterFunctionStatementCompiledSqlScalar
	: ALTER alterWhichFunction1
	  ( ALTER alterWhichFunction2 functionCompiledSqlScalarOptionList+
	  | REPLACE alterWhichFunction2 functionCompiledSqlScalarRoutineSpecification
	  | ADD VERSION routineVersionID functionCompiledSqlScalarRoutineSpecification
	  | ACTIVATE VERSION routineVersionID
	  | REGENERATE alterWhichFunction2 applicationCompatibilityPhrase?
	  | DROP VERSION routineVersionID
	  )
	;

alterWhichFunction1
	: functionDesignator1
	| functionDesignator2
	;

alterWhichFunction2
	: ALL VERSIONS
	| ACTIVE VERSION
	| VERSION routineVersionID
	;

functionCompiledSqlScalarRoutineSpecification
	: LPAREN (parameterDeclaration1 (COMMA parameterDeclaration1)*)? RPAREN functionReturnsClause
	  functionCompiledSqlScalarOptionList* routineBody
	;

alterFunctionStatementInlineSqlScalar
	: ALTER alterWhichFunction1 RESTRICT? functionInlineSqlScalarOptionList+
	;

alterFunctionStatementSqlTable
	: ALTER alterWhichFunction1 RESTRICT? functionSqlTableOptionList+
	;

/*
 * RETURNS, which DM spells RETURN.
 */
returnsWord
	: RETURNS
	;

functionReturnsClause
	: returnsWord dataType asLocator?
	;

functionDesignator1
	: FUNCTION functionName (LPAREN (parameterType (COMMA parameterType)*)? RPAREN)?
	;

functionDesignator2
	: SPECIFIC FUNCTION specificName
	;

alterIndexStatement
	: ALTER INDEX indexName alterIndexOptions+
	;

alterMaskStatement
	: ALTER MASK maskName (ENABLE | DISABLE | REGENERATE)
	;

alterPermissionStatement
	: ALTER PERMISSION permissionName (ENABLE | DISABLE | REGENERATE)
	;

alterProcedureStatement
	: alterProcedureSQLPLStatement
	| ALTER PROCEDURE procedureName createPFStatementOptions
	;

alterProcedureSQLPLStatement
	: ALTER PROCEDURE procedureName
	  ( ALTER alterWhichProcedureSQLPL1 createPFStatementOptions
	  | REPLACE alterWhichProcedureSQLPL1 alterWhichProcedureSQLPL2
	  | ADD VERSION routineVersionID alterWhichProcedureSQLPL2
	  | ACTIVATE VERSION routineVersionID
	  | REGENERATE alterWhichProcedureSQLPL1 applicationCompatibilityPhrase?
	  | DROP VERSION routineVersionID
	  )
	;

alterWhichProcedureSQLPL1
	: ALL VERSIONS
	| ACTIVE VERSION
	| VERSION routineVersionID
	;

alterWhichProcedureSQLPL2
	: (LPAREN (procedureDeclaration (COMMA procedureDeclaration)*)? RPAREN)? createPFStatementOptions? routineBody
	;

applicationCompatibilityPhrase
	: USING APPLICATION COMPATIBILITY applCompatValue
	;

alterSequenceStatement
	: ALTER SEQUENCE sequenceName alterSequenceOptionList+
	;

alterStogroupStatement
	: ALTER STOGROUP stogroupName alterStogroupOptionList+
	;

alterTableStatement
	: ALTER TABLE alterTableName alterTableOptionList+
	;

alterTablespaceStatement
	: ALTER TABLESPACE (databaseName DOT)? tablespaceName alterTablespaceOptionList+
	;

alterTriggerStatement
	: ALTER TRIGGER triggerName
	  ( NOT? SECURED
	  | REGENERATE alterWhichProcedureSQLPL1? applicationCompatibilityPhrase?
	  | ACTIVATE VERSION routineVersionID
	  | DROP VERSION routineVersionID
	  | ALTER alterWhichProcedureSQLPL1? triggerDefinitionOption+
	  )
	;

alterTrustedContextStatement
	: ALTER TRUSTED CONTEXT contextName trustedContextOptionList+
	;

alterViewStatement
	: ALTER VIEW viewName REGENERATE
	;

associateLocatorsStatement
	: ASSOCIATE (RESULT SET)? (LOCATOR | LOCATORS) LPAREN rsLocatorVariable (COMMA rsLocatorVariable)* RPAREN
	  WITH PROCEDURE (procedureName | hostVariable)
	;

beginDeclareSectionStatement
	: BEGIN DECLARE SECTION
	;

callStatement
	: CALL (procedureName | hostVariable)
	  ( LPAREN
	    ( (parameterName ARROW)? (expression | DEFAULT | TABLE tableName)
	      (COMMA (parameterName ARROW)? (expression | DEFAULT | TABLE tableName))*
	    )?
	    RPAREN
	  | USING DESCRIPTOR descriptorName
	  )?
	;

closeStatement
	: CLOSE cursorName
	;

commentStatement
	: COMMENT ON
	  ( ( PUBLIC? ALIAS aliasName
	    | COLUMN tableName DOT identifier
	    | functionDesignator
	    | INDEX indexName
	    | MASK maskName
	    | PACKAGE collectionName DOT packageName (VERSION? versionID)?
	    | PERMISSION permissionName
	    | PLAN planName
	    | PROCEDURE procedureName
	    | SPECIFIC PROCEDURE specificName
	    | ROLE roleName
	    | SCHEMA schemaName
	    | SEQUENCE sequenceName
	    | TABLE tableName
	    | TRIGGER triggerName
	    | TRUSTED CONTEXT contextName
	    | TYPE typeName
	    | VARIABLE variableName
	    | VIEW viewName
	    )
	    IS STRING_LITERAL
	  | tableName LPAREN identifier IS STRING_LITERAL (COMMA identifier IS STRING_LITERAL)* RPAREN
	  )
	;

commitStatement
	: COMMIT WORK?
	;

connectStatement
	: CONNECT (TO (locationName | hostVariable) authorization? | RESET | authorization)?
	;

createAliasStatement
	: CREATE PUBLIC? ALIAS aliasName FOR (sequenceAlias | tableAlias)
	;

createAuxiliaryTableStatement
	: CREATE (LARGE | AUXILIARY | AUX) TABLE auxTableName (IN (databaseName DOT)? tablespaceName)?
	  STORES tableName appendClause? COLUMN columnName (PART INTEGER_LITERAL)?
	;

createDatabaseStatement
	: CREATE DATABASE databaseName databaseOptionList*
	;

/*
 * CREATE FUNCTION and the name: left out of the output unless names are shown.
 */
createFunctionName
	: CREATE (OR REPLACE)? FUNCTION functionName
	;

createFunctionStatement
	: createFunctionStatementSqlScalar
	| createFunctionStatementSqlTable
	| createFunctionStatementExternalScalar
	| createFunctionStatementExternalTable
	| createFunctionStatementSourced
	;

createFunctionStatementExternalScalar
	: createFunctionName LPAREN (parameterDeclaration2 (COMMA parameterDeclaration2)*)? RPAREN
	  createFunctionStatementExternalScalarReturnsPhrase functionExternalOptionList+
	;

asLocator
	: AS LOCATOR
	;

createFunctionStatementExternalScalarReturnsPhrase
	: returnsWord dataType (CAST FROM dataType)? asLocator?
	;

createFunctionStatementExternalTable
	: createFunctionName LPAREN (parameterDeclaration2 (COMMA parameterDeclaration2)*)? RPAREN
	  createFunctionStatementExternalTableReturnsPhrase functionExternalOptionList+
	;

createFunctionStatementExternalTableReturnsPhrase
	: returnsWord TABLE LPAREN externalTableFunctionColumn (COMMA externalTableFunctionColumn)* RPAREN
	;

externalTableFunctionColumn
	: columnName dataType asLocator?
	;

createFunctionStatementSourced
	: createFunctionName LPAREN (parameterDeclaration2 (COMMA parameterDeclaration2)*)? RPAREN
	  createFunctionStatementSourcedReturnsPhrase (specificNameOption | parameterOption)*
	  createFunctionStatementSourcedSourcePhrase (specificNameOption | parameterOption)*
	;

createFunctionStatementSourcedReturnsPhrase
	: returnsWord dataType asLocator?
	;

createFunctionStatementSourcedSourcePhrase
	: SOURCE
	  ( functionName (LPAREN (parameterType (COMMA parameterType)*)? RPAREN)?
	  | SPECIFIC specificName
	  )
	;

createFunctionStatementSqlScalar
	: createFunctionName LPAREN (parameterDeclaration1 (COMMA parameterDeclaration1)*)? RPAREN
	  functionReturnsClause versionOption? sqlScalarFunctionDefinition
	;

createFunctionStatementSqlTable
	: createFunctionName LPAREN (parameterDeclaration1 (COMMA parameterDeclaration1)*)? RPAREN
	  returnsWord TABLE LPAREN externalTableFunctionColumn (COMMA externalTableFunctionColumn)* RPAREN
	  versionOption? sqlTableFunctionDefinition
	;

createGlobalTemporaryTableStatement
	: CREATE GLOBAL TEMPORARY TABLE tableName
	  ( LPAREN createGlobalTemporaryTableColumnDefinition (COMMA createGlobalTemporaryTableColumnDefinition)* RPAREN
	  | LIKE tableName
	  )
	  ccsidClause1?
	;

createIndexStatement
	: CREATE UNIQUE? (WHERE NOT NULL)? INDEX indexName ON
	  ( tableName LPAREN keyExpression (ASC | DESC | RANDOM)? (COMMA keyExpression (ASC | DESC | RANDOM)?)* RPAREN
	  | AUX? auxTableName
	  )
	  includeColumnPhrase? xmlIndexSpecification? createIndexOptionList*
	;

createLobTablespaceStatement
	: CREATE LOB TABLESPACE tablespaceName createLobTablespaceOptionList*
	;

createMaskStatement
	: CREATE (OR REPLACE)? MASK maskName ON tableName (AS? correlationName)? FOR COLUMN columnName
	  RETURN caseExpression (ENABLE | DISABLE)?
	;

createPermissionStatement
	: CREATE (OR REPLACE)? PERMISSION permissionName ON tableName (AS? correlationName)?
	  FOR ROWS WHERE searchCondition ENFORCED FOR ALL ACCESS (ENABLE | DISABLE)?
	;

/*
 * Everything up to the procedure name is left out of the output unless names are shown; the
 * body (routineBody) is a direct child.
 */
createProcedureSQLPLStatement
	: CREATE (OR REPLACE)? PROCEDURE procedureName
	  ( obfuscatedStatementText
	  | (LPAREN (procedureDeclaration (COMMA procedureDeclaration)*)? RPAREN)? versionOption?
	    createPFStatementOptions? routineBody
	  )
	;

/*
 * The encoded text of a WRAPPED routine, kept as it is.
 */
obfuscatedStatementText
	: WRAPPED ~SEMI+
	;

/*
 * The language SQL of LANGUAGE SQL: the routine is written in SQL PL.
 */
probablySQLPL
	: SQL
	;

createRoleStatement
	: CREATE ROLE roleName
	;

createSequenceStatement
	: CREATE SEQUENCE sequenceName createSequenceOptionList*
	;

createStogroupStatement
	: CREATE STOGROUP stogroupName
	  (VOLUMES LPAREN (volumeID | STAR) (COMMA (volumeID | STAR))* RPAREN | stogroupOptions)*
	;

/*
 * CREATE [SUMMARY] TABLE name; the last child is the name.
 */
createSummaryTableName
	: CREATE SUMMARY? TABLE tableName
	;

/*
 * Child 0 is the head, child 1 the definition.
 */
createMaterializedQueryTableStatement
	: createSummaryTableName materializedQueryDefinition
	;

createTableStatement
	: CREATE TABLE tableName
	  ( LPAREN (createTableColumnConstraint | periodDefinition | createTableColumnDefinition)
	    (COMMA (createTableColumnConstraint | periodDefinition | createTableColumnDefinition))* RPAREN
	  | LIKE tableName copyOptions*
	  | asResultTable copyOptions*
	  | createTableMaterializedQueryDefinition
	  )
	  createTableOptions*
	;

createTableOptions
	: createTableInClause
	| partitioningClause
	| organizationClause
	| editprocClause
	| validprocClause
	| auditClause
	| obidClause
	| dataCaptureClause
	| restrictOnDropClause
	| ccsidClause1
	| appendClause
	| memberClause
	| trackmodClause
	| customVolatileClause
	| loggedOption
	| compressOption
	| DISTRIBUTE BY (HASH | RANDOM) (LPAREN columnName (COMMA columnName)* RPAREN)?
	| PARTITIONING KEY LPAREN columnName (COMMA columnName)* RPAREN (USING HASHING)?
	| VALUE COMPRESSION
	| WITH RESTRICT ON DROP
	;

createTablespaceStatement
	: CREATE TABLESPACE tablespaceName createTablespaceOptionList*
	;

/*
 * Child 3 is the definition, which is all the output unless names are shown.
 */
createTriggerStatement
	: CREATE TRIGGER triggerName triggerDefinition
	;

createTrustedContextStatement
	: CREATE TRUSTED CONTEXT contextName BASED UPON CONNECTION USING SYSTEM AUTHID authorizationName
	  trustedContextOptionList*
	;

createTypeArrayStatement
	: CREATE TYPE typeName AS arrayType
	;

createTypeDistinctStatement
	: CREATE DISTINCT? TYPE typeName AS sourceDataType (WITH COMPARISONS)? inlineLengthClause?
	;

createVariableStatement
	: CREATE (OR REPLACE)? VARIABLE variableName dataType (DEFAULT (NULL | expression))?
	;

createViewStatement
	: CREATE (OR REPLACE)? VIEW viewName (LPAREN columnName (COMMA columnName)* RPAREN)? AS
	  (WITH commonTableExpression (COMMA commonTableExpression)*)? fullSelect createViewCheckOptionClause?
	;

cursorOption1
	: NO SCROLL
	| (ASENSITIVE | INSENSITIVE | SENSITIVE (DYNAMIC | STATIC)?) SCROLL
	;

cursorOption2
	: holdability
	| returnability
	| rowsetPositioning
	;

/*
 * Child 0 is DECLARE; the cursor options are dropped and FOR is printed in front of the query.
 */
declareCursorStatement
	: DECLARE cursorName cursorOption1? CURSOR cursorOption2* FOR (selectStatement | statementName) SEMI?
	;

declareGlobalTemporaryTableStatement
	: DECLARE GLOBAL TEMPORARY TABLE tableName
	  ( LPAREN declareGlobalTemporaryTableColumnDefinition (COMMA declareGlobalTemporaryTableColumnDefinition)* RPAREN
	  | declareGlobalTemporaryTableLikeClause
	  | declareGlobalTemporaryTableAsResultTable
	  )
	  ( ccsidClause1
	  | onCommitClause
	  | loggedWithRollbackClause
	  | WITH REPLACE
	  | IN (databaseName DOT)? tablespaceName
	  | PARTITIONING KEY LPAREN columnName (COMMA columnName)* RPAREN
	  | DISTRIBUTE BY (HASH | RANDOM) (LPAREN columnName (COMMA columnName)* RPAREN)?
	  )*
	;

declareTableStatement
	: DECLARE tableName TABLE LPAREN createTableColumnDefinition (COMMA createTableColumnDefinition)* RPAREN
	;

declareStatementStatement
	: DECLARE statementName (COMMA statementName)* STATEMENT SEMI?
	;

declareVariableStatement
	: DECLARE hostVariable (COMMA hostVariable)* VARIABLE (ccsidClause1 | ccsidClause2 | forDataQualifier)?
	;

deleteStatement
	: positionedDelete
	| searchedDelete
	;

describeStatement
	: describeCursorStatement
	| describeInputStatement
	| describeProcedureStatement
	| describeTableStatement
	| describeOutputStatement
	;

describeCursorStatement
	: DESCRIBE CURSOR cursorName INTO descriptorName
	;

describeInputStatement
	: DESCRIBE INPUT statementName INTO descriptorName
	;

describeOutputStatement
	: DESCRIBE OUTPUT? statementName INTO descriptorName describeUsingOption?
	;

describeProcedureStatement
	: DESCRIBE PROCEDURE (procedureName | hostVariable) INTO descriptorName
	;

describeTableStatement
	: DESCRIBE TABLE hostVariable INTO descriptorName describeUsingOption?
	;

dropStatement
	: DROP
	  ( aliasDesignation
	  | dropDatabaseClause
	  | dropFunctionClause
	  | dropIndexClause
	  | dropMaskClause
	  | dropPackageClause
	  | dropPermissionClause
	  | dropProcedureClause
	  | dropRoleClause
	  | dropSequenceClause
	  | dropStogroupClause
	  | dropSynonymClause
	  | dropTableClause
	  | dropTablespaceClause
	  | dropTriggerClause
	  | dropTrustedContextClause
	  | dropTypeClause
	  | dropVariableClause
	  | dropViewClause
	  )
	;

endDeclareSectionStatement
	: END DECLARE SECTION
	;

exchangeStatement
	: EXCHANGE DATA BETWEEN TABLE tableName AND tableName
	;

/*
 * Child 0 is EXECUTE; a prepared statement name is replaced by the prepared text.
 */
executeStatement
	: EXECUTE statementName
	  (INTO variable (COMMA variable)*)?
	  (USING (variable (COMMA variable)* | DESCRIPTOR descriptorName))?
	;

executeImmediateStatement
	: EXECUTE IMMEDIATE expression
	;

explainStatement
	: EXPLAIN
	  ( explainPlanClause
	  | explainStmtcacheClause
	  | explainPackageClause
	  | explainStabilizedDynamicQueryClause
	  )
	;

/*
 * The visitor keeps FETCH, the orientation (and FROM after it), the cursor and the targets.
 */
fetchStatement
	: FETCH (INSENSITIVE | SENSITIVE)? ((WITH | WITHOUT) CONTINUE)? fetchOrientation? FROM? cursorName
	  (singleRowFetch | multipleRowFetch)?
	;

freeLocatorStatement
	: FREE LOCATOR hostVariable (COMMA hostVariable)*
	;

getDiagnosticsStatement
	: GET (CURRENT | STACKED)? DIAGNOSTICS (combinedInformation | conditionInformation | statementInformation)
	;

grantStatement
	: grantCollectionStatement
	| grantDatabaseStatement
	| grantFunctionOrProcedureStatement
	| grantPackageStatement
	| grantPlanStatement
	| grantSchemaStatement
	| grantSequenceStatement
	| grantTableStatement
	| grantTypeOrJarStatement
	| grantVariableStatement
	| grantUseOfStatement
	| grantSystemStatement
	;

holdLocatorStatement
	: HOLD LOCATOR hostVariable (COMMA hostVariable)*
	;

includeStatement
	: INCLUDE (SQLCA | SQLDA | identifier)
	;

insertStatement
	: INSERT INTO tableName (LPAREN columnName (COMMA columnName)* RPAREN)? includeColumns?
	  (OVERRIDING USER VALUE)?
	  ( multipleRowInsert
	  | (WITH commonTableExpression (COMMA commonTableExpression)*)? fullSelect isolationClause? querynoClause?
	  )
	;

labelStatement
	: LABEL ON
	  ( (TABLE tableName | PUBLIC? ALIAS aliasName | COLUMN tableName DOT identifier) IS STRING_LITERAL
	  | tableName LPAREN identifier IS STRING_LITERAL (COMMA identifier IS STRING_LITERAL)* RPAREN
	  )
	;

lockTableStatement
	: LOCK TABLE tableName (PART INTEGER_LITERAL)? IN (SHARE | EXCLUSIVE) MODE
	;

mergeStatement
	: MERGE INTO tableName correlationClause? includeColumns?
	  USING (sourceValues | tableReference) ON searchCondition
	  (WHEN matchingCondition THEN modificationOperation)+
	  (ELSE IGNORE)? notAtomicPhrase? querynoClause?
	;

/*
 * Child 1 is the cursor name.
 */
openStatement
	: OPEN cursorName (USING (variable (COMMA variable)* | DESCRIPTOR descriptorName))?
	;

/*
 * Child 1 is the statement name and the last child the text prepared.
 */
prepareStatement
	: PREPARE statementName (INTO descriptorName describeUsingOption?)? (ATTRIBUTES variable)? FROM expression
	;

refreshTableStatement
	: REFRESH TABLE tableName (QUERYNO INTEGER_LITERAL)? (NOT? INCREMENTAL)?
	;

releaseConnectionStatement
	: RELEASE (CURRENT | ALL SQL? | ALL PRIVATE | locationName | hostVariable)
	;

releaseSavepointStatement
	: RELEASE TO? SAVEPOINT savepointName
	;

renameStatement
	: RENAME (TABLE? tableName TO identifier | INDEX indexName TO identifier)
	;

revokeStatement
	: revokeCollectionStatement
	| revokeDatabaseStatement
	| revokeFunctionOrProcedureStatement
	| revokePackageStatement
	| revokePlanStatement
	| revokeSchemaStatement
	| revokeSequenceStatement
	| revokeTableStatement
	| revokeTypeOrJarStatement
	| revokeVariableStatement
	| revokeUseOfStatement
	| revokeSystemStatement
	;

rollbackStatement
	: ROLLBACK WORK? (TO SAVEPOINT savepointName?)?
	;

savepointStatement
	: SAVEPOINT savepointName UNIQUE? ON ROLLBACK RETAIN CURSORS (ON ROLLBACK RETAIN LOCKS)?
	;

/*
 * SET of host variables (embedded SQL).
 */
setAssignmentStatement
	: SET hostVariable EQ (expression | DEFAULT) (COMMA hostVariable EQ (expression | DEFAULT))*
	| SET LPAREN hostVariable (COMMA hostVariable)* RPAREN EQ
	  ( LPAREN (expression | DEFAULT) (COMMA (expression | DEFAULT))* RPAREN
	  | LPAREN fullSelect RPAREN
	  | VALUES valuesList1
	  )
	;

setConnectionStatement
	: SET CONNECTION (locationName | hostVariable)
	;

setEncryptionPasswordStatement
	: SET ENCRYPTION PASSWORD EQ? (variable | STRING_LITERAL) (WITH HINT EQ? (variable | STRING_LITERAL))?
	;

setPathStatement
	: SET CURRENT? PATH EQ? sqlPathOptionItem (COMMA sqlPathOptionItem)*
	;

setSchemaStatement
	: SET (CURRENT SCHEMA | SCHEMA | CURRENT_SCHEMA | CURRENT SQLID) EQ?
	  (schemaName | USER | SESSION_USER | DEFAULT | hostVariable | STRING_LITERAL)
	;

setSessionTimezoneStatement
	: SET (SESSION TIME ZONE | SESSIONTIMEZONE) EQ? (variable | STRING_LITERAL)
	;

setSpecialRegisterStatement
	: SET CURRENT sqlidentifier+ EQ? (expression | DEFAULT)
	;

/*
 * SQLSTATE [VALUE] 'string': child 0 names the exception, the last child is its code.
 */
sqlstateValue
	: SQLSTATE VALUE? STRING_LITERAL
	;

/*
 * SIGNAL and RESIGNAL become RAISE of an exception the visitor declares.
 */
signalStatement
	: uidStatement? (SIGNAL | RESIGNAL) (sqlstateValue | uid)? signalInformation?
	;

transferOwnershipStatement
	: TRANSFER OWNERSHIP OF ownedObject TO newOwner (REVOKE PRIVILEGES)?
	;

truncateStatement
	: TRUNCATE TABLE? tableName ((DROP | REUSE) STORAGE)? ((RESTRICT | IGNORE) WHEN DELETE TRIGGERS)? IMMEDIATE?
	;

updateStatement
	: positionedUpdate
	| searchedUpdate
	;

/*
 * VALUES expression (two children), or VALUES (expression, ...).
 */
valuesStatement
	: VALUES (LPAREN expression (COMMA expression)* RPAREN | expression)
	;

/*
 * Child 0 is VALUES; the values and the targets are split at INTO.
 */
valuesIntoStatement
	: VALUES (expression (COMMA expression)* | LPAREN expression (COMMA expression)* RPAREN)
	  INTO valuesIntoTargetVariable (COMMA valuesIntoTargetVariable)*
	;

wheneverStatement
	: WHENEVER (NOT FOUND | SQLERROR | SQLWARNING) (CONTINUE | (GOTO | GO TO) COLON? hostLabel)
	;

valuesIntoTargetVariable
	: arrayElementSpecification
	| variable
	;

ownedObject
	: ALIAS aliasName
	| DATABASE databaseName
	| INDEX indexName
	| SEQUENCE sequenceName
	| STOGROUP stogroupName
	| TABLE tableName
	| TABLESPACE (databaseName DOT)? tablespaceName
	| TRIGGER triggerName
	| VIEW viewName
	| VARIABLE variableName
	;

newOwner
	: USER authorizationName
	| SESSION_USER
	| ROLE roleName
	;

// ================================================================================================
// Authorizations

grantCollectionStatement
	: GRANT (CREATE IN | PACKADM ON) COLLECTION (collectionName (COMMA collectionName)* | STAR)
	  TO grantee (COMMA grantee)* withGrantOption?
	;

grantDatabaseStatement
	: GRANT grantDatabaseAuthority (COMMA grantDatabaseAuthority)* ON DATABASE databaseName (COMMA databaseName)*
	  TO grantee (COMMA grantee)* withGrantOption?
	;

grantFunctionOrProcedureStatement
	: GRANT EXECUTE ON
	  ( FUNCTION functionSpecification (COMMA functionSpecification)*
	  | SPECIFIC FUNCTION specificName (COMMA specificName)*
	  | PROCEDURE (procedureName | STAR) (COMMA (procedureName | STAR))*
	  )
	  TO grantee (COMMA grantee)* withGrantOption?
	;

grantPackageStatement
	: GRANT grantPackageAuthority (COMMA grantPackageAuthority)* ON PACKAGE packageSpecification (COMMA packageSpecification)*
	  TO grantee (COMMA grantee)* withGrantOption?
	;

grantPlanStatement
	: GRANT grantPlanAuthority (COMMA grantPlanAuthority)* ON PLAN planName (COMMA planName)*
	  TO grantee (COMMA grantee)* withGrantOption?
	;

grantSchemaStatement
	: GRANT grantSchemaAuthority (COMMA grantSchemaAuthority)* ON SCHEMA (schemaName | STAR) (COMMA (schemaName | STAR))*
	  TO grantee (COMMA grantee)* withGrantOption?
	;

grantSequenceStatement
	: GRANT grantSequenceAuthority (COMMA grantSequenceAuthority)* ON SEQUENCE sequenceName (COMMA sequenceName)*
	  TO grantee (COMMA grantee)* withGrantOption?
	;

grantSystemStatement
	: GRANT grantSystemAuthority (COMMA grantSystemAuthority)* (ON SYSTEM)?
	  TO grantee (COMMA grantee)* withGrantOption?
	;

grantTableStatement
	: GRANT (ALL PRIVILEGES? | grantTableAuthority (COMMA grantTableAuthority)*) ON TABLE? tableName (COMMA tableName)*
	  TO grantee (COMMA grantee)* withGrantOption?
	;

grantTypeOrJarStatement
	: GRANT USAGE ON (TYPE typeName (COMMA typeName)* | JAR jarName (COMMA jarName)*)
	  TO grantee (COMMA grantee)* withGrantOption?
	;

grantVariableStatement
	: GRANT (ALL PRIVILEGES? | grantVariableAuthority (COMMA grantVariableAuthority)*) ON VARIABLE variableName (COMMA variableName)*
	  TO grantee (COMMA grantee)* withGrantOption?
	;

grantUseOfStatement
	: GRANT USE OF grantUseOfTarget (COMMA grantUseOfTarget)* TO grantee (COMMA grantee)* withGrantOption?
	;

revokeCollectionStatement
	: REVOKE (CREATE IN | PACKADM ON) COLLECTION (collectionName (COMMA collectionName)* | STAR)
	  FROM grantee (COMMA grantee)* revokeByOption? revokeDependentPrivilegesOption?
	;

revokeDatabaseStatement
	: REVOKE grantDatabaseAuthority (COMMA grantDatabaseAuthority)* ON DATABASE databaseName (COMMA databaseName)*
	  FROM grantee (COMMA grantee)* revokeByOption? revokeDependentPrivilegesOption?
	;

revokeFunctionOrProcedureStatement
	: REVOKE EXECUTE ON
	  ( FUNCTION functionSpecification (COMMA functionSpecification)*
	  | SPECIFIC FUNCTION specificName (COMMA specificName)*
	  | PROCEDURE (procedureName | STAR) (COMMA (procedureName | STAR))*
	  )
	  FROM grantee (COMMA grantee)* revokeByOption? revokeDependentPrivilegesOption? RESTRICT?
	;

revokePackageStatement
	: REVOKE grantPackageAuthority (COMMA grantPackageAuthority)* ON PACKAGE packageSpecification (COMMA packageSpecification)*
	  FROM grantee (COMMA grantee)* revokeByOption? revokeDependentPrivilegesOption?
	;

revokePlanStatement
	: REVOKE grantPlanAuthority (COMMA grantPlanAuthority)* ON PLAN planName (COMMA planName)*
	  FROM grantee (COMMA grantee)* revokeByOption? revokeDependentPrivilegesOption?
	;

revokeSchemaStatement
	: REVOKE grantSchemaAuthority (COMMA grantSchemaAuthority)* ON SCHEMA (schemaName | STAR) (COMMA (schemaName | STAR))*
	  FROM grantee (COMMA grantee)* revokeByOption? revokeDependentPrivilegesOption?
	;

revokeSequenceStatement
	: REVOKE grantSequenceAuthority (COMMA grantSequenceAuthority)* ON SEQUENCE sequenceName (COMMA sequenceName)*
	  FROM grantee (COMMA grantee)* revokeByOption? revokeDependentPrivilegesOption? RESTRICT?
	;

revokeSystemStatement
	: REVOKE grantSystemAuthority (COMMA grantSystemAuthority)* (ON SYSTEM)?
	  FROM grantee (COMMA grantee)* revokeByOption? revokeDependentPrivilegesOption?
	;

revokeTableStatement
	: REVOKE (ALL PRIVILEGES? | grantTableAuthority (COMMA grantTableAuthority)*) ON TABLE? tableName (COMMA tableName)*
	  FROM grantee (COMMA grantee)* revokeByOption? revokeDependentPrivilegesOption?
	;

revokeTypeOrJarStatement
	: REVOKE USAGE ON (TYPE typeName (COMMA typeName)* | JAR jarName (COMMA jarName)*)
	  FROM grantee (COMMA grantee)* revokeByOption? revokeDependentPrivilegesOption? RESTRICT?
	;

revokeVariableStatement
	: REVOKE (ALL PRIVILEGES? | grantVariableAuthority (COMMA grantVariableAuthority)*) ON VARIABLE variableName (COMMA variableName)*
	  FROM grantee (COMMA grantee)* revokeByOption? revokeDependentPrivilegesOption? RESTRICT?
	;

revokeUseOfStatement
	: REVOKE USE OF grantUseOfTarget (COMMA grantUseOfTarget)*
	  FROM grantee (COMMA grantee)* revokeByOption? revokeDependentPrivilegesOption?
	;

grantUseOfTarget
	: BUFFERPOOL bpName
	| ALL BUFFERPOOLS
	| STOGROUP stogroupName
	| TABLESPACE (databaseName DOT)? tablespaceName
	;

grantVariableAuthority
	: READ
	| WRITE
	;

grantTableAuthority
	: ALTER
	| CONTROL
	| DELETE
	| INDEX
	| INSERT
	| SELECT
	| TRIGGER
	| UNLOAD
	| UPDATE (LPAREN columnName (COMMA columnName)* RPAREN)?
	| REFERENCES (LPAREN columnName (COMMA columnName)* RPAREN)?
	;

grantSystemAuthority
	: EXPLAIN
	| identifier ((WITH | WITHOUT) identifier)*
	;

grantSequenceAuthority
	: ALTER
	| USAGE
	;

grantSchemaAuthority
	: identifier
	;

grantPlanAuthority
	: BIND
	| EXECUTE
	;

grantPackageAuthority
	: ALL
	| BIND
	| COPY
	| EXECUTE
	| RUN
	;

packageSpecification
	: collectionName DOT (packageName | STAR)
	;

functionSpecification
	: (schemaName DOT)? STAR
	| functionName (LPAREN (parameterType (COMMA parameterType)*)? RPAREN)?
	;

grantee
	: PUBLIC
	| (USER | GROUP | ROLE)? authorizationName
	;

withGrantOption
	: WITH GRANT OPTION
	;

revokeByOption
	: BY (ALL | (ROLE? authorizationName) (COMMA ROLE? authorizationName)*)
	;

revokeDependentPrivilegesOption
	: NOT? INCLUDING DEPENDENT PRIVILEGES
	;

grantDatabaseAuthority
	: DROP
	| identifier
	;

// ================================================================================================
// GET DIAGNOSTICS

statementInformation
	: statementInformationVariableEquate (COMMA statementInformationVariableEquate)*
	;

statementInformationVariableEquate
	: variable EQ statementInformationItemName
	;

statementInformationItemName
	: identifier
	;

conditionInformation
	: (CONDITION | EXCEPTION) (variable | INTEGER_LITERAL)
	  conditionInformationVariableEquate (COMMA conditionInformationVariableEquate)*
	;

conditionInformationVariableEquate
	: variable EQ (conditionInformationItemName | connectionInformationItemName)
	;

conditionInformationItemName
	: identifier
	;

connectionInformationItemName
	: identifier
	;

combinedInformation
	: variable EQ ALL combinedInformationOption (COMMA combinedInformationOption)*
	;

combinedInformationOption
	: STATEMENT
	| CONNECTION (variable | INTEGER_LITERAL)?
	| CONDITION (variable | INTEGER_LITERAL)?
	;

// ================================================================================================
// FETCH

fetchOrientation
	: BEFORE
	| AFTER
	| rowsetPositioned
	| rowPositioned
	;

rowPositioned
	: NEXT
	| PRIOR
	| FIRST
	| LAST
	| CURRENT CONTINUE?
	| (ABSOLUTE | RELATIVE) (variable | integerWithOp)
	;

rowsetPositioned
	: (NEXT | PRIOR | FIRST | LAST | CURRENT) ROWSET
	| ROWSET STARTING AT (ABSOLUTE | RELATIVE) (variable | integerWithOp)
	;

singleRowFetch
	: INTO fetchTargetVariable (COMMA fetchTargetVariable)*
	| INTO DESCRIPTOR descriptorName
	;

fetchTargetVariable
	: arrayElementSpecification
	| variable
	;

multipleRowFetch
	: multipleRowFetchForClause multipleRowFetchIntoClause?
	| multipleRowFetchIntoClause
	;

multipleRowFetchForClause
	: FOR (hostVariable | INTEGER_LITERAL) ROWS
	;

multipleRowFetchIntoClause
	: INTO hostVariable (COMMA hostVariable)*
	| INTO DESCRIPTOR descriptorName
	;

// ================================================================================================
// EXPLAIN

explainPlanClause
	: (PLAN | ALL) (SET QUERYNO EQ INTEGER_LITERAL)? FOR
	  (selectStatement | insertStatement | updateStatement | deleteStatement | mergeStatement | hostVariable)
	;

explainStmtcacheClause
	: STMTCACHE (ALL | STMTID (variable | INTEGER_LITERAL) | STMTTOKEN (variable | STRING_LITERAL))
	;

explainPackageClause
	: PACKAGE packageScopeSpecification
	;

explainStabilizedDynamicQueryClause
	: STABILIZED DYNAMIC QUERY STMTID (variable | INTEGER_LITERAL) (COPY (CURRENT | INVALID))?
	;

packageScopeSpecification
	: COLLECTION collectionName PACKAGE packageScopePackageName (VERSION versionName)? (COPY INTEGER_LITERAL)?
	;

collectionName
	: identifier
	| STRING_LITERAL
	;

packageScopePackageName
	: identifier
	| STRING_LITERAL
	;

versionName
	: identifier
	| STRING_LITERAL
	;

/*
 * One row of values: a value, or values in parentheses.
 */
sourceRowData
	: LPAREN (expression | DEFAULT) (COMMA (expression | DEFAULT))* RPAREN
	| expression
	| DEFAULT
	;

// ================================================================================================
// DROP

aliasDesignation
	: aliasDesignator (FOR (TABLE | SEQUENCE))?
	;

dropDatabaseClause
	: DATABASE databaseName
	;

dropFunctionClause
	: functionDesignator RESTRICT?
	;

dropIndexClause
	: INDEX indexName
	;

dropMaskClause
	: MASK maskName
	;

dropPackageClause
	: packageDesignator
	;

dropPermissionClause
	: PERMISSION permissionName
	;

dropProcedureClause
	: (PROCEDURE procedureName (LPAREN (parameterType (COMMA parameterType)*)? RPAREN)? | SPECIFIC PROCEDURE specificName) RESTRICT?
	;

dropRoleClause
	: ROLE roleName
	;

dropSequenceClause
	: SEQUENCE sequenceName RESTRICT?
	;

dropStogroupClause
	: STOGROUP stogroupName
	;

dropSynonymClause
	: SYNONYM synonym
	;

dropTableClause
	: TABLE tableName
	;

dropTablespaceClause
	: TABLESPACE (databaseName DOT)? tablespaceName
	;

dropTriggerClause
	: TRIGGER triggerName
	;

dropTrustedContextClause
	: TRUSTED CONTEXT contextName
	;

dropTypeClause
	: TYPE typeName RESTRICT?
	;

dropVariableClause
	: VARIABLE variableName RESTRICT?
	;

dropViewClause
	: VIEW viewName
	;

packageDesignator
	: PACKAGE collectionName DOT packageName (VERSION? versionID)?
	;

describeUsingOption
	: USING (NAMES | LABELS | ANY | BOTH)
	;

// ================================================================================================
// Temporary tables, views, trusted contexts

declareGlobalTemporaryTableLikeClause
	: LIKE tableName copyOptions*
	;

onCommitClause
	: ON COMMIT (DELETE | PRESERVE | DROP) ROWS
	;

loggedWithRollbackClause
	: NOT? LOGGED (ON ROLLBACK (DELETE | PRESERVE) ROWS)?
	;

createViewCheckOptionClause
	: WITH (CASCADED | LOCAL)? CHECK OPTION
	;

trustedContextDefaultRoleClause
	: NO DEFAULT ROLE
	| DEFAULT ROLE roleName ((WITH | WITHOUT) ROLE AS OBJECT OWNER (AND QUALIFIER)?)?
	;

trustedContextEnableDisableClause
	: ENABLE
	| DISABLE
	;

trustedContextDefaultSecurityLabelClause
	: NO DEFAULT SECURITY LABEL
	| DEFAULT SECURITY LABEL seclabelName
	;

trustedContextAttributesClause
	: ATTRIBUTES LPAREN trustedContextAttribute1 (COMMA trustedContextAttribute1)* RPAREN
	;

trustedContextWithUseForClause
	: WITH USE FOR trustedContextUseFor (COMMA trustedContextUseFor)*
	;

trustedContextAttribute1
	: ADDRESS addressValue
	| SERVAUTH servauthValue
	| JOBNAME jobnameValue
	| ENCRYPTION encryptionValue
	;

trustedContextAttribute2
	: ADDRESS addressValue
	| SERVAUTH servauthValue
	| JOBNAME jobnameValue
	| ENCRYPTION
	;

trustedContextUseFor
	: (authorizationName | EXTERNAL SECURITY PROFILE profileName | PUBLIC) userOptions?
	;

userOptions
	: (ROLE roleName | SECURITY LABEL seclabelName | useOptions)+
	;

// ================================================================================================
// Triggers

/*
 * One referencing name; the last child is the name.
 */
triggerReference
	: (OLD | NEW) ROW? AS? correlationName
	| (OLD | NEW) TABLE AS? identifier
	| (OLD_TABLE | NEW_TABLE) AS? identifier
	;

triggerDefinition
	: triggerActivationTime triggerEvent ON tableName (REFERENCING triggerReference+)? triggerGranularity?
	  modeDb2Sql? triggerDefinitionOption* triggeredAction
	;

modeDb2Sql
	: MODE DB2SQL
	;

triggerActivationTime
	: NO CASCADE BEFORE
	| BEFORE
	| AFTER
	| INSTEAD OF
	;

triggerEvent
	: (INSERT | DELETE | UPDATE (OF columnName (COMMA columnName)*)?)
	  (OR (INSERT | DELETE | UPDATE (OF columnName (COMMA columnName)*)?))*
	;

triggerGranularity
	: FOR EACH (ROW | STATEMENT)
	;

triggeredAction
	: (WHEN LPAREN searchCondition RPAREN)? routineBody
	;

triggerDefinitionOption
	: NOT? SECURED
	| debugOption
	| schemaQualifierOption
	| asuTimeOption
	| wlmEnvironmentOption
	| currentDataOption
	| degreeOption
	| concurrentAccessOption
	| dynamicRulesOption
	| applicationEncodingOption
	| explainOption
	| immediateWriteOption
	| isolationLevelOption
	| opthintOption
	| sqlPathOption
	| releaseAtOption
	| reoptOption
	| roundingOption
	| dateFormatOption
	| timeFormatOption
	| decimalOption
	| forUpdateOption
	| businessTimeSensitiveOption
	| systemTimeSensitiveOption
	| archiveSensitiveOption
	| applcompatOption
	| concentrateStatementsOption
	;

// ================================================================================================
// Tables

createTableInClause
	: IN ((databaseName DOT)? tablespaceName | DATABASE databaseName | ACCELERATOR acceleratorName)
	| INDEX IN tablespaceName
	| LONG IN tablespaceName
	;

customVolatileClause
	: NOT? VOLATILE CARDINALITY?
	;

createTableColumnDefinition
	: columnName dataType? columnConstraint*
	;

editprocClause
	: EDITPROC programName ((WITH | WITHOUT) ROW ATTRIBUTES)?
	;

validprocClause
	: VALIDPROC (programName | NULL)
	;

auditClause
	: AUDIT (NONE | CHANGES | ALL)
	;

obidClause
	: OBID INTEGER_LITERAL
	;

dataCaptureClause
	: DATA CAPTURE (NONE | CHANGES)
	;

restrictOnDropClause
	: ADD? RESTRICT ON DROP
	;

ccsidClause1
	: CCSID (ASCII | EBCDIC | UNICODE)
	;

ccsidClause2
	: CCSID ccsidValue
	;

cardinalityClause
	: CARDINALITY INTEGER_LITERAL
	;

appendClause
	: APPEND (YES | NO)
	;

memberClause
	: MEMBER CLUSTER
	;

trackmodClause
	: TRACKMOD (YES | NO)
	;

pagenumClause
	: PAGENUM (RELATIVE | ABSOLUTE)
	;

fieldprocClause
	: FIELDPROC programName (LPAREN literal (COMMA literal)* RPAREN)?
	;

asSecurityLabelClause
	: AS SECURITY LABEL
	;

implicitlyHiddenClause
	: IMPLICITLY HIDDEN_
	;

inlineLengthClause
	: INLINE LENGTH INTEGER_LITERAL
	;

/*
 * The copy options of LIKE and AS result tables, which DM does not have: left out of the output.
 */
copyOptions
	: copyOptionIdentity
	| copyOptionRowChangeTimestamp
	| copyOptionColumnDefaults
	| copyOptionXmlTypeModifiers
	;

copyOptionIdentity
	: (INCLUDING | EXCLUDING) IDENTITY (COLUMN ATTRIBUTES)?
	;

copyOptionRowChangeTimestamp
	: (INCLUDING | EXCLUDING) ROW CHANGE TIMESTAMP (COLUMN ATTRIBUTES)?
	;

copyOptionColumnDefaults
	: (INCLUDING | EXCLUDING | USING TYPE) COLUMN? DEFAULTS
	;

copyOptionXmlTypeModifiers
	: (INCLUDING | EXCLUDING) XML TYPE MODIFIERS
	;

asResultTable
	: multipleColumnList? AS LPAREN fullSelect RPAREN (WITH NO DATA | WITH DATA | DEFINITION ONLY)
	;

declareGlobalTemporaryTableAsResultTable
	: AS LPAREN fullSelect RPAREN (WITH NO DATA | DEFINITION ONLY) copyOptions*
	;

createTableMaterializedQueryDefinition
	: materializedQueryDefinition
	;

createTableColumnConstraint
	: uniqueConstraint
	| referentialConstraint
	| checkConstraint
	;

organizationClause
	: ORGANIZE BY
	  ( HASH UNIQUE LPAREN columnName (COMMA columnName)* RPAREN partitionHashSpace?
	  | ROW
	  | COLUMN
	  | KEY SEQUENCE LPAREN columnName STARTING FROM? integerWithOp ENDING AT? integerWithOp
	    (COMMA columnName STARTING FROM? integerWithOp ENDING AT? integerWithOp)* RPAREN
	  )
	;

createGlobalTemporaryTableColumnDefinition
	: columnName dataType notNullPhrase?
	;

declareGlobalTemporaryTableColumnDefinition
	: columnName dataType columnConstraint*
	;

parameterDeclaration1
	: (IN | OUT | INOUT)? parameterName functionParameterType
	;

parameterDeclaration2
	: parameterName? functionParameterType
	;

/*
 * [IN | OUT | INOUT] name type: child 0 is the mode and child 1 the name when a mode is given.
 */
procedureDeclaration
	: (IN | OUT | INOUT)? parameterName procedureDataType
	;

// ================================================================================================
// Routine options

externalNameOption
	: EXTERNAL (NAME (STRING_LITERAL | externalProgramName))?
	;

dynamicResultSetOption
	: DYNAMIC? RESULT SETS INTEGER_LITERAL
	;

/*
 * LANGUAGE: left out of the output.
 */
languageOption
	: LANGUAGE (probablySQLPL | IDENTIFIER)
	;

parameterStyleOption
	: PARAMETER STYLE identifier (WITH NULLS)?
	;

/*
 * [NOT] DETERMINISTIC, or its synonym [NOT] VARIANT (NOT VARIANT is DETERMINISTIC).
 */
deterministicOption
	: NOT? DETERMINISTIC
	| NOT? VARIANT
	;

fencedOption
	: NOT? FENCED (NOT? THREADSAFE)?
	| NOT? THREADSAFE
	;

nullInputOption
	: CALLED ON NULL INPUT
	| RETURNS NULL ON NULL INPUT
	| NOT? NULL CALL
	;

debugOption
	: (ALLOW | DISALLOW | DISABLE) DEBUG MODE
	;

sqlDataOption
	: MODIFIES SQL DATA
	| READS SQL DATA
	| CONTAINS SQL
	| NO SQL
	;

externalActionOption
	: NO? EXTERNAL ACTION
	;

packagePathOption
	: PACKAGE PATH packagePath
	| NO PACKAGE PATH
	;

scratchpadOption
	: NO SCRATCHPAD
	| SCRATCHPAD INTEGER_LITERAL?
	;

finalCallOption
	: NO? FINAL CALL
	;

parallelOption
	: (ALLOW | DISALLOW) PARALLEL
	;

dbinfoOption
	: NO? DBINFO
	;

cardinalityOption
	: CARDINALITY INTEGER_LITERAL
	;

collectionIdOption
	: NO COLLID
	| COLLID collectionID
	;

wlmEnvironmentOption
	: WLM ENVIRONMENT (FOR DEBUG MODE)? (identifier | LPAREN identifier COMMA STAR RPAREN)
	;

asuTimeOption
	: ASUTIME (NO LIMIT | LIMIT INTEGER_LITERAL)
	;

stayResidentOption
	: STAY RESIDENT (YES | NO)
	;

programTypeOption
	: PROGRAM TYPE (SUB | MAIN)
	;

securityOption
	: SECURITY (DB2 | USER | DEFINER)
	;

stopAfterFailureOption
	: STOP AFTER (SYSTEM DEFAULT | INTEGER_LITERAL) FAILURES
	| CONTINUE AFTER FAILURE
	;

runOptionsOption
	: RUN OPTIONS runTimeOptions
	;

commitOnReturnOption
	: COMMIT ON RETURN (YES | NO)
	;

specialRegistersOption
	: INHERIT SPECIAL REGISTERS
	;

specialRegistersOption2
	: DEFAULT SPECIAL REGISTERS
	;

dispatchOption
	: STATIC DISPATCH
	;

securedOption
	: NOT? SECURED
	;

specificNameOption
	: SPECIFIC specificName
	;

parameterOption
	: PARAMETER CCSID (ASCII | EBCDIC | UNICODE)
	| PARAMETER VARCHAR (NULTERM | STRUCTURE)
	;

/*
 * The options and body of an SQL scalar function; the body (routineBody) is a direct child.
 */
sqlScalarFunctionDefinition
	: createPFStatementOptions? routineBody
	;

/*
 * The options and body of an SQL table function; the body (routineBody) is a direct child.
 */
sqlTableFunctionDefinition
	: createPFStatementOptions? routineBody
	;

savePointOptions
	: (OLD | NEW) SAVEPOINT LEVEL
	;

/*
 * The options of a procedure or function, one child each. Only DETERMINISTIC (or NOT VARIANT)
 * reaches the output.
 */
createPFStatementOptions
	: ( languageOption
	  | deterministicOption
	  | specificNameOption
	  | sqlDataOption
	  | dynamicResultSetOption
	  | nullInputOption
	  | externalActionOption
	  | fencedOption
	  | parameterStyleOption
	  | debugOption
	  | commitOnReturnOptionSQLPL
	  | specialRegistersOption
	  | specialRegistersOption2
	  | securedOption
	  | savePointOptions
	  | dispatchOption
	  | parameterOption
	  | externalNameOption
	  | packagePathOption
	  | scratchpadOption
	  | finalCallOption
	  | parallelOption
	  | dbinfoOption
	  | cardinalityOption
	  | collectionIdOption
	  | wlmEnvironmentOption
	  | asuTimeOption
	  | stayResidentOption
	  | programTypeOption
	  | securityOption
	  | stopAfterFailureOption
	  | runOptionsOption
	  | schemaQualifierOption
	  | packageOwnerOption
	  | currentDataOption
	  | immediateWriteOption
	  | explainOption
	  | reoptOption
	  | deferPrepareOption
	  | degreeOption
	  | dynamicRulesOption
	  | concurrentAccessOption
	  | applicationEncodingOption
	  | isolationLevelOption
	  | isolationLockOption
	  | keepDynamicOption
	  | opthintOption
	  | sqlPathOption
	  | queryAccelerationOption
	  | getAccelArchiveOption
	  | accelerationOption
	  | releaseAtOption
	  | businessTimeSensitiveOption
	  | systemTimeSensitiveOption
	  | archiveSensitiveOption
	  | applcompatOption
	  | validateOption
	  | roundingOption
	  | dateFormatOption
	  | timeFormatOption
	  | decimalOption
	  | forUpdateOption
	  | concentrateStatementsOption
	  | acceleratorOption
	  )+
	;

sequenceAlias
	: SEQUENCE sequenceName
	;

tableAlias
	: TABLE? tableName
	;

authorization
	: USER (hostVariable | identifier) USING (hostVariable | identifier | STRING_LITERAL)
	;

// ================================================================================================
// Data changes

searchedDelete
	: DELETE FROM? tableName periodClause? correlationClause? includeColumns? (SET assignmentClause)?
	  whereClause? isolationClause? querynoClause? skipLockedDataClause?
	;

positionedDelete
	: DELETE FROM? tableName correlationClause? WHERE CURRENT OF cursorName (FOR ROW (hostVariable | INTEGER_LITERAL) OF ROWSET)?
	;

searchedUpdate
	: UPDATE tableName periodClause? correlationClause? includeColumns? SET assignmentClause
	  whereClause? isolationClause? querynoClause? skipLockedDataClause?
	;

positionedUpdate
	: UPDATE tableName correlationClause? SET assignmentClause WHERE CURRENT OF cursorName
	  (FOR ROW (hostVariable | INTEGER_LITERAL) OF ROWSET)?
	;

sourceValues
	: LPAREN VALUES (valuesMultipleRow | valuesSingleRow) RPAREN AS? correlationName
	  LPAREN columnName (COMMA columnName)* RPAREN
	;

valuesSingleRow
	: sourceRowData
	;

valuesMultipleRow
	: sourceRowData FOR (hostVariable | INTEGER_LITERAL) ROWS
	;

matchingCondition
	: NOT? MATCHED (AND searchCondition)?
	;

modificationOperation
	: updateOperation
	| deleteOperation
	| insertOperation
	| signalStatement
	;

assignmentClause
	: ( columnName EQ (expression | DEFAULT)
	  | LPAREN columnName (COMMA columnName)* RPAREN EQ
	    (LPAREN (expression | DEFAULT) (COMMA (expression | DEFAULT))* RPAREN | LPAREN fullSelect RPAREN)
	  )
	  ( COMMA
	    ( columnName EQ (expression | DEFAULT)
	    | LPAREN columnName (COMMA columnName)* RPAREN EQ
	      (LPAREN (expression | DEFAULT) (COMMA (expression | DEFAULT))* RPAREN | LPAREN fullSelect RPAREN)
	    )
	  )*
	;

setAssignmentClause
	: setAssignmentTargetVariable EQ (expression | DEFAULT)
	| LPAREN setAssignmentTargetVariable (COMMA setAssignmentTargetVariable)* RPAREN EQ
	  ( LPAREN (expression | DEFAULT) (COMMA (expression | DEFAULT))* RPAREN
	  | LPAREN (WITH commonTableExpression (COMMA commonTableExpression)*)? fullSelect RPAREN
	  | VALUES valuesList1
	  )
	;

setAssignmentTargetVariable
	: arrayElementSpecification
	| columnName
	;

updateOperation
	: UPDATE SET assignmentClause
	;

deleteOperation
	: DELETE
	;

insertOperation
	: INSERT (LPAREN columnName (COMMA columnName)* RPAREN)? VALUES valuesList1 (COMMA valuesList1)*
	;

/*
 * SET MESSAGE_TEXT = text (the text is child 3) or (text) (the text is child 1).
 */
signalInformation
	: SET MESSAGE_TEXT EQ expression
	| LPAREN expression RPAREN
	;

/*
 * One row of INSERT ... VALUES.
 */
valuesList1
	: LPAREN valuesList2 (COMMA valuesList2)* RPAREN
	| valuesList2
	;

valuesList2
	: expression
	| DEFAULT
	;

/*
 * One row of a multiple-row INSERT.
 */
valuesList3
	: LPAREN valuesList4 (COMMA valuesList4)* RPAREN
	| valuesList4
	;

valuesList4
	: hostVariable
	| expression
	| DEFAULT
	;

includeColumns
	: INCLUDE LPAREN columnName dataType (COMMA columnName dataType)* RPAREN
	;

multipleRowInsert
	: VALUES valuesList3 FOR (hostVariable | INTEGER_LITERAL) ROWS (ATOMIC | notAtomicPhrase)?
	;

regenerateClause
	: REGENERATE applicationCompatibilityPhrase?
	;

// ================================================================================================
// Indexes and table spaces

alterIndexOptions
	: bufferpoolOption
	| closeOption
	| copyOption
	| dssizeOption
	| piecesizeOption
	| clusterOption
	| paddedOption
	| compressOption
	| regenerateClause
	| usingSpecification1
	| freeSpecification
	| gbpcacheSpecification
	| alterIndexPartitionOptions
	| ADD COLUMN LPAREN columnName (ASC | DESC | RANDOM)? RPAREN
	| NOT? COMPACT
	| INCLUDE NULL KEYS
	| EXCLUDE NULL KEYS
	;

bufferpoolOption
	: BUFFERPOOL bpName
	;

closeOption
	: CLOSE (YES | NO)
	;

copyOption
	: COPY (YES | NO)
	;

dssizeOption
	: DSSIZE INTEGER_LITERAL G?
	;

piecesizeOption
	: PIECESIZE INTEGER_LITERAL (K | M | G)?
	;

clusterOption
	: NOT? CLUSTER
	;

paddedOption
	: NOT? PADDED
	;

compressOption
	: COMPRESS (YES | NO)
	;

defineOption
	: DEFINE (YES | NO)
	;

locksizeOption
	: LOCKSIZE (ANY | TABLESPACE | TABLE | PAGE | ROW | LOB)
	;

lockmaxOption
	: LOCKMAX (SYSTEM | INTEGER_LITERAL)
	;

enableDisableOption
	: ENABLE
	| DISABLE
	;

loggedOption
	: NOT? LOGGED
	;

notAtomicPhrase
	: NOT ATOMIC CONTINUE ON SQLEXCEPTION
	;

alterIndexPartitionOptions
	: ALTER PARTITION INTEGER_LITERAL (usingSpecification1 | freeSpecification | gbpcacheSpecification | partitionClause)*
	;

usingSpecification1
	: USING VCAT catalogName
	| USING STOGROUP stogroupName (PRIQTY integerWithOp | SECQTY integerWithOp | ERASE (YES | NO))*
	;

freeSpecification
	: FREEPAGE INTEGER_LITERAL
	| PCTFREE INTEGER_LITERAL (FOR UPDATE INTEGER_LITERAL)?
	;

gbpcacheSpecification
	: GBPCACHE (CHANGED | ALL | NONE | SYSTEM)
	;

partitionElement
	: PARTITION INTEGER_LITERAL (ENDING AT? LPAREN partitionLimitKey (COMMA partitionLimitKey)* RPAREN INCLUSIVE?)?
	  (usingSpecification1 | freeSpecification | gbpcacheSpecification | dssizeOption)*
	;

applCompatValue
	: functionLevel
	;

functionLevel
	: identifier
	| STRING_LITERAL
	;

functionParameterType
	: functionDataType asLocator?
	| TABLE LIKE tableName AS LOCATOR
	;

functionDataType
	: dataType
	;

sourceDataType
	: dataType
	;

functionExternalOptionList
	: externalNameOption
	| languageOption
	| parameterStyleOption
	| deterministicOption
	| fencedOption
	| nullInputOption
	| sqlDataOption
	| externalActionOption
	| packagePathOption
	| scratchpadOption
	| finalCallOption
	| parallelOption
	| dbinfoOption
	| cardinalityOption
	| collectionIdOption
	| wlmEnvironmentOption
	| asuTimeOption
	| stayResidentOption
	| programTypeOption
	| securityOption
	| stopAfterFailureOption
	| runOptionsOption
	| specialRegistersOption
	| specialRegistersOption2
	| dispatchOption
	| securedOption
	| specificNameOption
	| parameterOption
	;

functionCompiledSqlScalarOptionList
	: languageOption
	| specificNameOption
	| nullInputOption
	| deterministicOption
	| sqlDataOption
	| externalActionOption
	| debugOption
	| parameterOption
	| dispatchOption
	| securedOption
	| specialRegistersOption
	| specialRegistersOption2
	| wlmEnvironmentOption
	| asuTimeOption
	| schemaQualifierOption
	| packageOwnerOption
	| currentDataOption
	| degreeOption
	| dynamicRulesOption
	| applicationEncodingOption
	| explainOption
	| immediateWriteOption
	| isolationLevelOption
	| opthintOption
	| sqlPathOption
	| queryAccelerationOption
	| getAccelArchiveOption
	| accelerationOption
	| reoptOption
	| validateOption
	| roundingOption
	| dateFormatOption
	| timeFormatOption
	| decimalOption
	| forUpdateOption
	| releaseAtOption
	| concurrentAccessOption
	| businessTimeSensitiveOption
	| systemTimeSensitiveOption
	| archiveSensitiveOption
	| applcompatOption
	| concentrateStatementsOption
	| acceleratorOption
	;

functionInlineSqlScalarOptionList
	: languageOption
	| specificNameOption
	| parameterOption
	| deterministicOption
	| externalActionOption
	| sqlDataOption
	| nullInputOption
	| dispatchOption
	| securedOption
	;

functionSqlTableOptionList
	: languageOption
	| specificNameOption
	| parameterOption
	| deterministicOption
	| externalActionOption
	| sqlDataOption
	| nullInputOption
	| cardinalityOption
	| dispatchOption
	| securedOption
	;

/*
 * VERSION: left out of the output.
 */
versionOption
	: VERSION routineVersionID
	;

commitOnReturnOptionSQLPL
	: COMMIT ON RETURN (YES | NO)
	| AUTONOMOUS
	;

schemaQualifierOption
	: QUALIFIER schemaName
	;

currentDataOption
	: CURRENT DATA (YES | NO)
	;

immediateWriteOption
	: (WITH | WITHOUT) IMMEDIATE WRITE
	;

explainOption
	: (WITH | WITHOUT) EXPLAIN
	;

reoptOption
	: REOPT (NONE | ALWAYS | ONCE | AUTO)
	;

packageOwnerOption
	: PACKAGE OWNER authorizationName (TYPE (USER | ROLE))?
	;

deferPrepareOption
	: DEFER PREPARE
	| NODEFER PREPARE
	;

degreeOption
	: DEGREE (INTEGER_LITERAL | ANY)
	;

dynamicRulesOption
	: DYNAMICRULES identifier
	;

concurrentAccessOption
	: CONCURRENT ACCESS RESOLUTION (USE CURRENTLY COMMITTED | WAIT FOR OUTCOME)
	;

applicationEncodingOption
	: APPLICATION ENCODING SCHEME (ASCII | EBCDIC | UNICODE | INTEGER_LITERAL)
	;

isolationLevelOption
	: ISOLATION LEVEL (RR | RS | CS | UR)
	;

isolationLockOption
	: INHERIT ISOLATION LEVEL (WITH | WITHOUT) LOCK REQUEST
	;

keepDynamicOption
	: KEEP DYNAMIC (YES | NO)
	;

opthintOption
	: OPTHINT STRING_LITERAL
	;

sqlPathOption
	: SQL PATH sqlPathOptionItem (COMMA sqlPathOptionItem)*
	;

sqlPathOptionItem
	: SYSTEM PATH
	| SESSION_USER
	| USER
	| CURRENT PATH
	| CURRENT_PATH
	| hostVariable
	| STRING_LITERAL
	| schemaName
	;

queryAccelerationOption
	: QUERY ACCELERATION queryAccelerationOptionItem
	;

queryAccelerationOptionItem
	: NONE
	| ENABLE (WITH FAILBACK)?
	| ELIGIBLE
	| ALL
	;

getAccelArchiveOption
	: GET_ACCEL_ARCHIVE (YES | NO)
	;

accelerationOption
	: ACCELERATION WAITFORDATA numberWithOp
	;

releaseAtOption
	: RELEASE AT (COMMIT | DEALLOCATE)
	;

businessTimeSensitiveOption
	: BUSINESS_TIME SENSITIVE (YES | NO)
	;

systemTimeSensitiveOption
	: SYSTEM_TIME SENSITIVE (YES | NO)
	;

archiveSensitiveOption
	: ARCHIVE SENSITIVE (YES | NO)
	;

applcompatOption
	: APPLCOMPAT applCompatValue
	;

validateOption
	: VALIDATE (RUN | BIND)
	;

roundingOption
	: ROUNDING roundingOptionItem
	;

roundingOptionItem
	: identifier
	;

dateFormatOption
	: DATE FORMAT dateTimeFormatOptionItem
	;

dateTimeFormatOptionItem
	: identifier
	;

timeFormatOption
	: TIME FORMAT dateTimeFormatOptionItem
	;

decimalOption
	: DECIMAL LPAREN INTEGER_LITERAL (COMMA INTEGER_LITERAL)? RPAREN
	;

forUpdateOption
	: FOR UPDATE CLAUSE (REQUIRED | OPTIONAL)
	;

concentrateStatementsOption
	: CONCENTRATE STATEMENTS (OFF | WITH LITERALS)
	;

acceleratorOption
	: ACCELERATOR acceleratorName
	;

procedureDataType
	: dataType asLocator?
	| TABLE LIKE tableName AS LOCATOR
	;

// ================================================================================================
// Sequences, storage groups, table spaces

alterSequenceOptionList
	: restartOption
	| incrementOption
	| minvalueOption
	| maxvalueOption
	| cycleOption
	| cacheOption
	| orderOption
	;

createSequenceOptionList
	: asTypeOption
	| startOption
	| incrementOption
	| minvalueOption
	| maxvalueOption
	| cycleOption
	| cacheOption
	| orderOption
	;

asTypeOption
	: AS sequenceDataType
	;

startOption
	: START WITH numberWithOp
	;

restartOption
	: RESTART (WITH numberWithOp)?
	;

incrementOption
	: INCREMENT BY numberWithOp
	;

minvalueOption
	: NO MINVALUE
	| MINVALUE numberWithOp
	;

maxvalueOption
	: NO MAXVALUE
	| MAXVALUE numberWithOp
	;

cycleOption
	: NO? CYCLE
	;

cacheOption
	: NO CACHE
	| CACHE INTEGER_LITERAL
	;

orderOption
	: NO? ORDER
	;

keyLabelOption
	: KEY LABEL keyLabelName
	;

dataclasOption
	: DATACLAS dcName
	;

mgmtclasOption
	: MGMTCLAS mcName
	;

storclasOption
	: STORCLAS scName
	;

alterStogroupOptionList
	: (ADD | REMOVE) VOLUMES LPAREN (volumeID | STAR) (COMMA (volumeID | STAR))* RPAREN
	| dataclasOption
	| mgmtclasOption
	| storclasOption
	| keyLabelOption
	| NO KEY LABEL
	;

alterTableOptionList
	: ADD COLUMN? alterTableColumnDefinition
	| ALTER COLUMN? columnAlteration
	| RENAME COLUMN sourceColumnName TO targetColumnName
	| DROP COLUMN? columnName RESTRICT?
	| ADD periodDefinition
	| ADD createTableColumnConstraint
	| DROP (PRIMARY KEY | (UNIQUE | CONSTRAINT | FOREIGN KEY | CHECK) constraintName)
	| ADD partitioningClause
	| ADD PARTITION (ENDING AT? LPAREN partitionLimitKey (COMMA partitionLimitKey)* RPAREN INCLUSIVE?)?
	| partitionClause
	| rotatePartitionClause
	| ADD organizationClause
	| alterHashOrganization
	| DROP ORGANIZATION
	| materializedQueryTableAlteration
	| ADD CLONE cloneTableName
	| DROP CLONE
	| ADD VERSIONING USE HISTORY TABLE historyTableName extraRowOption?
	| DROP VERSIONING
	| ENABLE ARCHIVE USE archiveTableName
	| DISABLE ARCHIVE
	| restrictOnDropClause
	| DROP RESTRICT ON DROP
	| dataCaptureClause
	| auditClause
	| validprocClause
	| appendClause
	| customVolatileClause
	| (ACTIVATE | DEACTIVATE) (ROW | COLUMN) ACCESS CONTROL
	| ADD MATERIALIZED QUERY materializedQueryDefinition
	;

alterTablespaceOptionList
	: bufferpoolOption
	| closeOption
	| compressOption
	| ccsidClause1
	| dssizeOption
	| freeSpecification
	| gbpcacheSpecification
	| insertAlgorithmOption
	| locksizeOption
	| lockmaxOption
	| loggedOption
	| maxrowsOption
	| maxpartitionsOption
	| memberClause
	| segsizeOption
	| trackmodClause
	| usingSpecification1
	| alterPartitionClause
	| moveTableClause
	| pagenumClause
	| DROP PENDING CHANGES
	;

createTablespaceOptionList
	: inDatabaseOption
	| bufferpoolOption
	| closeOption
	| compressOption
	| ccsidClause1
	| defineOption
	| dssizeOption
	| freeBlock
	| gbpcacheBlock
	| insertAlgorithmOption
	| locksizeOption
	| lockmaxOption
	| loggedOption
	| maxrowsOption
	| memberClause
	| partitionByGrowthSpecification
	| partitionByRangeSpecification
	| pagenumClause
	| segsizeOption
	| trackmodClause
	| usingBlock
	;

trustedContextOptionList
	: trustedContextDefaultRoleClause
	| trustedContextEnableDisableClause
	| trustedContextDefaultSecurityLabelClause
	| trustedContextAttributesClause
	| trustedContextWithUseForClause
	| alterAttributesOptions
	| addAttributesOptions
	| dropAttributesOptions
	| userClause
	| ALTER (SYSTEM AUTHID authorizationName | trustedContextDefaultRoleClause | trustedContextEnableDisableClause
	  | trustedContextDefaultSecurityLabelClause)
	;

databaseOptionList
	: BUFFERPOOL bpName
	| INDEXBP bpName
	| AS WORKFILE (FOR memberName)?
	| STOGROUP stogroupName
	| ccsidClause1
	;

createIndexOptionList
	: usingSpecification1
	| freeSpecification
	| gbpcacheSpecification
	| defineOption
	| compressOption
	| bufferpoolOption
	| closeOption
	| copyOption
	| piecesizeOption
	| paddedOption
	| clusterOption
	| dssizeOption
	| DEFER (YES | NO)
	| PARTITIONED
	| PARTITION BY RANGE? LPAREN partitionElement (COMMA partitionElement)* RPAREN
	| INCLUDE NULL KEYS
	| EXCLUDE NULL KEYS
	| NOT? COMPACT
	| ALLOW REVERSE SCANS
	| DISALLOW REVERSE SCANS
	| PCTFREE INTEGER_LITERAL
	;

createLobTablespaceOptionList
	: inDatabaseOption
	| bufferpoolOption
	| closeOption
	| compressOption
	| defineOption
	| dssizeOption
	| gbpcacheSpecification
	| locksizeOption
	| lockmaxOption
	| loggedOption
	| usingBlock
	;

inDatabaseOption
	: IN databaseName
	;

segsizeOption
	: SEGSIZE INTEGER_LITERAL
	;

numpartsOption
	: NUMPARTS INTEGER_LITERAL
	;

partitionByGrowthSpecification
	: numpartsOption? maxpartitionsOption
	;

partitionByRangeSpecification
	: numpartsOption (LPAREN partitionByRangePartitionPhrase (COMMA partitionByRangePartitionPhrase)* RPAREN)?
	;

partitionByRangePartitionPhrase
	: PARTITION INTEGER_LITERAL (usingSpecification2 | freeBlock | gbpcacheBlock | compressOption | trackmodClause | dssizeOption)*
	;

insertAlgorithmOption
	: INSERT ALGORITHM INTEGER_LITERAL
	;

maxrowsOption
	: MAXROWS INTEGER_LITERAL
	;

maxpartitionsOption
	: MAXPARTITIONS INTEGER_LITERAL
	;

usingSpecification2
	: USING VCAT catalogName
	| USING STOGROUP stogroupName stogroupOptions*
	;

stogroupOptions
	: PRIQTY integerWithOp
	| SECQTY integerWithOp
	| ERASE (YES | NO)
	| VCAT catalogName
	| dataclasOption
	| mgmtclasOption
	| storclasOption
	| keyLabelOption
	;

xmlIndexSpecification
	: GENERATE (KEY | KEYS) USING XMLPATTERN xmlPatternClause AS sqlDataType
	;

xmlPatternClause
	: (xmlnamespacesDeclaration)? STRING_LITERAL
	;

alterAttributesOptions
	: ALTER ATTRIBUTES LPAREN trustedContextAttribute1 (COMMA trustedContextAttribute1)* RPAREN
	;

addAttributesOptions
	: ADD ATTRIBUTES LPAREN trustedContextAttribute1 (COMMA trustedContextAttribute1)* RPAREN
	;

dropAttributesOptions
	: DROP ATTRIBUTES LPAREN trustedContextAttribute2 (COMMA trustedContextAttribute2)* RPAREN
	;

includeColumnPhrase
	: INCLUDE LPAREN columnName (COMMA columnName)* RPAREN
	;

userClause
	: userClauseAddOptions
	| userClauseReplaceOptions
	| userClauseDropOptions
	;

userClauseAddOptions
	: ADD USE FOR trustedContextUseFor (COMMA trustedContextUseFor)*
	;

userClauseReplaceOptions
	: REPLACE USE FOR trustedContextUseFor (COMMA trustedContextUseFor)*
	;

userClauseDropOptions
	: DROP USE FOR (authorizationName | EXTERNAL SECURITY PROFILE profileName | PUBLIC)
	  (COMMA (authorizationName | EXTERNAL SECURITY PROFILE profileName | PUBLIC))*
	;

useOptions
	: WITH AUTHENTICATION
	| WITHOUT AUTHENTICATION
	;

alterPartitionClause
	: ALTER PARTITION INTEGER_LITERAL (usingBlock | freeBlock | gbpcacheBlock | compressOption | trackmodClause | dssizeOption)+
	;

usingBlock
	: usingSpecification1
	;

freeBlock
	: freeSpecification
	;

moveTableClause
	: MOVE TABLE tableName TO TABLESPACE (databaseName DOT)? tablespaceName
	;

gbpcacheBlock
	: gbpcacheSpecification
	;

aliasDesignator
	: PUBLIC? ALIAS aliasName
	;

multipleColumnList
	: LPAREN columnName (COMMA columnName)* RPAREN
	;

functionDesignator
	: functionDesignator1
	| functionDesignator2
	;

parameterType
	: dataType asLocator?
	| TABLE LIKE tableName AS LOCATOR
	;

// ================================================================================================
// Columns and constraints

alterTableColumnDefinitionOptionList1
	: notNullPhrase
	| columnConstraint
	| generatedClause
	| defaultClause
	;

alterTableColumnDefinitionOptionList2
	: fieldprocClause
	| asSecurityLabelClause
	| implicitlyHiddenClause
	| inlineLengthClause
	;

columnConstraint
	: notNullPhrase
	| (CONSTRAINT constraintName)? (PRIMARY KEY | UNIQUE)
	| (CONSTRAINT constraintName)? referencesClause
	| (CONSTRAINT constraintName)? CHECK LPAREN checkCondition RPAREN
	| generatedClause
	| generatedClause2
	| defaultClause
	| fieldprocClause
	| asSecurityLabelClause
	| implicitlyHiddenClause
	| inlineLengthClause
	| NOT? LOGGED
	| NOT? COMPACT
	| COMPRESS SYSTEM DEFAULT
	;

generatedClause
	: GENERATED (ALWAYS | BY DEFAULT)
	  ( asIdentityClause
	  | asRowChangeTimestampClause
	  | asRowTransactionStartIDClause
	  | asRowTransactionTimestampClause
	  | asGeneratedExpressionClause
	  )?
	;

generatedClause2
	: GENERATED ALWAYS? AS LPAREN expression RPAREN
	;

asIdentityClause
	: AS IDENTITY (LPAREN asIdentityClauseOptionList (COMMA? asIdentityClauseOptionList)* RPAREN)?
	;

asIdentityClauseOptionList
	: startOption
	| incrementOption
	| minvalueOption
	| maxvalueOption
	| cycleOption
	| cacheOption
	| orderOption
	;

asRowChangeTimestampClause
	: FOR EACH ROW ON UPDATE AS ROW CHANGE TIMESTAMP
	;

asRowTransactionStartIDClause
	: AS TRANSACTION START ID
	;

asRowTransactionTimestampClause
	: AS ROW (BEGIN | END)
	;

asGeneratedExpressionClause
	: AS LPAREN (nonDeterministicExpression | expression) RPAREN
	;

nonDeterministicExpression
	: DATA CHANGE OPERATION
	| nonDeterministicExpressionSessionVariable
	| specialRegister
	;

nonDeterministicExpressionSessionVariable
	: SESSION_USER
	| CURRENT identifier
	;

columnAlteration
	: columnName
	  ( SET DATA TYPE alteredDataType
	  | SET defaultClause
	  | DROP DEFAULT
	  | SET NOT NULL
	  | DROP NOT NULL
	  | SET generatedClause
	  | DROP GENERATED
	  | identityAlteration
	  | columnAlterationOptionList
	  )
	;

columnAlterationOptionList
	: SET INLINE LENGTH INTEGER_LITERAL
	| SET NOT? HIDDEN_
	| DROP COLUMN SECURITY
	;

alteredDataType
	: dataType
	;

// ================================================================================================
// Data types

/*
 * A data type; DB2Visitor maps DB2 type names to DM ones on the printed text.
 */
dataType
	: builtInType
	| distinctTypeName
	;

builtInType
	: SMALLINT
	| INTEGER
	| INT
	| BIGINT
	| (DECIMAL | DEC | NUMERIC | NUM) (LPAREN INTEGER_LITERAL (COMMA INTEGER_LITERAL)? RPAREN)?
	| FLOAT integerInParens?
	| REAL
	| DOUBLE PRECISION?
	| DECFLOAT integerInParens?
	| (CHARACTER | CHAR) (LPAREN length RPAREN)? ccsidQualifier? forDataQualifier?
	| ((CHARACTER | CHAR) VARYING | VARCHAR) LPAREN length RPAREN ccsidQualifier? forDataQualifier?
	| ((CHARACTER | CHAR) LARGE OBJECT | CLOB) (LPAREN length RPAREN)? ccsidQualifier? forDataQualifier?
	| LONG VARCHAR ccsidQualifier? forDataQualifier?
	| LONG VARGRAPHIC
	| GRAPHIC (LPAREN length RPAREN)? ccsidQualifier?
	| VARGRAPHIC LPAREN length RPAREN ccsidQualifier?
	| DBCLOB (LPAREN length RPAREN)? ccsidQualifier?
	| NCHAR (LPAREN length RPAREN)?
	| (NVARCHAR | NCHAR VARYING) LPAREN length RPAREN
	| NCLOB (LPAREN length RPAREN)?
	| BINARY (LPAREN length RPAREN)?
	| (BINARY VARYING | VARBINARY) LPAREN length RPAREN
	| (BINARY LARGE OBJECT | BLOB) (LPAREN length RPAREN)?
	| DATE
	| TIME
	| TIMESTAMP integerInParens? ((WITH | WITHOUT) TIME ZONE)?
	| ROWID
	| XML xmlTypeModifier?
	| BOOLEAN
	| DATALINK (LPAREN length RPAREN)?
	| RESULT_SET_LOCATOR VARYING
	;

sequenceDataType
	: SMALLINT
	| INTEGER
	| INT
	| BIGINT
	| (DECIMAL | DEC | NUMERIC | NUM) (LPAREN INTEGER_LITERAL (COMMA INTEGER_LITERAL)? RPAREN)?
	| distinctTypeName
	;

sqlDataType
	: builtInType
	;

xmlTypeModifier
	: LPAREN XMLSCHEMA xmlSchemaSpecification (COMMA xmlSchemaSpecification)* RPAREN
	;

xmlSchemaSpecification
	: (ID registeredXmlSchemaName | URL targetNamespace | NO NAMESPACE) (LOCATION schemaLocation)?
	  (ELEMENT xmlElementName)?
	;

xmlElementName
	: identifier (COLON identifier)?
	;

piName
	: identifier
	;

registeredXmlSchemaName
	: (schemaName DOT)? identifier
	;

targetNamespace
	: STRING_LITERAL
	;

schemaLocation
	: STRING_LITERAL
	;

identityAlteration
	: ( RESTART (WITH numberWithOp)?
	  | SET (incrementOption | minvalueOption | maxvalueOption | cycleOption | cacheOption | orderOption)
	  | SET GENERATED (ALWAYS | BY DEFAULT)
	  )+
	;

uniqueConstraint
	: (CONSTRAINT constraintName)? (PRIMARY KEY | UNIQUE)
	  LPAREN columnName (COMMA columnName)* (COMMA BUSINESS_TIME WITHOUT OVERLAPS)? RPAREN
	;

referentialConstraint
	: (CONSTRAINT constraintName)? FOREIGN KEY LPAREN columnName (COMMA columnName)* RPAREN referencesClause
	;

referencesClause
	: REFERENCES tableName (LPAREN columnName (COMMA columnName)* RPAREN)?
	  ( ON DELETE (RESTRICT | NO ACTION | CASCADE | SET NULL)
	  | ON UPDATE (RESTRICT | NO ACTION)
	  | NOT? ENFORCED
	  | (ENABLE | DISABLE) QUERY OPTIMIZATION
	  )*
	;

checkConstraint
	: (CONSTRAINT constraintName)? CHECK LPAREN checkCondition RPAREN
	;

partitioningClause
	: PARTITION BY RANGE? LPAREN partitionExpression (COMMA partitionExpression)* RPAREN
	  LPAREN partitioningClauseElement (COMMA partitioningClauseElement)* RPAREN
	| PARTITION BY SIZE (EVERY INTEGER_LITERAL G?)?
	;

partitionExpression
	: columnName (NULLS LAST)? (ASC | DESC)?
	;

partitionLimitKey
	: MINVALUE
	| MAXVALUE
	| MINUS? literal
	;

partitioningPhrase
	: PARTITION INTEGER_LITERAL? (STARTING FROM? LPAREN partitionLimitKey (COMMA partitionLimitKey)* RPAREN INCLUSIVE?)?
	  ENDING AT? LPAREN partitionLimitKey (COMMA partitionLimitKey)* RPAREN INCLUSIVE?
	;

partitionHashSpace
	: HASH SPACE INTEGER_LITERAL (K | M | G)?
	;

alterHashOrganization
	: ALTER ORGANIZATION SET partitionHashSpace
	;

partitioningClauseElement
	: partitioningPhrase (IN tablespaceName)?
	;

partitionClause
	: ALTER PARTITION INTEGER_LITERAL ENDING AT? LPAREN partitionLimitKey (COMMA partitionLimitKey)* RPAREN INCLUSIVE?
	;

rotatePartitionClause
	: ROTATE PARTITION (FIRST | INTEGER_LITERAL) TO LAST ENDING? AT? LPAREN partitionLimitKey (COMMA partitionLimitKey)* RPAREN
	  INCLUSIVE? RESET
	;

extraRowOption
	: ADD EXTRA ROW
	;

// ================================================================================================
// Materialized query tables

/*
 * [(columns)] AS (fullselect) options: the parentheses around the fullselect are direct children,
 * which DM does not want; the DB2 options are left out.
 */
materializedQueryDefinition
	: multipleColumnList? AS LPAREN fullSelect RPAREN refreshableTableOptions
	;

materializedQueryAlteration
	: SET refreshableTableOptionsList+
	;

/*
 * DATA INITIALLY DEFERRED REFRESH ... and the other DB2 options (table space, partitioning and
 * the like): left out of the output.
 */
refreshableTableOptions
	: dataInitiallyDeferredPhrase refreshDeferredPhrase refreshableTableOptionsList*
	;

dataInitiallyDeferredPhrase
	: DATA INITIALLY DEFERRED
	;

/*
 * REFRESH DEFERRED | IMMEDIATE, which DM spells BUILD DEFERRED | IMMEDIATE.
 */
refreshDeferredPhrase
	: REFRESH (DEFERRED | IMMEDIATE)
	;

refreshableTableOptionsList
	: MAINTAINED BY (SYSTEM | USER | FEDERATED_TOOL)
	| (ENABLE | DISABLE) QUERY OPTIMIZATION
	| createTableOptions
	;

materializedQueryTableAlteration
	: ADD MATERIALIZED QUERY LPAREN fullSelect RPAREN dataInitiallyDeferredPhrase? refreshDeferredPhrase
	  refreshableTableOptionsList*
	| DROP MATERIALIZED QUERY
	| ALTER MATERIALIZED QUERY materializedQueryAlteration
	;

periodDefinition
	: PERIOD FOR? (SYSTEM_TIME | BUSINESS_TIME) LPAREN beginColumnName COMMA endColumnName RPAREN
	  (EXCLUSIVE | INCLUSIVE)?
	;

alterTableColumnDefinition
	: columnName dataType? (alterTableColumnDefinitionOptionList1 | alterTableColumnDefinitionOptionList2)*
	;

externalProgramName
	: identifier1
	;

packagePath
	: STRING_LITERAL
	| hostVariable
	| identifier (COMMA identifier)*
	;

collectionID
	: identifier
	| STRING_LITERAL
	;

runTimeOptions
	: STRING_LITERAL
	;

// ================================================================================================
// Expressions

comparisonOperator
	: EQ
	| NE
	| LT
	| GT
	| LE
	| GE
	| NLT
	| NGT
	;

operator
	: PLUS
	| MINUS
	| STAR
	| SLASH
	| CONCAT_OP
	| CONCAT
	| POWER_OP
	;

/*
 * Binary operators are one alternative (expression operator expression: three children), so the
 * operands of a binary expression are its children 0 and 2.
 */
expression
	: expression operator expression
	| (PLUS | MINUS) expression
	| dateOperator
	| labeledDuration
	| timeZoneSpecificExpression
	| olapSpecification
	| functionInvocation
	| castSpecification
	| xmlCastSpecification
	| xmlParseSpecification
	| caseExpression
	| sequenceReference
	| rowChangeExpression
	| arrayElementSpecification
	| arrayConstructor
	| specialRegister
	| literal
	| NULL
	| parameterMarker
	| hostVariable
	| columnName
	| scalarFullSelect
	| LPAREN expression RPAREN
	;

/*
 * date + n unit: child 0 the date, child 1 the sign, child 2 the number, child 3 the unit. A
 * chain (date + n unit - m unit) nests to the left.
 */
dateOperator
	: dateOperator (PLUS | MINUS) (INTEGER_LITERAL | DECIMAL_LITERAL | hostVariable | columnName) durationSuffix
	| (specialRegister | functionInvocation | castSpecification | hostVariable | columnName) (PLUS | MINUS)
	  (INTEGER_LITERAL | DECIMAL_LITERAL | hostVariable | columnName) durationSuffix
	;

keyExpression
	: expression
	;

rowChangeExpression
	: ROW CHANGE (TIMESTAMP | TOKEN) FOR tableName
	;

sequenceReference
	: (NEXT | PREVIOUS) VALUE FOR sequenceName
	| sequenceName DOT (NEXTVAL | CURRVAL)
	;

functionInvocation
	: scalarFunctionInvocation
	| aggregateFunctionInvocation
	| regressionFunctionInvocation
	| externalFunctionInvocation
	| xmlelementFunction
	| xmlforestFunction
	| xmlmodifyFunction
	| xmlpiFunction
	| xmlqueryFunction
	| xmlserializeFunction
	| aiAnalogyFunction
	| aiSemanticClusterFunction
	| aiSimilarityFunction
	;

/*
 * name(arguments): child 0 is the name, each argument an expression child.
 */
scalarFunctionInvocation
	: scalarFunction LPAREN (expression (COMMA expression)*)? RPAREN
	;

aggregateFunctionInvocation
	: aggregateFunction LPAREN (ALL | DISTINCT)? (STAR | expression (COMMA expression)*) aggregateOrderByClause? RPAREN
	| correlationFunction
	| covarianceFunction
	| covarianceSampFunction
	| cumeDistFunction
	| percentileContFunction
	| percentileDiscFunction
	| percentRankFunction
	| listaggFunction
	| arrayaggFunction
	| xmlaggFunction
	;

regressionFunctionInvocation
	: regressionFunction LPAREN expression COMMA expression RPAREN
	;

/*
 * A call with named arguments.
 */
externalFunctionInvocation
	: functionName LPAREN parameterName ARROW expression (COMMA parameterName ARROW expression)* RPAREN
	;

labeledDuration
	: (functionInvocation | castSpecification | LPAREN expression RPAREN | literal | hostVariable | columnName) durationSuffix
	;

durationSuffix
	: YEAR
	| YEARS
	| MONTH
	| MONTHS
	| DAY
	| DAYS
	| HOUR
	| HOURS
	| MINUTE
	| MINUTES
	| SECOND
	| SECONDS
	| MICROSECOND
	| MICROSECONDS
	;

xmlCastSpecification
	: XMLCAST LPAREN expression AS dataType RPAREN
	;

xmlParseSpecification
	: XMLPARSE LPAREN DOCUMENT expression ((STRIP | PRESERVE) WHITESPACE)? RPAREN
	;

arrayElementSpecification
	: arrayExpression LBRACKET arrayIndex RBRACKET
	;

arrayIndex
	: expression
	;

arrayConstructor
	: ARRAY LBRACKET (fullSelect | expression (COMMA expression)*)? RBRACKET
	;

olapSpecification
	: numberingSpecification
	| orderedOlapSpecification
	| aggregationSpecification
	;

orderedOlapSpecification
	: olapSpecificationFunction OVER LPAREN windowPartitionClause? windowOrderClause RPAREN
	;

olapSpecificationFunction
	: RANK LPAREN RPAREN
	| DENSE_RANK LPAREN RPAREN
	| NTILE LPAREN expression RPAREN
	| cumeDistFunction
	| percentRankFunction
	| lagFunction
	| leadFunction
	;

lagFunction
	: LAG LPAREN expression (COMMA expression (COMMA expression (COMMA respectNullsClause)?)?)? RPAREN
	;

leadFunction
	: LEAD LPAREN expression (COMMA expression (COMMA expression (COMMA respectNullsClause)?)?)? RPAREN
	;

respectNullsClause
	: RESPECT NULLS
	| IGNORE NULLS
	;

windowPartitionClause
	: PARTITION BY expression (COMMA expression)*
	;

windowOrderClause
	: ORDER BY expression windowOrderClauseQualifier? (COMMA expression windowOrderClauseQualifier?)*
	;

windowOrderClauseQualifier
	: (ASC | DESC) (NULLS (FIRST | LAST))?
	| NULLS (FIRST | LAST)
	;

/*
 * ROW_NUMBER() OVER (...); child 0 is printed as ROW_NUMBER.
 */
numberingSpecification
	: (ROW_NUMBER | ROWNUMBER) LPAREN RPAREN OVER LPAREN windowPartitionClause? windowOrderClause? RPAREN
	;

aggregationSpecification
	: (aggregateFunctionInvocation | olapColumnFunction | regressionFunctionInvocation)
	  OVER LPAREN windowPartitionClause? (windowOrderClause windowAggregationGroupClause?)? RPAREN
	;

aggregateFunction
	: COUNT
	| COUNT_BIG
	| AVG
	| SUM
	| MAX
	| MIN
	| MEDIAN
	| STDDEV
	| STDDEV_POP
	| STDDEV_SAMP
	| VARIANCE
	| VARIANCE_SAMP
	| VAR
	| VAR_POP
	| VAR_SAMP
	| GROUPING
	;

regressionFunction
	: REGR_AVGX
	| REGR_AVGY
	| REGR_COUNT
	| REGR_INTERCEPT
	| REGR_ICPT
	| REGR_R2
	| REGR_SLOPE
	| REGR_SXX
	| REGR_SXY
	| REGR_SYY
	;

olapColumnFunction
	: firstValueFunction
	| lastValueFunction
	| nthValueFunction
	| ratioToReportFunction
	;

firstValueFunction
	: FIRST_VALUE LPAREN expression (COMMA respectNullsClause)? RPAREN
	;

lastValueFunction
	: LAST_VALUE LPAREN expression (COMMA respectNullsClause)? RPAREN
	;

nthValueFunction
	: NTH_VALUE LPAREN expression COMMA expression RPAREN (FROM (FIRST | LAST))? respectNullsClause?
	;

ratioToReportFunction
	: RATIO_TO_REPORT LPAREN expression RPAREN
	;

listaggFunction
	: LISTAGG LPAREN (ALL | DISTINCT)? expression (COMMA expression)? RPAREN
	  (WITHIN GROUP LPAREN ORDER BY aggregateOrderByOption (COMMA aggregateOrderByOption)* RPAREN)?
	;

arrayaggFunction
	: arrayaggAssociativeFunction
	| arrayaggOrdinaryFunction
	;

arrayaggOrdinaryFunction
	: ARRAY_AGG LPAREN expression aggregateOrderByClause? RPAREN
	;

arrayaggAssociativeFunction
	: ARRAY_AGG LPAREN expression COMMA expression RPAREN
	;

correlationFunction
	: (CORRELATION | CORR) LPAREN expression COMMA expression RPAREN
	;

covarianceFunction
	: (COVARIANCE | COVAR | COVAR_POP | COVARIANCE_POP) LPAREN expression COMMA expression RPAREN
	;

covarianceSampFunction
	: (COVARIANCE_SAMP | COVAR_SAMP) LPAREN expression COMMA expression RPAREN
	;

cumeDistFunction
	: CUME_DIST LPAREN (expression (COMMA expression)*)? RPAREN
	  (WITHIN GROUP LPAREN ORDER BY aggregateOrderByOption (COMMA aggregateOrderByOption)* RPAREN)?
	;

percentileContFunction
	: PERCENTILE_CONT LPAREN expression RPAREN WITHIN GROUP LPAREN ORDER BY aggregateOrderByOption RPAREN
	;

percentileDiscFunction
	: PERCENTILE_DISC LPAREN expression RPAREN WITHIN GROUP LPAREN ORDER BY aggregateOrderByOption RPAREN
	;

percentRankFunction
	: PERCENT_RANK LPAREN (expression (COMMA expression)*)? RPAREN
	  (WITHIN GROUP LPAREN ORDER BY aggregateOrderByOption (COMMA aggregateOrderByOption)* RPAREN)?
	;

xmlaggFunction
	: XMLAGG LPAREN expression xmlaggOrderByClause? RPAREN
	;

xmlaggOrderByClause
	: ORDER BY xmlaggOrderByOption (COMMA xmlaggOrderByOption)*
	;

xmlaggOrderByOption
	: expression (ASC | DESC)?
	;

aggregateOrderByClause
	: ORDER BY aggregateOrderByOption (COMMA aggregateOrderByOption)*
	;

aggregateOrderByOption
	: expression windowOrderClauseQualifier?
	;

windowAggregationGroupClause
	: (ROWS | RANGE) (groupBetween | groupStart | groupEnd)
	;

groupStart
	: unboundedPreceding
	| boundedPreceding
	| currentRow
	;

groupBetween
	: BETWEEN groupBound1 AND groupBound2
	;

groupEnd
	: unboundedFollowing
	| boundedFollowing
	;

groupBound1
	: unboundedPreceding
	| boundedPreceding
	| boundedFollowing
	| currentRow
	;

groupBound2
	: unboundedFollowing
	| boundedPreceding
	| boundedFollowing
	| currentRow
	;

unboundedPreceding
	: UNBOUNDED PRECEDING
	;

unboundedFollowing
	: UNBOUNDED FOLLOWING
	;

boundedPreceding
	: expression PRECEDING
	;

boundedFollowing
	: expression FOLLOWING
	;

currentRow
	: CURRENT ROW
	;

/*
 * The name of a function; DB2Visitor renames some DB2 built-ins.
 */
scalarFunction
	: functionName
	| LEFT
	| RIGHT
	| INSERT
	;

tableFunction
	: functionName
	;

/*
 * A special register, such as CURRENT DATE.
 */
specialRegister
	: CURRENT
	  ( DATE
	  | TIME ZONE
	  | TIME
	  | TIMESTAMP integerInParens? (WITH TIME ZONE)?
	  | SCHEMA
	  | SQLID
	  | SERVER
	  | PATH
	  | TIMEZONE
	  | USER
	  | DEGREE
	  | MEMBER
	  | ISOLATION
	  | LOCALE LC_CTYPE
	  | PACKAGESET
	  | PRECISION
	  | RULES
	  | CLIENT_ACCTNG
	  | CLIENT_APPLNAME
	  | CLIENT_USERID
	  | CLIENT_WRKSTNNAME
	  | CLIENT_CORR_TOKEN
	  | APPLICATION ENCODING SCHEME
	  | DEBUG MODE
	  | DECFLOAT ROUNDING MODE
	  | ROUTINE VERSION
	  | QUERY ACCELERATION
	  | GET_ACCEL_ARCHIVE
	  | TEMPORAL (SYSTEM_TIME | BUSINESS_TIME)
	  | EXPLAIN MODE
	  | OPTIMIZATION HINT
	  | MAINTAINED TABLE TYPES FOR OPTIMIZATION
	  | REFRESH AGE
	  | PACKAGE PATH
	  | LOCK TIMEOUT
	  | SQL_CCSID
	  )
	| CURRENT_DATE
	| CURRENT_TIME
	| CURRENT_TIMESTAMP integerInParens?
	| CURRENT_SCHEMA
	| CURRENT_SERVER
	| CURRENT_PATH
	| CURRENT_TIMEZONE
	| CURRENT_USER
	| SESSION_USER
	| SYSTEM_USER
	| USER
	;

aiAnalogyFunction
	: AI_ANALOGY LPAREN aiAnalogyFunctionSource COMMA aiAnalogyFunctionTarget RPAREN
	;

aiFunctionExpression
	: expression (USING MODEL identifier1)?
	;

aiAnalogyFunctionSource
	: aiAnalogyFunctionSource1 COMMA aiAnalogyFunctionTarget1
	;

aiAnalogyFunctionTarget
	: aiAnalogyFunctionSource2 COMMA aiAnalogyFunctionTarget2
	;

aiAnalogyFunctionSource1
	: aiFunctionExpression
	;

aiAnalogyFunctionSource2
	: aiFunctionExpression
	;

aiAnalogyFunctionTarget1
	: aiFunctionExpression
	;

aiAnalogyFunctionTarget2
	: aiFunctionExpression
	;

aiSemanticClusterFunction
	: AI_SEMANTIC_CLUSTER LPAREN aiSemanticClusterMemberExpression
	  (COMMA aiSemanticClusterClusteringExpression)+ RPAREN
	;

aiSemanticClusterMemberExpression
	: aiFunctionExpression
	;

aiSemanticClusterClusteringExpression
	: aiFunctionExpression
	;

aiSimilarityFunction
	: AI_SIMILARITY LPAREN aiSimilarityExpression RPAREN
	;

aiSimilarityExpression
	: aiSimilarityExpression1 COMMA aiSimilarityExpression2
	;

aiSimilarityExpression1
	: aiFunctionExpression
	;

aiSimilarityExpression2
	: aiFunctionExpression
	;

// ================================================================================================
// XML

xmlelementFunction
	: XMLELEMENT LPAREN NAME xmlElementName (COMMA xmlnamespacesDeclaration)? (COMMA xmlattributesFunction)?
	  (COMMA elementContentExpression)* xmlFunctionOptionClause? RPAREN
	;

xmlforestFunction
	: XMLFOREST LPAREN (xmlnamespacesDeclaration COMMA)? elementContentExpression (AS xmlElementName)?
	  (COMMA elementContentExpression (AS xmlElementName)?)* xmlFunctionOptionClause? RPAREN
	;

xmlmodifyFunction
	: XMLMODIFY LPAREN xqueryExpressionConstant (COMMA xqueryArgument)* RPAREN
	;

xmlpiFunction
	: XMLPI LPAREN NAME piName (COMMA expression)? RPAREN
	;

xmlqueryFunction
	: XMLQUERY LPAREN xqueryExpressionConstant (PASSING (BY REF)? xqueryArgument (COMMA xqueryArgument)*)?
	  (RETURNING SEQUENCE (BY REF)?)? (EMPTY ON EMPTY)? RPAREN
	;

xmlattributesFunction
	: XMLATTRIBUTES LPAREN expression (AS identifier)? (COMMA expression (AS identifier)?)* RPAREN
	;

xmlserializeFunction
	: XMLSERIALIZE LPAREN CONTENT? expression AS dataType xmlserializeFunctionOptions* RPAREN
	;

xmlnamespaceFunction
	: xmlnamespacesFunctionSpecification
	;

xmlnamespaceOption
	: namespaceUri AS namespacePrefix
	| DEFAULT namespaceUri
	| NO DEFAULT
	;

xmlserializeFunctionOptions
	: VERSION STRING_LITERAL
	| (INCLUDING | EXCLUDING) XMLDECLARATION
	;

xmlFunctionOptionClause
	: OPTION xmlFunctionOption+
	;

xmlFunctionOption
	: (EMPTY | NULL) ON NULL
	| XMLBINARY USING? (BASE64 | HEX)
	;

elementContentExpression
	: expression
	;

xqueryExpressionConstant
	: STRING_LITERAL
	;

xqueryArgument
	: xqueryVariableExpression
	| xqueryContextItemExpression
	;

xmltableFunctionSpecification
	: XMLTABLE LPAREN (xmlnamespacesDeclaration COMMA)? rowXqueryExpressionConstant
	  (PASSING (BY REF)? rowXqueryArgument (COMMA rowXqueryArgument)*)?
	  (COLUMNS (xmlTableOrdinalityColumnDefinition | xmlTableRegularColumnDefinition)
	    (COMMA (xmlTableOrdinalityColumnDefinition | xmlTableRegularColumnDefinition))*)?
	  RPAREN
	;

rowXqueryExpressionConstant
	: STRING_LITERAL
	;

rowXqueryArgument
	: xqueryArgument
	;

xqueryContextItemExpression
	: expression
	;

xqueryVariableExpression
	: expression AS identifier
	;

xmlTableRegularColumnDefinition
	: columnName dataType (BY REF)? defaultClause? (PATH columnXqueryExpressionConstant)?
	;

defaultClause
	: WITH? DEFAULT defaultClause1?
	;

defaultClause1
	: defaultClauseAllowables
	| LPAREN defaultClauseAllowables RPAREN
	;

defaultClauseAllowables
	: MINUS? literal
	| NULL
	| specialRegister
	| CURRENT SQLID
	| distinctTypeCastFunctionName LPAREN (literal | specialRegister) RPAREN
	;

distinctTypeCastFunctionName
	: (schemaName DOT)? identifier
	;

columnXqueryExpressionConstant
	: STRING_LITERAL
	;

xmlTableOrdinalityColumnDefinition
	: columnName FOR ORDINALITY
	;

xmlnamespacesDeclaration
	: xmlnamespacesFunctionSpecification
	;

xmlnamespacesFunctionSpecification
	: XMLNAMESPACES LPAREN xmlnamespacesFunctionArguments (COMMA xmlnamespacesFunctionArguments)* RPAREN
	;

xmlnamespacesFunctionArguments
	: xmlnamespaceOption
	;

namespaceUri
	: STRING_LITERAL
	;

namespacePrefix
	: identifier
	;

timeZoneSpecificExpression
	: timeZoneExpressionSubset AT (LOCAL | TIME ZONE timeZoneExpressionSubset)
	;

timeZoneExpressionSubset
	: specialRegister
	| functionInvocation
	| castSpecification
	| literal
	| hostVariable
	| columnName
	| LPAREN expression RPAREN
	;

caseExpression
	: CASE (searchedWhenClause | simpleWhenClause) (ELSE resultExpression)? END
	;

resultExpression
	: expression
	;

searchedWhenClause
	: (WHEN searchCondition THEN resultExpression)+
	;

simpleWhenClause
	: expression (WHEN expression THEN resultExpression)+
	;

// ================================================================================================
// Search conditions and predicates

searchCondition
	: NOT searchCondition
	| searchCondition AND searchCondition
	| searchCondition OR searchCondition
	| LPAREN searchCondition RPAREN
	| predicate (SELECTIVITY numberWithOp)?
	;

checkCondition
	: searchCondition
	;

predicate
	: basicPredicate
	| quantifiedPredicate
	| arrayExistsPredicate
	| betweenPredicate
	| distinctPredicate
	| existsPredicate
	| inPredicate
	| likePredicate
	| nullPredicate
	| xmlExistsPredicate
	| expression
	;

basicPredicate
	: expression comparisonOperator expression
	| rowValueExpression comparisonOperator rowValueExpression
	;

rowValueExpression
	: LPAREN expression (COMMA expression)+ RPAREN
	;

quantifiedPredicate
	: (expression | rowValueExpression) comparisonOperator (SOME | ANY | ALL) LPAREN fullSelect RPAREN
	;

arrayExistsPredicate
	: ARRAY_EXISTS LPAREN arrayExpression COMMA expression RPAREN
	;

betweenPredicate
	: expression NOT? BETWEEN expression AND expression
	;

distinctPredicate
	: expression IS NOT? DISTINCT FROM expression
	;

existsPredicate
	: EXISTS LPAREN fullSelect RPAREN
	;

inPredicate
	: expression NOT? IN (LPAREN fullSelect RPAREN | LPAREN expression (COMMA expression)* RPAREN)
	| rowValueExpression NOT? IN LPAREN fullSelect RPAREN
	;

likePredicate
	: expression NOT? LIKE expression (ESCAPE expression)?
	;

nullPredicate
	: expression IS NOT? NULL
	;

xmlExistsPredicate
	: XMLEXISTS LPAREN xqueryExpressionConstant (PASSING (BY REF)? xqueryArgument (COMMA xqueryArgument)*)? RPAREN
	;

arrayExpression
	: ordinaryArrayExpression
	| associativeArrayExpression
	;

castSpecification
	: CAST LPAREN (expression | parameterMarker) AS castDataType RPAREN
	;

parameterMarker
	: QUESTION
	;

castDataType
	: dataType
	;

integerInParens
	: LPAREN INTEGER_LITERAL RPAREN
	;

length
	: INTEGER_LITERAL (K | M | G)? (CODEUNITS16 | CODEUNITS32 | OCTETS)?
	;

ccsidQualifier
	: CCSID (ASCII | EBCDIC | UNICODE | ccsidValue)
	;

forDataQualifier
	: FOR (SBCS | MIXED | BIT) DATA
	;

/*
 * A user-defined type; unqualified, it is an ordinary or delimited identifier (a keyword is a
 * built-in type).
 */
distinctTypeName
	: schemaName DOT identifier
	| IDENTIFIER
	| DELIMITED_IDENTIFIER
	;

arrayType
	: dataType ARRAY LBRACKET (INTEGER_LITERAL | dataType)? RBRACKET
	;

literal
	: INTEGER_LITERAL
	| DECIMAL_LITERAL
	| FLOAT_LITERAL
	| STRING_LITERAL
	| HEX_STRING_LITERAL
	| GRAPHIC_STRING_LITERAL
	| UNICODE_STRING_LITERAL
	| BINARY_STRING_LITERAL
	| (DATE | TIME | TIMESTAMP) STRING_LITERAL
	| TRUE
	| FALSE
	;

ccsidValue
	: INTEGER_LITERAL
	;

// ================================================================================================
// Names

/*
 * A column, optionally qualified; a qualifier is a correlation name (customName), so a trigger's
 * referencing name in front of a column is recognised.
 */
columnName
	: (schemaName DOT)? correlationName DOT uid
	| uid
	;

sourceColumnName
	: identifier
	;

targetColumnName
	: identifier
	;

newColumnName
	: identifier
	;

beginColumnName
	: identifier
	;

endColumnName
	: identifier
	;

correlationName
	: customName
	;

locationName
	: identifier
	;

schemaName
	: identifier
	;

/*
 * [[location.]schema.]name: the schema is a schemaName child and the name a customName child.
 */
tableName
	: locationName DOT schemaName DOT customName
	| schemaName DOT customName
	| customName
	;

alterTableName
	: tableName
	;

auxTableName
	: tableName
	;

historyTableName
	: tableName
	;

cloneTableName
	: tableName
	;

archiveTableName
	: tableName
	;

viewName
	: tableName
	;

programName
	: identifier
	;

packageName
	: identifier
	;

planName
	: identifier
	;

typeName
	: (schemaName DOT)? identifier
	;

variableName
	: (schemaName DOT)? identifier
	;

arrayTypeName
	: (schemaName DOT)? identifier
	;

jarName
	: (schemaName DOT)? identifier
	;

savepointName
	: identifier
	;

aliasName
	: (schemaName DOT)? identifier
	;

constraintName
	: identifier
	;

routineVersionID
	: identifier
	;

versionID
	: identifier
	| STRING_LITERAL
	;

indexName
	: (schemaName DOT)? identifier
	;

maskName
	: (schemaName DOT)? identifier
	;

permissionName
	: (schemaName DOT)? identifier
	;

procedureName
	: (schemaName DOT)? identifier
	;

sequenceName
	: (schemaName DOT)? identifier
	;

memberName
	: identifier
	;

databaseName
	: identifier
	;

tablespaceName
	: identifier
	;

acceleratorName
	: identifier
	;

catalogName
	: identifier
	;

triggerName
	: (schemaName DOT)? identifier
	;

contextName
	: identifier
	;

authorizationName
	: identifier
	| STRING_LITERAL
	;

profileName
	: STRING_LITERAL
	| identifier
	;

roleName
	: identifier
	;

seclabelName
	: identifier
	;

parameterName
	: identifier
	;

addressValue
	: STRING_LITERAL
	;

jobnameValue
	: STRING_LITERAL
	;

servauthValue
	: STRING_LITERAL
	;

encryptionValue
	: STRING_LITERAL
	;

bpName
	: identifier
	;

stogroupName
	: identifier
	;

dcName
	: identifier
	;

mcName
	: identifier
	;

scName
	: identifier
	;

volumeID
	: identifier
	| STRING_LITERAL
	;

keyLabelName
	: identifier
	| STRING_LITERAL
	;

functionName
	: (schemaName DOT)? identifier
	;

specificName
	: (schemaName DOT)? identifier
	;

hostLabel
	: identifier
	;

/*
 * :name [[INDICATOR] :indicator]
 */
hostVariable
	: COLON hostIdentifier (INDICATOR? (nullIndicator | nullIndicatorStructure))?
	;

hostIdentifier
	: identifier (DOT identifier)*
	;

hostStructure
	: COLON hostIdentifier
	;

nullIndicator
	: COLON hostIdentifier
	;

nullIndicatorStructure
	: COLON hostIdentifier LBRACKET INTEGER_LITERAL RBRACKET
	;

globalVariableName
	: schemaName DOT identifier
	;

sqlParameterName
	: identifier
	;

sqlVariableName
	: identifier
	;

/*
 * A column of a trigger's transition row (the qualifier is a correlation name).
 */
transitionVariableName
	: correlationName DOT identifier
	;

synonym
	: identifier
	;

variable
	: hostVariable
	| transitionVariableName
	| globalVariableName
	| sqlVariableName
	;

// ================================================================================================
// Queries

intoClause
	: INTO (arrayElementSpecification | variable) (COMMA (arrayElementSpecification | variable))*
	;

correlationClause
	: AS? correlationName (LPAREN newColumnName (COMMA newColumnName)* RPAREN)?
	;

fromClause
	: FROM tableReference (COMMA tableReference)*
	;

tableReference
	: tableReference (INNER | (LEFT | RIGHT | FULL) OUTER?)? JOIN tableReference ON joinCondition
	| tableReference CROSS JOIN tableReference
	| singleTableReference
	| nestedTableExpression
	| dataChangeTableReference
	| tableFunctionReference
	| tableLocatorReference
	| xmltableExpression
	| collectionDerivedTable
	| LPAREN tableReference RPAREN
	;

singleTableReference
	: tableName periodSpecification* correlationClause?
	;

periodSpecification
	: FOR (SYSTEM_TIME | BUSINESS_TIME)
	  (AS OF expression | FROM expression TO expression | BETWEEN expression AND expression)
	;

periodClause
	: FOR PORTION OF BUSINESS_TIME FROM expression TO expression
	;

nestedTableExpression
	: (LATERAL | TABLE)? LPAREN (WITH commonTableExpression (COMMA commonTableExpression)*)? fullSelect RPAREN
	  correlationClause?
	;

dataChangeTableReference
	: (FINAL | NEW | OLD) TABLE LPAREN (insertStatement | searchedUpdate | searchedDelete | mergeStatement) RPAREN
	  correlationClause?
	;

tableFunctionReference
	: TABLE LPAREN tableFunction LPAREN
	  ((expression | TABLE tableName) (COMMA (expression | TABLE tableName))*)?
	  RPAREN tableUdfCardinalityClause? RPAREN (typedCorrelationClause | correlationClause)?
	;

tableUdfCardinalityClause
	: CARDINALITY (INTEGER_LITERAL | MULTIPLIER numberWithOp)
	;

typedCorrelationClause
	: AS? correlationName LPAREN columnName dataType (COMMA columnName dataType)* RPAREN
	;

tableLocatorReference
	: TABLE LPAREN hostVariable LIKE tableName RPAREN correlationClause?
	;

xmltableExpression
	: xmltableFunctionSpecification correlationClause?
	;

collectionDerivedTable
	: UNNEST LPAREN expression (COMMA expression)* RPAREN (WITH ORDINALITY)? correlationClause?
	;

joinCondition
	: searchCondition
	;

fullJoinExpression
	: COALESCE LPAREN columnName (COMMA columnName)+ RPAREN
	| castFunction
	| columnName
	;

castFunction
	: CAST LPAREN expression AS dataType RPAREN
	;

ordinaryArrayExpression
	: arrayConstructor
	| castSpecification
	| variable
	;

associativeArrayExpression
	: variable
	;

comparison
	: expression comparisonOperator expression
	;

whereClause
	: WHERE searchCondition
	;

groupByClause
	: GROUP BY (groupingSets | superGroups | groupingExpression) (COMMA (groupingSets | superGroups | groupingExpression))*
	;

havingClause
	: HAVING searchCondition
	;

groupingExpression
	: expression
	;

groupingSets
	: GROUPING SETS LPAREN groupingSetsGroup (COMMA groupingSetsGroup)* RPAREN
	;

groupingSetsGroup
	: superGroups
	| groupingExpression
	| LPAREN (superGroups | groupingExpression) (COMMA (superGroups | groupingExpression))* RPAREN
	;

superGroups
	: ROLLUP LPAREN groupingExpression (COMMA groupingExpression)* RPAREN
	| CUBE LPAREN groupingExpression (COMMA groupingExpression)* RPAREN
	| LPAREN RPAREN
	;

/*
 * The select list as a whole.
 */
selectColumns
	: STAR
	| ( unpackedRow
	  | (tableName | correlationName) DOT STAR
	  | expression (AS? newColumnName)?
	  )
	  ( COMMA
	    ( unpackedRow
	    | (tableName | correlationName) DOT STAR
	    | expression (AS? newColumnName)?
	    )
	  )*
	;

unpackedRow
	: UNPACK LPAREN expression RPAREN DOT STAR AS LPAREN columnName dataType (COMMA columnName dataType)* RPAREN
	;

selectClause
	: SELECT (ALL | DISTINCT)? selectColumns
	;

subSelect
	: selectClause fromClause? whereClause? groupByClause? havingClause? orderByClause? offsetClause? fetchClause?
	;

selectIntoStatement
	: (WITH commonTableExpression (COMMA commonTableExpression)*)?
	  selectClause intoClause fromClause? whereClause? groupByClause? havingClause? orderByClause? offsetClause?
	  fetchClause? (isolationClause | querynoClause | skipLockedDataClause)*
	;

selectStatement
	: (WITH commonTableExpression (COMMA commonTableExpression)*)? fullSelect
	  (updateClause | readOnlyClause | optimizeClause | isolationClause | querynoClause | skipLockedDataClause)*
	;

commonTableExpression
	: tableName (LPAREN columnName (COMMA columnName)* RPAREN)? AS LPAREN fullSelect RPAREN
	;

updateClause
	: FOR UPDATE (OF columnName (COMMA columnName)*)?
	;

readOnlyClause
	: FOR (READ | FETCH) ONLY
	;

optimizeClause
	: OPTIMIZE FOR INTEGER_LITERAL (ROW | ROWS)
	;

/*
 * WITH UR, ...: DM has no statement isolation clause, so only the text before it is printed.
 */
isolationClause
	: WITH (RR | RS | CS | UR | NC) lockClause?
	;

lockClause
	: USE AND KEEP (EXCLUSIVE | UPDATE | SHARE) LOCKS
	;

skipLockedDataClause
	: SKIP_ LOCKED DATA
	;

querynoClause
	: QUERYNO INTEGER_LITERAL
	;

scalarFullSelect
	: LPAREN fullSelect RPAREN
	;

fullSelect
	: (subSelect | LPAREN fullSelect RPAREN | valuesClause)
	  ((UNION | EXCEPT | INTERSECT) (ALL | DISTINCT)? (subSelect | LPAREN fullSelect RPAREN | valuesClause))*
	  orderByClause? offsetClause? fetchClause?
	;

valuesClause
	: VALUES valuesList1 (COMMA valuesList1)*
	;

orderByClause
	: ORDER BY (sortKey (COMMA sortKey)* | INPUT SEQUENCE | ORDER OF tableName)
	;

sortKey
	: expression windowOrderClauseQualifier?
	;

offsetClause
	: OFFSET expression (ROW | ROWS)
	;

fetchClause
	: FETCH (FIRST | NEXT) expression? (ROW | ROWS) ONLY
	| LIMIT expression ((OFFSET | COMMA) expression)?
	;

// ================================================================================================
// Identifiers

uid
	: identifier
	;

integerWithOp
	: (PLUS | MINUS)? INTEGER_LITERAL
	;

numberWithOp
	: (PLUS | MINUS)? (INTEGER_LITERAL | DECIMAL_LITERAL)
	;

/*
 * A name: child 0 is the sqlidentifier.
 */
identifier
	: sqlidentifier
	;

identifier1
	: identifier (DOT identifier)*
	| STRING_LITERAL
	;

/*
 * An ordinary or delimited identifier, or a keyword DB2 does not reserve.
 */
sqlidentifier
	: IDENTIFIER
	| DELIMITED_IDENTIFIER
	| sqlKeyword
	;

customName
	: identifier
	;

/*
 * A label: name followed by a colon.
 */
uidStatement
	: uid COLON
	;

/*
 * The keywords DB2 does not reserve, usable as names.
 */
sqlKeyword
	: ABSOLUTE
	| ACCELERATION
	| ACCELERATOR
	| ACCESS
	| ACTION
	| ACTIVATE
	| ACTIVE
	| ADD
	| ADDRESS
	| AFTER
	| AGE
	| AI_ANALOGY
	| AI_SEMANTIC_CLUSTER
	| AI_SIMILARITY
	| ALGORITHM
	| ALIAS
	| ALLOCATE
	| ALLOW
	| ALTER
	| ALWAYS
	| APPEND
	| APPLCOMPAT
	| APPLICATION
	| ARCHIVE
	| ARRAY
	| ARRAY_AGG
	| ARRAY_EXISTS
	| ASC
	| ASCII
	| ASENSITIVE
	| ASSOCIATE
	| ASUTIME
	| AT
	| ATOMIC
	| ATTRIBUTES
	| AUDIT
	| AUTHENTICATION
	| AUTHID
	| AUTO
	| AUTONOMOUS
	| AUX
	| AUXILIARY
	| AVG
	| BASE64
	| BASED
	| BEFORE
	| BIGINT
	| BINARY
	| BIND
	| BIT
	| BLOB
	| BOOLEAN
	| BOTH
	| BUFFERPOOL
	| BUFFERPOOLS
	| BUSINESS_TIME
	| CACHE
	| CALLED
	| CALLER
	| CAPTURE
	| CARDINALITY
	| CASCADE
	| CASCADED
	| CCSID
	| CHANGE
	| CHANGED
	| CHANGES
	| CHAR
	| CHARACTER
	| CHECK
	| CLAUSE
	| CLIENT
	| CLIENT_ACCTNG
	| CLIENT_APPLNAME
	| CLIENT_CORR_TOKEN
	| CLIENT_USERID
	| CLIENT_WRKSTNNAME
	| CLOB
	| CLONE
	| CLOSE
	| CLUSTER
	| COALESCE
	| CODEUNITS16
	| CODEUNITS32
	| COLLECTION
	| COLLID
	| COLUMN
	| COLUMNS
	| COMMENT
	| COMMIT
	| COMMITTED
	| COMPACT
	| COMPARISONS
	| COMPATIBILITY
	| COMPRESS
	| COMPRESSION
	| CONCAT
	| CONCENTRATE
	| CONCURRENT
	| CONDITION
	| CONNECT
	| CONNECTION
	| CONSTANT
	| CONSTRAINT
	| CONTAINS
	| CONTENT
	| CONTEXT
	| CONTINUE
	| CONTROL
	| COPY
	| CORR
	| CORRELATION
	| COUNT
	| COUNT_BIG
	| COVAR
	| COVARIANCE
	| COVARIANCE_POP
	| COVARIANCE_SAMP
	| COVAR_POP
	| COVAR_SAMP
	| CS
	| CUBE
	| CUME_DIST
	| CURRENTLY
	| CURRVAL
	| CURSOR
	| CURSORS
	| CYCLE
	| DATA
	| DATABASE
	| DATACLAS
	| DATALINK
	| DATE
	| DAY
	| DAYS
	| DB2
	| DB2SQL
	| DBCLOB
	| DBINFO
	| DEACTIVATE
	| DEALLOCATE
	| DEBUG
	| DEC
	| DECFLOAT
	| DECIMAL
	| DEFAULTS
	| DEFER
	| DEFERRED
	| DEFINE
	| DEFINER
	| DEFINITION
	| DEGREE
	| DENSE_RANK
	| DEPENDENT
	| DESC
	| DESCRIBE
	| DESCRIPTOR
	| DETERMINISTIC
	| DIAGNOSTICS
	| DISABLE
	| DISALLOW
	| DISPATCH
	| DISTRIBUTE
	| DOCUMENT
	| DOUBLE
	| DROP
	| DSSIZE
	| DYNAMIC
	| DYNAMICRULES
	| EACH
	| EBCDIC
	| EDITPROC
	| ELEMENT
	| ELIGIBLE
	| EMPTY
	| ENABLE
	| ENCODING
	| ENCRYPTION
	| ENDING
	| ENFORCED
	| ENVIRONMENT
	| ERASE
	| ESCAPE
	| EVERY
	| EXCEPTION
	| EXCHANGE
	| EXCLUDE
	| EXCLUDING
	| EXCLUSIVE
	| EXECUTE
	| EXIT
	| EXPLAIN
	| EXTERNAL
	| EXTRA
	| FAILBACK
	| FAILURE
	| FAILURES
	| FALSE
	| FEDERATED_TOOL
	| FENCED
	| FIELDPROC
	| FINAL
	| FIRST
	| FIRST_VALUE
	| FLOAT
	| FOLLOWING
	| FOREIGN
	| FORMAT
	| FOUND
	| FREE
	| FREEPAGE
	| FUNCTION
	| G
	| GBPCACHE
	| GENERATE
	| GENERATED
	| GET
	| GET_ACCEL_ARCHIVE
	| GLOBAL
	| GO
	| GRANT
	| GRAPHIC
	| GROUPING
	| HANDLER
	| HASH
	| HASHING
	| HEX
	| HIDDEN_
	| HINT
	| HISTORY
	| HOLD
	| HOUR
	| HOURS
	| ID
	| IDENTITY
	| IGNORE
	| IMMEDIATE
	| IMPLICITLY
	| INCLUDE
	| INCLUDING
	| INCLUSIVE
	| INCREMENT
	| INCREMENTAL
	| INDEX
	| INDEXBP
	| INDICATOR
	| INHERIT
	| INITIALLY
	| INLINE
	| INOUT
	| INPUT
	| INSENSITIVE
	| INSTEAD
	| INT
	| INTEGER
	| INVALID
	| ISOLATION
	| JAR
	| JOBNAME
	| K
	| KEEP
	| KEY
	| KEYS
	| LABEL
	| LABELS
	| LAG
	| LANGUAGE
	| LARGE
	| LAST
	| LAST_VALUE
	| LC_CTYPE
	| LEAD
	| LENGTH
	| LEVEL
	| LISTAGG
	| LITERALS
	| LOB
	| LOCAL
	| LOCALE
	| LOCATION
	| LOCATOR
	| LOCATORS
	| LOCK
	| LOCKED
	| LOCKMAX
	| LOCKS
	| LOCKSIZE
	| LOGGED
	| LONG
	| M
	| MAIN
	| MAINTAINED
	| MASK
	| MATCHED
	| MATERIALIZED
	| MAX
	| MAXPARTITIONS
	| MAXROWS
	| MAXVALUE
	| MEDIAN
	| MEMBER
	| MERGE
	| MESSAGE_TEXT
	| MGMTCLAS
	| MICROSECOND
	| MICROSECONDS
	| MIN
	| MINUTE
	| MINUTES
	| MINVALUE
	| MIXED
	| MODE
	| MODEL
	| MODIFIERS
	| MODIFIES
	| MONTH
	| MONTHS
	| MOVE
	| MULTIPLIER
	| NAME
	| NAMES
	| NAMESPACE
	| NC
	| NCHAR
	| NCLOB
	| NEW
	| NEW_TABLE
	| NEXT
	| NEXTVAL
	| NO
	| NODEFER
	| NONE
	| NTH_VALUE
	| NTILE
	| NULLS
	| NULTERM
	| NUM
	| NUMERIC
	| NUMPARTS
	| NVARCHAR
	| OBID
	| OBJECT
	| OCTETS
	| OF
	| OFF
	| OLD
	| OLD_TABLE
	| ONCE
	| ONLY
	| OPEN
	| OPERATION
	| OPTHINT
	| OPTIMIZATION
	| OPTION
	| OPTIONAL
	| OPTIONS
	| ORDINALITY
	| ORGANIZATION
	| ORGANIZE
	| OUT
	| OUTCOME
	| OUTPUT
	| OVER
	| OVERLAPS
	| OVERRIDING
	| OWNER
	| OWNERSHIP
	| PACKADM
	| PACKAGE
	| PACKAGESET
	| PADDED
	| PAGE
	| PAGENUM
	| PARALLEL
	| PARAMETER
	| PART
	| PARTITION
	| PARTITIONED
	| PARTITIONING
	| PASSING
	| PASSWORD
	| PATH
	| PCTFREE
	| PENDING
	| PERCENTILE_CONT
	| PERCENTILE_DISC
	| PERCENT_RANK
	| PERIOD
	| PERMISSION
	| PIECESIZE
	| PLAN
	| PORTION
	| POSITIONING
	| PRECEDING
	| PRECISION
	| PREPARE
	| PRESERVE
	| PREVIOUS
	| PRIMARY
	| PRIOR
	| PRIQTY
	| PRIVATE
	| PRIVILEGES
	| PROCEDURE
	| PROFILE
	| PROGRAM
	| PUBLIC
	| QUALIFIER
	| QUERY
	| RANDOM
	| RANGE
	| RANK
	| RATIO_TO_REPORT
	| READ
	| READS
	| REAL
	| REF
	| REFERENCES
	| REFERENCING
	| REFRESH
	| REGENERATE
	| REGISTERS
	| REGR_AVGX
	| REGR_AVGY
	| REGR_COUNT
	| REGR_ICPT
	| REGR_INTERCEPT
	| REGR_R2
	| REGR_SLOPE
	| REGR_SXX
	| REGR_SXY
	| REGR_SYY
	| RELATIVE
	| RELEASE
	| REMOVE
	| RENAME
	| REOPT
	| REPLACE
	| REQUEST
	| REQUIRED
	| RESET
	| RESIDENT
	| RESOLUTION
	| RESPECT
	| RESTART
	| RESTRICT
	| RESULT
	| RESULT_SET_LOCATOR
	| RETAIN
	| RETURNING
	| RETURNS
	| REUSE
	| REVERSE
	| REVOKE
	| ROLE
	| ROLLBACK
	| ROLLUP
	| ROTATE
	| ROUNDING
	| ROUTINE
	| ROW
	| ROWID
	| ROWNUMBER
	| ROWS
	| ROWSET
	| ROW_NUMBER
	| RR
	| RS
	| RULES
	| RUN
	| SAVEPOINT
	| SBCS
	| SCANS
	| SCHEMA
	| SCHEME
	| SCRATCHPAD
	| SCROLL
	| SECOND
	| SECONDS
	| SECQTY
	| SECTION
	| SECURED
	| SECURITY
	| SEGSIZE
	| SELECTIVITY
	| SENSITIVE
	| SEQUENCE
	| SERVAUTH
	| SERVER
	| SESSION
	| SESSIONTIMEZONE
	| SESSION_USER
	| SETS
	| SHARE
	| SIZE
	| SMALLINT
	| SOURCE
	| SPACE
	| SPECIAL
	| SPECIFIC
	| SQL
	| SQLCA
	| SQLCODE
	| SQLDA
	| SQLERROR
	| SQLEXCEPTION
	| SQLID
	| SQLSTATE
	| SQLWARNING
	| SQL_CCSID
	| STABILIZED
	| STACKED
	| START
	| STARTING
	| STATEMENT
	| STATEMENTS
	| STATIC
	| STAY
	| STDDEV
	| STDDEV_POP
	| STDDEV_SAMP
	| STMTCACHE
	| STMTID
	| STMTTOKEN
	| STOGROUP
	| STOP
	| STORAGE
	| STORCLAS
	| STORES
	| STRIP
	| STRUCTURE
	| STYLE
	| SUB
	| SUM
	| SUMMARY
	| SYNONYM
	| SYSTEM
	| SYSTEM_TIME
	| SYSTEM_USER
	| TABLESPACE
	| TEMPORAL
	| TEMPORARY
	| THREADSAFE
	| TIME
	| TIMEOUT
	| TIMESTAMP
	| TIMEZONE
	| TO
	| TOKEN
	| TRACKMOD
	| TRANSACTION
	| TRANSFER
	| TRIGGER
	| TRIGGERS
	| TRUE
	| TRUNCATE
	| TRUSTED
	| TYPE
	| TYPES
	| UNBOUNDED
	| UNDO
	| UNICODE
	| UNIQUE
	| UNLOAD
	| UNNEST
	| UNPACK
	| UPON
	| UR
	| URL
	| USAGE
	| USE
	| USER
	| VALIDATE
	| VALIDPROC
	| VALUE
	| VAR
	| VARBINARY
	| VARCHAR
	| VARGRAPHIC
	| VARIABLE
	| VARIANCE
	| VARIANCE_SAMP
	| VARIANT
	| VARYING
	| VAR_POP
	| VAR_SAMP
	| VCAT
	| VERSION
	| VERSIONING
	| VERSIONS
	| VIEW
	| VOLATILE
	| VOLUMES
	| WAIT
	| WAITFORDATA
	| WHENEVER
	| WHITESPACE
	| WITHIN
	| WITHOUT
	| WLM
	| WORK
	| WORKFILE
	| WRAPPED
	| WRITE
	| XML
	| XMLAGG
	| XMLATTRIBUTES
	| XMLBINARY
	| XMLCAST
	| XMLDECLARATION
	| XMLELEMENT
	| XMLEXISTS
	| XMLFOREST
	| XMLMODIFY
	| XMLNAMESPACES
	| XMLPARSE
	| XMLPATTERN
	| XMLPI
	| XMLQUERY
	| XMLSCHEMA
	| XMLSERIALIZE
	| XMLTABLE
	| YEAR
	| YEARS
	| YES
	| ZONE
	;
