/*
 * Parser of MySQL statements as MysqlSyntaxConvert reads them: view, procedure, function, trigger
 * and event definitions as the server prints them, table DDL, partition expressions, and the SQL
 * of scripts and queries used as a source. MysqlSyntaxConvert starts it at root (statements) or
 * at expression (one partition column expression).
 *
 * The rule processors under processor/ rewrite the tree into DM SQL and read it by context class
 * and by child position, so several rules exist only to give a piece of syntax its own node
 * (createProcedureHead, alterTableOnOffLine, whileStatementDo, queryCreateTableAs...), and some of
 * them may match nothing so that the children after them keep fixed positions. Text is rebuilt
 * from the tokens and the hidden tokens in front of them, so no rule drops a token.
 *
 * Syntax follows the MySQL 8.0 reference manual, with the 5.6/5.7 forms of CREATE USER and ALTER
 * USER and a few MariaDB forms the converters handle (IDENTIFIED VIA, WAIT/NOWAIT).
 */
parser grammar MySqlParser;

options {
	tokenVocab = MySqlLexer;
	superClass = BaseParser;
	contextSuperClass = BaseParserRuleContext;
	TokenLabelType = CommonToken;
}

@header {
import com.norrolix.dts.core.syntax.BaseParser;
import com.norrolix.dts.core.syntax.BaseParserRuleContext;
}

@members {
	/**
	 * Token labels are CommonTokens (TokenLabelType), so that a rule can replace a labelled token's
	 * text. The token stream's factory makes CommonTokens only.
	 */
	@Override
	public CommonToken match(int ttype) throws RecognitionException {
		return (CommonToken) super.match(ttype);
	}

	/**
	 * The prediction of the kind of a SELECT (see SelectPrediction).
	 */
	@Override
	public ParserATNSimulator getInterpreter() {
		if (_interp != null && _interp.getClass() == ParserATNSimulator.class) {
			_interp = new SelectPrediction(this);
		}
		return _interp;
	}

	/**
	 * Whether a simple SELECT, a UNION or a SELECT with LATERAL tables comes is only seen after the
	 * first query, which may be hundreds of tokens long; adaptive prediction walks all of it for
	 * each of the alternatives. A query without UNION and LATERAL outside brackets, up to the end
	 * of the statement, is a simple SELECT: that decision is taken from the tokens alone, and every
	 * other one is left to adaptive prediction.
	 */
	private static class SelectPrediction extends ParserATNSimulator {

		private static final int SELECT_STATEMENT_DECISION =
				((DecisionState) _ATN.ruleToStartState[RULE_selectStatement].transition(0).target).decision;

		SelectPrediction(Parser parser) {
			super(parser, _ATN, _decisionToDFA, _sharedContextCache);
		}

		@Override
		public int adaptivePredict(TokenStream input, int decision, ParserRuleContext outerContext) {
			if (decision == SELECT_STATEMENT_DECISION && input.LA(1) == SELECT && isSimpleSelect(input)) {
				return 1;
			}
			return super.adaptivePredict(input, decision, outerContext);
		}

		private static boolean isSimpleSelect(TokenStream input) {
			int depth = 0;
			for (int i = 1; ; i++) {
				int type = input.LA(i);
				if (type == Token.EOF) {
					return true;
				}
				if (type == LR_BRACKET) {
					depth++;
				}
				else if (type == RR_BRACKET) {
					if (depth == 0) {
						return true;
					}
					depth--;
				}
				else if (depth == 0) {
					if (type == SEMI) {
						return true;
					}
					if (type == UNION || type == LATERAL) {
						return false;
					}
				}
			}
		}
	}
}

// ================================================================================================
// Top level

root
	: sqlStatements? EOF
	;

sqlStatements
	: (sqlStatement SEMI? | emptyStatement_)+
	;

sqlStatement
	: ddlStatement
	| dmlStatement
	| transactionStatement
	| replicationStatement
	| preparedStatement
	| administrationStatement
	| utilityStatement
	;

emptyStatement_
	: SEMI
	;

/*
 * A user variable (@name). It has a node of its own wherever a user variable is read or set, so
 * that the converters can rename it.
 */
localID
	: LOCAL_ID
	;

ddlStatement
	: createDatabase
	| createEvent
	| createIndex
	| createLogfileGroup
	| createProcedure
	| createFunction
	| createServer
	| createTable
	| createTablespaceInnodb
	| createTablespaceNdb
	| createTrigger
	| createView
	| createRole
	| alterDatabase
	| alterEvent
	| alterFunction
	| alterInstance
	| alterLogfileGroup
	| alterProcedure
	| alterServer
	| alterTable
	| alterTablespace
	| alterView
	| dropDatabase
	| dropEvent
	| dropIndex
	| dropLogfileGroup
	| dropProcedure
	| dropFunction
	| dropServer
	| dropTable
	| dropTablespace
	| dropTrigger
	| dropView
	| dropRole
	| setRole
	| renameTable
	| truncateTable
	;

dmlStatement
	: selectStatement
	| insertStatement
	| updateStatement
	| deleteStatement
	| replaceStatement
	| callStatement
	| loadDataStatement
	| loadXmlStatement
	| doStatement
	| handlerStatement
	| valuesStatement
	| withStatement
	| tableStatement
	;

transactionStatement
	: startTransaction
	| beginWork
	| commitWork
	| rollbackWork
	| savepointStatement
	| rollbackStatement
	| releaseStatement
	| lockTables
	| unlockTables
	;

replicationStatement
	: changeMaster
	| changeReplicationFilter
	| purgeBinaryLogs
	| resetMaster
	| resetSlave
	| startSlave
	| stopSlave
	| startGroupReplication
	| stopGroupReplication
	| xaStartTransaction
	| xaEndTransaction
	| xaPrepareStatement
	| xaCommitWork
	| xaRollbackWork
	| xaRecoverWork
	;

preparedStatement
	: prepareStatement
	| executeStatement
	| deallocatePrepare
	;

/*
 * Statements of a stored program body (they end in a semicolon there, see procedureSqlStatement).
 */
compoundStatement
	: blockStatement
	| caseStatement
	| ifStatement
	| leaveStatement
	| loopStatement
	| repeatStatement
	| whileStatement
	| iterateStatement
	| returnStatement
	| cursorStatement
	;

administrationStatement
	: alterUser
	| createUser
	| dropUser
	| grantStatement
	| grantProxy
	| renameUser
	| revokeStatement
	| revokeProxy
	| analyzeTable
	| checkTable
	| checksumTable
	| optimizeTable
	| repairTable
	| createUdfunction
	| installPlugin
	| uninstallPlugin
	| setStatement
	| showStatement
	| binlogStatement
	| cacheIndexStatement
	| flushStatement
	| killStatement
	| loadIndexIntoCache
	| resetStatement
	| shutdownStatement
	;

utilityStatement
	: simpleDescribeStatement
	| fullDescribeStatement
	| helpStatement
	| useStatement
	| signalStatement
	| resignalStatement
	| diagnosticsStatement
	;

// ================================================================================================
// CREATE statements

createDatabase
	: CREATE databaseOrSchema createDatabaseIfNotExists? uid createDatabaseOption*
	;

createDatabaseIfNotExists
	: IF NOT EXISTS
	;

databaseOrSchema
	: DATABASE
	| SCHEMA
	;

/*
 * The event name, the enable state, the COMMENT string and the body are direct children: the
 * converter into a DM job reads them by type.
 */
createEvent
	: CREATE ownerStatement? EVENT ifNotExists? fullId
		ON SCHEDULE scheduleExpression
		(ON COMPLETION NOT? PRESERVE)? enableType?
		(COMMENT string_literal)?
		DO routineBody
	;

/*
 * intimeAction and indexCategory are nodes of their own, so that ONLINE can be moved to the end
 * of the statement and FULLTEXT be replaced.
 */
createIndex
	: CREATE intimeAction=createIndexIntime? indexCategory=createIndexCategory?
		INDEX uid indexType? ON tableName indexColumnNames indexOption*
		(createIndexAlgorithm | index_lock)* createIndexWait?
	;

createIndexIntime
	: ONLINE
	| OFFLINE
	;

createIndexCategory
	: UNIQUE
	| FULLTEXT
	| SPATIAL
	;

createIndexWait
	: WAIT decimalLiteral
	| NOWAIT
	;

createIndexAlgorithm
	: ALGORITHM '='? (algType=DEFAULT | algType=INPLACE | algType=COPY | algType=INSTANT)
	;

index_lock
	: LOCK '='? (lockType=DEFAULT | lockType=NONE | lockType=SHARED | lockType=EXCLUSIVE)
	;

createLogfileGroup
	: CREATE LOGFILE GROUP uid ADD UNDOFILE undoFile=STRING_LITERAL
		(INITIAL_SIZE '='? initSize=fileSizeLiteral)?
		(UNDO_BUFFER_SIZE '='? undoSize=fileSizeLiteral)?
		(REDO_BUFFER_SIZE '='? redoSize=fileSizeLiteral)?
		(NODEGROUP '='? uid)?
		WAIT?
		(COMMENT '='? comment=STRING_LITERAL)?
		ENGINE '='? engineName
	;

/*
 * The head (CREATE ... PROCEDURE name) is a node of its own: converting a stored procedure for DM
 * replaces it with the head the destination builds (CREATE PROCEDURE name); the parameters after
 * it are converted one by one.
 */
createProcedure
	: createProcedureHead '(' (procedureParameter (',' procedureParameter)*)? ')' routineOption* routineBody
	;

createProcedureHead
	: CREATE orReplace? ownerStatement? PROCEDURE ifNotExists? fullId
	;

/*
 * RETURNS is a node of its own (DM writes RETURN). A body that is a single RETURN statement is a
 * direct child.
 */
createFunction
	: createFunctionHead '(' (functionParameter (',' functionParameter)*)? ')' createFunctionReturns dataType
		routineOption* (routineBody | returnStatement)
	;

createFunctionHead
	: CREATE orReplace? ownerStatement? AGGREGATE? FUNCTION ifNotExists? fullId
	;

createFunctionReturns
	: RETURNS
	;

createRole
	: CREATE ROLE ifNotExists? roleName (',' roleName)*
	;

createServer
	: CREATE SERVER uid FOREIGN DATA WRAPPER (wrapperName=MYSQL | wrapperName=STRING_LITERAL)
		OPTIONS '(' serverOption (',' serverOption)* ')'
	;

createTable
	: CREATE TEMPORARY? TABLE ifNotExists? name=tableName likeOldTable                   #copyCreateTable
	| CREATE TEMPORARY? TABLE ifNotExists? name=tableName createDefinitions?
		tableOptions? partitionDefinitions? createKeyViolate? queryCreateTableAs
		selectStatement                                                                  #queryCreateTable
	| CREATE TEMPORARY? TABLE ifNotExists? name=tableName createDefinitions
		tableOptions? partitionDefinitions?                                              #columnCreateTable
	;

createKeyViolate
	: IGNORE
	| REPLACE
	;

/*
 * The optional AS in front of the query of CREATE TABLE ... SELECT; the node is there even when
 * AS is left out, so that the converter can add it.
 */
queryCreateTableAs
	: AS?
	;

tableOptions
	: tableOption (','? tableOption)*
	;

likeOldTable
	: LIKE tableName
	| LR_BRACKET LIKE tableName RR_BRACKET
	;

createTablespaceInnodb
	: CREATE UNDO? TABLESPACE uid createTablespaceAddDataFile?
		createTablespaceFileBlockSize? engine?
	;

createTablespaceAddDataFile
	: ADD DATAFILE datafile=string_literal
	;

createTablespaceFileBlockSize
	: FILE_BLOCK_SIZE '=' fileSizeLiteral
	;

engine
	: ENGINE '='? engineName
	;

quote_string
	: STRING_LITERAL
	| DQUOTA_STRING
	| REVERSE_QUOTE_ID
	;

createTablespaceNdb
	: CREATE UNDO? TABLESPACE uid createTablespaceAddDataFile
		createTablespaceUseLogfileGroup
		createTablespaceExtent?
		createTablespaceInitial?
		createTablespaceAutoextend?
		createTablespaceMax?
		createTablespaceNoGroup?
		createTablespaceWait?
		createTablespaceComment?
		engine
	;

createTablespaceExtent
	: EXTENT_SIZE '='? fileSizeLiteral
	;

createTablespaceInitial
	: INITIAL_SIZE '='? fileSizeLiteral
	;

createTablespaceAutoextend
	: AUTOEXTEND_SIZE '='? fileSizeLiteral
	;

createTablespaceMax
	: MAX_SIZE '='? fileSizeLiteral
	;

createTablespaceNoGroup
	: NODEGROUP '='? uid
	;

createTablespaceUseLogfileGroup
	: USE LOGFILE GROUP uid
	;

createTablespaceWait
	: WAIT
	;

createTablespaceComment
	: COMMENT '='? quote_string
	;

/*
 * The head (CREATE ... TRIGGER name) is a node of its own, as for procedures; the timing, event,
 * table and FOR EACH ROW after it stay in the DM trigger.
 */
createTrigger
	: createTriggerHead (triggerTime=BEFORE | triggerTime=AFTER)
		(triggerEvent=INSERT | triggerEvent=UPDATE | triggerEvent=DELETE)
		ON tableName FOR EACH ROW triggerOrderStatement? routineBody
	;

createTriggerHead
	: CREATE orReplace? ownerStatement? TRIGGER ifNotExists? thisTrigger=fullId
	;

triggerOrderStatement
	: (triggerOrder=FOLLOWS | triggerOrder=PRECEDES) uid
	;

withClause
	: WITH RECURSIVE? commonTableExpressions (',' commonTableExpressions)*
	;

commonTableExpressions
	: cteName ('(' cteColumnName (',' cteColumnName)* ')')? AS '(' dmlStatement ')'
	;

cteName
	: uid
	;

cteColumnName
	: uid
	;

createView
	: CREATE orReplace? algorithm? ownerStatement? viewSecurity?
		VIEW fullId ('(' uidList ')')? AS
		(
			'(' withClause? selectStatement ')'
			| withClause? selectStatement (WITH (checkOption=CASCADED | checkOption=LOCAL)? CHECK OPTION)?
		)
	;

viewSecurity
	: SQL SECURITY (secContext=DEFINER | secContext=INVOKER)
	;

algorithm
	: ALGORITHM '=' (algType=UNDEFINED | algType=MERGE | algType=TEMPTABLE)
	;

// ================================================================================================
// Parts of CREATE statements

createDatabaseOption
	: DEFAULT? charSet '='? (charsetName | DEFAULT)
	| DEFAULT? COLLATE '='? collationName
	| DEFAULT? ENCRYPTION '='? STRING_LITERAL
	| READ ONLY '='? (DEFAULT | DECIMAL_LITERAL)
	;

charSet
	: CHARACTER SET
	| CHARSET
	| CHAR SET
	;

currentUserExpression
	: CURRENT_USER ('(' ')')?
	;

ownerStatement
	: DEFINER '=' userName
	;

scheduleExpression
	: AT timestampOpt                                                                    #preciseSchedule
	| EVERY (decimalLiteral | expression) intervalType
		(STARTS startTimestamp=timestampOpt)?
		(ENDS endTimestamp=timestampOpt)?                                                #intervalSchedule
	;

/*
 * A point in time plus any number of intervals: CURRENT_TIMESTAMP + INTERVAL 1 DAY.
 */
timestampOpt
	: timestampValue intervalExpr*
	;

timestampValue
	: CURRENT_TIMESTAMP
	| stringLiteral
	| decimalLiteral
	| expression
	;

intervalExpr
	: '+' INTERVAL (decimalLiteral | expression) intervalType
	;

intervalType
	: intervalTypeBase
	| YEAR
	| YEAR_MONTH
	| DAY_HOUR
	| DAY_MINUTE
	| DAY_SECOND
	| HOUR_MINUTE
	| HOUR_SECOND
	| MINUTE_SECOND
	| SECOND_MICROSECOND
	| MINUTE_MICROSECOND
	| HOUR_MICROSECOND
	| DAY_MICROSECOND
	;

enableType
	: ENABLE
	| DISABLE
	| DISABLE ON SLAVE
	;

indexType
	: USING (BTREE | HASH)
	;

indexOption
	: KEY_BLOCK_SIZE '='? fileSizeLiteral
	| indexType
	| WITH PARSER uid
	| COMMENT STRING_LITERAL
	| VISIBLE
	| INVISIBLE
	| ENGINE_ATTRIBUTE '='? STRING_LITERAL
	| SECONDARY_ENGINE_ATTRIBUTE '='? STRING_LITERAL
	;

/*
 * Direction, name, type: with a direction the parameter has three children.
 */
procedureParameter
	: (direction=IN | direction=OUT | direction=INOUT)? uid dataType
	;

functionParameter
	: uid dataType
	;

routineOption
	: COMMENT STRING_LITERAL                                                             #routineComment
	| LANGUAGE SQL                                                                       #routineLanguage
	| NOT? DETERMINISTIC                                                                 #routineBehavior
	| (CONTAINS SQL | NO SQL | READS SQL DATA | MODIFIES SQL DATA)                       #routineData
	| SQL SECURITY (context=DEFINER | context=INVOKER)                                   #routineSecurity
	;

serverOption
	: HOST STRING_LITERAL
	| DATABASE STRING_LITERAL
	| USER STRING_LITERAL
	| PASSWORD STRING_LITERAL
	| SOCKET STRING_LITERAL
	| OWNER STRING_LITERAL
	| PORT decimalLiteral
	;

createDefinitions
	: '(' createDefinition (',' createDefinition)* ')'
	;

createDefinition
	: fullColumnName columnDefinition                                                    #columnDeclaration
	| tableConstraint                                                                    #constraintDeclaration
	| indexColumnDefinition                                                              #indexDeclaration
	;

/*
 * The data type, then the column attributes as direct children (the converters sort them).
 */
columnDefinition
	: dataType columnConstraint* (NOT? ENFORCED)?
	;

columnConstraint
	: nullNotnull                                                                        #nullColumnConstraint
	| DEFAULT defaultValue                                                               #defaultColumnConstraint
	| VISIBLE                                                                            #visibilityColumnConstraint
	| INVISIBLE                                                                          #invisibilityColumnConstraint
	| (AUTO_INCREMENT | ON UPDATE currentTimestamp)                                      #autoIncrementColumnConstraint
	| PRIMARY? KEY                                                                       #primaryKeyColumnConstraint
	| UNIQUE KEY?                                                                        #uniqueKeyColumnConstraint
	| COMMENT quote_string                                                               #commentColumnConstraint
	| COLUMN_FORMAT (colformat=FIXED | colformat=DYNAMIC | colformat=DEFAULT)            #formatColumnConstraint
	| STORAGE (storageval=DISK | storageval=MEMORY | storageval=DEFAULT)                 #storageColumnConstraint
	| referenceDefinition                                                                #referenceColumnConstraint
	| COLLATE collationName                                                              #collateColumnConstraint
	| (GENERATED ALWAYS)? AS '(' expression ')' (VIRTUAL | STORED)?                      #generatedColumnConstraint
	| SERIAL DEFAULT VALUE                                                               #serialDefaultColumnConstraint
	| constraintWithName? CHECK '(' expression ')'                                       #checkColumnConstraint
	;

tableConstraint
	: constraintWithName? PRIMARY KEY constraintIndexName? indexType?
		tableConstraintIndexColumnNames indexOption*                                     #primaryKeyTableConstraint
	| constraintWithName? UNIQUE uniqueKeyTableConstraintIndexFormart? constraintIndexName?
		indexType? tableConstraintIndexColumnNames indexOption*                          #uniqueKeyTableConstraint
	| constraintWithName? FOREIGN KEY constraintIndexName?
		tableConstraintIndexColumnNames referenceDefinition                              #foreignKeyTableConstraint
	| constraintWithName? CHECK '(' expression ')' (NOT? ENFORCED)?                      #checkTableConstraint
	;

/*
 * The column list of a table constraint (its ASC/DESC are dropped for DM).
 */
tableConstraintIndexColumnNames
	: indexColumnNames
	;

uniqueKeyTableConstraintIndexFormart
	: INDEX
	| KEY
	;

/*
 * CONSTRAINT with its name; a CONSTRAINT without a name has one child.
 */
constraintWithName
	: CONSTRAINT name=uid?
	;

referenceDefinition
	: REFERENCES tableName indexColumnNames?
		(MATCH (matchType=FULL | matchType=PARTIAL | matchType=SIMPLE))?
		referenceAction?
	;

referenceAction
	: ON DELETE onDelete=referenceControlType (ON UPDATE onUpdate=referenceControlType)?
	| ON UPDATE onUpdate=referenceControlType (ON DELETE onDelete=referenceControlType)?
	;

referenceControlType
	: RESTRICT
	| CASCADE
	| SET NULL_LITERAL
	| NO ACTION
	| SET DEFAULT
	;

indexColumnDefinition
	: indexFormat uid? indexType? indexColumnNames indexOption*                          #simpleIndexDeclaration
	| (FULLTEXT | SPATIAL) indexFormat? uid? indexColumnNames indexOption*               #specialIndexDeclaration
	;

indexFormat
	: INDEX
	| KEY
	;

tableOption
	: engine                                                                             #tableOptionEngine
	| ENGINE_ATTRIBUTE '='? STRING_LITERAL                                               #tableOptionEngineAttribute
	| AUTOEXTEND_SIZE '='? decimalLiteral                                                #tableOptionAutoextendSize
	| AUTO_INCREMENT '='? decimalLiteral                                                 #tableOptionAutoIncrement
	| AVG_ROW_LENGTH '='? decimalLiteral                                                 #tableOptionAverage
	| DEFAULT? charSet '='? (charsetName | DEFAULT)                                      #tableOptionCharset
	| (CHECKSUM | PAGE_CHECKSUM) '='? boolValue=decimalLiteral                           #tableOptionChecksum
	| DEFAULT? COLLATE '='? collationName                                                #tableOptionCollate
	| COMMENT '='? STRING_LITERAL                                                        #tableOptionComment
	| COMPRESSION '='? (STRING_LITERAL | ID)                                             #tableOptionCompression
	| CONNECTION '='? STRING_LITERAL                                                     #tableOptionConnection
	| DATA DIRECTORY '='? STRING_LITERAL                                                 #tableOptionDataDirectory
	| DELAY_KEY_WRITE '='? boolValue=decimalLiteral                                      #tableOptionDelay
	| ENCRYPTION '='? STRING_LITERAL                                                     #tableOptionEncryption
	| PAGE_COMPRESSED '='? (STRING_LITERAL | decimalLiteral)                             #tableOptionPageCompressed
	| PAGE_COMPRESSION_LEVEL '='? decimalLiteral                                         #tableOptionPageCompressionLevel
	| ENCRYPTION_KEY_ID '='? decimalLiteral                                              #tableOptionEncryptionKeyId
	| INDEX DIRECTORY '='? STRING_LITERAL                                                #tableOptionIndexDirectory
	| INSERT_METHOD '='? (insertMethod=NO | insertMethod=FIRST | insertMethod=LAST)      #tableOptionInsertMethod
	| KEY_BLOCK_SIZE '='? fileSizeLiteral                                                #tableOptionKeyBlockSize
	| MAX_ROWS '='? decimalLiteral                                                       #tableOptionMaxRows
	| MIN_ROWS '='? decimalLiteral                                                       #tableOptionMinRows
	| PACK_KEYS '='? (extBoolValue=DECIMAL_LITERAL | extBoolValue=DEFAULT)               #tableOptionPackKeys
	| PASSWORD '='? STRING_LITERAL                                                       #tableOptionPassword
	| ROW_FORMAT '='? (rowFormat=DEFAULT | rowFormat=DYNAMIC | rowFormat=FIXED
		| rowFormat=COMPRESSED | rowFormat=REDUNDANT | rowFormat=COMPACT | rowFormat=ID)        #tableOptionRowFormat
	| START TRANSACTION                                                                  #tableOptionStartTransaction
	| SECONDARY_ENGINE_ATTRIBUTE '='? STRING_LITERAL                                     #tableOptionSecondaryEngineAttribute
	| STATS_AUTO_RECALC '='? (extBoolValue=DEFAULT | extBoolValue=DECIMAL_LITERAL)       #tableOptionRecalculation
	| STATS_PERSISTENT '='? (extBoolValue=DEFAULT | extBoolValue=DECIMAL_LITERAL)        #tableOptionPersistent
	| STATS_SAMPLE_PAGES '='? (DEFAULT | decimalLiteral)                                 #tableOptionSamplePage
	| TABLESPACE uid tablespaceStorage?                                                  #tableOptionTablespace
	| TABLE_TYPE '=' tableType                                                           #tableOptionTableType
	| tablespaceStorage                                                                  #tableOptionTablespaceStorage
	| TRANSACTIONAL '='? decimalLiteral                                                  #tableOptionTransactional
	| UNION '='? '(' tables ')'                                                          #tableOptionUnion
	| (SECONDARY_ENGINE | TABLE_CHECKSUM) '='? (uid | decimalLiteral)                    #tableOptionOther
	| WITH SYSTEM VERSIONING                                                             #tableOptionOther
	;

tableType
	: MYSQL
	| ODBC
	;

tablespaceStorage
	: STORAGE (DISK | MEMORY | DEFAULT)
	;

// ================================================================================================
// Partitions

partitionDefinitions
	: PARTITION BY partitionFunctionDefinition hashPartitionCount?
		(SUBPARTITION BY subpartitionFunctionDefinition subHashPartitonCount?)?
		partitionConditionDefinitions?
	;

hashPartitionCount
	: PARTITIONS count=decimalLiteral
	;

subHashPartitonCount
	: SUBPARTITIONS subCount=decimalLiteral
	;

partitionConditionDefinitions
	: '(' partitionDefinition (',' partitionDefinition)* ')'
	;

/*
 * The partition expression is a direct child, so that the converter can turn a function call in
 * it into a virtual column.
 */
partitionFunctionDefinition
	: partitonLinearHash '(' expression ')'                                              #partitionFunctionHash
	| partitonLinearKey (ALGORITHM '=' algType=decimalLiteral)? '(' uidList? ')'         #partitionFunctionKey
	| RANGE ('(' expression ')' | COLUMNS '(' uidList ')')                               #partitionFunctionRange
	| LIST ('(' expression ')' | COLUMNS '(' uidList ')')                                #partitionFunctionList
	;

subpartitionFunctionDefinition
	: partitonLinearHash '(' expression ')'                                              #subPartitionFunctionHash
	| partitonLinearKey (ALGORITHM '=' algType=decimalLiteral)? '(' uidList ')'          #subPartitionFunctionKey
	;

partitonLinearHash
	: LINEAR? HASH
	;

partitonLinearKey
	: LINEAR? KEY
	;

partitionDefinition
	: PARTITION uid VALUES LESS THAN '(' partitionDefinerAtom (',' partitionDefinerAtom)* ')'
		partitionOption1*
		('(' subpartitionDefinition (',' subpartitionDefinition)* ')')?                  #partitionComparison
	| PARTITION uid VALUES LESS THAN partitionDefinerAtom
		partitionOption1*
		('(' subpartitionDefinition (',' subpartitionDefinition)* ')')?                  #partitionComparison
	| PARTITION uid VALUES IN '(' partitionDefinerAtom (',' partitionDefinerAtom)* ')'
		partitionOption1*
		('(' subpartitionDefinition (',' subpartitionDefinition)* ')')?                  #partitionListAtom
	| PARTITION uid VALUES IN '(' partitionDefinerVector (',' partitionDefinerVector)* ')'
		partitionOption1*
		('(' subpartitionDefinition (',' subpartitionDefinition)* ')')?                  #partitionListVector
	| PARTITION uid partitionOption1*
		('(' subpartitionDefinition (',' subpartitionDefinition)* ')')?                  #partitionSimple
	;

partitionDefinerAtom
	: constant
	| expression
	| MAXVALUE
	;

partitionDefinerVector
	: '(' partitionDefinerAtom (',' partitionDefinerAtom)+ ')'
	;

subpartitionDefinition
	: SUBPARTITION uid partitionOption1*
	;

/*
 * An option of a partition or subpartition. A TABLESPACE option is kept apart from the others,
 * which DM has no equivalent for.
 */
partitionOption1
	: partTableSpace
	| otherPartitionOption
	;

partTableSpace
	: {_input.LA(1) == TABLESPACE}? partitionOption
	;

otherPartitionOption
	: partitionOption
	;

partitionOption
	: DEFAULT? STORAGE? ENGINE '='? engineName                                           #partitionOptionEngine
	| COMMENT '='? comment=STRING_LITERAL                                                #partitionOptionComment
	| DATA DIRECTORY '='? dataDirectory=STRING_LITERAL                                   #partitionOptionDataDirectory
	| INDEX DIRECTORY '='? indexDirectory=STRING_LITERAL                                 #partitionOptionIndexDirectory
	| MAX_ROWS '='? maxRows=decimalLiteral                                               #partitionOptionMaxRows
	| MIN_ROWS '='? minRows=decimalLiteral                                               #partitionOptionMinRows
	| TABLESPACE '='? tablespace=uid                                                     #partitionOptionTablespace
	| NODEGROUP '='? nodegroup=uid                                                       #partitionOptionNodeGroup
	;

// ================================================================================================
// ALTER statements

alterDatabase
	: ALTER databaseOrSchema uid? createDatabaseOption+                                  #alterSimpleDatabase
	| ALTER databaseOrSchema uid UPGRADE DATA DIRECTORY NAME                             #alterUpgradeName
	;

alterEvent
	: ALTER ownerStatement? EVENT fullId
		(ON SCHEDULE scheduleExpression)?
		(ON COMPLETION NOT? PRESERVE)?
		(RENAME TO fullId)? enableType?
		(COMMENT STRING_LITERAL)?
		(DO routineBody)?
	;

alterFunction
	: ALTER FUNCTION fullId routineOption*
	;

alterInstance
	: ALTER INSTANCE ROTATE INNODB MASTER KEY
	;

alterLogfileGroup
	: ALTER LOGFILE GROUP uid ADD UNDOFILE STRING_LITERAL
		(INITIAL_SIZE '='? fileSizeLiteral)? WAIT? ENGINE '='? engineName
	;

alterProcedure
	: ALTER PROCEDURE fullId routineOption*
	;

alterServer
	: ALTER SERVER uid OPTIONS '(' serverOption (',' serverOption)* ')'
	;

/*
 * ALTER, the ONLINE/OFFLINE and IGNORE nodes (present even when empty), TABLE and the table name
 * come first, so the list of alterations is always child 5. Each alteration reports the ALTER
 * TABLE statement as its parent: the rules that turn an alteration into a statement of its own
 * (ADD INDEX into CREATE INDEX ... ON <table>) read the table name from there.
 */
alterTable
	: ALTER alterTableOnOffLine alterTableIgnore TABLE name=tableName
		(
			alterTableDefinitions
			{
				for (ParseTree definition : $alterTableDefinitions.ctx.children) {
					if (definition instanceof ParserRuleContext) {
						((ParserRuleContext) definition).setParent($ctx);
					}
				}
			}
		)?
		partitionDefinitions?
	;

alterTableDefinitions
	: alterSpecification (',' alterSpecification)*
	;

alterTableOnOffLine
	: (ONLINE | OFFLINE)?
	;

alterTableIgnore
	: IGNORE?
	;

alterTablespace
	: ALTER UNDO? TABLESPACE uid (objectAction=ADD | objectAction=DROP) DATAFILE STRING_LITERAL
		alterTablespaceInitial? alterTablespaceOption
	| ALTER UNDO? TABLESPACE uid (SET (ACTIVE | INACTIVE) | RENAME TO uid | engine)
	;

alterTablespaceInitial
	: INITIAL_SIZE '=' fileSizeLiteral
	;

alterTablespaceOption
	: WAIT? ENGINE '='? engineName
	;

alterView
	: ALTER algorithm? ownerStatement? viewSecurity?
		VIEW fullId ('(' uidList ')')? AS selectStatement
		(WITH (checkOpt=CASCADED | checkOpt=LOCAL)? CHECK OPTION)?
	;

addColumnOrder
	: FIRST
	| AFTER uid
	;

constraintIndexName
	: uid
	;

dropCheckKey
	: CHECK
	| CONSTRAINT
	;

alterSpecification
	: tableOptions                                                                       #alterByTableOption
	| ADD COLUMN? uid columnDefinition addColumnOrder?                                   #alterByAddColumn
	| ADD COLUMN? '(' uid columnDefinition (',' uid columnDefinition)* ')'               #alterByAddColumns
	| ADD indexFormat uid? indexType? indexColumnNames indexOption*                      #alterByAddIndex
	| ADD constraintWithName? PRIMARY KEY constraintIndexName? indexType?
		indexColumnNames indexOption*                                                    #alterByAddPrimaryKey
	| ADD constraintWithName? UNIQUE indexFormat? uid? indexType?
		indexColumnNames indexOption*                                                    #alterByAddUniqueKey
	| ADD (FULLTEXT | SPATIAL) indexFormat? uid? indexColumnNames indexOption*           #alterByAddSpecialIndex
	| ADD constraintWithName? FOREIGN KEY constraintIndexName? indexColumnNames
		referenceDefinition                                                              #alterByAddForeignKey
	| ADD constraintWithName? CHECK '(' expression ')' (NOT? ENFORCED)?                  #alterByAddCheckTableConstraint
	| ALTER dropCheckKey uid NOT? ENFORCED                                               #alterByAlterCheckTableConstraint
	| ALGORITHM '='? (algType=DEFAULT | algType=INSTANT | algType=INPLACE | algType=COPY) #alterBySetAlgorithm
	| ALTER COLUMN? uid (SET DEFAULT defaultValue | DROP DEFAULT)                        #alterByChangeDefault
	| CHANGE COLUMN? oldColumn=uid newColumn=uid columnDefinition addColumnOrder?        #alterByChangeColumn
	| RENAME COLUMN oldColumn=uid TO newColumn=uid                                       #alterByRenameColumn
	| LOCK '='? (lockType=DEFAULT | lockType=NONE | lockType=SHARED | lockType=EXCLUSIVE) #alterByLock
	| MODIFY COLUMN? uid columnDefinition addColumnOrder?                                #alterByModifyColumn
	| DROP COLUMN? uid RESTRICT?                                                         #alterByDropColumn
	| DROP dropCheckKey uid                                                              #alterByDropConstraintCheck
	| DROP PRIMARY KEY                                                                   #alterByDropPrimaryKey
	| DROP indexFormat uid                                                               #alterByDropIndex
	| RENAME indexFormat uid TO uid                                                      #alterByRenameIndex
	| ALTER COLUMN? uid SET (VISIBLE | INVISIBLE)                                        #alterByAlterColumnDefault
	| ALTER INDEX uid (VISIBLE | INVISIBLE)                                              #alterByAlterIndexVisibility
	| DROP FOREIGN KEY uid                                                               #alterByDropForeignKey
	| DISABLE KEYS                                                                       #alterByDisableKeys
	| ENABLE KEYS                                                                        #alterByEnableKeys
	| RENAME (renameFormat=TO | renameFormat=AS)? fullId                                 #alterByRename
	| ORDER BY uidList                                                                   #alterByOrder
	| CONVERT TO (CHARACTER SET | CHARSET) charsetName (COLLATE collationName)?          #alterByConvertCharset
	| DEFAULT? CHARACTER SET '=' charsetName (COLLATE '='? collationName)?               #alterByDefaultCharset
	| DISCARD TABLESPACE                                                                 #alterByDiscardTablespace
	| IMPORT TABLESPACE                                                                  #alterByImportTablespace
	| FORCE                                                                              #alterByForce
	| (validationFormat=WITHOUT | validationFormat=WITH) VALIDATION                      #alterByValidate
	| ADD COLUMN? '(' createDefinition (',' createDefinition)* ')'                       #alterByAddDefinitions
	| alterPartitionSpecification                                                        #alterPartition
	;

alterPartitionSpecification
	: ADD PARTITION '(' partitionDefinition (',' partitionDefinition)* ')'               #alterByAddPartition
	| DROP PARTITION uidList                                                             #alterByDropPartition
	| DISCARD PARTITION (uidList | ALL) TABLESPACE                                       #alterByDiscardPartition
	| IMPORT PARTITION (uidList | ALL) TABLESPACE                                        #alterByImportPartition
	| TRUNCATE PARTITION (uidList | ALL)                                                 #alterByTruncatePartition
	| COALESCE PARTITION decimalLiteral                                                  #alterByCoalescePartition
	| REORGANIZE PARTITION uidList INTO
		'(' partitionDefinition (',' partitionDefinition)* ')'                           #alterByReorganizePartition
	| EXCHANGE PARTITION uid WITH TABLE tableName
		((validationFormat=WITH | validationFormat=WITHOUT) VALIDATION)?                 #alterByExchangePartition
	| ANALYZE PARTITION (uidList | ALL)                                                  #alterByAnalyzePartition
	| CHECK PARTITION (uidList | ALL)                                                    #alterByCheckPartition
	| OPTIMIZE PARTITION (uidList | ALL)                                                 #alterByOptimizePartition
	| REBUILD PARTITION (uidList | ALL)                                                  #alterByRebuildPartition
	| REPAIR PARTITION (uidList | ALL)                                                   #alterByRepairPartition
	| REMOVE PARTITIONING                                                                #alterByRemovePartitioning
	| UPGRADE PARTITIONING                                                               #alterByUpgradePartitioning
	;

// ================================================================================================
// DROP, RENAME, TRUNCATE

dropDatabase
	: DROP databaseOrSchema ifExists? uid
	;

dropEvent
	: DROP EVENT ifExists? fullId
	;

/*
 * The index name is child 2, or child 3 after ONLINE/OFFLINE.
 */
dropIndex
	: DROP INDEX (intimeAction=ONLINE | intimeAction=OFFLINE)? uid ON tableName
		(createIndexAlgorithm | index_lock)* waitNowaitClause?
	;

dropLogfileGroup
	: DROP LOGFILE GROUP uid ENGINE '='? engineName
	;

dropProcedure
	: DROP PROCEDURE ifExists? fullId
	;

dropFunction
	: DROP FUNCTION ifExists? fullId
	;

dropServer
	: DROP SERVER ifExists? uid
	;

dropTable
	: DROP TEMPORARY? TABLE ifExists? tables waitNowaitClause? (dropType=RESTRICT | dropType=CASCADE)?
	;

dropTablespace
	: DROP UNDO? TABLESPACE uid (ENGINE '='? engineName)?
	;

dropTrigger
	: DROP TRIGGER ifExists? fullId
	;

dropView
	: DROP VIEW ifExists? fullId (',' fullId)* (dropType=RESTRICT | dropType=CASCADE)?
	;

dropRole
	: DROP ROLE ifExists? roleName (',' roleName)*
	;

setRole
	: SET DEFAULT ROLE (NONE | ALL | roleName (',' roleName)*) TO userName (',' userName)*
	| SET ROLE roleOption
	;

renameTable
	: RENAME TABLE renameTableClause (',' renameTableClause)*
	;

renameTableClause
	: tableName TO tableName
	;

truncateTable
	: TRUNCATE TABLE? tableName
	;

// ================================================================================================
// Data manipulation

callStatement
	: CALL fullId ('(' (constants | expressions)? ')')?
	;

deleteStatement
	: singleDeleteStatement
	| multipleDeleteStatement
	;

doStatement
	: DO expressions
	;

handlerStatement
	: handlerOpenStatement
	| handlerReadIndexStatement
	| handlerReadStatement
	| handlerCloseStatement
	;

insertStatement
	: INSERT insertPriority? insertIgnore? INTO? tableName
		(PARTITION '(' partitions=uidList? ')')?
		(
			('(' columns=fullColumnNameList? ')')? insertStatementValue (AS? rowAlias=uid)?
			| insertStatementSet
		)
		insertOnDuplicate?
	;

insertPriority
	: LOW_PRIORITY
	| DELAYED
	| HIGH_PRIORITY
	;

insertIgnore
	: IGNORE
	;

insertOnDuplicate
	: ON DUPLICATE KEY UPDATE updatedElement (',' updatedElement)*
	;

loadDataStatement
	: LOAD DATA (priority=LOW_PRIORITY | priority=CONCURRENT)? LOCAL? INFILE filename=STRING_LITERAL
		(violation=REPLACE | violation=IGNORE)? INTO TABLE tableName
		(PARTITION '(' uidList ')')?
		(CHARACTER SET charset=charsetName)?
		((fieldsFormat=FIELDS | fieldsFormat=COLUMNS) selectFieldsInto+)?
		(LINES selectLinesInto+)?
		(IGNORE decimalLiteral (linesFormat=LINES | linesFormat=ROWS))?
		('(' assignmentField (',' assignmentField)* ')')?
		(SET updatedElement (',' updatedElement)*)?
	;

/*
 * tag is the ROWS IDENTIFIED BY string, which has to be a quoted <tag>.
 */
loadXmlStatement
	: LOAD XML (priority=LOW_PRIORITY | priority=CONCURRENT)? LOCAL? INFILE filename=STRING_LITERAL
		(violation=REPLACE | violation=IGNORE)? INTO TABLE tableName
		(CHARACTER SET charset=charsetName)?
		(ROWS IDENTIFIED BY tag=STRING_LITERAL)?
		(IGNORE decimalLiteral (linesFormat=LINES | linesFormat=ROWS))?
		('(' assignmentField (',' assignmentField)* ')')?
		(SET updatedElement (',' updatedElement)*)?
	;

replaceStatement
	: REPLACE (priority=LOW_PRIORITY | priority=DELAYED)? INTO? tableName
		(PARTITION '(' partitions=uidList ')')?
		(
			('(' columns=uidList ')')? insertStatementValue
			| insertStatementSet
		)
	;

/*
 * SET col = value, ... of INSERT and REPLACE (DM takes a column list and VALUES).
 */
insertStatementSet
	: SET updatedElement (',' updatedElement)*
	;

/*
 * simpleSelect has to stay the first alternative: SelectPrediction (in the members above) predicts
 * it as alternative 1.
 */
selectStatement
	: querySpecification lockClause?                                                     #simpleSelect
	| queryExpression lockClause?                                                        #parenthesisSelect
	| querySpecificationNointo unionStatement+
		(UNION (unionType=ALL | unionType=DISTINCT)? (querySpecification | queryExpression))?
		orderByClause? limitClause? lockClause?                                          #unionSelect
	| queryExpressionNointo unionParenthesis+
		(UNION (unionType=ALL | unionType=DISTINCT)? queryExpression)?
		orderByClause? limitClause? lockClause?                                          #unionParenthesisSelect
	| querySpecificationNointo (',' lateralStatement)+                                   #withLateralStatement
	;

updateStatement
	: singleUpdateStatement
	| multipleUpdateStatement
	;

valuesStatement
	: VALUES '(' expressionsWithDefaults? ')' (',' '(' expressionsWithDefaults? ')')*
	| VALUES ROW '(' expressionsWithDefaults? ')' (',' ROW '(' expressionsWithDefaults? ')')*
	;

insertStatementValue
	: selectStatement
	| insertStatementValueFormat '(' expressionsWithDefaults? ')'
		(',' '(' expressionsWithDefaults? ')')*
	;

insertStatementValueFormat
	: VALUES
	| VALUE
	;

/*
 * Column, '=' and value: the value is child 2.
 */
updatedElement
	: fullColumnName '=' (expression | DEFAULT)
	;

assignmentField
	: uid
	| localID
	;

lockClause
	: FOR UPDATE (OF tables)? (NOWAIT | SKIP_ LOCKED)?
	| FOR SHARE (OF tables)? (NOWAIT | SKIP_ LOCKED)?
	| lockClause_lock
	;

lockClause_lock
	: LOCK IN SHARE MODE
	;

// ------------------------------------------------------------------------------------------------
// DELETE, HANDLER, UPDATE

deleteOption
	: LOW_PRIORITY
	| QUICK
	| IGNORE
	;

singleDeleteStatement
	: DELETE deleteOption* FROM tableName (AS? tableAlias=uid)?
		(PARTITION '(' uidList ')')?
		(WHERE expression)?
		orderByClause? (LIMIT limitClauseAtom)?
	;

multipleDeleteStatement
	: DELETE deleteOption*
		(
			tableName ('.' '*')? (',' tableName ('.' '*')?)* FROM tableSources
			| FROM tableName ('.' '*')? (',' tableName ('.' '*')?)* USING tableSources
		)
		(WHERE expression)?
	;

handlerOpenStatement
	: HANDLER tableName OPEN (AS? uid)?
	;

handlerReadIndexStatement
	: HANDLER tableName READ index=uid
		(
			comparisonOperator '(' constants ')'
			| (moveOrder=FIRST | moveOrder=NEXT | moveOrder=PREV | moveOrder=LAST)
		)
		(WHERE expression)? (LIMIT limitClauseAtom)?
	;

handlerReadStatement
	: HANDLER tableName READ (moveOrder=FIRST | moveOrder=NEXT)
		(WHERE expression)? (LIMIT limitClauseAtom)?
	;

handlerCloseStatement
	: HANDLER tableName CLOSE
	;

updateOption
	: LOW_PRIORITY
	| IGNORE
	;

singleUpdateStatement
	: UPDATE updateOption* tableName (AS? uid)?
		SET updatedElement (',' updatedElement)*
		(WHERE expression)? orderByClause? limitClause?
	;

multipleUpdateStatement
	: UPDATE updateOption* tableSources
		SET updatedElement (',' updatedElement)*
		(WHERE expression)?
	;

// ------------------------------------------------------------------------------------------------
// Query parts

orderByClause
	: ORDER BY orderByExpression (',' orderByExpression)*
	;

orderByExpression
	: expression (order=ASC | order=DESC)?
	;

tableSources
	: tableSource (',' tableSource)*
	;

tableSource
	: tableSourceItem joinPart*                                                          #tableSourceBase
	| '(' tableSourceItem joinPart* ')'                                                  #tableSourceNested
	| jsonTable                                                                          #tableJson
	;

/*
 * A parenthesized list of table sources has them as child 1.
 */
tableSourceItem
	: tableName (PARTITION '(' uidList ')')? (AS? tableAlias=uid)? indexHints?           #atomTableItem
	| LATERAL? (selectStatement | '(' parenthesisSubquery=selectStatement ')')
		AS? tableAlias=uid ('(' uidList ')')?                                            #subqueryTableItem
	| '(' tableSources ')'                                                               #tableSourcesItem
	;

indexHints
	: indexHint (','? indexHint)*
	;

indexHint
	: (indexHintAction=USE | indexHintAction=IGNORE | indexHintAction=FORCE) (keyFormat=INDEX | keyFormat=KEY)
		(FOR indexHintType)? '(' uidList? ')'
	;

indexHintType
	: JOIN
	| ORDER BY
	| GROUP BY
	;

/*
 * A [INNER] JOIN without a condition (simpleInnerJoin) is written as a plain list of tables for DM.
 */
joinPart
	: INNER? JOIN tableSourceItem                                                        #simpleInnerJoin
	| (INNER | CROSS)? JOIN LATERAL? tableSourceItem joinSpec*                           #innerJoin
	| straightJoinKey tableSourceItem (ON expression)?                                   #straightJoin
	| (LEFT | RIGHT) OUTER? JOIN LATERAL? tableSourceItem joinSpec+                      #outerJoin
	| NATURAL (INNER | (LEFT | RIGHT) OUTER?)? JOIN tableSourceItem                      #naturalJoin
	;

straightJoinKey
	: STRAIGHT_JOIN
	;

joinSpec
	: ON expression
	| USING '(' uidList ')'
	;

queryExpression
	: '(' querySpecification ')'
	| '(' queryExpression ')'
	;

queryExpressionNointo
	: '(' querySpecificationNointo ')'
	| '(' queryExpressionNointo ')'
	;

/*
 * INTO stands after the select list or at the end.
 */
querySpecification
	: SELECT selectSpec* selectElements selectIntoExpression? fromClause? groupByClause?
		havingClause? windowClause? orderByClause? limitClause? selectIntoExpression?
	;

querySpecificationNointo
	: SELECT selectSpec* selectElements fromClause? groupByClause? havingClause?
		windowClause? orderByClause? limitClause?
	;

unionParenthesis
	: UNION (unionType=ALL | unionType=DISTINCT)? queryExpressionNointo
	;

unionStatement
	: UNION (unionType=ALL | unionType=DISTINCT)? (querySpecificationNointo | queryExpressionNointo)
	;

lateralStatement
	: LATERAL
		(
			querySpecificationNointo
			| queryExpressionNointo
			| '(' (querySpecificationNointo | queryExpressionNointo) ')' (AS? uid)?
		)
	;

jsonTable
	: JSON_TABLE '(' STRING_LITERAL ',' STRING_LITERAL COLUMNS '(' jsonColumnList ')' ')'
		(AS? uid)?
	;

jsonColumnList
	: jsonColumn (',' jsonColumn)*
	;

jsonColumn
	: fullColumnName
		(
			FOR ORDINALITY
			| dataType
				(
					PATH STRING_LITERAL jsonOnEmpty? jsonOnError?
					| EXISTS PATH STRING_LITERAL
				)
		)
	| NESTED PATH? STRING_LITERAL COLUMNS '(' jsonColumnList ')'
	;

jsonOnEmpty
	: (NULL_LITERAL | ERROR | DEFAULT defaultValue) ON EMPTY
	;

jsonOnError
	: (NULL_LITERAL | ERROR | DEFAULT defaultValue) ON ERROR
	;

selectSpec
	: ALL
	| selectDistinct
	| HIGH_PRIORITY
	| STRAIGHT_JOIN
	| SQL_SMALL_RESULT
	| SQL_BIG_RESULT
	| SQL_BUFFER_RESULT
	| SQL_CACHE
	| SQL_NO_CACHE
	| SQL_CALC_FOUND_ROWS
	;

selectDistinct
	: DISTINCT
	| DISTINCTROW
	;

selectElements
	: (star='*' | selectElement) (',' selectElement)*
	;

/*
 * An element that is a function call has it as a direct child. An assignment to a user variable
 * (@v := ...) in front of an element has a node of its own, which DM has no form for. A quoted
 * string is a constant here, not a column.
 */
selectElement
	: fullId '.' '*'                                                                     #selectStarElement
	| {_input.LA(1) != STRING_LITERAL && _input.LA(1) != DQUOTA_STRING}?
		selectElementExpressionName? fullColumnName alias?                               #selectColumnElement
	| assign? functionCall alias?                                                        #selectFunctionElement
	| assign? expression alias?                                                          #selectExpressionElement
	;

selectElementExpressionName
	: localID VAR_ASSIGN
	;

alias
	: AS? uid
	;

assign
	: localID VAR_ASSIGN
	;

selectIntoExpression
	: INTO assignmentField (',' assignmentField)*                                        #selectIntoVariables
	| INTO DUMPFILE STRING_LITERAL                                                       #selectIntoDumpFile
	| INTO OUTFILE filename=STRING_LITERAL
		(CHARACTER SET charset=charsetName)?
		((fieldsFormat=FIELDS | fieldsFormat=COLUMNS) selectFieldsInto+)?
		(LINES selectLinesInto+)?                                                        #selectIntoTextFile
	;

selectFieldsInto
	: TERMINATED BY terminationField=STRING_LITERAL
	| OPTIONALLY? ENCLOSED BY enclosion=STRING_LITERAL
	| ESCAPED BY escaping=STRING_LITERAL
	;

selectLinesInto
	: STARTING BY starting=STRING_LITERAL
	| TERMINATED BY terminationLine=STRING_LITERAL
	;

fromClause
	: FROM tableSources (WHERE whereExpr=expression)?
	;

/*
 * GROUP, BY, the items and the commas between them, then WITH ROLLUP: all direct children.
 */
groupByClause
	: GROUP BY groupByItem (',' groupByItem)* (WITH ROLLUP)?
	;

havingClause
	: HAVING havingExpr=expression
	;

windowClause
	: WINDOW windowName AS '(' windowSpec ')' (',' windowName AS '(' windowSpec ')')*
	;

groupByItem
	: expression groupByItemOrder?
	;

groupByItemOrder
	: ASC
	| DESC
	;

limitClause
	: LIMIT
		(
			(offset=limitClauseAtom ',')? limit=limitClauseAtom
			| limit=limitClauseAtom OFFSET offset=limitClauseAtom
		)
	;

limitClauseAtom
	: decimalLiteral
	| mysqlVariable
	| simpleId
	;

// ================================================================================================
// Transactions and locks

/*
 * START TRANSACTION alone has two children.
 */
startTransaction
	: START TRANSACTION (transactionMode (',' transactionMode)*)?
	;

beginWork
	: BEGIN WORK?
	;

commitWork
	: COMMIT WORK? commitWorkChain? commitWorkRelease?
	;

commitWorkChain
	: AND NO? CHAIN
	;

commitWorkRelease
	: NO? RELEASE
	;

rollbackWork
	: ROLLBACK rollbackWorkOption*
	;

rollbackWorkOption
	: WORK
	| AND NO? CHAIN
	| NO? RELEASE
	;

savepointStatement
	: SAVEPOINT uid
	;

rollbackStatement
	: ROLLBACK WORK? TO SAVEPOINT? uid
	;

releaseStatement
	: RELEASE SAVEPOINT uid
	;

/*
 * LOCK, TABLE or TABLES (child 1), then the tables as direct children.
 */
lockTables
	: LOCK (TABLE | TABLES) lockTableElement (',' lockTableElement)* waitNowaitClause?
	;

unlockTables
	: UNLOCK TABLES
	;

setAutocommitStatement
	: SET AUTOCOMMIT '=' autocommitValue=decimalLiteral
	;

/*
 * SET, GLOBAL or SESSION if given, TRANSACTION, then the characteristics and the commas between
 * them.
 */
setTransactionStatement
	: SET (transactionContext=GLOBAL | transactionContext=SESSION)? TRANSACTION
		transactionOption (',' transactionOption)*
	;

transactionMode
	: transactionModeSnapshot
	| READ WRITE
	| READ ONLY
	;

transactionModeSnapshot
	: WITH CONSISTENT SNAPSHOT
	;

lockTableElement
	: tableName lockTableElementAs? lockAction
	;

lockTableElementAs
	: AS? uid
	;

lockAction
	: lockActionRead
	| lockActionWrite
	;

lockActionRead
	: READ LOCAL?
	;

lockActionWrite
	: lockActionWritePriority? WRITE
	;

lockActionWritePriority
	: LOW_PRIORITY
	;

transactionOption
	: ISOLATION LEVEL transactionLevel
	| READ WRITE
	| READ ONLY
	;

transactionLevel
	: REPEATABLE READ
	| READ COMMITTED
	| READ UNCOMMITTED
	| SERIALIZABLE
	;

// ================================================================================================
// Replication

changeMaster
	: CHANGE MASTER TO masterOption (',' masterOption)* channelOption?
	;

changeReplicationFilter
	: CHANGE REPLICATION FILTER replicationFilter (',' replicationFilter)*
	;

purgeBinaryLogs
	: PURGE (purgeFormat=BINARY | purgeFormat=MASTER) LOGS
		(TO fileName=STRING_LITERAL | BEFORE timeValue=STRING_LITERAL)
	;

resetMaster
	: RESET MASTER
	;

resetSlave
	: RESET SLAVE ALL? channelOption?
	;

startSlave
	: START SLAVE (threadType (',' threadType)*)?
		(UNTIL untilOption)?
		connectionOption* channelOption?
	;

stopSlave
	: STOP SLAVE (threadType (',' threadType)*)?
	;

startGroupReplication
	: START GROUP_REPLICATION
	;

stopGroupReplication
	: STOP GROUP_REPLICATION
	;

masterOption
	: stringMasterOption '=' STRING_LITERAL                                              #masterStringOption
	| decimalMasterOption '=' decimalLiteral                                             #masterDecimalOption
	| boolMasterOption '=' boolVal=decimalLiteral                                        #masterBoolOption
	| MASTER_HEARTBEAT_PERIOD '=' REAL_LITERAL                                           #masterRealOption
	| IGNORE_SERVER_IDS '=' '(' (uid (',' uid)*)? ')'                                    #masterUidListOption
	;

stringMasterOption
	: MASTER_BIND
	| MASTER_HOST
	| MASTER_USER
	| MASTER_PASSWORD
	| MASTER_LOG_FILE
	| RELAY_LOG_FILE
	| MASTER_SSL_CA
	| MASTER_SSL_CAPATH
	| MASTER_SSL_CERT
	| MASTER_SSL_CRL
	| MASTER_SSL_CRLPATH
	| MASTER_SSL_KEY
	| MASTER_SSL_CIPHER
	| MASTER_TLS_VERSION
	;

decimalMasterOption
	: MASTER_PORT
	| MASTER_CONNECT_RETRY
	| MASTER_RETRY_COUNT
	| MASTER_DELAY
	| MASTER_LOG_POS
	| RELAY_LOG_POS
	;

boolMasterOption
	: MASTER_AUTO_POSITION
	| MASTER_SSL
	| MASTER_SSL_VERIFY_SERVER_CERT
	;

channelOption
	: FOR CHANNEL STRING_LITERAL
	;

replicationFilter
	: REPLICATE_DO_DB '=' '(' uidList ')'                                                #doDbReplication
	| REPLICATE_IGNORE_DB '=' '(' uidList ')'                                            #ignoreDbReplication
	| REPLICATE_DO_TABLE '=' '(' tables ')'                                              #doTableReplication
	| REPLICATE_IGNORE_TABLE '=' '(' tables ')'                                          #ignoreTableReplication
	| REPLICATE_WILD_DO_TABLE '=' '(' simpleStrings ')'                                  #wildDoTableReplication
	| REPLICATE_WILD_IGNORE_TABLE '=' '(' simpleStrings ')'                              #wildIgnoreTableReplication
	| REPLICATE_REWRITE_DB '=' '(' tablePair (',' tablePair)* ')'                        #rewriteDbReplication
	;

tablePair
	: '(' firstTable=tableName ',' secondTable=tableName ')'
	;

threadType
	: IO_THREAD
	| SQL_THREAD
	;

untilOption
	: (gtids=SQL_BEFORE_GTIDS | gtids=SQL_AFTER_GTIDS) '=' gtuidSet                      #gtidsUntilOption
	| MASTER_LOG_FILE '=' STRING_LITERAL ',' MASTER_LOG_POS '=' decimalLiteral           #masterLogUntilOption
	| RELAY_LOG_FILE '=' STRING_LITERAL ',' RELAY_LOG_POS '=' decimalLiteral             #relayLogUntilOption
	| SQL_AFTER_MTS_GAPS                                                                 #sqlGapsUntilOption
	;

connectionOption
	: USER '=' conOptUser=STRING_LITERAL                                                 #userConnectionOption
	| PASSWORD '=' conOptPassword=STRING_LITERAL                                         #passwordConnectionOption
	| DEFAULT_AUTH '=' conOptDefAuth=STRING_LITERAL                                      #defaultAuthConnectionOption
	| PLUGIN_DIR '=' conOptPluginDir=STRING_LITERAL                                      #pluginDirConnectionOption
	;

gtuidSet
	: uuidSet (',' uuidSet)*
	| STRING_LITERAL
	;

xaStartTransaction
	: XA (xaStart=START | xaStart=BEGIN) xid (xaAction=JOIN | xaAction=RESUME)?
	;

xaEndTransaction
	: XA END xid (SUSPEND (FOR MIGRATE)?)?
	;

xaPrepareStatement
	: XA PREPARE xid
	;

xaCommitWork
	: XA COMMIT xid (ONE PHASE)?
	;

xaRollbackWork
	: XA ROLLBACK xid
	;

xaRecoverWork
	: XA RECOVER (CONVERT xid)?
	;

// ================================================================================================
// Prepared statements

/*
 * PREPARE, the name (child 1), FROM, the statement text (child 3).
 */
prepareStatement
	: PREPARE uid FROM (query=STRING_LITERAL | variable=localID)
	;

/*
 * EXECUTE, the name (child 1), then USING and the variables.
 */
executeStatement
	: EXECUTE uid (USING userVariables)?
	;

deallocatePrepare
	: (dropFormat=DEALLOCATE | dropFormat=DROP) PREPARE uid
	;

// ================================================================================================
// Stored program bodies

/*
 * The body of a procedure, function, trigger or event: a BEGIN ... END block or one statement.
 */
routineBody
	: blockStatement
	| sqlStatement
	;

/*
 * [label:] BEGIN, the declarations, the statements, END [label]. The declarations are direct
 * children and each carries its semicolon, so that they can be moved in front of BEGIN (the DM
 * DECLARE section) and the handlers in front of END (the DM EXCEPTION section).
 */
blockStatement
	: beginStatementId? beginStatement
		(declareVariable | declareCondition | declareCursor | declareHandler)*
		procedureSqlStatement*
		endStatement endStatementId?
	;

beginStatement
	: BEGIN
	;

beginStatementId
	: uid ':'
	;

endStatement
	: END
	;

endStatementId
	: uid
	;

caseStatement
	: CASE (uid | expression)? caseAlternative+
		(ELSE procedureSqlStatement+)?
		END CASE
	;

ifStatement
	: IF expression THEN thenStatements+=procedureSqlStatement+
		elifAlternative*
		(ELSE elseStatements+=procedureSqlStatement+)?
		END IF
	;

iterateStatement
	: ITERATE uid
	;

leaveStatement
	: LEAVE uid
	;

/*
 * The label in front of a loop (label:).
 */
uidStatement
	: uid ':'
	;

loopStatement
	: uidStatement? LOOP procedureSqlStatement+ END LOOP uid?
	;

repeatStatement
	: uidStatement? REPEAT procedureSqlStatement+ UNTIL expression repeatStatementEnd
	;

repeatStatementEnd
	: END REPEAT uid?
	;

returnStatement
	: RETURN expression
	;

/*
 * DO and the WHILE after END are nodes of their own: DM writes WHILE ... LOOP ... END LOOP.
 */
whileStatement
	: uidStatement? WHILE expression whileStatementDo procedureSqlStatement+
		END whileStatementEndWhile uid?
	;

whileStatementDo
	: DO
	;

whileStatementEndWhile
	: WHILE
	;

cursorStatement
	: CLOSE uid                                                                          #closeCursor
	| FETCH (NEXT? from=FROM)? uid INTO uidList                                          #fetchCursor
	| OPEN uid                                                                           #openCursor
	;

declareVariable
	: DECLARE uidList dataType (DEFAULT expression)? SEMI
	;

/*
 * DECLARE, the name, CONDITION (child 2), FOR and the code.
 */
declareCondition
	: DECLARE uid CONDITION FOR (decimalLiteral | SQLSTATE VALUE? STRING_LITERAL) SEMI
	;

declareCursor
	: DECLARE uid CURSOR FOR selectStatement SEMI
	;

/*
 * DECLARE, the action, HANDLER and FOR, then the conditions from child 4 on and the handler
 * statement (with its semicolon).
 */
declareHandler
	: DECLARE (handlerAction=CONTINUE | handlerAction=EXIT | handlerAction=UNDO) HANDLER FOR
		handlerConditionValue (',' handlerConditionValue)*
		procedureSqlStatement
	;

handlerConditionValue
	: decimalLiteral                                                                     #handlerConditionCode
	| SQLSTATE VALUE? STRING_LITERAL                                                     #handlerConditionState
	| uid                                                                                #handlerConditionName
	| SQLWARNING                                                                         #handlerConditionWarning
	| NOT FOUND                                                                          #handlerConditionNotfound
	| SQLEXCEPTION                                                                       #handlerConditionException
	;

/*
 * A statement of a stored program body, with its semicolon.
 */
procedureSqlStatement
	: (compoundStatement | sqlStatement) SEMI
	;

caseAlternative
	: WHEN (constant | expression) THEN procedureSqlStatement+
	;

elifAlternative
	: ELSEIF expression THEN procedureSqlStatement+
	;

// ================================================================================================
// Accounts and privileges

/*
 * The forms are tried in this order: a 5.6 ALTER USER ... PASSWORD EXPIRE, the 8.0 form (which
 * also takes every 5.7 statement), the 5.7 form, DEFAULT ROLE, and USER() IDENTIFIED BY.
 */
alterUser
	: ALTER USER userSpecification (',' userSpecification)*                              #alterUserMysqlV56
	| ALTER USER alterUserIfExists? userAuthOption (',' userAuthOption)*
		require?
		(WITH userResourceOption+)?
		(userPasswordOption | userPasswordOptionExtends | userLockOption)*
		commentAndAttribute?                                                             #alterUserMysqlV80
	| ALTER USER alterUserIfExists? userAuthOption (',' userAuthOption)*
		require?
		(WITH userResourceOption+)?
		(userPasswordOption | userLockOption)*                                           #alterUserMysqlV57
	| ALTER USER ifExists? userName DEFAULT ROLE roleOption                              #alterUserRoleMysqlV80
	| ALTER USER ifExists? userFunctionIdentification                                    #alterUserMysqlUserFunc
	;

alterUserIfExists
	: IF EXISTS
	;

require
	: REQUIRE (tlsNone=NONE | tlsOption (AND? tlsOption)*)
	;

commentAndAttribute
	: COMMENT STRING_LITERAL
	| ATTRIBUTE STRING_LITERAL
	;

/*
 * As for ALTER USER: the 5.6 form, then the 8.0 form, then the 5.7 form.
 */
createUser
	: CREATE USER userAuthOption (',' userAuthOption)*                                   #createUserMysqlV56
	| CREATE USER ifNotExists? userAuthOption (',' userAuthOption)*
		createUserDefaultRole?
		require?
		(WITH userResourceOption+)?
		(userPasswordOption | userPasswordOptionExtends | userLockOption)*
		commentAndAttribute?                                                             #createUserMysqlV80
	| CREATE USER ifNotExists? userAuthOption (',' userAuthOption)*
		require?
		(WITH userResourceOption+)?
		(userPasswordOption | userLockOption)*                                           #createUserMysqlV57
	;

dropUser
	: DROP USER ifExists? userName (',' userName)*
	;

/*
 * The privileges (child 1 is the first one), ON, the object type, the level, TO and the
 * grantees as direct children.
 */
grantStatement
	: GRANT privelegeClause (',' privelegeClause)* ON privilegeObject? privilegeLevel
		TO userAuthOption (',' userAuthOption)*
		require?
		(WITH GRANT OPTION userResourceOption* | withUserResourceOption)?
		(AS userName WITH ROLE roleOption)?
	| GRANT roleName (',' roleName)* TO (userName | roleName) (',' (userName | roleName))*
		(WITH ADMIN OPTION)?
	;

privilegeObject
	: TABLE
	| FUNCTION
	| PROCEDURE
	;

withUserResourceOption
	: WITH userResourceOption+
	;

createUserDefaultRole
	: DEFAULT ROLE roleName (',' roleName)*
	;

roleOption
	: DEFAULT
	| NONE
	| ALL (EXCEPT userName (',' userName)*)?
	| userName (',' userName)*
	;

grantProxy
	: GRANT PROXY ON fromFirst=userName TO toFirst=userName (',' toOther+=userName)*
		(WITH GRANT OPTION)?
	;

renameUser
	: RENAME USER renameUserClause (',' renameUserClause)*
	;

revokeStatement
	: REVOKE privelegeClause (',' privelegeClause)* ON privilegeObject? privilegeLevel
		FROM userName (',' userName)*                                                    #detailRevoke
	| REVOKE ALL PRIVILEGES? ',' GRANT OPTION FROM userName (',' userName)*              #shortRevoke
	| REVOKE (userName | uid) (',' (userName | uid))* FROM (userName | uid)
		(',' (userName | uid))*                                                          #roleRevoke
	;

revokeProxy
	: REVOKE PROXY ON onUser=userName FROM fromFirst=userName (',' fromOther+=userName)*
	;

setPasswordStatement
	: SET PASSWORD (FOR userName)? '=' (passwordFunctionClause | string_literal)
	;

/*
 * A user with a password option (5.6 ALTER USER ... PASSWORD EXPIRE).
 */
userSpecification
	: userName userPasswordOption
	;

/*
 * The user name first, then how the user authenticates.
 */
userAuthOption
	: userName authOption?
	;

authOption
	: IDENTIFIED BY PASSWORD hashed=string_literal                                       #passwordAuthOption
	| IDENTIFIED BY RANDOM PASSWORD authOptionClause?                                    #randomAuthOption
	| IDENTIFIED BY string_literal authOptionClause?                                     #stringAuthOption
	| IDENTIFIED WITH authPlugin AS hashed=string_literal                                #hashAuthOption
	| IDENTIFIED userAuthOptionWithAuthPlugin                                            #moduleAuthOption
	;

authOptionClause
	: REPLACE string_literal (RETAIN CURRENT PASSWORD)?
	| RETAIN CURRENT PASSWORD
	| DISCARD OLD PASSWORD
	;

/*
 * IDENTIFIED WITH (or VIA) a plugin: alone, with an authentication string, or (MariaDB) with
 * PASSWORD('...').
 */
userAuthOptionWithAuthPlugin
	: withAuthPlugin                                                                     #plainPluginAuthOption
	| withAuthPlugin (BY | USING | AS) (string_literal | RANDOM PASSWORD)
		authOptionClause?                                                                #module
	| withAuthPlugin (USING | AS) passwordFunctionClause                                 #passwordModuleOption
	;

withAuthPlugin
	: (WITH | VIA) authPlugin
	;

userFunctionIdentification
	: USER '(' ')' IDENTIFIED BY string_literal stringOptionRetainCurrentPassword?
	;

stringOptionRetainCurrentPassword
	: REPLACE string_literal (RETAIN CURRENT PASSWORD)?
	| RETAIN CURRENT PASSWORD
	;

tlsOption
	: SSL
	| X509
	| CIPHER STRING_LITERAL
	| ISSUER STRING_LITERAL
	| SUBJECT STRING_LITERAL
	;

/*
 * The option (child 0) and its value (child 1).
 */
userResourceOption
	: MAX_QUERIES_PER_HOUR decimalLiteral
	| MAX_UPDATES_PER_HOUR decimalLiteral
	| MAX_CONNECTIONS_PER_HOUR decimalLiteral
	| MAX_USER_CONNECTIONS decimalLiteral
	;

userPasswordOption
	: PASSWORD EXPIRE (expireType=DEFAULT | expireType=NEVER | expireType=INTERVAL decimalLiteral DAY)?
	;

/*
 * PASSWORD REUSE INTERVAL has its value as child 3.
 */
userPasswordOptionExtends
	: PASSWORD HISTORY (DEFAULT | decimalLiteral)
	| PASSWORD REUSE INTERVAL (DEFAULT | decimalLiteral DAY)
	| PASSWORD REQUIRE CURRENT (DEFAULT | OPTIONAL)?
	| FAILED_LOGIN_ATTEMPTS decimalLiteral
	| PASSWORD_LOCK_TIME (decimalLiteral | UNBOUNDED)
	;

userLockOption
	: ACCOUNT (lockType=LOCK | lockType=UNLOCK)
	;

privelegeClause
	: privilege ('(' uidList ')')?
	;

privilege
	: ALL PRIVILEGES?
	| ALTER ROUTINE?
	| CREATE (TEMPORARY TABLES | ROUTINE | VIEW | USER | TABLESPACE | ROLE)?
	| DELETE
	| DROP ROLE?
	| EVENT
	| EXECUTE
	| FILE
	| GRANT OPTION
	| INDEX
	| INSERT
	| LOCK TABLES
	| PROCESS
	| PROXY
	| REFERENCES
	| RELOAD
	| REPLICATION (CLIENT | SLAVE)
	| SELECT
	| SHOW (VIEW | DATABASES)
	| SHUTDOWN
	| SUPER
	| TRIGGER
	| UPDATE
	| USAGE
	| ID
	;

privilegeLevel
	: '*'                                                                                #currentSchemaPriviLevel
	| '*' '.' '*'                                                                        #globalPrivLevel
	| uid '.' '*'                                                                        #definiteSchemaPrivLevel
	| uid '.' uid                                                                        #definiteFullTablePrivLevel
	| uid dottedId                                                                       #definiteFullTablePrivLevel2
	| uid                                                                                #definiteTablePrivLevel
	;

renameUserClause
	: fromFirst=userName TO toFirst=userName
	;

// ================================================================================================
// Table maintenance, plugins, functions

analyzeTable
	: ANALYZE (actionOption=NO_WRITE_TO_BINLOG | actionOption=LOCAL)? (TABLE | TABLES) tables
		(UPDATE HISTOGRAM ON fullColumnNameList (WITH decimalLiteral BUCKETS)?)?
		(DROP HISTOGRAM ON fullColumnNameList)?
	;

checkTable
	: CHECK TABLE tables checkTableOption*
	;

checksumTable
	: CHECKSUM TABLE tables (actionOption=QUICK | actionOption=EXTENDED)?
	;

optimizeTable
	: OPTIMIZE (actionOption=NO_WRITE_TO_BINLOG | actionOption=LOCAL)? (TABLE | TABLES) tables
	;

repairTable
	: REPAIR (actionOption=NO_WRITE_TO_BINLOG | actionOption=LOCAL)? TABLE tables QUICK? EXTENDED? USE_FRM?
	;

checkTableOption
	: FOR UPGRADE
	| QUICK
	| FAST
	| MEDIUM
	| EXTENDED
	| CHANGED
	;

createUdfunction
	: CREATE createUdfunctionAggregate? FUNCTION ifNotExists? uid
		RETURNS (returnType=STRING | returnType=INTEGER | returnType=REAL | returnType=DECIMAL)
		createUdfuntionSonameFile
	;

createUdfunctionAggregate
	: AGGREGATE
	;

createUdfuntionSonameFile
	: SONAME STRING_LITERAL
	;

installPlugin
	: INSTALL PLUGIN uid SONAME STRING_LITERAL
	;

uninstallPlugin
	: UNINSTALL PLUGIN uid
	;

// ================================================================================================
// SET and SHOW

/*
 * Each assignment is three children (target, '=' and value) after SET, with commas between.
 */
setStatement
	: SET variableClause (EQUAL_SYMBOL | VAR_ASSIGN) (expression | ON)
		(',' variableClause (EQUAL_SYMBOL | VAR_ASSIGN) (expression | ON))*              #setVariable
	| SET charSet (charsetName | DEFAULT)                                                #setCharset
	| SET NAMES (charsetName (COLLATE collationName)? | DEFAULT)                         #setNames
	| setPasswordStatement                                                               #setPassword
	| setTransactionStatement                                                            #setTransaction
	| setAutocommitStatement                                                             #setAutocommit
	| SET fullColumnName (EQUAL_SYMBOL | VAR_ASSIGN) expression
		(',' fullColumnName (EQUAL_SYMBOL | VAR_ASSIGN) expression)*                     #setNewValueInsideTrigger
	;

showStatement
	: SHOW (logFormat=BINARY | logFormat=MASTER) LOGS                                    #showMasterLogs
	| SHOW (logFormat=BINLOG | logFormat=RELAYLOG) EVENTS (IN filename=STRING_LITERAL)?
		(FROM fromPosition=decimalLiteral)?
		(LIMIT (offset=decimalLiteral ',')? rowCount=decimalLiteral)?                    #showLogEvents
	| SHOW showCommonEntity showFilter?                                                  #showObjectFilter
	| SHOW FULL? (columnsFormat=COLUMNS | columnsFormat=FIELDS) (tableFormat=FROM | tableFormat=IN) tableName
		((schemaFormat=FROM | schemaFormat=IN) uid)? showFilter?                         #showColumns
	| SHOW CREATE (schemaFormat=DATABASE | schemaFormat=SCHEMA) ifNotExists? uid         #showCreateDb
	| SHOW CREATE (namedEntity=EVENT | namedEntity=FUNCTION | namedEntity=PROCEDURE
		| namedEntity=TABLE | namedEntity=TRIGGER | namedEntity=VIEW)
		fullId                                                                           #showCreateFullIdObject
	| SHOW CREATE USER userName                                                          #showCreateUser
	| SHOW ENGINE engineName (engineOption=STATUS | engineOption=MUTEX)                  #showEngine
	| SHOW showGlobalInfoClause                                                          #showGlobalInfo
	| SHOW (errorFormat=ERRORS | errorFormat=WARNINGS)
		(LIMIT (offset=decimalLiteral ',')? rowCount=decimalLiteral)?                    #showErrors
	| SHOW COUNT '(' '*' ')' (errorFormat=ERRORS | errorFormat=WARNINGS)                 #showCountErrors
	| SHOW showSchemaEntity ((schemaFormat=FROM | schemaFormat=IN) uid)? showFilter?     #showSchemaFilter
	| SHOW (routine=FUNCTION | routine=PROCEDURE) CODE fullId                            #showRoutine
	| SHOW GRANTS (FOR userName)?                                                        #showGrants
	| SHOW (indexKeyword=INDEX | indexKeyword=INDEXES | indexKeyword=KEYS)
		(tableFormat=FROM | tableFormat=IN) tableName
		((schemaFormat=FROM | schemaFormat=IN) uid)? (WHERE expression)?                 #showIndexes
	| SHOW OPEN TABLES ((schemaFormat=FROM | schemaFormat=IN) uid)? showFilter?          #showOpenTables
	| SHOW PROFILE showProfileType (',' showProfileType)*
		(FOR QUERY queryCount=decimalLiteral)?
		(LIMIT rowCount=decimalLiteral (OFFSET offset=decimalLiteral)?)?                 #showProfile
	| SHOW SLAVE STATUS (FOR CHANNEL STRING_LITERAL)?                                    #showSlaveStatus
	;

/*
 * A variable to set: a user or system variable, or a name with its scope.
 */
variableClause
	: localID
	| GLOBAL_ID
	| (GLOBAL | SESSION | LOCAL)? uid
	;

showCommonEntity
	: CHARACTER SET
	| COLLATION
	| DATABASES
	| SCHEMAS
	| FUNCTION STATUS
	| PROCEDURE STATUS
	| (GLOBAL | SESSION)? (STATUS | VARIABLES)
	;

showFilter
	: LIKE STRING_LITERAL
	| WHERE expression
	;

showGlobalInfoClause
	: STORAGE? ENGINES
	| MASTER STATUS
	| PLUGINS
	| PRIVILEGES
	| FULL? PROCESSLIST
	| PROFILES
	| SLAVE HOSTS
	| AUTHORS
	| CONTRIBUTORS
	;

showSchemaEntity
	: EVENTS
	| TABLE STATUS
	| FULL? TABLES
	| TRIGGERS
	;

showProfileType
	: ALL
	| BLOCK IO
	| CONTEXT SWITCHES
	| CPU
	| IPC
	| MEMORY
	| PAGE FAULTS
	| SOURCE
	| SWAPS
	;

// ================================================================================================
// Other administration statements

binlogStatement
	: BINLOG STRING_LITERAL
	;

cacheIndexStatement
	: CACHE INDEX tableIndexes (',' tableIndexes)*
		(PARTITION '(' (uidList | ALL) ')')?
		IN schema=uid
	;

flushStatement
	: FLUSH (flushFormat=NO_WRITE_TO_BINLOG | flushFormat=LOCAL)? flushOption (',' flushOption)*
	;

/*
 * KILL, CONNECTION or QUERY if given, then the ids as direct children.
 */
killStatement
	: KILL (connectionFormat=CONNECTION | connectionFormat=QUERY)? expression+
	;

loadIndexIntoCache
	: LOAD INDEX INTO CACHE loadedTableIndexes (',' loadedTableIndexes)*
	;

resetStatement
	: RESET QUERY CACHE
	;

shutdownStatement
	: SHUTDOWN
	;

tableIndexes
	: tableName (indexFormat? '(' uidList ')')?
	;

flushOption
	: (
		DES_KEY_FILE
		| HOSTS
		| (BINARY | ENGINE | ERROR | GENERAL | RELAY | SLOW)? LOGS
		| OPTIMIZER_COSTS
		| PRIVILEGES
		| QUERY CACHE
		| STATUS
		| USER_RESOURCES
		| TABLES (WITH READ LOCK)?
	)                                                                                    #simpleFlushOption
	| RELAY LOGS channelOption?                                                          #channelFlushOption
	| (TABLE | TABLES) tables? flushTableOption?                                         #tableFlushOption
	;

flushTableOption
	: WITH READ LOCK
	| FOR EXPORT
	;

loadedTableIndexes
	: tableName
		(PARTITION '(' (partitionList=uidList | ALL) ')')?
		(indexFormat? '(' indexList=uidList ')')?
		(IGNORE LEAVES)?
	;

// ================================================================================================
// Utility statements

simpleDescribeStatement
	: (command=EXPLAIN | command=DESCRIBE | command=DESC) tableName (column=uid | pattern=STRING_LITERAL)?
	;

/*
 * The command word is child 0; FOR CONNECTION is a direct child.
 */
fullDescribeStatement
	: (command=EXPLAIN | command=DESCRIBE | command=DESC) fullDescribeStatementFormatType? describeObjectClause
	;

fullDescribeStatementFormatType
	: EXTENDED
	| PARTITIONS
	| FORMAT '=' (TRADITIONAL | JSON | TREE)
	| ANALYZE
	;

helpStatement
	: HELP STRING_LITERAL
	;

useStatement
	: USE uid
	;

signalStatement
	: SIGNAL (SQLSTATE VALUE? stringLiteral | ID | REVERSE_QUOTE_ID)
		(SET signalConditionInformation (',' signalConditionInformation)*)?
	;

resignalStatement
	: RESIGNAL (SQLSTATE VALUE? stringLiteral | ID | REVERSE_QUOTE_ID)?
		(SET signalConditionInformation (',' signalConditionInformation)*)?
	;

signalConditionInformation
	: (
		CLASS_ORIGIN
		| SUBCLASS_ORIGIN
		| MESSAGE_TEXT
		| MYSQL_ERRNO
		| CONSTRAINT_CATALOG
		| CONSTRAINT_SCHEMA
		| CONSTRAINT_NAME
		| CATALOG_NAME
		| SCHEMA_NAME
		| TABLE_NAME
		| COLUMN_NAME
		| CURSOR_NAME
	) '=' (stringLiteral | decimalLiteral | mysqlVariable | simpleId)
	;

withStatement
	: withClause (selectStatement | updateStatement | deleteStatement)
	;

tableStatement
	: TABLE tableName orderByClause? limitClause?
	;

diagnosticsStatement
	: GET (CURRENT | STACKED)? DIAGNOSTICS
		(
			variableClause '=' (NUMBER | ROW_COUNT) (',' variableClause '=' (NUMBER | ROW_COUNT))*
			| CONDITION (decimalLiteral | variableClause)
				variableClause '=' diagnosticsConditionInformationName
				(',' variableClause '=' diagnosticsConditionInformationName)*
		)
	;

diagnosticsConditionInformationName
	: CLASS_ORIGIN
	| SUBCLASS_ORIGIN
	| RETURNED_SQLSTATE
	| MESSAGE_TEXT
	| MYSQL_ERRNO
	| CONSTRAINT_CATALOG
	| CONSTRAINT_SCHEMA
	| CONSTRAINT_NAME
	| CATALOG_NAME
	| SCHEMA_NAME
	| TABLE_NAME
	| COLUMN_NAME
	| CURSOR_NAME
	;

describeObjectClause
	: (selectStatement | deleteStatement | insertStatement | replaceStatement | updateStatement) #describeStatements
	| FOR CONNECTION uid                                                                 #describeConnection
	;

// ================================================================================================
// Names

fullId
	: uid (DOT_ID | '.' uid)?
	;

tableName
	: fullId
	;

roleName
	: userName
	;

fullColumnName
	: uid (dottedId dottedId?)?
	| '.'? dottedId dottedId?
	;

indexColumnName
	: (uid ('(' decimalLiteral ')')? | '(' expression ')') (sortType=ASC | sortType=DESC)?
	;

simpleUserName
	: uid
	;

/*
 * A user, with the host part as it is written after the name ('app'@'%', app@localhost).
 */
userName
	: simpleUserName LOCAL_ID?
	| currentUserExpression
	;

mysqlVariable
	: localID
	| GLOBAL_ID
	;

charsetName
	: BINARY
	| uid
	;

collationName
	: uid
	;

engineName
	: uid
	;

engineNameBase
	: ARCHIVE
	| BLACKHOLE
	| CONNECT
	| CSV
	| FEDERATED
	| INNODB
	| MEMORY
	| MRG_MYISAM
	| MYISAM
	| NDB
	| NDBCLUSTER
	| PERFORMANCE_SCHEMA
	| TOKUDB
	;

/*
 * A server uuid and its transaction numbers: 3E11FA47-71CA-11E1-9E33-C80AA9429562:1-5.
 */
uuidSet
	: (decimalLiteral | ID) ('-' (decimalLiteral | ID))* (':' decimalLiteral ('-' decimalLiteral)?)+
	;

xid
	: globalTableUid=xuidStringId (',' qualifier=xuidStringId (',' idFormat=decimalLiteral)?)?
	;

xuidStringId
	: STRING_LITERAL
	| BIT_STRING
	| HEXADECIMAL_LITERAL+
	;

authPlugin
	: uid
	;

/*
 * A name, bare or quoted. A back-quoted name is a string_literal node, which the converters put in
 * double quotes. (MySQL takes a quoted string as a name in some places, an alias for one; where
 * a string constant may stand too, the constant is listed first.)
 */
uid
	: simpleId
	| string_literal
	;

simpleId
	: ID
	| charsetNameBase
	| transactionLevelBase
	| engineNameBase
	| privilegesBase
	| intervalTypeBase
	| dataTypeBase
	| keywordsCanBeId
	| functionNameBase
	;

dottedId
	: DOT_ID
	| '.' uid
	;

// ================================================================================================
// Literals

decimalLiteral
	: DECIMAL_LITERAL
	;

datetimeLiteral
	: (DATE | TIME | TIMESTAMP) STRING_LITERAL
	;

fileSizeLiteral
	: FILESIZE_LITERAL
	| decimalLiteral
	;

/*
 * A string constant: single- or double-quoted parts, after an introducer (_utf8mb4) or as N'...',
 * and a collation.
 */
stringLiteral
	: STRING_CHARSET_NAME? (STRING_LITERAL | DQUOTA_STRING)+ (COLLATE collationName)?
	| START_NATIONAL_STRING_LITERAL STRING_LITERAL* (COLLATE collationName)?
	;

booleanLiteral
	: TRUE
	| FALSE
	;

hexadecimalLiteral
	: STRING_CHARSET_NAME? HEXADECIMAL_LITERAL
	;

nullNotnull
	: NOT? (NULL_LITERAL | NULL_SPEC_LITERAL)
	;

constant
	: stringLiteral
	| decimalLiteral
	| '-' decimalLiteral
	| hexadecimalLiteral
	| booleanLiteral
	| REAL_LITERAL
	| BIT_STRING
	| datetimeLiteral
	| NOT? (nullLiteral=NULL_LITERAL | nullLiteral=NULL_SPEC_LITERAL)
	;

// ================================================================================================
// Data types

/*
 * The type name, its length, and its attributes (UNSIGNED, ZEROFILL, BINARY, the character set and
 * the collation) are direct children.
 */
dataType
	: (CHAR | CHARACTER | VARCHAR | TINYTEXT | TEXT | MEDIUMTEXT | LONGTEXT | NCHAR | NVARCHAR)
		VARYING? lengthOneDimension? BINARY? (charSet charsetName)? (COLLATE collationName | BINARY)?
	| NATIONAL (VARCHAR | CHARACTER | CHAR) VARYING? lengthOneDimension? BINARY?
	| NCHAR VARCHAR lengthOneDimension? BINARY?
	| (TINYINT | SMALLINT | MEDIUMINT | INT | INTEGER | BIGINT | MIDDLEINT | INT1 | INT2 | INT3 | INT4
		| INT8) lengthOneDimension? (SIGNED | UNSIGNED | ZEROFILL)*
	| REAL lengthTwoDimension? (SIGNED | UNSIGNED | ZEROFILL)*
	| DOUBLE PRECISION? lengthTwoDimension? (SIGNED | UNSIGNED | ZEROFILL)*
	| (DECIMAL | DEC | FIXED | NUMERIC | FLOAT | FLOAT4 | FLOAT8) lengthTwoOptionalDimension?
		(SIGNED | UNSIGNED | ZEROFILL)*
	| (DATE | TINYBLOB | MEDIUMBLOB | LONGBLOB | BOOL | BOOLEAN | SERIAL)
	| (BIT | TIME | TIMESTAMP | DATETIME | BINARY | VARBINARY | BLOB | YEAR) lengthOneDimension?
	| (ENUM | SET) collectionOptions BINARY? (charSet charsetName)? (COLLATE collationName)?
	| (GEOMETRYCOLLECTION | GEOMCOLLECTION | LINESTRING | MULTILINESTRING | MULTIPOINT | MULTIPOLYGON
		| POINT | POLYGON | JSON | GEOMETRY) (SRID decimalLiteral)?
	| LONG VARCHAR? BINARY? (charSet charsetName)? (COLLATE collationName)?
	| LONG VARBINARY
	;

collectionOptions
	: '(' STRING_LITERAL (',' STRING_LITERAL)* ')'
	;

convertedDataType
	: (
		(BINARY | NCHAR) lengthOneDimension?
		| CHAR lengthOneDimension? (charSet charsetName)?
		| (DATE | DATETIME | TIME | YEAR | JSON | INT | INTEGER | DOUBLE | FLOAT | REAL)
		| (DECIMAL | DEC) lengthTwoOptionalDimension?
		| (SIGNED | UNSIGNED) (INTEGER | INT)?
	) ARRAY?
	;

lengthOneDimension
	: '(' decimalLiteral ')'
	;

lengthTwoDimension
	: '(' decimalLiteral ',' decimalLiteral ')'
	;

lengthTwoOptionalDimension
	: '(' decimalLiteral (',' decimalLiteral)? ')'
	;

// ================================================================================================
// Lists

uidList
	: uid (',' uid)*
	;

fullColumnNameList
	: fullColumnName (',' fullColumnName)*
	;

tables
	: tableName (',' tableName)*
	;

indexColumnNames
	: '(' indexColumnName (',' indexColumnName)* ')'
	;

expressions
	: expression (',' expression)*
	;

expressionsWithDefaults
	: expressionOrDefault (',' expressionOrDefault)*
	;

constants
	: constant (',' constant)*
	;

simpleStrings
	: STRING_LITERAL (',' STRING_LITERAL)*
	;

userVariables
	: localID (',' localID)*
	;

// ================================================================================================
// Common parts

/*
 * A column default, with ON UPDATE after it (ON UPDATE is then three levels below the column
 * definition).
 */
defaultValue
	: (
		NULL_LITERAL
		| CAST '(' expression AS convertedDataType ')'
		| unaryOperator? constant
		| currentTimestamp
		| '(' expression ')'
	) onUpdateCurrentTimestamp?
	;

/*
 * ON, UPDATE, then the timestamp (child 2).
 */
onUpdateCurrentTimestamp
	: ON UPDATE currentTimestamp
	;

currentTimestamp
	: (CURRENT_TIMESTAMP | LOCALTIME | LOCALTIMESTAMP) ('(' decimalLiteral? ')')?
	| NOW '(' decimalLiteral? ')'
	;

expressionOrDefault
	: expression
	| DEFAULT
	;

ifExists
	: IF EXISTS
	;

ifNotExists
	: IF NOT EXISTS
	;

orReplace
	: OR REPLACE
	;

waitNowaitClause
	: WAIT decimalLiteral
	| NOWAIT
	;

// ================================================================================================
// Functions

functionCall
	: specificFunction                                                                   #specificFunctionCall
	| aggregateWindowedFunction                                                          #aggregateFunctionCall
	| nonAggregateWindowedFunction                                                       #nonAggregateFunctionCall
	| scalarFunctionName '(' functionArgs? ')'                                           #scalarFunctionCall
	| fullId '(' functionArgs? ')'                                                       #udfFunctionCall
	| passwordFunctionClause                                                             #passwordFunctionCall
	;

/*
 * Functions with a syntax of their own. CONVERT(expr, type) has six children: CONVERT, '(',
 * the expression, ',', the type and ')'.
 */
specificFunction
	: (CURRENT_DATE | CURRENT_TIME | CURRENT_TIMESTAMP | LOCALTIME | UTC_TIMESTAMP | UTC_DATE
		| UTC_TIME | SCHEMA) ('(' ')')?                                                  #simpleFunctionCall
	| currentUserExpression                                                              #currentUser
	| CONVERT '(' expression separator=',' convertedDataType ')'                         #dataTypeFunctionCall
	| CAST '(' expression AS convertedDataType ')'                                       #dataTypeFunctionCall
	| CONVERT '(' expression USING charsetName ')'                                       #dataTypeCharsetFunctionCall
	| VALUES '(' fullColumnName ')'                                                      #valuesFunctionCall
	| CASE expression caseFuncAlternative+ (ELSE elseArg=functionArg)? END               #caseExpressionFunctionCall
	| CASE caseFuncAlternative+ (ELSE elseArg=functionArg)? END                          #caseFunctionCall
	| CHAR '(' functionArgs (USING charsetName)? ')'                                     #charFunctionCall
	| POSITION '(' (positionString=stringLiteral | positionExpression=expression)
		IN (inString=stringLiteral | inExpression=expression) ')'                        #positionFunctionCall
	| (SUBSTR | SUBSTRING) '(' (sourceString=stringLiteral | sourceExpression=expression)
		FROM (fromDecimal=decimalLiteral | fromExpression=expression)
		(FOR (forDecimal=decimalLiteral | forExpression=expression))? ')'                #substrFunctionCall
	| TRIM '(' (positioinForm=BOTH | positioinForm=LEADING | positioinForm=TRAILING)
		(sourceString=stringLiteral | sourceExpression=expression)?
		FROM (fromString=stringLiteral | fromExpression=expression) ')'                  #trimFunctionCall
	| TRIM '(' (sourceString=stringLiteral | sourceExpression=expression)
		FROM (fromString=stringLiteral | fromExpression=expression) ')'                  #trimFunctionCall
	| WEIGHT_STRING '(' (stringLiteral | expression)
		(AS (stringFormat=CHAR | stringFormat=BINARY) '(' decimalLiteral ')')?
		levelsInWeightString? ')'                                                        #weightFunctionCall
	| EXTRACT '(' intervalType FROM (sourceString=stringLiteral | sourceExpression=expression) ')' #extractFunctionCall
	| GET_FORMAT '(' (datetimeFormat=DATE | datetimeFormat=TIME | datetimeFormat=DATETIME)
		',' stringLiteral ')'                                                            #getFormatFunctionCall
	| JSON_VALUE '(' expression ',' expression (RETURNING convertedDataType)?
		jsonOnEmpty? jsonOnError? ')'                                                    #jsonValueFunctionCall
	;

caseFuncAlternative
	: WHEN condition=functionArg THEN consequent=functionArg
	;

levelsInWeightString
	: LEVEL levelInWeightListElement (',' levelInWeightListElement)*                     #levelWeightList
	| LEVEL firstLevel=decimalLiteral '-' lastLevel=decimalLiteral                       #levelWeightRange
	;

levelInWeightListElement
	: decimalLiteral (orderType=ASC | orderType=DESC | orderType=REVERSE)?
	;

/*
 * GROUP_CONCAT, '(', DISTINCT if given, the arguments, ORDER BY, SEPARATOR and its string.
 */
aggregateWindowedFunction
	: (AVG | MAX | MIN | SUM) '(' (aggregator=ALL | aggregator=DISTINCT)? functionArg ')' overClause?
	| COUNT '(' (starArg='*' | aggregator=ALL? functionArg | aggregator=DISTINCT functionArgs) ')'
		overClause?
	| (BIT_AND | BIT_OR | BIT_XOR | STD | STDDEV | STDDEV_POP | STDDEV_SAMP | VAR_POP | VAR_SAMP
		| VARIANCE) '(' aggregator=ALL? functionArg ')' overClause?
	| GROUP_CONCAT '(' aggregator=DISTINCT? functionArgs orderByClause?
		(SEPARATOR separator=string_literal)? ')'
	;

nonAggregateWindowedFunction
	: (LAG | LEAD) '(' expression (',' decimalLiteral)? (',' decimalLiteral)? ')' overClause
	| (FIRST_VALUE | LAST_VALUE) '(' expression ')' overClause
	| (CUME_DIST | DENSE_RANK | PERCENT_RANK | RANK | ROW_NUMBER) '(' ')' overClause
	| NTH_VALUE '(' expression ',' decimalLiteral ')' overClause
	| NTILE '(' decimalLiteral ')' overClause
	;

overClause
	: OVER ('(' windowSpec ')' | windowName)
	;

windowSpec
	: windowName? partitionClause? orderByClause? frameClause?
	;

windowName
	: uid
	;

frameClause
	: frameUnits frameExtent
	;

frameUnits
	: ROWS
	| RANGE
	;

frameExtent
	: frameRange
	| frameBetween
	;

frameBetween
	: BETWEEN frameRange AND frameRange
	;

frameRange
	: CURRENT ROW
	| UNBOUNDED (PRECEDING | FOLLOWING)
	| expression (PRECEDING | FOLLOWING)
	;

partitionClause
	: PARTITION BY expression (',' expression)*
	;

/*
 * The name of a function called with plain arguments: any name that is not a reserved word (IF
 * and the like are reserved words that name functions too). It is no simpleId node, which the
 * converters would take for a column.
 */
scalarFunctionName
	: functionNameBase
	| intervalTypeBase
	| dataTypeBase
	| charsetNameBase
	| keywordsCanBeId
	| ID
	| CURRENT_DATE
	| CURRENT_TIME
	| CURRENT_TIMESTAMP
	| DATABASE
	| DEFAULT
	| IF
	| INSERT
	| LEFT
	| LOCALTIME
	| LOCALTIMESTAMP
	| MOD
	| REPEAT
	| REPLACE
	| RIGHT
	| SCHEMA
	| UTC_DATE
	| UTC_TIME
	| UTC_TIMESTAMP
	;

passwordFunctionClause
	: (functionName=PASSWORD | functionName=OLD_PASSWORD) '(' functionArg ')'
	;

/*
 * The arguments and the commas between them: the first argument is child 0, the second child 2.
 */
functionArgs
	: functionArg (',' functionArg)*
	;

functionArg
	: expression
	;

// ================================================================================================
// Expressions

/*
 * Operator precedence, lowest first: OR/XOR/AND (one level here), NOT, IS, comparisons and the
 * other predicates, | & << >> - + * / DIV MOD % ^, unary operators, COLLATE.
 */
expression
	: expression IS NOT? (testValue=TRUE | testValue=FALSE | testValue=UNKNOWN)          #isExpression
	| (notOperator=NOT | notOperator='!') expression                                     #notExpression
	| expression logicalOperator expression                                              #logicalExpression
	| predicate                                                                          #predicateExpression
	;

predicate
	: predicate NOT? IN '(' (selectStatement | expressions) ')'                          #inPredicate
	| predicate IS nullNotnull                                                           #isNullPredicate
	| left=predicate comparisonOperator right=predicate                                  #binaryComparisonPredicate
	| predicate comparisonOperator (quantifier=ALL | quantifier=ANY | quantifier=SOME)
		'(' selectStatement ')'                                                          #subqueryComparisonPredicate
	| predicate NOT? BETWEEN predicate AND predicate                                     #betweenPredicate
	| predicate SOUNDS LIKE predicate                                                    #soundsLikePredicate
	| predicate NOT? LIKE predicate (ESCAPE STRING_LITERAL)?                             #likePredicate
	| predicate NOT? (regex=REGEXP | regex=RLIKE) predicate                              #regexpPredicate
	| predicate MEMBER OF '(' predicate ')'                                              #jsonMemberOfPredicate
	| (localID VAR_ASSIGN)? expressionAtom                                               #expressionAtomPredicate
	;

expressionAtom
	: constant                                                                           #constantExpressionAtom
	| fullColumnName                                                                     #fullColumnNameExpressionAtom
	| functionCall                                                                       #functionCallExpressionAtom
	| expressionAtom COLLATE collationName                                               #collateExpressionAtom
	| mysqlVariable                                                                      #mysqlVariableExpressionAtom
	| unaryOperator expressionAtom                                                       #unaryExpressionAtom
	| BINARY expressionAtom                                                              #binaryExpressionAtom
	| localID VAR_ASSIGN expressionAtom                                                  #variableAssignExpressionAtom
	| '(' expression (',' expression)* ')'                                               #nestedExpressionAtom
	| ROW '(' expression (',' expression)+ ')'                                           #nestedRowExpressionAtom
	| EXISTS '(' selectStatement ')'                                                     #existsExpressionAtom
	| '(' selectStatement ')'                                                            #subqueryExpressionAtom
	| INTERVAL expression intervalType                                                   #intervalExpressionAtom
	| left=expressionAtom jsonOperator right=expressionAtom                              #jsonExpressionAtom
	| left=expressionAtom bitOperator right=expressionAtom                               #bitExpressionAtom
	| left=expressionAtom multOperator right=expressionAtom                              #mathExpressionAtom
	| left=expressionAtom addOperator right=expressionAtom                               #mathExpressionAtom
	;

unaryOperator
	: '!'
	| '~'
	| '+'
	| '-'
	| NOT
	;

comparisonOperator
	: '='
	| '>'
	| '<'
	| '<='
	| '>='
	| '<>'
	| '!='
	| '<=>'
	;

logicalOperator
	: AND
	| '&&'
	| XOR
	| OR
	| '||'
	;

bitOperator
	: '<<'
	| '>>'
	| '&'
	| '^'
	| '|'
	;

multOperator
	: '*'
	| '/'
	| '%'
	| DIV
	| MOD
	;

addOperator
	: '+'
	| '-'
	;

jsonOperator
	: '->'
	| '->>'
	;

// ================================================================================================
// Keywords that are names too

charsetNameBase
	: ARMSCII8
	| ASCII
	| BIG5
	| CP1250
	| CP1251
	| CP1256
	| CP1257
	| CP850
	| CP852
	| CP866
	| CP932
	| DEC8
	| EUCJPMS
	| EUCKR
	| GB18030
	| GB2312
	| GBK
	| GEOSTD8
	| GREEK
	| HEBREW
	| HP8
	| KEYBCS2
	| KOI8R
	| KOI8U
	| LATIN1
	| LATIN2
	| LATIN5
	| LATIN7
	| MACCE
	| MACROMAN
	| SJIS
	| SWE7
	| TIS620
	| UCS2
	| UJIS
	| UTF16
	| UTF16LE
	| UTF32
	| UTF8
	| UTF8MB3
	| UTF8MB4
	;

transactionLevelBase
	: REPEATABLE
	| COMMITTED
	| UNCOMMITTED
	| SERIALIZABLE
	;

privilegesBase
	: TABLES
	| ROUTINE
	| EXECUTE
	| FILE
	| PROCESS
	| RELOAD
	| SHUTDOWN
	| SUPER
	| PRIVILEGES
	;

intervalTypeBase
	: QUARTER
	| MONTH
	| DAY
	| HOUR
	| MINUTE
	| WEEK
	| SECOND
	| MICROSECOND
	;

dataTypeBase
	: DATE
	| TIME
	| TIMESTAMP
	| DATETIME
	| YEAR
	| ENUM
	| TEXT
	;

/*
 * A quoted text: a single- or double-quoted string, or a back-quoted name.
 */
string_literal
	: STRING_LITERAL
	| DQUOTA_STRING
	| REVERSE_QUOTE_ID
	;

/*
 * Keywords that are not reserved words and are no function names, data types or the like above:
 * they are names as well.
 */
keywordsCanBeId
	: ACCOUNT
	| ACTION
	| ACTIVE
	| ADMIN
	| AFTER
	| AGGREGATE
	| ALGORITHM
	| ALWAYS
	| ANY
	| ARRAY
	| AT
	| ATTRIBUTE
	| AUTHORS
	| AUTOCOMMIT
	| AUTOEXTEND_SIZE
	| AUTO_INCREMENT
	| AVG_ROW_LENGTH
	| BEGIN
	| BINLOG
	| BIT
	| BLOCK
	| BOOL
	| BOOLEAN
	| BTREE
	| BUCKETS
	| CACHE
	| CASCADED
	| CATALOG_NAME
	| CHAIN
	| CHANGED
	| CHANNEL
	| CHARSET
	| CHECKSUM
	| CIPHER
	| CLASS_ORIGIN
	| CLIENT
	| CLOSE
	| COALESCE
	| CODE
	| COLLATION
	| COLUMNS
	| COLUMN_FORMAT
	| COLUMN_NAME
	| COMMENT
	| COMMIT
	| COMPACT
	| COMPLETION
	| COMPRESSED
	| COMPRESSION
	| CONCURRENT
	| CONNECTION
	| CONSISTENT
	| CONSTRAINT_CATALOG
	| CONSTRAINT_NAME
	| CONSTRAINT_SCHEMA
	| CONTAINS
	| CONTEXT
	| CONTRIBUTORS
	| COPY
	| CPU
	| CURRENT
	| CURSOR_NAME
	| DATA
	| DATAFILE
	| DEALLOCATE
	| DEFAULT_AUTH
	| DEFINER
	| DELAY_KEY_WRITE
	| DES_KEY_FILE
	| DIAGNOSTICS
	| DIRECTORY
	| DISABLE
	| DISCARD
	| DISK
	| DO
	| DUMPFILE
	| DUPLICATE
	| DYNAMIC
	| ENABLE
	| ENCRYPTION
	| ENCRYPTION_KEY_ID
	| END
	| ENDS
	| ENFORCED
	| ENGINE
	| ENGINES
	| ENGINE_ATTRIBUTE
	| ERROR
	| ERRORS
	| ESCAPE
	| EVENT
	| EVENTS
	| EVERY
	| EXCHANGE
	| EXCLUSIVE
	| EXPIRE
	| EXPORT
	| EXTENDED
	| EXTENT_SIZE
	| FAILED_LOGIN_ATTEMPTS
	| FAST
	| FAULTS
	| FIELDS
	| FILE_BLOCK_SIZE
	| FILTER
	| FIRST
	| FIXED
	| FLUSH
	| FOLLOWING
	| FOLLOWS
	| FORMAT
	| FOUND
	| FULL
	| GENERAL
	| GEOMCOLLECTION
	| GEOMETRY
	| GEOMETRYCOLLECTION
	| GLOBAL
	| GRANTS
	| GROUP_REPLICATION
	| HANDLER
	| HASH
	| HELP
	| HISTOGRAM
	| HISTORY
	| HOST
	| HOSTS
	| IDENTIFIED
	| IGNORE_SERVER_IDS
	| IMPORT
	| INACTIVE
	| INDEXES
	| INITIAL_SIZE
	| INPLACE
	| INSERT_METHOD
	| INSTALL
	| INSTANCE
	| INSTANT
	| INVISIBLE
	| INVOKER
	| IO
	| IO_THREAD
	| IPC
	| ISOLATION
	| ISSUER
	| JSON
	| KEY_BLOCK_SIZE
	| LANGUAGE
	| LAST
	| LEAVES
	| LESS
	| LEVEL
	| LINESTRING
	| LIST
	| LOCAL
	| LOCKED
	| LOGFILE
	| LOGS
	| MASTER
	| MASTER_AUTO_POSITION
	| MASTER_CONNECT_RETRY
	| MASTER_DELAY
	| MASTER_HEARTBEAT_PERIOD
	| MASTER_HOST
	| MASTER_LOG_FILE
	| MASTER_LOG_POS
	| MASTER_PASSWORD
	| MASTER_PORT
	| MASTER_RETRY_COUNT
	| MASTER_SSL
	| MASTER_SSL_CA
	| MASTER_SSL_CAPATH
	| MASTER_SSL_CERT
	| MASTER_SSL_CIPHER
	| MASTER_SSL_CRL
	| MASTER_SSL_CRLPATH
	| MASTER_SSL_KEY
	| MASTER_TLS_VERSION
	| MASTER_USER
	| MAX_CONNECTIONS_PER_HOUR
	| MAX_QUERIES_PER_HOUR
	| MAX_ROWS
	| MAX_SIZE
	| MAX_UPDATES_PER_HOUR
	| MAX_USER_CONNECTIONS
	| MEDIUM
	| MEMBER
	| MERGE
	| MESSAGE_TEXT
	| MIGRATE
	| MIN_ROWS
	| MODE
	| MODIFY
	| MULTILINESTRING
	| MULTIPOINT
	| MULTIPOLYGON
	| MUTEX
	| MYSQL
	| MYSQL_ERRNO
	| NAME
	| NAMES
	| NATIONAL
	| NCHAR
	| NESTED
	| NEVER
	| NEXT
	| NO
	| NODEGROUP
	| NONE
	| NOWAIT
	| NUMBER
	| NUMERIC
	| NVARCHAR
	| ODBC
	| OFFLINE
	| OFFSET
	| OLD
	| OLD_PASSWORD
	| ONE
	| ONLINE
	| ONLY
	| OPEN
	| OPTIONAL
	| OPTIONS
	| ORDINALITY
	| OWNER
	| PACK_KEYS
	| PAGE
	| PAGE_CHECKSUM
	| PAGE_COMPRESSED
	| PAGE_COMPRESSION_LEVEL
	| PARSER
	| PARTIAL
	| PARTITIONING
	| PARTITIONS
	| PASSWORD
	| PASSWORD_LOCK_TIME
	| PATH
	| PHASE
	| PLUGIN
	| PLUGINS
	| PLUGIN_DIR
	| POINT
	| POLYGON
	| PORT
	| PRECEDES
	| PRECEDING
	| PREPARE
	| PRESERVE
	| PREV
	| PROCESSLIST
	| PROFILE
	| PROFILES
	| PROXY
	| QUERY
	| QUICK
	| RANDOM
	| REBUILD
	| RECOVER
	| REDO_BUFFER_SIZE
	| REDUNDANT
	| RELAY
	| RELAYLOG
	| RELAY_LOG_FILE
	| RELAY_LOG_POS
	| REMOVE
	| REORGANIZE
	| REPAIR
	| REPLICATE_DO_DB
	| REPLICATE_DO_TABLE
	| REPLICATE_IGNORE_DB
	| REPLICATE_IGNORE_TABLE
	| REPLICATE_REWRITE_DB
	| REPLICATE_WILD_DO_TABLE
	| REPLICATE_WILD_IGNORE_TABLE
	| REPLICATION
	| RESET
	| RESUME
	| RETAIN
	| RETURNED_SQLSTATE
	| RETURNING
	| RETURNS
	| REUSE
	| REVERSE
	| ROLE
	| ROLLBACK
	| ROLLUP
	| ROTATE
	| ROW_COUNT
	| ROW_FORMAT
	| SAVEPOINT
	| SCHEDULE
	| SCHEMA_NAME
	| SECONDARY_ENGINE
	| SECONDARY_ENGINE_ATTRIBUTE
	| SECURITY
	| SERIAL
	| SERVER
	| SESSION
	| SHARE
	| SHARED
	| SIGNED
	| SIMPLE
	| SLAVE
	| SLOW
	| SNAPSHOT
	| SOCKET
	| SOME
	| SONAME
	| SOUNDS
	| SOURCE
	| SQL_AFTER_GTIDS
	| SQL_AFTER_MTS_GAPS
	| SQL_BEFORE_GTIDS
	| SQL_BUFFER_RESULT
	| SQL_CACHE
	| SQL_NO_CACHE
	| SQL_THREAD
	| SRID
	| STACKED
	| START
	| STARTS
	| STATS_AUTO_RECALC
	| STATS_PERSISTENT
	| STATS_SAMPLE_PAGES
	| STATUS
	| STOP
	| STORAGE
	| STRING
	| SUBCLASS_ORIGIN
	| SUBJECT
	| SUBPARTITION
	| SUBPARTITIONS
	| SUSPEND
	| SWAPS
	| SWITCHES
	| TABLESPACE
	| TABLE_CHECKSUM
	| TABLE_NAME
	| TABLE_TYPE
	| TEMPORARY
	| TEMPTABLE
	| THAN
	| TRADITIONAL
	| TRANSACTION
	| TRANSACTIONAL
	| TREE
	| TRIGGERS
	| TRUNCATE
	| UNBOUNDED
	| UNDEFINED
	| UNDOFILE
	| UNDO_BUFFER_SIZE
	| UNINSTALL
	| UNKNOWN
	| UNTIL
	| UPGRADE
	| USER
	| USER_RESOURCES
	| USE_FRM
	| VALIDATION
	| VALUE
	| VARIABLES
	| VERSIONING
	| VIA
	| VIEW
	| VISIBLE
	| WAIT
	| WARNINGS
	| WITHOUT
	| WORK
	| WRAPPER
	| X509
	| XA
	| XML
	;

functionNameBase
	: AVG
	| BIT_AND
	| BIT_OR
	| BIT_XOR
	| CAST
	| COUNT
	| EXTRACT
	| GET_FORMAT
	| GROUP_CONCAT
	| JSON_VALUE
	| MAX
	| MIN
	| NOW
	| POSITION
	| STD
	| STDDEV
	| STDDEV_POP
	| STDDEV_SAMP
	| SUBSTR
	| SUBSTRING
	| SUM
	| TRIM
	| VARIANCE
	| VAR_POP
	| VAR_SAMP
	| WEIGHT_STRING
	;
