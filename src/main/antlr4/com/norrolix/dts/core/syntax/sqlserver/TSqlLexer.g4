/*
 * Lexer of SQL Server T-SQL for TSqlParser. Keywords are case-insensitive; white space and
 * comments go to the hidden channel, so SqlServerVisitor can put them back in front of the tokens
 * that follow them.
 *
 * Every keyword the parser names is a token; the ones T-SQL does not reserve are also accepted as
 * identifiers by the parser rule keyword.
 */
lexer grammar TSqlLexer;

options {
	caseInsensitive = true;
}

// ================================================================================================
// Keywords

ABSENT : 'ABSENT' ;
ABSOLUTE : 'ABSOLUTE' ;
ACTION : 'ACTION' ;
ADD : 'ADD' ;
AFTER : 'AFTER' ;
ALL : 'ALL' ;
ALTER : 'ALTER' ;
AND : 'AND' ;
ANY : 'ANY' ;
APPEND : 'APPEND' ;
APPLY : 'APPLY' ;
AS : 'AS' ;
ASC : 'ASC' ;
AUTO : 'AUTO' ;
AVG : 'AVG' ;
BASE64 : 'BASE64' ;
BEGIN : 'BEGIN' ;
BETWEEN : 'BETWEEN' ;
BINARY_CHECKSUM : 'BINARY_CHECKSUM' ;
BINARY_KEYWORD : 'BINARY' ;
BREAK : 'BREAK' ;
BROWSE : 'BROWSE' ;
BY : 'BY' ;
CALLED : 'CALLED' ;
CALLER : 'CALLER' ;
CASCADE : 'CASCADE' ;
CASE : 'CASE' ;
CAST : 'CAST' ;
CATCH : 'CATCH' ;
CHARINDEX : 'CHARINDEX' ;
CHECK : 'CHECK' ;
CHECKSUM : 'CHECKSUM' ;
CLOSE : 'CLOSE' ;
CLUSTERED : 'CLUSTERED' ;
COALESCE : 'COALESCE' ;
COLLATE : 'COLLATE' ;
COLUMN : 'COLUMN' ;
COLUMNS_UPDATED : 'COLUMNS_UPDATED' ;
COMMIT : 'COMMIT' ;
CONSTRAINT : 'CONSTRAINT' ;
CONTINUE : 'CONTINUE' ;
CONVERT : 'CONVERT' ;
COOKIE : 'COOKIE' ;
COUNT : 'COUNT' ;
COUNT_BIG : 'COUNT_BIG' ;
CREATE : 'CREATE' ;
CROSS : 'CROSS' ;
CUBE : 'CUBE' ;
CURRENT : 'CURRENT' ;
CURRENT_TIMESTAMP : 'CURRENT_TIMESTAMP' ;
CURRENT_USER : 'CURRENT_USER' ;
CURSOR : 'CURSOR' ;
DATABASE : 'DATABASE' ;
DATALENGTH : 'DATALENGTH' ;
DEALLOCATE : 'DEALLOCATE' ;
DECLARE : 'DECLARE' ;
DEFAULT : 'DEFAULT' ;
DELAY : 'DELAY' ;
DELETE : 'DELETE' ;
DELETED : 'DELETED' ;
DENSE_RANK : 'DENSE_RANK' ;
DENY : 'DENY' ;
DESC : 'DESC' ;
DISABLE : 'DISABLE' ;
DISTINCT : 'DISTINCT' ;
DISTRIBUTED : 'DISTRIBUTED' ;
DOUBLE : 'DOUBLE' ;
DROP : 'DROP' ;
DYNAMIC : 'DYNAMIC' ;
ELEMENTS : 'ELEMENTS' ;
ELSE : 'ELSE' ;
ENABLE : 'ENABLE' ;
ENCRYPTION : 'ENCRYPTION' ;
END : 'END' ;
ESCAPE : 'ESCAPE' ;
EXCEPT : 'EXCEPT' ;
EXECUTE : 'EXEC' 'UTE'? ;
EXISTS : 'EXISTS' ;
EXPLICIT : 'EXPLICIT' ;
FAST_FORWARD : 'FAST_FORWARD' ;
FETCH : 'FETCH' ;
FILESTREAM : 'FILESTREAM' ;
FILLFACTOR : 'FILLFACTOR' ;
FIRST : 'FIRST' ;
FIRST_VALUE : 'FIRST_VALUE' ;
FOLLOWING : 'FOLLOWING' ;
FOR : 'FOR' ;
FORCESCAN : 'FORCESCAN' ;
FORCESEEK : 'FORCESEEK' ;
FOREIGN : 'FOREIGN' ;
FORWARD_ONLY : 'FORWARD_ONLY' ;
FROM : 'FROM' ;
FULL : 'FULL' ;
FUNCTION : 'FUNCTION' ;
GLOBAL : 'GLOBAL' ;
GO : 'GO' ;
GOTO : 'GOTO' ;
GRANT : 'GRANT' ;
GROUP : 'GROUP' ;
HASH : 'HASH' ;
HAVING : 'HAVING' ;
HOLDLOCK : 'HOLDLOCK' ;
IDENTITY : 'IDENTITY' ;
IDENTITY_INSERT : 'IDENTITY_INSERT' ;
IF : 'IF' ;
IGNORE_CONSTRAINTS : 'IGNORE_CONSTRAINTS' ;
IGNORE_TRIGGERS : 'IGNORE_TRIGGERS' ;
IIF : 'IIF' ;
IN : 'IN' ;
INCLUDE : 'INCLUDE' ;
INCLUDE_NULL_VALUES : 'INCLUDE_NULL_VALUES' ;
INDEX : 'INDEX' ;
INNER : 'INNER' ;
INPUT : 'INPUT' ;
INSENSITIVE : 'INSENSITIVE' ;
INSERT : 'INSERT' ;
INSERTED : 'INSERTED' ;
INSTEAD : 'INSTEAD' ;
INTERSECT : 'INTERSECT' ;
INTO : 'INTO' ;
IS : 'IS' ;
ISOLATION : 'ISOLATION' ;
JOIN : 'JOIN' ;
JSON : 'JSON' ;
KEEPDEFAULTS : 'KEEPDEFAULTS' ;
KEEPIDENTITY : 'KEEPIDENTITY' ;
KEY : 'KEY' ;
KEYSET : 'KEYSET' ;
LAG : 'LAG' ;
LAST : 'LAST' ;
LAST_VALUE : 'LAST_VALUE' ;
LEAD : 'LEAD' ;
LEFT : 'LEFT' ;
LEVEL : 'LEVEL' ;
LIKE : 'LIKE' ;
LOCAL : 'LOCAL' ;
LOCK_ESCALATION : 'LOCK_ESCALATION' ;
LOGIN : 'LOGIN' ;
LOOP : 'LOOP' ;
MARK : 'MARK' ;
MATCHED : 'MATCHED' ;
MAX : 'MAX' ;
MERGE : 'MERGE' ;
MIN : 'MIN' ;
NEWID : 'NEWID' ;
NEXT : 'NEXT' ;
NO : 'NO' ;
NOCHECK : 'NOCHECK' ;
NOEXPAND : 'NOEXPAND' ;
NOLOCK : 'NOLOCK' ;
NONCLUSTERED : 'NONCLUSTERED' ;
NOT : 'NOT' ;
NOWAIT : 'NOWAIT' ;
NTILE : 'NTILE' ;
NULLIF : 'NULLIF' ;
NULL_ : 'NULL' ;
OF : 'OF' ;
OFF : 'OFF' ;
OFFSET : 'OFFSET' ;
ON : 'ON' ;
ONLY : 'ONLY' ;
OPEN : 'OPEN' ;
OPENXML : 'OPENXML' ;
OPTIMISTIC : 'OPTIMISTIC' ;
OPTION : 'OPTION' ;
OR : 'OR' ;
ORDER : 'ORDER' ;
OUT : 'OUT' ;
OUTER : 'OUTER' ;
OUTPUT : 'OUTPUT' ;
OVER : 'OVER' ;
OWNER : 'OWNER' ;
PAGLOCK : 'PAGLOCK' ;
PARTITION : 'PARTITION' ;
PATH : 'PATH' ;
PATINDEX : 'PATINDEX' ;
PERCENT : 'PERCENT' ;
PERSISTED : 'PERSISTED' ;
PRECEDING : 'PRECEDING' ;
PRECISION : 'PRECISION' ;
PRIMARY : 'PRIMARY' ;
PRINT : 'PRINT' ;
PRIOR : 'PRIOR' ;
PRIVILEGES : 'PRIVILEGES' ;
PROC : 'PROC' ;
PROCEDURE : 'PROCEDURE' ;
PUBLIC : 'PUBLIC' ;
RAISERROR : 'RAISERROR' ;
RANGE : 'RANGE' ;
RANK : 'RANK' ;
RAW : 'RAW' ;
READ : 'READ' ;
READCOMMITTED : 'READCOMMITTED' ;
READCOMMITTEDLOCK : 'READCOMMITTEDLOCK' ;
READONLY : 'READONLY' ;
READPAST : 'READPAST' ;
READUNCOMMITTED : 'READUNCOMMITTED' ;
READ_ONLY : 'READ_ONLY' ;
RECOMPILE : 'RECOMPILE' ;
REFERENCES : 'REFERENCES' ;
RELATIVE : 'RELATIVE' ;
REMOTE : 'REMOTE' ;
REPEATABLEREAD : 'REPEATABLEREAD' ;
REPLICATION : 'REPLICATION' ;
RETURN : 'RETURN' ;
RETURNS : 'RETURNS' ;
REVERT : 'REVERT' ;
REVOKE : 'REVOKE' ;
RIGHT : 'RIGHT' ;
ROLLBACK : 'ROLLBACK' ;
ROLLUP : 'ROLLUP' ;
ROOT : 'ROOT' ;
ROW : 'ROW' ;
ROWCOUNT : 'ROWCOUNT' ;
ROWGUIDCOL : 'ROWGUIDCOL' ;
ROWLOCK : 'ROWLOCK' ;
ROWS : 'ROWS' ;
ROW_NUMBER : 'ROW_NUMBER' ;
SAVE : 'SAVE' ;
SCHEMABINDING : 'SCHEMABINDING' ;
SCROLL : 'SCROLL' ;
SCROLL_LOCKS : 'SCROLL_LOCKS' ;
SELECT : 'SELECT' ;
SELF : 'SELF' ;
SERIALIZABLE : 'SERIALIZABLE' ;
SERVER : 'SERVER' ;
SESSION_USER : 'SESSION_USER' ;
SET : 'SET' ;
SNAPSHOT : 'SNAPSHOT' ;
SOME : 'SOME' ;
SOURCE : 'SOURCE' ;
SPARSE : 'SPARSE' ;
STATIC : 'STATIC' ;
STDEV : 'STDEV' ;
STDEVP : 'STDEVP' ;
STR : 'STR' ;
SUM : 'SUM' ;
SYSTEM_USER : 'SYSTEM_USER' ;
TABLE : 'TABLE' ;
TABLOCK : 'TABLOCK' ;
TABLOCKX : 'TABLOCKX' ;
TARGET : 'TARGET' ;
TEXTIMAGE_ON : 'TEXTIMAGE_ON' ;
TEXTSIZE : 'TEXTSIZE' ;
THEN : 'THEN' ;
THROW : 'THROW' ;
TIES : 'TIES' ;
TIME : 'TIME' ;
TO : 'TO' ;
TOP : 'TOP' ;
TRAN : 'TRAN' ;
TRANSACTION : 'TRANSACTION' ;
TRIGGER : 'TRIGGER' ;
TRUNCATE : 'TRUNCATE' ;
TRY : 'TRY' ;
TRY_CAST : 'TRY_CAST' ;
TYPE : 'TYPE' ;
TYPE_WARNING : 'TYPE_WARNING' ;
UNBOUNDED : 'UNBOUNDED' ;
UNICODE : 'UNICODE' ;
UNION : 'UNION' ;
UNIQUE : 'UNIQUE' ;
UPDATE : 'UPDATE' ;
UPDLOCK : 'UPDLOCK' ;
USE : 'USE' ;
USER : 'USER' ;
USING : 'USING' ;
VALUES : 'VALUES' ;
VAR : 'VAR' ;
VARP : 'VARP' ;
VARYING : 'VARYING' ;
VIEW : 'VIEW' ;
VIEW_METADATA : 'VIEW_METADATA' ;
WAITFOR : 'WAITFOR' ;
WHEN : 'WHEN' ;
WHERE : 'WHERE' ;
WHILE : 'WHILE' ;
WITH : 'WITH' ;
WITHOUT_ARRAY_WRAPPER : 'WITHOUT_ARRAY_WRAPPER' ;
WORK : 'WORK' ;
XLOCK : 'XLOCK' ;
XML : 'XML' ;
XMLDATA : 'XMLDATA' ;
XMLSCHEMA : 'XMLSCHEMA' ;
XSINIL : 'XSINIL' ;

// ================================================================================================
// Variables, names and literals

/*
 * @@FETCH_STATUS comes before the other system variables so that it gets a token of its own.
 */
FETCH_STATUS_VAR
	: '@@FETCH_STATUS'
	;

/*
 * A system variable or function: @@ROWCOUNT, @@TRANCOUNT, @@ERROR, ...
 */
SYSTEM_VAR
	: '@@' ID_CHAR+
	;

LOCAL_ID
	: '@' ID_START ID_CHAR*
	;

/*
 * A local or global temporary table: #name, ##name.
 */
TEMP_ID
	: '#' ID_CHAR+
	;

DOUBLE_QUOTE_ID
	: '"' (~'"' | '""')* '"'
	;

SQUARE_BRACKET_ID
	: '[' (~']' | ']]')* ']'
	;

/*
 * A string, N'...' for a Unicode one; a quote inside is written twice.
 */
STRING
	: 'N'? '\'' (~'\'' | '\'\'')* '\''
	;

BINARY
	: '0X' HEX_DIGIT*
	;

REAL
	: (DEC_DIGIT+ | DEC_DOT_DEC) 'E' [+-]? DEC_DIGIT+
	;

/*
 * A money constant: $12.50.
 */
MONEY
	: '$' [+-]? (DEC_DIGIT+ | DEC_DOT_DEC)
	;

FLOAT
	: DEC_DOT_DEC
	;

DECIMAL
	: DEC_DIGIT+
	;

ID
	: ID_START ID_CHAR*
	;

// ================================================================================================
// Operators and punctuation

PLUS_ASSIGN
	: '+='
	;

MINUS_ASSIGN
	: '-='
	;

MULT_ASSIGN
	: '*='
	;

DIV_ASSIGN
	: '/='
	;

MOD_ASSIGN
	: '%='
	;

AND_ASSIGN
	: '&='
	;

XOR_ASSIGN
	: '^='
	;

OR_ASSIGN
	: '|='
	;

LESS_EQUAL
	: '<='
	;

GREATER_EQUAL
	: '>='
	;

NOT_EQUAL
	: '<>'
	;

EXCLAMATION_EQUAL
	: '!='
	;

NOT_GREATER
	: '!>'
	;

NOT_LESS
	: '!<'
	;

EQUAL
	: '='
	;

GREATER
	: '>'
	;

LESS
	: '<'
	;

EXCLAMATION
	: '!'
	;

DOT
	: '.'
	;

COMMA
	: ','
	;

SEMI
	: ';'
	;

COLON
	: ':'
	;

LR_BRACKET
	: '('
	;

RR_BRACKET
	: ')'
	;

STAR
	: '*'
	;

DIVIDE
	: '/'
	;

MODULE
	: '%'
	;

PLUS
	: '+'
	;

MINUS
	: '-'
	;

BIT_NOT
	: '~'
	;

BIT_OR
	: '|'
	;

BIT_AND
	: '&'
	;

BIT_XOR
	: '^'
	;

// ================================================================================================
// Hidden

SPACE
	: [ \t\r\n\u000B\u000C\u00A0\u3000\uFEFF]+ -> channel(HIDDEN)
	;

/*
 * A block comment; block comments nest.
 */
COMMENT
	: '/*' (COMMENT | .)*? '*/' -> channel(HIDDEN)
	;

LINE_COMMENT
	: '--' ~[\r\n]* -> channel(HIDDEN)
	;

// ================================================================================================
// Fragments

fragment ID_START
	: [A-Z_\p{L}]
	;

fragment ID_CHAR
	: [A-Z_#$@0-9\p{L}\p{Mn}\p{Nd}]
	;

fragment DEC_DOT_DEC
	: DEC_DIGIT+ '.' DEC_DIGIT*
	| '.' DEC_DIGIT+
	;

fragment DEC_DIGIT
	: [0-9]
	;

fragment HEX_DIGIT
	: [0-9A-F]
	;
