/*
 * Parser of SQL Server T-SQL batches as SqlServerSyntaxConvert reads them: procedure, function,
 * trigger and view definitions, and the statements of their bodies and of plain batches.
 * SqlServerVisitor and the rule processors under processor/ print the tree back as DM SQL, so the
 * shape of several rules is fixed by them:
 * - the heads of procedures, functions, triggers and views are rules of their own (they are cut),
 *   and a body is a list of sql_clauses, each holding one statement and its optional ';';
 * - a schema qualifier (sch_name) and a database qualifier (db_name1) keep their trailing dot, so
 *   removing one removes the dot too;
 * - some separators are rules that may be empty (block_statement_begin_comma,
 *   column_def_table_constraints_comma, create_table_comma, procedure_param_mode,
 *   create_or_alter_function_as), so a rule can tell whether the source wrote them;
 * - the built-in functions that are rewritten are labelled alternatives, with their arguments at
 *   fixed child positions.
 */
parser grammar TSqlParser;

options {
	tokenVocab = TSqlLexer;
	superClass = BaseParser;
	contextSuperClass = BaseParserRuleContext;
}

@header {
import com.norrolix.dts.core.syntax.BaseParser;
import com.norrolix.dts.core.syntax.BaseParserRuleContext;
}

// ================================================================================================
// Batches

tsql_file
	: batch? (go_statement batch?)* EOF
	;

/*
 * The statements between two GO lines: a procedure, function, trigger or view definition, whose
 * body runs to the next GO or the end of the input, or plain statements.
 */
batch
	: batch_level_statement
	| batch_sqls
	;

batch_level_statement
	: create_or_alter_function
	| create_or_alter_procedure
	| create_or_alter_trigger
	| create_view
	;

batch_sqls
	: sql_clauses+
	;

go_statement
	: GO count=DECIMAL?
	;

/*
 * One statement. Child 0 is the statement, an optional ';' follows it.
 */
sql_clauses
	: dml_clause ';'?
	| cfl_statement ';'?
	| another_statement ';'?
	| ddl_clause ';'?
	| ';'
	;

// ================================================================================================
// Procedures, functions, triggers and views

create_or_alter_procedure
	: create_or_alter_procedure_head create_or_alter_procedure_param with_procedure_options? (FOR REPLICATION)? AS create_or_alter_procedure_body
	;

create_or_alter_procedure_head
	: (CREATE (OR ALTER)? | ALTER) (PROC | PROCEDURE) procName=func_proc_name_schema (';' DECIMAL)?
	;

/*
 * The parameter list, with or without parentheses; empty when the procedure has none.
 */
create_or_alter_procedure_param
	: ('(' procedure_param (',' procedure_param)* ')' | procedure_param (',' procedure_param)*)?
	;

with_procedure_options
	: WITH procedure_option (',' procedure_option)*
	;

procedure_option
	: ENCRYPTION
	| RECOMPILE
	| execute_body_as
	;

create_or_alter_procedure_body
	: sql_clauses*
	;

/*
 * name, optional AS, type with default, mode: the mode is always child 2 (child 3 after AS), with
 * empty text when the source has none.
 */
procedure_param
	: local_id AS? procedure_param_type procedure_param_mode
	;

procedure_param_type
	: (type_schema=id_ '.')? data_type VARYING? ('=' default_val=expression)?
	;

procedure_param_mode
	: (OUT | OUTPUT | READONLY)?
	;

create_or_alter_function
	: create_or_alter_function_head '(' (procedure_param (',' procedure_param)*)? ')' create_or_alter_func_body
	;

create_or_alter_function_head
	: (CREATE (OR ALTER)? | ALTER) FUNCTION funcName=func_proc_name_schema
	;

create_or_alter_func_body
	: func_body_returns_table
	| func_body_returns_scalar
	;

/*
 * RETURNS is child 0; the inline form (RETURNS TABLE ... RETURN select) ends in
 * func_body_returns_table_return, the multi-statement form in a BEGIN ... END body.
 */
func_body_returns_table
	: RETURNS (TABLE | local_id table_type_definition) function_options? create_or_alter_function_as (func_body_returns_table_return | func_body_returns_table_body)
	;

func_body_returns_table_body
	: sql_clauses
	;

func_body_returns_table_return
	: RETURN select_statement_standalone ';'?
	;

func_body_returns_scalar
	: RETURNS data_type function_options? create_or_alter_function_as (func_body_returns_scalar_return | func_body_returns_scalar_body)
	;

func_body_returns_scalar_body
	: sql_clauses
	;

/*
 * A body that is a single RETURN expression.
 */
func_body_returns_scalar_return
	: RETURN expression ';'?
	;

/*
 * The AS before a function body, empty when the source leaves it out.
 */
create_or_alter_function_as
	: AS?
	;

function_options
	: WITH function_option (',' function_option)*
	;

function_option
	: ENCRYPTION
	| SCHEMABINDING
	| RETURNS NULL_ ON NULL_ INPUT
	| CALLED ON NULL_ INPUT
	| execute_body_as
	;

create_or_alter_trigger
	: create_or_alter_dml_trigger
	| create_or_alter_ddl_trigger
	;

create_or_alter_dml_trigger
	: create_or_alter_dml_trigger_head create_or_alter_trigger_body
	;

/*
 * Everything up to and including AS: the converted trigger is the body alone.
 */
create_or_alter_dml_trigger_head
	: (CREATE (OR ALTER)? | ALTER) TRIGGER simple_name ON table_name (WITH trigger_option (',' trigger_option)*)? (FOR | AFTER | INSTEAD OF) dml_trigger_operation (',' dml_trigger_operation)* (WITH APPEND)? (NOT FOR REPLICATION)? AS
	;

dml_trigger_operation
	: INSERT
	| UPDATE
	| DELETE
	;

create_or_alter_ddl_trigger
	: create_or_alter_trigger_head create_or_alter_trigger_body
	;

create_or_alter_trigger_head
	: (CREATE (OR ALTER)? | ALTER) TRIGGER simple_name ON (ALL SERVER | DATABASE) (WITH trigger_option (',' trigger_option)*)? (FOR | AFTER) id_ (',' id_)* AS
	;

trigger_option
	: ENCRYPTION
	| execute_body_as
	;

create_or_alter_trigger_body
	: sql_clauses+
	;

create_view
	: create_view_head select_statement_standalone (WITH CHECK OPTION)? ';'?
	;

create_view_head
	: (CREATE (OR ALTER)? | ALTER) VIEW simple_name ('(' column_name_list ')')? (WITH view_attribute (',' view_attribute)*)? AS
	;

view_attribute
	: ENCRYPTION
	| SCHEMABINDING
	| VIEW_METADATA
	;

// ================================================================================================
// Control of flow

cfl_statement
	: block_statement
	| break_statement
	| continue_statement
	| goto_statement
	| if_statement
	| print_statement
	| raiseerror_statement
	| return_statement
	| throw_statement
	| try_catch_statement
	| waitfor_statement
	| while_statement
	;

/*
 * BEGIN is child 0 and END follows the body.
 */
block_statement
	: BEGIN block_statement_begin_comma block_statement_body END
	;

/*
 * A ';' written right after BEGIN, empty when there is none.
 */
block_statement_begin_comma
	: ';'?
	;

block_statement_body
	: sql_clauses*
	;

break_statement
	: BREAK
	;

continue_statement
	: CONTINUE
	;

/*
 * A jump (GOTO label) or a label definition (label:).
 */
goto_statement
	: GOTO id_
	| id_ ':'
	;

/*
 * IF is child 0 and the condition child 1.
 */
if_statement
	: IF search_condition sql_clauses (ELSE sql_clauses)?
	;

print_statement
	: PRINT expression (',' local_id)*
	;

raiseerror_statement
	: RAISERROR '(' expression_list_ ')' (WITH id_ (',' id_)*)?
	| RAISERROR DECIMAL expression (',' expression)*
	;

return_statement
	: RETURN expression?
	;

throw_statement
	: THROW (expression ',' expression ',' expression)?
	;

try_catch_statement
	: BEGIN TRY ';'? try_clauses END TRY ';'? BEGIN CATCH ';'? catch_clauses? END CATCH
	;

try_clauses
	: sql_clauses*
	;

catch_clauses
	: sql_clauses+
	;

/*
 * WAITFOR is child 0 and the time child 2.
 */
waitfor_statement
	: WAITFOR (DELAY | TIME) expression
	;

/*
 * WHILE is child 0 and the condition child 1.
 */
while_statement
	: WHILE search_condition sql_clauses
	;

// ================================================================================================
// Other statements

another_statement
	: declare_statement
	| cursor_statement
	| execute_statement
	| security_statement
	| set_statement
	| set_special
	| transaction_statement
	| use_statement
	;

/*
 * A table variable (tabletype) or a list of local variables.
 */
declare_statement
	: DECLARE local_id AS? tabletype=table_type_definition
	| DECLARE declare_locals
	;

declare_locals
	: declare_local (',' declare_local)*
	;

declare_local
	: local_id AS? data_type ('=' expression)?
	;

/*
 * TABLE is child 0, the column list follows it.
 */
table_type_definition
	: TABLE '(' column_def_table_constraints ')'
	;

cursor_statement
	: close_cursor_statement
	| DEALLOCATE GLOBAL? CURSOR? cursor_name
	| declare_cursor
	| fetch_cursor
	| open_cursor_statement
	;

/*
 * DECLARE is child 0 and the name child 1. The ISO form puts INSENSITIVE and SCROLL before CURSOR.
 */
declare_cursor
	: DECLARE name=cursor_name CURSOR (declare_set_cursor=declare_set_cursor_common (FOR UPDATE (OF column_name_list)?)?)?
	| DECLARE name=cursor_name INSENSITIVE? SCROLL? CURSOR FOR select=select_statement_standalone (FOR (READ ONLY | UPDATE (OF column_name_list)?))?
	;

declare_set_cursor_common
	: declare_set_cursor_common_partial* FOR select=select_statement_standalone
	;

declare_set_cursor_common_partial
	: LOCAL
	| GLOBAL
	| FORWARD_ONLY
	| SCROLL
	| STATIC
	| KEYSET
	| DYNAMIC
	| FAST_FORWARD
	| READ_ONLY
	| SCROLL_LOCKS
	| OPTIMISTIC
	| TYPE_WARNING
	;

open_cursor_statement
	: OPEN GLOBAL? name=cursor_name
	;

close_cursor_statement
	: CLOSE GLOBAL? name=cursor_name
	;

fetch_cursor
	: FETCH ((NEXT | PRIOR | FIRST | LAST | (ABSOLUTE | RELATIVE) expression)? FROM)? GLOBAL? cursor_name (INTO local_id (',' local_id)*)?
	;

cursor_name
	: id_
	| local_id
	;

/*
 * EXECUTE is child 0 and execute_body child 1.
 */
execute_statement
	: EXECUTE execute_body
	;

/*
 * A procedure call (child 1 the procedure, child 2 the arguments) or a string to run.
 */
execute_body
	: execute_body_return (func_proc_name_server_database_schema | proc_var=local_id) execute_statement_args?
	| execute_body_string
	;

/*
 * The variable taking the return status; empty when there is none.
 */
execute_body_return
	: (return_status=local_id '=')?
	;

/*
 * The parentheses are child 0 and the last child.
 */
execute_body_string
	: '(' execute_var_string ('+' execute_var_string)* ')'
	;

execute_var_string
	: local_id
	| STRING
	;

execute_statement_args
	: execute_statement_arg
	;

/*
 * The arguments as one list: argument, ',', argument, ...
 */
execute_statement_arg
	: (execute_statement_arg_unnamed | execute_statement_arg_named) (',' (execute_statement_arg_unnamed | execute_statement_arg_named))*
	;

execute_statement_arg_named
	: name=local_id '=' value=execute_parameter
	;

execute_statement_arg_unnamed
	: value=execute_parameter
	;

execute_parameter
	: constant
	| local_id (OUTPUT | OUT)?
	| id_
	| DEFAULT
	| NULL_
	;

/*
 * EXECUTE AS in the options of a procedure, function or trigger.
 */
execute_body_as
	: EXECUTE AS (CALLER | SELF | OWNER | STRING)
	;

/*
 * The EXECUTE AS statement.
 */
execute_clause
	: EXECUTE AS (CALLER | SELF | OWNER | STRING | (LOGIN | USER) '=' STRING) (WITH NO REVERT | WITH COOKIE INTO local_id)?
	;

security_statement
	: execute_clause
	| GRANT grant_permission (',' grant_permission)* (ON (id_ ':' ':')? table_name)? TO principal_id (',' principal_id)* grant_option? (AS principal_id)?
	| REVOKE grant_option_for? grant_permission (',' grant_permission)* (ON (id_ ':' ':')? table_name)? (TO | FROM) principal_id (',' principal_id)* CASCADE? (AS principal_id)?
	| DENY grant_permission (',' grant_permission)* (ON (id_ ':' ':')? table_name)? TO principal_id (',' principal_id)* CASCADE? (AS principal_id)?
	| REVERT ('(' WITH COOKIE '=' local_id ')')?
	;

grant_permission
	: ALL PRIVILEGES?
	| (~(ON | TO | FROM | ',' | ';' | '(' | ')' | ALL))+ ('(' column_name_list ')')?
	;

grant_option
	: WITH GRANT OPTION
	;

grant_option_for
	: GRANT OPTION FOR
	;

principal_id
	: id_
	| PUBLIC
	;

/*
 * SET is child 0 and the variable child 1; a compound assignment operator is child 2 and CURSOR
 * child 3.
 */
set_statement
	: SET local_id ('.' member_name=id_)? '=' expression
	| SET local_id assignment_operator expression
	| SET local_id '=' CURSOR declare_set_cursor_common
	;

/*
 * SET options of the session.
 */
set_special
	: set_special_id
	| set_special_list
	| set_special_rowcount
	| set_special_textsize
	| SET IDENTITY_INSERT table_name on_off
	| SET TRANSACTION ISOLATION LEVEL (READ id_ | id_ READ | id_)
	;

/*
 * SET name value: the name is child 1 and the value child 2.
 */
set_special_id
	: SET id_ (on_off | id_ | constant | local_id)
	;

set_special_list
	: SET id_ (',' id_)+ on_off
	;

set_special_rowcount
	: SET ROWCOUNT (local_id | DECIMAL)
	;

set_special_textsize
	: SET TEXTSIZE DECIMAL
	;

on_off
	: ON
	| OFF
	;

transaction_statement
	: transaction_statement_begin
	| transaction_statement_commit_id
	| COMMIT WORK?
	| transaction_statement_rollback_id
	| ROLLBACK WORK?
	| transaction_statement_save_id
	;

transaction_statement_begin
	: BEGIN DISTRIBUTED? (TRAN | TRANSACTION) (id_ | local_id)? (WITH MARK STRING?)?
	;

transaction_statement_commit_id
	: COMMIT (TRAN | TRANSACTION) (id_ | local_id)?
	;

/*
 * ROLLBACK is child 0, TRAN child 1 and the savepoint child 2.
 */
transaction_statement_rollback_id
	: ROLLBACK (TRAN | TRANSACTION) (id_ | local_id)?
	;

transaction_statement_save_id
	: SAVE (TRAN | TRANSACTION) (id_ | local_id)?
	;

use_statement
	: USE id_
	;

// ================================================================================================
// DDL

ddl_clause
	: alter_table
	| create_index
	| create_table
	| drop_index
	| drop_object
	| drop_table
	| truncate_table
	;

create_table
	: CREATE TABLE table_name '(' column_def_table_constraints create_table_comma ')' table_options? (ON (id_ | PRIMARY | DEFAULT))? (TEXTIMAGE_ON (id_ | PRIMARY | DEFAULT))?
	;

/*
 * A ',' after the last column, empty when there is none.
 */
create_table_comma
	: ','?
	;

table_options
	: WITH '(' index_option (',' index_option)* ')'
	;

/*
 * Columns and constraints; column_def_table_constraints_comma is empty where the source leaves the
 * ',' out before a constraint.
 */
column_def_table_constraints
	: column_def_table_constraint (column_def_table_constraints_comma column_def_table_constraint)*
	;

column_def_table_constraints_comma
	: ','?
	;

column_def_table_constraint
	: column_definition
	| table_constraint
	;

/*
 * The column name is child 0.
 */
column_definition
	: id_ (data_type | AS expression PERSISTED?) column_definition_element*
	;

column_definition_element
	: COLLATE collation_name=id_
	| FILESTREAM
	| SPARSE
	| ROWGUIDCOL
	| (CONSTRAINT constraint=id_)? DEFAULT constant_expr=expression (WITH VALUES)?
	| IDENTITY ('(' seed=signed_number ',' increment=signed_number ')')?
	| NOT FOR REPLICATION
	| column_constraint
	;

column_constraint
	: (CONSTRAINT constraint=id_)?
	  ( null_notnull
	  | (PRIMARY KEY | UNIQUE) clustered? primary_key_options
	  | (FOREIGN KEY)? foreign_key_options
	  | CHECK (NOT FOR REPLICATION)? '(' search_condition ')'
	  )
	;

/*
 * DEFAULT value FOR column: DEFAULT is child 0, the value child 1 and the column child 3.
 */
table_constraint
	: (CONSTRAINT constraint=id_)?
	  ( (PRIMARY KEY | UNIQUE) clustered? '(' column_name_list_with_order ')' primary_key_options
	  | CHECK (NOT FOR REPLICATION)? '(' search_condition ')'
	  | DEFAULT expression FOR id_ (WITH VALUES)?
	  | FOREIGN KEY '(' column_name_list ')' foreign_key_options
	  )
	;

/*
 * Index options and storage of a key; empty when there are none.
 */
primary_key_options
	: (WITH FILLFACTOR '=' DECIMAL | WITH '(' index_option (',' index_option)* ')')? (ON (id_ '(' id_ ')' | id_ | PRIMARY | DEFAULT))?
	;

foreign_key_options
	: REFERENCES table_name ('(' column_name_list ')')? on_delete? on_update? (NOT FOR REPLICATION)?
	;

on_delete
	: ON DELETE (NO ACTION | CASCADE | SET NULL_ | SET DEFAULT)
	;

on_update
	: ON UPDATE (NO ACTION | CASCADE | SET NULL_ | SET DEFAULT)
	;

index_option
	: id_ '=' (id_ | on_off | DECIMAL)
	;

clustered
	: CLUSTERED
	| NONCLUSTERED
	;

null_notnull
	: NOT? NULL_
	;

create_index
	: CREATE UNIQUE? clustered? INDEX id_ ON table_name '(' column_name_list_with_order ')' (INCLUDE '(' column_name_list ')')? (WHERE search_condition)? table_options? (ON (id_ | PRIMARY | DEFAULT))?
	;

alter_table
	: ALTER TABLE table_name
	  ( SET '(' LOCK_ESCALATION '=' (AUTO | TABLE | DISABLE) ')'
	  | ADD column_def_table_constraints
	  | ALTER COLUMN column_definition
	  | DROP COLUMN id_ (',' id_)*
	  | DROP CONSTRAINT? id_ (',' CONSTRAINT? id_)*
	  | WITH (CHECK | NOCHECK) ADD column_def_table_constraints
	  | (CHECK | NOCHECK) CONSTRAINT (ALL | id_ (',' id_)*)
	  | (ENABLE | DISABLE) TRIGGER (ALL | id_ (',' id_)*)
	  )
	;

drop_table
	: DROP TABLE (IF EXISTS)? table_name (',' table_name)*
	;

drop_index
	: DROP INDEX (IF EXISTS)? (drop_relational_or_xml_or_spatial_index (',' drop_relational_or_xml_or_spatial_index)* | drop_backward_compatible_index (',' drop_backward_compatible_index)*)
	;

/*
 * The index name is child 0.
 */
drop_relational_or_xml_or_spatial_index
	: index_name=id_ ON full_table_name
	;

drop_backward_compatible_index
	: (owner_name=id_ '.')? table_or_view_name=id_ '.' index_name=id_
	;

drop_object
	: DROP (PROC | PROCEDURE | FUNCTION | VIEW | TRIGGER) (IF EXISTS)? func_proc_name_schema (',' func_proc_name_schema)*
	;

truncate_table
	: TRUNCATE TABLE table_name
	;

// ================================================================================================
// DML

dml_clause
	: merge_statement
	| delete_statement
	| insert_statement
	| select_statement_standalone
	| update_statement
	;

with_expression
	: WITH ctes+=common_table_expression (',' ctes+=common_table_expression)*
	;

common_table_expression
	: expression_name=id_ ('(' columns=column_name_list ')')? AS '(' cte_query=select_statement ')'
	;

select_statement_standalone
	: with_expression? select_statement
	;

select_statement
	: query_expression select_order_by_clause? for_c=for_clause? option_clause?
	;

query_expression
	: (query_specification | '(' query_expression ')') sql_union*
	;

sql_union
	: (UNION ALL? | EXCEPT | INTERSECT) (query_specification | '(' query_expression ')')
	;

/*
 * SELECT is child 0, ALL or DISTINCT child 1.
 */
query_specification
	: SELECT allOrDistinct=(ALL | DISTINCT)? top=top_clause? columns=select_list
	  (INTO into=table_name)?
	  (FROM from=table_sources)?
	  (WHERE where=search_condition)?
	  groupBy=group_by_clause?
	  (HAVING having=search_condition)?
	;

top_clause
	: TOP ('(' expression ')' | primitive_expression) PERCENT? (WITH TIES)?
	;

group_by_clause
	: GROUP BY ALL? group_by_item (',' group_by_item)* (WITH (CUBE | ROLLUP))?
	;

group_by_item
	: expression
	;

select_order_by_clause
	: order_by_clause (OFFSET expression (ROW | ROWS) (FETCH (FIRST | NEXT) expression (ROW | ROWS) ONLY)?)?
	;

order_by_clause
	: ORDER BY order_by_expression (',' order_by_expression)*
	;

order_by_expression
	: expression (ASC | DESC)?
	;

/*
 * FOR XML PATH keeps its element name in xml_path.
 */
for_clause
	: FOR BROWSE
	| FOR XML (RAW | AUTO | EXPLICIT) ('(' STRING ')')? xml_directive*
	| FOR XML PATH ('(' xml_path=STRING ')')? xml_directive*
	| FOR JSON (AUTO | PATH) json_directive*
	;

xml_directive
	: ',' (TYPE | ROOT ('(' STRING ')')? | ELEMENTS (XSINIL | ABSENT)? | BINARY_KEYWORD BASE64 | XMLDATA | XMLSCHEMA ('(' STRING ')')?)
	;

json_directive
	: ',' (ROOT ('(' STRING ')')? | INCLUDE_NULL_VALUES | WITHOUT_ARRAY_WRAPPER)
	;

option_clause
	: OPTION '(' option (',' option)* ')'
	;

option
	: option_token+
	;

option_token
	: ~('(' | ')' | ',')
	| '(' option_inner* ')'
	;

option_inner
	: ~('(' | ')')
	| '(' option_inner* ')'
	;

/*
 * The items and the ',' between them are the children.
 */
select_list
	: select_list_elem (',' select_list_elem)*
	;

select_list_elem
	: asterisk
	| udt_elem
	| select_list_elem_local
	| expression_elem
	;

asterisk
	: (full_table_name '.')? '*'
	;

/*
 * A method or member of a user-defined type, or a schema-qualified function.
 */
udt_elem
	: udt_column_name=id_ '.' non_static_attr=id_ udt_method_arguments alias=as_column_alias?
	| udt_column_name=id_ ':' ':' member_name=id_ udt_method_arguments? alias=as_column_alias?
	;

udt_method_arguments
	: '(' (expression (',' expression)*)? ')'
	;

/*
 * @variable = expression: the variable is child 0 and the expression child 2.
 */
select_list_elem_local
	: local_id ('=' | assignment_operator) expression
	;

expression_elem
	: expression_elem_as
	| expression alias=as_column_alias?
	;

/*
 * alias = expression: the alias is child 0 and the expression child 2.
 */
expression_elem_as
	: column_alias '=' expression
	;

as_column_alias
	: AS? name=column_alias
	;

column_alias
	: id_
	| STRING
	;

column_alias_list
	: '(' column_alias (',' column_alias)* ')'
	;

table_sources
	: source+=table_source (',' source+=table_source)*
	;

table_source
	: table_source_item join_part*
	;

/*
 * Child 0 is what the rules look at: a table name, a function call, a derived table or OPENXML.
 */
table_source_item
	: full_table_name deprecated_table_hint? as_table_alias? (with_table_hints | deprecated_table_hint)?
	| open_xml
	| derived_table (as_table_alias column_alias_list?)?
	| function_call (as_table_alias column_alias_list?)?
	| local_id as_table_alias?
	| local_id '.' function_call (as_table_alias column_alias_list?)?
	| '(' table_source ')'
	;

join_part
	: (INNER | (LEFT | RIGHT | FULL) OUTER?)? (LOOP | HASH | MERGE | REMOTE)? JOIN source=table_source ON cond=search_condition
	| CROSS JOIN source=table_source
	| (CROSS | OUTER) APPLY source=table_source
	;

/*
 * OPENXML(document, row pattern, flags) WITH (columns): the row pattern is child 4.
 */
open_xml
	: OPENXML '(' expression ',' expression (',' expression)? ')' (WITH with=open_xml_with)? alias=as_table_alias?
	;

open_xml_with
	: '(' schema_declaration ')'
	;

/*
 * Column declarations at the even positions, ',' at the odd ones.
 */
schema_declaration
	: column_declaration (',' column_declaration)*
	;

column_declaration
	: id_ data_type STRING?
	;

derived_table
	: subquery
	| '(' subquery (UNION ALL subquery)* ')'
	| table_value_constructor
	| '(' table_value_constructor ')'
	;

table_value_constructor
	: VALUES '(' expression_list_ ')' (',' '(' expression_list_ ')')*
	;

subquery
	: select_statement
	;

as_table_alias
	: AS? table_alias
	;

table_alias
	: id_
	;

with_table_hints
	: WITH '(' table_hint (','? table_hint)* ')'
	;

/*
 * Hints in parentheses without WITH.
 */
deprecated_table_hint
	: '(' table_hint (','? table_hint)* ')'
	;

table_hint
	: NOEXPAND
	| INDEX ('(' index_value (',' index_value)* ')' | '=' index_value)
	| FORCESEEK ('(' index_value '(' id_ (',' id_)* ')' ')')?
	| FORCESCAN
	| HOLDLOCK
	| NOLOCK
	| NOWAIT
	| PAGLOCK
	| READCOMMITTED
	| READCOMMITTEDLOCK
	| READPAST
	| READUNCOMMITTED
	| REPEATABLEREAD
	| ROWLOCK
	| SERIALIZABLE
	| SNAPSHOT
	| TABLOCK
	| TABLOCKX
	| UPDLOCK
	| XLOCK
	| KEEPIDENTITY
	| KEEPDEFAULTS
	| IGNORE_CONSTRAINTS
	| IGNORE_TRIGGERS
	;

index_value
	: id_
	| DECIMAL
	;

/*
 * WITH, INSERT ... child 0 is the WITH clause when there is one.
 */
insert_statement
	: with=with_expression? INSERT (TOP '(' expression ')' PERCENT?)? INTO? ddl_object with_table_hints? ('(' insert_column_name_list ')')? output_clause? value=insert_statement_value
	;

insert_statement_value
	: derived_table
	| execute_statement
	| DEFAULT VALUES
	;

insert_column_name_list
	: col+=insert_column_id (',' col+=insert_column_id)*
	;

/*
 * The column is the last child.
 */
insert_column_id
	: (ignore+=id_? '.')* id_
	;

update_statement
	: with_expression? UPDATE (TOP '(' expression ')' PERCENT?)? ddl_object with_table_hints? SET update_elem (',' update_elem)* output_clause? (FROM table_sources)? (WHERE (search_condition | CURRENT OF GLOBAL? cursor_name))? option_clause?
	;

/*
 * target operator value: a compound operator is child 1.
 */
update_elem
	: local_id '=' full_column_name ('=' | assignment_operator) expression
	| (full_column_name | local_id) ('=' | assignment_operator) expression
	| udt_column_name=id_ '.' method_name=id_ '(' expression_list_ ')'
	;

delete_statement
	: with_expression? DELETE (TOP '(' expression ')' PERCENT?)? FROM? ddl_object with_table_hints? output_clause? (FROM table_sources)? (WHERE (search_condition | CURRENT OF GLOBAL? cursor_name))? option_clause?
	;

merge_statement
	: with_expression? MERGE (TOP '(' expression ')' PERCENT?)? INTO? ddl_object with_table_hints? as_table_alias? USING table_sources ON search_condition when_matches+ output_clause? option_clause?
	;

when_matches
	: (WHEN MATCHED (AND search_condition)? THEN merge_matched)+
	| WHEN NOT MATCHED (BY TARGET)? (AND search_condition)? THEN merge_not_matched
	| (WHEN NOT MATCHED BY SOURCE (AND search_condition)? THEN merge_matched)+
	;

/*
 * UPDATE (child 0) SET items, or DELETE.
 */
merge_matched
	: UPDATE SET update_elem_merge (',' update_elem_merge)*
	| DELETE
	;

update_elem_merge
	: (full_column_name | local_id) ('=' | assignment_operator) expression
	;

merge_not_matched
	: INSERT ('(' column_name_list ')')? (table_value_constructor | DEFAULT VALUES)
	;

output_clause
	: OUTPUT output_dml_list_elem (',' output_dml_list_elem)* (INTO (local_id | table_name) ('(' column_name_list ')')?)?
	;

output_dml_list_elem
	: (expression | asterisk) as_column_alias?
	;

ddl_object
	: full_table_name
	| local_id
	;

// ================================================================================================
// Conditions and expressions

search_condition
	: NOT* (predicate | '(' search_condition ')')
	| search_condition AND search_condition
	| search_condition OR search_condition
	;

/*
 * expression comparison expression: the left side is child 0, the operator child 1 and the right
 * side child 2.
 */
predicate
	: EXISTS '(' subquery ')'
	| trigger_update_function
	| expression comparison_operator expression
	| expression comparison_operator (ALL | SOME | ANY) '(' subquery ')'
	| expression NOT? BETWEEN expression AND expression
	| expression NOT? IN '(' (subquery | expression_list_) ')'
	| expression NOT? LIKE expression (ESCAPE expression)?
	| expression IS null_notnull
	;

/*
 * UPDATE(column) in a trigger.
 */
trigger_update_function
	: UPDATE '(' full_column_name ')'
	| COLUMNS_UPDATED '(' ')'
	;

/*
 * A binary operator is child 1 (op); COLLATE puts the collation at child 2.
 */
expression
	: primitive_expression
	| function_call
	| case_expression
	| full_column_name
	| bracket_expression
	| ('+' | '-' | '~') expression
	| expression '.' method=id_ '(' expression_list_? ')'
	| expression COLLATE collate=id_
	| expression op=('*' | '/' | '%') expression
	| expression op=('+' | '-' | '&' | '^' | '|') expression
	;

primitive_expression
	: DEFAULT
	| NULL_
	| local_id
	| primitive_constant
	;

primitive_constant
	: STRING
	| BINARY
	| DECIMAL
	| REAL
	| FLOAT
	| MONEY
	;

constant
	: STRING
	| BINARY
	| ('+' | '-')? (DECIMAL | REAL | FLOAT | MONEY)
	;

signed_number
	: ('+' | '-')? DECIMAL
	;

bracket_expression
	: '(' expression ')'
	| '(' subquery ')'
	;

case_expression
	: CASE caseExpr=expression switch_section+ (ELSE elseExpr=expression)? END
	| CASE switch_search_condition_section+ (ELSE elseExpr=expression)? END
	;

switch_section
	: WHEN expression THEN expression
	;

switch_search_condition_section
	: WHEN search_condition THEN expression
	;

expression_list_
	: expression (',' expression)*
	;

comparison_operator
	: '='
	| '>'
	| '<'
	| '<='
	| '>='
	| '<>'
	| '!='
	| '!>'
	| '!<'
	| '<' '='
	| '>' '='
	| '<' '>'
	| '!' '='
	;

/*
 * A compound assignment operator, a single token.
 */
assignment_operator
	: '+='
	| '-='
	| '*='
	| '/='
	| '%='
	| '&='
	| '^='
	| '|='
	;

/*
 * A function call; child 0 of BUILT_IN_FUNC is the labelled built-in function. A system variable
 * in an expression is a built-in function too.
 */
function_call
	: ranking_windowed_function #RANKING_WINDOWED_FUNC
	| aggregate_windowed_function #AGGREGATE_WINDOWED_FUNC
	| analytic_windowed_function #ANALYTIC_WINDOWED_FUNC
	| built_in_functions #BUILT_IN_FUNC
	| scalar_function_name '(' expression_list_? ')' #SCALAR_FUNCTION
	;

/*
 * The function name is child 0 and '(' child 1; the arguments follow from child 2 with ',' between
 * them.
 */
built_in_functions
	: CAST '(' expression AS data_type ')' #CAST
	| TRY_CAST '(' expression AS data_type ')' #TRY_CAST
	| CONVERT '(' convert_data_type=data_type ',' convert_expression=expression (',' style=expression)? ')' #CONVERT
	| CHECKSUM '(' ('*' | expression (',' expression)*) ')' #CHECKSUM
	| BINARY_CHECKSUM '(' ('*' | expression (',' expression)*) ')' #BINARY_CHECKSUM
	| CHARINDEX '(' expression ',' expression (',' expression)? ')' #CHARINDEX
	| COALESCE '(' expression_list_ ')' #COALESCE
	| DATALENGTH '(' expression ')' #DATALENGTH
	| IDENTITY '(' data_type (',' seed=signed_number ',' increment=signed_number)? ')' #IDENTITY
	| IIF '(' search_condition ',' expression ',' expression ')' #IIF
	| NEWID '(' ')' #NEWID
	| NULLIF '(' expression ',' expression ')' #NULLIF
	| PATINDEX '(' expression ',' expression ')' #PATINDEX
	| STR '(' expression (',' expression (',' expression)?)? ')' #STR
	| UNICODE '(' expression ')' #UNICODE
	| CURRENT_TIMESTAMP #CURRENT_TIMESTAMP
	| CURRENT_USER #CURRENT_USER
	| SESSION_USER #SESSION_USER
	| SYSTEM_USER #SYSTEM_USER
	| FETCH_STATUS_VAR #FETCH_STATUS
	| SYSTEM_VAR #SYSTEM_VARIABLE
	;

ranking_windowed_function
	: (RANK | DENSE_RANK | ROW_NUMBER) '(' ')' over_clause
	| NTILE '(' expression ')' over_clause
	;

aggregate_windowed_function
	: (AVG | MAX | MIN | SUM | STDEV | STDEVP | VAR | VARP) '(' (ALL | DISTINCT)? expression ')' over_clause?
	| (COUNT | COUNT_BIG) '(' ('*' | (ALL | DISTINCT)? expression) ')' over_clause?
	;

analytic_windowed_function
	: (FIRST_VALUE | LAST_VALUE) '(' expression ')' over_clause
	| (LAG | LEAD) '(' expression (',' expression (',' expression)?)? ')' over_clause
	;

over_clause
	: OVER '(' (PARTITION BY expression_list_)? order_by_clause? row_or_range_clause? ')'
	;

row_or_range_clause
	: (ROWS | RANGE) (window_frame_bound | BETWEEN window_frame_bound AND window_frame_bound)
	;

window_frame_bound
	: UNBOUNDED (PRECEDING | FOLLOWING)
	| DECIMAL (PRECEDING | FOLLOWING)
	| CURRENT ROW
	;

scalar_function_name
	: func_proc_name_server_database_schema
	| LEFT
	| RIGHT
	;

// ================================================================================================
// Names

/*
 * [[server.]database.]schema.]table; the schema (sch_name) and the database (db_name1) keep their
 * dots, and the table is the last child.
 */
full_table_name
	: (server=id_ '.' database=db_name1 schema=sch_name | database=db_name1 schema=sch_name | schema=sch_name)? table=id_
	;

table_name
	: (database=db_name1 schema=sch_name | schema=sch_name)? table=id_
	;

/*
 * A database qualifier with its dot.
 */
db_name1
	: id_ '.'
	;

/*
 * A schema qualifier with its dot; a lone dot where the schema is left out (db..table).
 */
sch_name
	: id_ '.'
	| '.'
	;

simple_name
	: (schema=id_ '.')? name=id_
	;

func_proc_name_schema
	: (schema=id_ '.')? procedure=id_
	;

func_proc_name_database_schema
	: database=id_? '.' schema=id_? '.' procedure=id_
	| func_proc_name_schema
	;

func_proc_name_server_database_schema
	: server=id_? '.' database=id_? '.' schema=id_? '.' procedure=id_
	| func_proc_name_database_schema
	;

full_column_name
	: ((server=id_ '.')? schema=id_ '.' tablename=id_ '.' | tablename=id_ '.')? column_name=id_
	;

column_name_list
	: id_ (',' id_)*
	;

column_name_list_with_order
	: id_ (ASC | DESC)? (',' id_ (ASC | DESC)?)*
	;

local_id
	: LOCAL_ID
	;

/*
 * The type name is child 0; a length, precision or MAX in parentheses and IDENTITY follow it.
 */
data_type
	: (id_ | DOUBLE PRECISION? | CURSOR) ('(' (DECIMAL | MAX) (',' DECIMAL)? ')')? (IDENTITY ('(' signed_number ',' signed_number ')')?)?
	;

/*
 * A local temporary table name (#name).
 */
temp_id
	: TEMP_ID
	;

id_
	: temp_id
	| ID
	| DOUBLE_QUOTE_ID
	| SQUARE_BRACKET_ID
	| keyword
	;

/*
 * Keywords that may also name an object, a column or an alias.
 */
keyword
	: ABSENT
	| ABSOLUTE
	| ACTION
	| AFTER
	| APPEND
	| APPLY
	| AUTO
	| AVG
	| BASE64
	| BINARY_CHECKSUM
	| BINARY_KEYWORD
	| CALLED
	| CALLER
	| CAST
	| CHARINDEX
	| CHECKSUM
	| COLUMNS_UPDATED
	| COOKIE
	| COUNT
	| COUNT_BIG
	| CUBE
	| DATALENGTH
	| DELAY
	| DELETED
	| DENSE_RANK
	| DISABLE
	| DOUBLE
	| DYNAMIC
	| ELEMENTS
	| ENABLE
	| ENCRYPTION
	| EXPLICIT
	| FAST_FORWARD
	| FILESTREAM
	| FILLFACTOR
	| FIRST
	| FIRST_VALUE
	| FOLLOWING
	| FORCESCAN
	| FORCESEEK
	| FORWARD_ONLY
	| GLOBAL
	| HASH
	| IGNORE_CONSTRAINTS
	| IGNORE_TRIGGERS
	| IIF
	| INCLUDE
	| INCLUDE_NULL_VALUES
	| INPUT
	| INSENSITIVE
	| INSERTED
	| INSTEAD
	| ISOLATION
	| JSON
	| KEEPDEFAULTS
	| KEEPIDENTITY
	| KEYSET
	| LAG
	| LAST
	| LAST_VALUE
	| LEAD
	| LEVEL
	| LOCAL
	| LOCK_ESCALATION
	| LOGIN
	| LOOP
	| MARK
	| MATCHED
	| MAX
	| MIN
	| NEWID
	| NEXT
	| NO
	| NOEXPAND
	| NOLOCK
	| NOWAIT
	| NTILE
	| OFFSET
	| ONLY
	| OPTIMISTIC
	| OUT
	| OUTPUT
	| OWNER
	| PAGLOCK
	| PARTITION
	| PATH
	| PATINDEX
	| PERSISTED
	| PRECEDING
	| PRECISION
	| PRIOR
	| PRIVILEGES
	| RANGE
	| RANK
	| RAW
	| READ
	| READCOMMITTED
	| READCOMMITTEDLOCK
	| READONLY
	| READPAST
	| READUNCOMMITTED
	| READ_ONLY
	| RECOMPILE
	| RELATIVE
	| REMOTE
	| REPEATABLEREAD
	| REPLICATION
	| RETURNS
	| ROLLUP
	| ROOT
	| ROW
	| ROWGUIDCOL
	| ROWLOCK
	| ROWS
	| ROW_NUMBER
	| SCHEMABINDING
	| SCROLL
	| SCROLL_LOCKS
	| SELF
	| SERIALIZABLE
	| SERVER
	| SNAPSHOT
	| SOURCE
	| SPARSE
	| STATIC
	| STDEV
	| STDEVP
	| STR
	| SUM
	| TABLOCK
	| TABLOCKX
	| TARGET
	| TEXTIMAGE_ON
	| TIES
	| TIME
	| TRY_CAST
	| TYPE
	| TYPE_WARNING
	| UNBOUNDED
	| UNICODE
	| UPDLOCK
	| VAR
	| VARP
	| VIEW_METADATA
	| WITHOUT_ARRAY_WRAPPER
	| WORK
	| XLOCK
	| XML
	| XMLDATA
	| XMLSCHEMA
	| XSINIL
	;
