/*
 * Lexer of the PostgreSQL SELECT statements and expressions that PostgreSQLTransform reads: view
 * and materialized view definitions, column defaults, check constraints, partition keys and index
 * expressions, in the form the server prints them (pg_get_viewdef, pg_get_expr,
 * pg_get_constraintdef) and as users write them.
 *
 * Keywords are case-insensitive. White space and comments go to the hidden channel, so the
 * visitors can put them back in front of the tokens that follow them.
 */
lexer grammar PostgreSQLLexer;

options {
	caseInsensitive = true;
}

@lexer::members {
	/**
	 * Consumes the body of a dollar-quoted string up to and including the closing delimiter, which
	 * is the opening delimiter just matched (two dollar signs, with an optional tag between them;
	 * the tag is compared case-sensitively). An unterminated string runs to the end of the input.
	 */
	private void consumeDollarQuotedBody() {
		String delimiter = getText();
		while (_input.LA(1) != CharStream.EOF) {
			if (_input.LA(1) == '$' && closesDollarQuote(delimiter)) {
				for (int i = 0; i < delimiter.length(); i++) {
					getInterpreter().consume(_input);
				}
				return;
			}
			getInterpreter().consume(_input);
		}
	}

	private boolean closesDollarQuote(String delimiter) {
		for (int i = 0; i < delimiter.length(); i++) {
			if (_input.LA(i + 1) != delimiter.charAt(i)) {
				return false;
			}
		}
		return true;
	}
}

// ------------------------------------------------------------------------------------------------
// Punctuation and operators

OPEN_PAREN : '(' ;
CLOSE_PAREN : ')' ;
OPEN_BRACKET : '[' ;
CLOSE_BRACKET : ']' ;
COMMA : ',' ;
SEMI : ';' ;
TYPECAST : '::' ;
COLON_EQUALS : ':=' ;
COLON : ':' ;
DOT : '.' ;
EQUALS_GREATER : '=>' ;
LESS_EQUALS : '<=' ;
GREATER_EQUALS : '>=' ;
NOT_EQUALS : '<>' | '!=' ;
EQUAL : '=' ;
LT : '<' ;
GT : '>' ;
PLUS : '+' ;
MINUS : '-' ;
STAR : '*' ;
SLASH : '/' ;
PERCENT : '%' ;
CARET : '^' ;

/*
 * Any other operator, after the server's rules: a run of the characters + - * / < > = ~ ! @ # % ^
 * & | ` ? that holds no "--" or "/*" (those start comments), and that does not end in + or -
 * unless it holds one of ~ ! @ # % ^ & | ` ? (so "*-1" is "*" followed by "-1", while "@-" is one
 * operator). The single-character and comparison operators above win at equal length.
 */
Operator
	: OperatorCharacter* OperatorSpecialCharacter OperatorCharacter*
	| OperatorPlainCharacter* OperatorPlainEnd
	;

fragment OperatorCharacter
	: OperatorSpecialCharacter
	| OperatorPlainCharacter
	;

fragment OperatorPlainCharacter
	: [*<>=+]
	| '-' {_input.LA(1) != '-'}?
	| '/' {_input.LA(1) != '*'}?
	;

fragment OperatorPlainEnd
	: [*<>=]
	| '/' {_input.LA(1) != '*'}?
	;

fragment OperatorSpecialCharacter
	: [~!@#%^&|`?]
	;

// ------------------------------------------------------------------------------------------------
// Keywords: the reserved ones, and the non-reserved ones the parser gives a meaning to. Any other
// word is an Identifier.

ALL : 'ALL' ;
ANALYSE : 'ANALYSE' ;
ANALYZE : 'ANALYZE' ;
AND : 'AND' ;
ANY : 'ANY' ;
ARRAY : 'ARRAY' ;
AS : 'AS' ;
ASC : 'ASC' ;
ASYMMETRIC : 'ASYMMETRIC' ;
AT : 'AT' ;
AUTHORIZATION : 'AUTHORIZATION' ;
BETWEEN : 'BETWEEN' ;
BIGINT : 'BIGINT' ;
BINARY : 'BINARY' ;
BIT : 'BIT' ;
BOOLEAN : 'BOOLEAN' ;
BOTH : 'BOTH' ;
BREADTH : 'BREADTH' ;
BY : 'BY' ;
CASE : 'CASE' ;
CAST : 'CAST' ;
CHAR : 'CHAR' ;
CHARACTER : 'CHARACTER' ;
CHECK : 'CHECK' ;
COALESCE : 'COALESCE' ;
COLLATE : 'COLLATE' ;
COLLATION : 'COLLATION' ;
COLUMN : 'COLUMN' ;
CONCURRENTLY : 'CONCURRENTLY' ;
CONSTRAINT : 'CONSTRAINT' ;
CONTENT : 'CONTENT' ;
CREATE : 'CREATE' ;
CROSS : 'CROSS' ;
CUBE : 'CUBE' ;
CURRENT : 'CURRENT' ;
CURRENT_CATALOG : 'CURRENT_CATALOG' ;
CURRENT_DATE : 'CURRENT_DATE' ;
CURRENT_ROLE : 'CURRENT_ROLE' ;
CURRENT_SCHEMA : 'CURRENT_SCHEMA' ;
CURRENT_TIME : 'CURRENT_TIME' ;
CURRENT_TIMESTAMP : 'CURRENT_TIMESTAMP' ;
CURRENT_USER : 'CURRENT_USER' ;
CYCLE : 'CYCLE' ;
DAY : 'DAY' ;
DEC : 'DEC' ;
DECIMAL : 'DECIMAL' ;
DEFAULT : 'DEFAULT' ;
DEFERRABLE : 'DEFERRABLE' ;
DEPTH : 'DEPTH' ;
DESC : 'DESC' ;
DISTINCT : 'DISTINCT' ;
DO : 'DO' ;
DOCUMENT : 'DOCUMENT' ;
DOUBLE : 'DOUBLE' ;
ELSE : 'ELSE' ;
END : 'END' ;
ESCAPE : 'ESCAPE' ;
EXCEPT : 'EXCEPT' ;
EXCLUDE : 'EXCLUDE' ;
EXISTS : 'EXISTS' ;
EXTRACT : 'EXTRACT' ;
FALSE : 'FALSE' ;
FETCH : 'FETCH' ;
FILTER : 'FILTER' ;
FIRST : 'FIRST' ;
FLOAT : 'FLOAT' ;
FOLLOWING : 'FOLLOWING' ;
FOR : 'FOR' ;
FOREIGN : 'FOREIGN' ;
FREEZE : 'FREEZE' ;
FROM : 'FROM' ;
FULL : 'FULL' ;
GRANT : 'GRANT' ;
GREATEST : 'GREATEST' ;
GROUP : 'GROUP' ;
GROUPING : 'GROUPING' ;
GROUPS : 'GROUPS' ;
HAVING : 'HAVING' ;
HOUR : 'HOUR' ;
ILIKE : 'ILIKE' ;
IN : 'IN' ;
INITIALLY : 'INITIALLY' ;
INNER : 'INNER' ;
INT : 'INT' ;
INTEGER : 'INTEGER' ;
INTERSECT : 'INTERSECT' ;
INTERVAL : 'INTERVAL' ;
INTO : 'INTO' ;
IS : 'IS' ;
ISNULL : 'ISNULL' ;
JOIN : 'JOIN' ;
KEY : 'KEY' ;
LAST : 'LAST' ;
LATERAL : 'LATERAL' ;
LEADING : 'LEADING' ;
LEAST : 'LEAST' ;
LEFT : 'LEFT' ;
LIKE : 'LIKE' ;
LIMIT : 'LIMIT' ;
LOCAL : 'LOCAL' ;
LOCALTIME : 'LOCALTIME' ;
LOCALTIMESTAMP : 'LOCALTIMESTAMP' ;
LOCKED : 'LOCKED' ;
MATERIALIZED : 'MATERIALIZED' ;
MINUTE : 'MINUTE' ;
MONTH : 'MONTH' ;
NAME : 'NAME' ;
NATIONAL : 'NATIONAL' ;
NATURAL : 'NATURAL' ;
NCHAR : 'NCHAR' ;
NEXT : 'NEXT' ;
NFC : 'NFC' ;
NFD : 'NFD' ;
NFKC : 'NFKC' ;
NFKD : 'NFKD' ;
NO : 'NO' ;
NORMALIZE : 'NORMALIZE' ;
NORMALIZED : 'NORMALIZED' ;
NOT : 'NOT' ;
NOTNULL : 'NOTNULL' ;
NOWAIT : 'NOWAIT' ;
NULL : 'NULL' ;
NULLIF : 'NULLIF' ;
NULLS : 'NULLS' ;
NUMERIC : 'NUMERIC' ;
OF : 'OF' ;
OFFSET : 'OFFSET' ;
ON : 'ON' ;
ONLY : 'ONLY' ;
OPERATOR : 'OPERATOR' ;
OR : 'OR' ;
ORDER : 'ORDER' ;
ORDINALITY : 'ORDINALITY' ;
OTHERS : 'OTHERS' ;
OUTER : 'OUTER' ;
OVER : 'OVER' ;
OVERLAPS : 'OVERLAPS' ;
OVERLAY : 'OVERLAY' ;
PARTITION : 'PARTITION' ;
PASSING : 'PASSING' ;
PLACING : 'PLACING' ;
POSITION : 'POSITION' ;
PRECEDING : 'PRECEDING' ;
PRECISION : 'PRECISION' ;
PRESERVE : 'PRESERVE' ;
PRIMARY : 'PRIMARY' ;
RANGE : 'RANGE' ;
READ : 'READ' ;
REAL : 'REAL' ;
RECURSIVE : 'RECURSIVE' ;
REF : 'REF' ;
REFERENCES : 'REFERENCES' ;
REPEATABLE : 'REPEATABLE' ;
RETURNING : 'RETURNING' ;
RIGHT : 'RIGHT' ;
ROLLUP : 'ROLLUP' ;
ROW : 'ROW' ;
ROWS : 'ROWS' ;
SEARCH : 'SEARCH' ;
SECOND : 'SECOND' ;
SELECT : 'SELECT' ;
SESSION_USER : 'SESSION_USER' ;
SET : 'SET' ;
SETS : 'SETS' ;
SHARE : 'SHARE' ;
SIMILAR : 'SIMILAR' ;
SKIP_ : 'SKIP' ;
SMALLINT : 'SMALLINT' ;
SOME : 'SOME' ;
STANDALONE : 'STANDALONE' ;
STRIP : 'STRIP' ;
SUBSTRING : 'SUBSTRING' ;
SYMMETRIC : 'SYMMETRIC' ;
SYSTEM_USER : 'SYSTEM_USER' ;
TABLE : 'TABLE' ;
TABLESAMPLE : 'TABLESAMPLE' ;
THEN : 'THEN' ;
TIES : 'TIES' ;
TIME : 'TIME' ;
TIMESTAMP : 'TIMESTAMP' ;
TO : 'TO' ;
TRAILING : 'TRAILING' ;
TREAT : 'TREAT' ;
TRIM : 'TRIM' ;
TRUE : 'TRUE' ;
UESCAPE : 'UESCAPE' ;
UNBOUNDED : 'UNBOUNDED' ;
UNION : 'UNION' ;
UNIQUE : 'UNIQUE' ;
UNKNOWN : 'UNKNOWN' ;
UPDATE : 'UPDATE' ;
USER : 'USER' ;
USING : 'USING' ;
VALUE : 'VALUE' ;
VALUES : 'VALUES' ;
VARCHAR : 'VARCHAR' ;
VARIADIC : 'VARIADIC' ;
VARYING : 'VARYING' ;
VERBOSE : 'VERBOSE' ;
VERSION : 'VERSION' ;
WHEN : 'WHEN' ;
WHERE : 'WHERE' ;
WHITESPACE : 'WHITESPACE' ;
WINDOW : 'WINDOW' ;
WITH : 'WITH' ;
WITHIN : 'WITHIN' ;
WITHOUT : 'WITHOUT' ;
XMLATTRIBUTES : 'XMLATTRIBUTES' ;
XMLCONCAT : 'XMLCONCAT' ;
XMLELEMENT : 'XMLELEMENT' ;
XMLEXISTS : 'XMLEXISTS' ;
XMLFOREST : 'XMLFOREST' ;
XMLPARSE : 'XMLPARSE' ;
XMLPI : 'XMLPI' ;
XMLROOT : 'XMLROOT' ;
XMLSERIALIZE : 'XMLSERIALIZE' ;
YEAR : 'YEAR' ;
YES : 'YES' ;
ZONE : 'ZONE' ;

// ------------------------------------------------------------------------------------------------
// Constants. The prefixed string forms come before Identifier, which would otherwise take their
// first letter.

/* 'text', with '' standing for one quote. */
StringConstant
	: '\'' ('\'\'' | ~'\'')* '\''
	;

/* E'text' with backslash escapes. */
EscapeStringConstant
	: 'E\'' ('\\' . | '\'\'' | ~['\\])* '\''
	;

/* U&'text' with Unicode escapes. */
UnicodeEscapeStringConstant
	: 'U&\'' ('\'\'' | ~'\'')* '\''
	;

/* N'text', a national character string. */
NationalStringConstant
	: 'N\'' ('\'\'' | ~'\'')* '\''
	;

/* B'0101' */
BinaryStringConstant
	: 'B\'' [01]* '\''
	;

/* X'1F' */
HexadecimalStringConstant
	: 'X\'' [0-9A-F]* '\''
	;

/* $$text$$ or $tag$text$tag$ */
DollarStringConstant
	: '$' DollarTag? '$' {consumeDollarQuotedBody();}
	;

fragment DollarTag
	: [A-Z_\u0080-\uFFFF] [A-Z_0-9\u0080-\uFFFF]*
	;

/* Decimal, or hexadecimal (0x), octal (0o) and binary (0b); "_" may separate digits. */
Integral
	: Digits
	| '0X' ('_'? [0-9A-F])+
	| '0O' ('_'? [0-7])+
	| '0B' ('_'? [01])+
	;

Numeric
	: Digits '.' Digits? Exponent?
	| '.' Digits Exponent?
	| Digits Exponent
	;

fragment Digits
	: [0-9] ('_'? [0-9])*
	;

fragment Exponent
	: 'E' [+-]? Digits
	;

/* $1, a positional parameter. */
PARAM
	: '$' [0-9]+
	;

// ------------------------------------------------------------------------------------------------
// Identifiers

/* "Name", with "" standing for one double quote; the case is kept. */
QuotedIdentifier
	: '"' ('""' | ~'"')+ '"'
	;

/* U&"name" with Unicode escapes. */
UnicodeQuotedIdentifier
	: 'U&"' ('""' | ~'"')+ '"'
	;

Identifier
	: [A-Z_\u0080-\uFFFF] [A-Z_0-9$\u0080-\uFFFF]*
	;

// ------------------------------------------------------------------------------------------------
// Hidden text

Whitespace
	: [ \t\r\n\f]+ -> channel(HIDDEN)
	;

LineComment
	: '--' ~[\r\n]* -> channel(HIDDEN)
	;

/* Block comments nest. */
BlockComment
	: '/*' (BlockComment | .)*? '*/' -> channel(HIDDEN)
	;

/* Any other character (or an unterminated quote) reaches the parser as an error. */
ErrorCharacter
	: .
	;
