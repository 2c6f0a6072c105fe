/*
 * Parser of PostgreSQL SELECT statements and value expressions, as the server prints view
 * definitions (pg_get_viewdef), expressions (pg_get_expr) and check constraints, and as users write
 * queries. PostgreSQLTransform starts it at root (statements), select_clause (one SELECT without
 * ORDER BY or LIMIT), part_params (a partition key), b_expr (a column default) or a_expr (a check
 * condition), and PostgreSQLVisitor prints the tree back as SQL.
 *
 * Operator precedence follows the server's documented order, lowest first: OR, AND, NOT, IS,
 * comparisons, LIKE/BETWEEN/IN, other operators, + -, * / %, ^, AT TIME ZONE, COLLATE, unary + -,
 * ::. Each level is a rule of its own (a_expr_or ... a_expr_typecast); b_expr is the restricted
 * expression of the server grammar, without AND, OR, NOT, IS NULL, LIKE and IN.
 */
parser grammar PostgreSQLParser;

options {
	tokenVocab = PostgreSQLLexer;
}

@parser::members {
	/**
	 * Syntax errors PostgreSQLParserErrorListener has collected, in the order they were found.
	 */
	public java.util.List<PostgreSQLParseError> ParseErrors = new java.util.ArrayList<PostgreSQLParseError>();
}

// ================================================================================================
// Statements

root
	: stmtmulti EOF
	;

stmtmulti
	: stmt? (SEMI stmt?)*
	;

stmt
	: selectstmt
	;

selectstmt
	: select_no_parens
	;

select_with_parens
	: OPEN_PAREN select_no_parens CLOSE_PAREN
	;

select_no_parens
	: with_clause? select_clause sort_clause? (for_locking_clause select_limit? | select_limit for_locking_clause?)?
	;

/* Set operations: INTERSECT binds tighter than UNION and EXCEPT. */
select_clause
	: simple_select_intersect ((UNION | EXCEPT) set_quantifier? simple_select_intersect)*
	;

simple_select_intersect
	: simple_select_primary (INTERSECT set_quantifier? simple_select_primary)*
	;

simple_select_primary
	: SELECT (ALL | distinct_clause)? target_list? from_clause? where_clause? group_clause? having_clause? window_clause?
	| values_clause
	| TABLE relation_expr
	| select_with_parens
	;

set_quantifier
	: ALL
	| DISTINCT
	;

distinct_clause
	: DISTINCT (ON OPEN_PAREN expr_list CLOSE_PAREN)?
	;

// ------------------------------------------------------------------------------------------------
// WITH

with_clause
	: WITH RECURSIVE? common_table_expr (COMMA common_table_expr)*
	;

common_table_expr
	: colid (OPEN_PAREN name_list CLOSE_PAREN)? AS (NOT? MATERIALIZED)? OPEN_PAREN selectstmt CLOSE_PAREN search_clause? cycle_clause?
	;

search_clause
	: SEARCH (DEPTH | BREADTH) FIRST BY name_list SET colid
	;

cycle_clause
	: CYCLE name_list SET colid (TO a_expr DEFAULT a_expr)? USING colid
	;

// ------------------------------------------------------------------------------------------------
// Select list

target_list
	: target_el (COMMA target_el)*
	;

target_el
	: a_expr (AS collabel | bare_col_label)?
	| STAR
	;

/* An output name given without AS. */
bare_col_label
	: colid
	;

// ------------------------------------------------------------------------------------------------
// FROM

from_clause
	: FROM from_list
	;

from_list
	: table_ref (COMMA table_ref)*
	;

/*
 * Joins are left-associative; a join written on the right of JOIN ... ON is parsed first, as in
 * "a JOIN b JOIN c ON x ON y".
 */
table_ref
	: relation_expr alias_clause? tablesample_clause?
	| LATERAL? func_table func_alias_clause?
	| LATERAL? select_with_parens alias_clause?
	| OPEN_PAREN table_ref CLOSE_PAREN alias_clause?
	| table_ref (CROSS | NATURAL join_type?) JOIN table_ref
	| table_ref join_type? JOIN table_ref join_qual
	;

join_type
	: (FULL | LEFT | RIGHT) OUTER?
	| INNER
	;

join_qual
	: USING OPEN_PAREN name_list CLOSE_PAREN (AS colid)?
	| ON a_expr
	;

relation_expr
	: qualified_name STAR?
	| ONLY qualified_name
	| ONLY OPEN_PAREN qualified_name CLOSE_PAREN
	;

alias_clause
	: AS? colid (OPEN_PAREN name_list CLOSE_PAREN)?
	;

func_alias_clause
	: alias_clause
	| AS? colid? OPEN_PAREN tablefuncelement_list CLOSE_PAREN
	;

tablefuncelement_list
	: tablefuncelement (COMMA tablefuncelement)*
	;

tablefuncelement
	: colid typename collate_clause?
	;

tablesample_clause
	: TABLESAMPLE func_name OPEN_PAREN expr_list CLOSE_PAREN (REPEATABLE OPEN_PAREN a_expr CLOSE_PAREN)?
	;

func_table
	: func_expr_windowless (WITH ORDINALITY)?
	| ROWS FROM OPEN_PAREN rowsfrom_item (COMMA rowsfrom_item)* CLOSE_PAREN (WITH ORDINALITY)?
	;

rowsfrom_item
	: func_expr_windowless (AS OPEN_PAREN tablefuncelement_list CLOSE_PAREN)?
	;

// ------------------------------------------------------------------------------------------------
// WHERE, GROUP BY, HAVING, WINDOW

where_clause
	: WHERE a_expr
	;

group_clause
	: GROUP BY set_quantifier? group_by_list
	;

group_by_list
	: group_by_item (COMMA group_by_item)*
	;

group_by_item
	: OPEN_PAREN CLOSE_PAREN
	| ROLLUP OPEN_PAREN expr_list CLOSE_PAREN
	| CUBE OPEN_PAREN expr_list CLOSE_PAREN
	| GROUPING SETS OPEN_PAREN group_by_list CLOSE_PAREN
	| a_expr
	;

having_clause
	: HAVING a_expr
	;

window_clause
	: WINDOW window_definition (COMMA window_definition)*
	;

window_definition
	: colid AS window_specification
	;

over_clause
	: OVER (window_specification | colid)
	;

window_specification
	: OPEN_PAREN colid? (PARTITION BY expr_list)? sort_clause? frame_clause? CLOSE_PAREN
	;

frame_clause
	: (RANGE | ROWS | GROUPS) (frame_bound | BETWEEN frame_bound AND frame_bound) window_exclusion_clause?
	;

frame_bound
	: UNBOUNDED (PRECEDING | FOLLOWING)
	| CURRENT ROW
	| a_expr (PRECEDING | FOLLOWING)
	;

window_exclusion_clause
	: EXCLUDE (CURRENT ROW | GROUP | TIES | NO OTHERS)
	;

// ------------------------------------------------------------------------------------------------
// ORDER BY, LIMIT, OFFSET, FETCH, FOR UPDATE, VALUES

sort_clause
	: ORDER BY sortby (COMMA sortby)*
	;

sortby
	: a_expr (USING qual_all_op | ASC | DESC)? (NULLS (FIRST | LAST))?
	;

select_limit
	: limit_clause offset_clause?
	| offset_clause limit_clause?
	;

limit_clause
	: LIMIT (a_expr | ALL)
	| FETCH (FIRST | NEXT) select_fetch_first_value? (ROW | ROWS) (ONLY | WITH TIES)
	;

offset_clause
	: OFFSET select_fetch_first_value (ROW | ROWS)
	| OFFSET a_expr
	;

select_fetch_first_value
	: c_expr
	| (PLUS | MINUS) (Integral | Numeric)
	;

for_locking_clause
	: for_locking_item+
	| FOR READ ONLY
	;

for_locking_item
	: FOR (UPDATE | NO KEY UPDATE | SHARE | KEY SHARE) (OF qualified_name (COMMA qualified_name)*)? (NOWAIT | SKIP_ LOCKED)?
	;

values_clause
	: VALUES OPEN_PAREN values_item_list CLOSE_PAREN (COMMA OPEN_PAREN values_item_list CLOSE_PAREN)*
	;

values_item_list
	: (a_expr | DEFAULT) (COMMA (a_expr | DEFAULT))*
	;

// ================================================================================================
// Expressions

a_expr
	: a_expr_or
	;

a_expr_or
	: a_expr_and (OR a_expr_and)*
	;

a_expr_and
	: a_expr_not (AND a_expr_not)*
	;

a_expr_not
	: NOT a_expr_not
	| a_expr_is
	;

a_expr_is
	: a_expr_compare (IS NOT? is_test | ISNULL | NOTNULL)*
	;

is_test
	: NULL
	| TRUE
	| FALSE
	| UNKNOWN
	| DOCUMENT
	| unicode_normal_form? NORMALIZED
	| DISTINCT FROM a_expr_compare
	;

/* Comparisons do not chain: "a = b = c" is an error, as on the server. */
a_expr_compare
	: a_expr_like ((LT | GT | EQUAL | LESS_EQUALS | GREATER_EQUALS | NOT_EQUALS) a_expr_like | a_expr_subtype_compare)?
	;

/*
 * The operator and right side of "left op ANY|SOME|ALL (array or subquery)"; the left side is the
 * sibling before it. Children: operator, ANY/SOME/ALL, "(", operand, ")" (or the operator,
 * ANY/SOME/ALL and a parenthesized subquery).
 */
a_expr_subtype_compare
	: subquery_op sub_type (select_with_parens | OPEN_PAREN a_expr CLOSE_PAREN)
	;

a_expr_like
	: a_expr_qual_op
	  ( NOT? (LIKE | ILIKE) a_expr_qual_op (ESCAPE a_expr_qual_op)?
	  | NOT? SIMILAR TO a_expr_qual_op (ESCAPE a_expr_qual_op)?
	  | NOT? BETWEEN (ASYMMETRIC | SYMMETRIC)? b_expr AND a_expr_qual_op
	  | NOT? IN in_expr
	  | OVERLAPS a_expr_qual_op
	  )?
	;

in_expr
	: select_with_parens
	| OPEN_PAREN expr_list CLOSE_PAREN
	;

/* Any operator other than the arithmetic and comparison ones, binary and prefix. */
a_expr_qual_op
	: a_expr_unary_qualop (qual_op a_expr_unary_qualop)*
	;

a_expr_unary_qualop
	: qual_op a_expr_unary_qualop
	| a_expr_add
	;

a_expr_add
	: a_expr_mul ((PLUS | MINUS) a_expr_mul)*
	;

a_expr_mul
	: a_expr_caret ((STAR | SLASH | PERCENT) a_expr_caret)*
	;

a_expr_caret
	: a_expr_at_time_zone (CARET a_expr_at_time_zone)*
	;

a_expr_at_time_zone
	: a_expr_collate (AT (TIME ZONE a_expr_collate | LOCAL))*
	;

a_expr_collate
	: a_expr_unary_sign (COLLATE any_name)*
	;

a_expr_unary_sign
	: (PLUS | MINUS) a_expr_unary_sign
	| a_expr_typecast
	;

/* An operand and its casts: child 0 is the operand, then "::" and a type name for each cast. */
a_expr_typecast
	: c_expr (TYPECAST typename)*
	;

/*
 * The restricted expression of BETWEEN bounds and column defaults. Left-recursive: a cast is a
 * node of three children, the operand, "::" and the type name.
 */
b_expr
	: c_expr
	| b_expr TYPECAST typename
	| (PLUS | MINUS) b_expr
	| b_expr CARET b_expr
	| b_expr (STAR | SLASH | PERCENT) b_expr
	| b_expr (PLUS | MINUS) b_expr
	| b_expr qual_op b_expr
	| qual_op b_expr
	| b_expr (LT | GT | EQUAL | LESS_EQUALS | GREATER_EQUALS | NOT_EQUALS) b_expr
	| b_expr IS NOT? DISTINCT FROM b_expr
	| b_expr IS NOT? DOCUMENT
	;

/*
 * An operand. "(a, b)" is a row of two or more values, "(a)" a parenthesized expression; ARRAY
 * followed by array_expr is an array constructor ("ARRAY", array_expr).
 */
c_expr
	: EXISTS select_with_parens                                           # c_expr_exists
	| ARRAY (select_with_parens | array_expr)                             # c_expr_expr
	| PARAM opt_indirection                                               # c_expr_expr
	| GROUPING OPEN_PAREN expr_list CLOSE_PAREN                           # c_expr_expr
	| aexprconst                                                          # c_expr_expr
	| OPEN_PAREN a_expr (COMMA expr_list)? CLOSE_PAREN opt_indirection    # c_expr_expr
	| case_expr                                                           # c_expr_case
	| func_expr                                                           # c_expr_expr
	| select_with_parens indirection?                                     # c_expr_expr
	| explicit_row                                                        # c_expr_expr
	| columnref                                                           # c_expr_expr
	;

columnref
	: colid indirection?
	;

indirection
	: indirection_el+
	;

opt_indirection
	: indirection_el*
	;

indirection_el
	: DOT (attr_name | STAR)
	| OPEN_BRACKET (a_expr | a_expr? COLON a_expr?) CLOSE_BRACKET
	;

/* Children: "[", the elements (or nested arrays), "]". */
array_expr
	: OPEN_BRACKET (expr_list | array_expr_list)? CLOSE_BRACKET
	;

array_expr_list
	: array_expr (COMMA array_expr)*
	;

explicit_row
	: ROW OPEN_PAREN expr_list? CLOSE_PAREN
	;

case_expr
	: CASE a_expr? when_clause+ (ELSE a_expr)? END
	;

when_clause
	: WHEN a_expr THEN a_expr
	;

expr_list
	: a_expr (COMMA a_expr)*
	;

sub_type
	: ANY
	| SOME
	| ALL
	;

// ------------------------------------------------------------------------------------------------
// Operators

all_op
	: Operator
	| PLUS
	| MINUS
	| STAR
	| SLASH
	| PERCENT
	| CARET
	| LT
	| GT
	| EQUAL
	| LESS_EQUALS
	| GREATER_EQUALS
	| NOT_EQUALS
	;

/* OPERATOR(schema.op) names an operator of a schema. */
any_operator
	: (colid DOT)* all_op
	;

qual_op
	: Operator
	| OPERATOR OPEN_PAREN any_operator CLOSE_PAREN
	;

qual_all_op
	: all_op
	| OPERATOR OPEN_PAREN any_operator CLOSE_PAREN
	;

subquery_op
	: all_op
	| OPERATOR OPEN_PAREN any_operator CLOSE_PAREN
	| NOT? (LIKE | ILIKE)
	;

// ------------------------------------------------------------------------------------------------
// Function calls

func_expr
	: func_application within_group_clause? filter_clause? over_clause?
	| func_expr_common_subexpr
	;

func_expr_windowless
	: func_application
	| func_expr_common_subexpr
	;

/*
 * name(args), with optional DISTINCT or ALL, a VARIADIC last argument and an aggregate ORDER BY;
 * name(*) for count(*). The argument list's children are the arguments and the commas between
 * them.
 */
func_application
	: func_name OPEN_PAREN
	  ( func_arg_list (COMMA variadicFunc_arg_expr)? sort_clause?
	  | variadicFunc_arg_expr sort_clause?
	  | (ALL | DISTINCT) func_arg_list sort_clause?
	  | STAR
	  )?
	  CLOSE_PAREN
	;

func_arg_list
	: func_arg_expr (COMMA func_arg_expr)*
	;

func_arg_expr
	: a_expr
	| type_function_name (COLON_EQUALS | EQUALS_GREATER) a_expr
	;

/* Children: VARIADIC, the argument. */
variadicFunc_arg_expr
	: VARIADIC func_arg_expr
	;

within_group_clause
	: WITHIN GROUP OPEN_PAREN sort_clause CLOSE_PAREN
	;

filter_clause
	: FILTER OPEN_PAREN WHERE a_expr CLOSE_PAREN
	;

/* Functions with a syntax of their own in the SQL standard. */
func_expr_common_subexpr
	: COLLATION FOR OPEN_PAREN a_expr CLOSE_PAREN
	| CURRENT_DATE
	| (CURRENT_TIME | CURRENT_TIMESTAMP | LOCALTIME | LOCALTIMESTAMP) (OPEN_PAREN Integral CLOSE_PAREN)?
	| CURRENT_ROLE
	| CURRENT_USER
	| SESSION_USER
	| SYSTEM_USER
	| USER
	| CURRENT_CATALOG
	| CURRENT_SCHEMA
	| CAST OPEN_PAREN a_expr AS typename CLOSE_PAREN
	| EXTRACT OPEN_PAREN (extract_arg FROM a_expr)? CLOSE_PAREN
	| NORMALIZE OPEN_PAREN a_expr (COMMA unicode_normal_form)? CLOSE_PAREN
	| OVERLAY OPEN_PAREN (a_expr PLACING a_expr FROM a_expr (FOR a_expr)? | func_arg_list?) CLOSE_PAREN
	| POSITION OPEN_PAREN (b_expr IN b_expr)? CLOSE_PAREN
	| SUBSTRING OPEN_PAREN (substr_list | func_arg_list)? CLOSE_PAREN
	| TREAT OPEN_PAREN a_expr AS typename CLOSE_PAREN
	| TRIM OPEN_PAREN (BOTH | LEADING | TRAILING)? (a_expr? FROM)? expr_list CLOSE_PAREN
	| NULLIF OPEN_PAREN a_expr COMMA a_expr CLOSE_PAREN
	| (COALESCE | GREATEST | LEAST | XMLCONCAT) OPEN_PAREN expr_list CLOSE_PAREN
	| XMLELEMENT OPEN_PAREN NAME collabel (COMMA xml_attributes)? (COMMA expr_list)? CLOSE_PAREN
	| XMLEXISTS OPEN_PAREN c_expr PASSING (BY (REF | VALUE))? c_expr (BY (REF | VALUE))? CLOSE_PAREN
	| XMLFOREST OPEN_PAREN xml_attribute_list CLOSE_PAREN
	| XMLPARSE OPEN_PAREN (DOCUMENT | CONTENT) a_expr ((PRESERVE | STRIP) WHITESPACE)? CLOSE_PAREN
	| XMLPI OPEN_PAREN NAME collabel (COMMA a_expr)? CLOSE_PAREN
	| XMLROOT OPEN_PAREN a_expr COMMA VERSION (a_expr | NO VALUE) (COMMA STANDALONE (YES | NO VALUE?))? CLOSE_PAREN
	| XMLSERIALIZE OPEN_PAREN (DOCUMENT | CONTENT) a_expr AS simple_typename CLOSE_PAREN
	;

extract_arg
	: Identifier
	| YEAR
	| MONTH
	| DAY
	| HOUR
	| MINUTE
	| SECOND
	| sconst
	;

unicode_normal_form
	: NFC
	| NFD
	| NFKC
	| NFKD
	;

substr_list
	: a_expr FROM a_expr (FOR a_expr)?
	| a_expr FOR a_expr (FROM a_expr)?
	| a_expr SIMILAR a_expr ESCAPE a_expr
	;

xml_attributes
	: XMLATTRIBUTES OPEN_PAREN xml_attribute_list CLOSE_PAREN
	;

xml_attribute_list
	: xml_attribute_el (COMMA xml_attribute_el)*
	;

xml_attribute_el
	: a_expr (AS collabel)?
	;

// ------------------------------------------------------------------------------------------------
// Constants

aexprconst
	: Integral
	| Numeric
	| sconst
	| BinaryStringConstant
	| HexadecimalStringConstant
	| NationalStringConstant
	| func_name sconst
	| consttypename sconst
	| INTERVAL (sconst opt_interval? | OPEN_PAREN Integral CLOSE_PAREN sconst)
	| TRUE
	| FALSE
	| NULL
	;

sconst
	: (StringConstant | EscapeStringConstant | DollarStringConstant | UnicodeEscapeStringConstant (UESCAPE StringConstant)?)
	;

// ------------------------------------------------------------------------------------------------
// Type names

typename
	: simple_typename (opt_array_bounds | ARRAY (OPEN_BRACKET Integral CLOSE_BRACKET)?)
	;

opt_array_bounds
	: (OPEN_BRACKET Integral? CLOSE_BRACKET)*
	;

/* The types with a syntax of their own come first: "double precision" is not "double" AS precision. */
simple_typename
	: numeric
	| bit
	| character_c
	| constdatetime
	| INTERVAL (opt_interval | OPEN_PAREN Integral CLOSE_PAREN)?
	| generic_type
	;

consttypename
	: numeric
	| bit
	| character_c
	| constdatetime
	;

generic_type
	: type_function_name (DOT attr_name)* (OPEN_PAREN expr_list CLOSE_PAREN)?
	;

numeric
	: INT
	| INTEGER
	| SMALLINT
	| BIGINT
	| REAL
	| FLOAT (OPEN_PAREN Integral CLOSE_PAREN)?
	| DOUBLE PRECISION
	| (DECIMAL | DEC | NUMERIC) (OPEN_PAREN expr_list CLOSE_PAREN)?
	| BOOLEAN
	;

bit
	: BIT VARYING? (OPEN_PAREN expr_list CLOSE_PAREN)?
	;

/* A character type with its length. */
character_c
	: (CHARACTER | CHAR | NCHAR | NATIONAL (CHARACTER | CHAR)) VARYING? (OPEN_PAREN Integral CLOSE_PAREN)?
	| VARCHAR (OPEN_PAREN Integral CLOSE_PAREN)?
	;

constdatetime
	: (TIMESTAMP | TIME) (OPEN_PAREN Integral CLOSE_PAREN)? ((WITH | WITHOUT) TIME ZONE)?
	;

opt_interval
	: YEAR (TO MONTH)?
	| MONTH
	| DAY (TO (HOUR | MINUTE | interval_second))?
	| HOUR (TO (MINUTE | interval_second))?
	| MINUTE (TO interval_second)?
	| interval_second
	;

interval_second
	: SECOND (OPEN_PAREN Integral CLOSE_PAREN)?
	;

collate_clause
	: COLLATE any_name
	;

// ------------------------------------------------------------------------------------------------
// Partition keys: column names, function calls and parenthesized expressions

part_params
	: part_elem (COMMA part_elem)*
	;

part_elem
	: colid collate_clause? any_name?
	| func_expr_windowless collate_clause? any_name?
	| OPEN_PAREN a_expr CLOSE_PAREN collate_clause? any_name?
	;

// ------------------------------------------------------------------------------------------------
// Names

/* A table, view or sequence name, with its schema (and database) when given. */
qualified_name
	: colid indirection?
	;

any_name
	: colid (DOT attr_name)*
	;

name_list
	: colid (COMMA colid)*
	;

func_name
	: type_function_name
	| colid indirection
	;

/* The name after a dot. */
attr_name
	: collabel
	;

/* A column, table, alias or schema name. */
colid
	: identifier
	| unreserved_keyword
	| col_name_keyword
	;

type_function_name
	: identifier
	| unreserved_keyword
	| type_func_name_keyword
	;

/* Any name, keywords included, where nothing else can be meant (after AS, after a dot). */
collabel
	: colid
	| type_func_name_keyword
	| reserved_keyword
	;

identifier
	: Identifier
	| QuotedIdentifier
	| UnicodeQuotedIdentifier (UESCAPE StringConstant)?
	;

unreserved_keyword
	: AT
	| BREADTH
	| BY
	| CONTENT
	| CUBE
	| CURRENT
	| CYCLE
	| DAY
	| DEPTH
	| DOCUMENT
	| DOUBLE
	| ESCAPE
	| EXCLUDE
	| FILTER
	| FIRST
	| FOLLOWING
	| GROUPS
	| HOUR
	| KEY
	| LAST
	| LOCAL
	| LOCKED
	| MATERIALIZED
	| MINUTE
	| MONTH
	| NAME
	| NEXT
	| NFC
	| NFD
	| NFKC
	| NFKD
	| NO
	| NORMALIZED
	| NOWAIT
	| NULLS
	| OF
	| OPERATOR
	| ORDINALITY
	| OTHERS
	| OVER
	| PARTITION
	| PASSING
	| PRECEDING
	| PRESERVE
	| RANGE
	| READ
	| RECURSIVE
	| REF
	| REPEATABLE
	| ROLLUP
	| ROWS
	| SEARCH
	| SECOND
	| SET
	| SETS
	| SHARE
	| SKIP_
	| STANDALONE
	| STRIP
	| TIES
	| UESCAPE
	| UNBOUNDED
	| UNKNOWN
	| UPDATE
	| VALUE
	| VARYING
	| VERSION
	| WHITESPACE
	| WITHIN
	| WITHOUT
	| YEAR
	| YES
	| ZONE
	;

col_name_keyword
	: BETWEEN
	| BIGINT
	| BIT
	| BOOLEAN
	| CHAR
	| CHARACTER
	| COALESCE
	| DEC
	| DECIMAL
	| EXISTS
	| EXTRACT
	| FLOAT
	| GREATEST
	| GROUPING
	| INT
	| INTEGER
	| INTERVAL
	| LEAST
	| NATIONAL
	| NCHAR
	| NORMALIZE
	| NULLIF
	| NUMERIC
	| OVERLAY
	| POSITION
	| PRECISION
	| REAL
	| ROW
	| SMALLINT
	| SUBSTRING
	| TIME
	| TIMESTAMP
	| TREAT
	| TRIM
	| VALUES
	| VARCHAR
	| XMLATTRIBUTES
	| XMLCONCAT
	| XMLELEMENT
	| XMLEXISTS
	| XMLFOREST
	| XMLPARSE
	| XMLPI
	| XMLROOT
	| XMLSERIALIZE
	;

type_func_name_keyword
	: AUTHORIZATION
	| BINARY
	| COLLATION
	| CONCURRENTLY
	| CROSS
	| CURRENT_SCHEMA
	| FREEZE
	| FULL
	| ILIKE
	| INNER
	| IS
	| ISNULL
	| JOIN
	| LEFT
	| LIKE
	| NATURAL
	| NOTNULL
	| OUTER
	| OVERLAPS
	| RIGHT
	| SIMILAR
	| TABLESAMPLE
	| VERBOSE
	;

reserved_keyword
	: ALL
	| ANALYSE
	| ANALYZE
	| AND
	| ANY
	| ARRAY
	| AS
	| ASC
	| ASYMMETRIC
	| BOTH
	| CASE
	| CAST
	| CHECK
	| COLLATE
	| COLUMN
	| CONSTRAINT
	| CREATE
	| CURRENT_CATALOG
	| CURRENT_DATE
	| CURRENT_ROLE
	| CURRENT_TIME
	| CURRENT_TIMESTAMP
	| CURRENT_USER
	| DEFAULT
	| DEFERRABLE
	| DESC
	| DISTINCT
	| DO
	| ELSE
	| END
	| EXCEPT
	| FALSE
	| FETCH
	| FOR
	| FOREIGN
	| FROM
	| GRANT
	| GROUP
	| HAVING
	| IN
	| INITIALLY
	| INTERSECT
	| INTO
	| LATERAL
	| LEADING
	| LIMIT
	| LOCALTIME
	| LOCALTIMESTAMP
	| NOT
	| NULL
	| OFFSET
	| ON
	| ONLY
	| OR
	| ORDER
	| PLACING
	| PRIMARY
	| REFERENCES
	| RETURNING
	| SELECT
	| SESSION_USER
	| SOME
	| SYMMETRIC
	| SYSTEM_USER
	| TABLE
	| THEN
	| TO
	| TRAILING
	| TRUE
	| UNION
	| UNIQUE
	| USER
	| USING
	| VARIADIC
	| WHEN
	| WHERE
	| WINDOW
	| WITH
	;
