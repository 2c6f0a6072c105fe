/*
 * T-SQL (SQL Server) parser for the T-SQL to DM syntax conversion (TsqlSyntaxConvert and the rule
 * processors under core/syntax/tsql/processor).
 *
 * The tree shape is part of the contract with the processors: they find nodes by context class,
 * read labelled elements and accessors, and address children by position (for example the table
 * name is child 2 of CREATE TABLE and of the ALTER TABLE forms, and ALTER TABLE forms keep
 * ALTER TABLE table_name as their first three children). Change a rule only together with the
 * processors that read it.
 *
 * Syntax follows the Transact-SQL reference. Statements whose options are neither converted nor
 * inspected keep those options as balanced parenthesised blocks or KEY = value lists.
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

// ---------------------------------------------------------------------------------------------
// Scripts, batches and statements
// ---------------------------------------------------------------------------------------------

// Batches separated by GO.
tsql_file
    : batch_sqls? (go_statement batch_sqls?)* EOF
    ;

// The statements of one batch (up to GO). DECLAREs found outside a routine body are gathered at
// the head of the batch by DeclareProcessor. A procedure or trigger body runs to the end of the
// batch, so such a definition is the last statement of its batch.
batch_sqls
    : sql_clauses+ batch_level_statement?
    | batch_level_statement
    ;

batch_level_statement
    : create_or_alter_procedure
    | create_or_alter_trigger
    ;

go_statement
    : GO count=DECIMAL?
    ;

// One statement. Most statement rules own their optional ';', so a second child here is only a
// duplicated ';'. A lone ';' is an empty statement.
sql_clauses
    : dml_clause SEMI?
    | cfl_statement SEMI?
    | another_statement SEMI?
    | ddl_clause SEMI?
    | dbcc_clause SEMI?
    | backup_statement SEMI?
    | SEMI
    ;

dml_clause
    : merge_statement
    | delete_statement
    | insert_statement
    | select_statement_standalone
    | update_statement
    | bulk_insert_statement
    ;

// Control-of-flow statements.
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

block_statement
    : BEGIN invalid_semi sql_clauses* END SEMI?
    ;

// A ';' where DM takes none (after BEGIN); the rule matches nothing when there is none.
invalid_semi
    : SEMI?
    ;

// A ',' before a closing parenthesis; the rule matches nothing when there is none.
invalid_comma
    : COMMA?
    ;

break_statement
    : BREAK SEMI?
    ;

continue_statement
    : CONTINUE SEMI?
    ;

goto_statement
    : GOTO id_ SEMI?
    | id_ COLON
    ;

return_statement
    : RETURN expression? SEMI?
    ;

if_statement
    : IF search_condition sql_clauses if_statement_elseif?
    ;

if_statement_elseif
    : ELSE sql_clauses
    ;

throw_statement
    : THROW (throw_error_number COMMA throw_message COMMA throw_state)? SEMI?
    ;

throw_error_number
    : DECIMAL
    | local_id
    ;

throw_message
    : STRING
    | local_id
    ;

throw_state
    : DECIMAL
    | local_id
    ;

try_catch_statement
    : BEGIN TRY SEMI? try_clauses+=sql_clauses* END TRY SEMI?
      BEGIN CATCH SEMI? catch_clauses+=sql_clauses* END CATCH SEMI?
    ;

waitfor_statement
    : WAITFOR (DELAY | TIME) time SEMI?
    | WAITFOR LR_BRACKET (receive_statement | get_conversation) RR_BRACKET (COMMA TIMEOUT time)? SEMI?
    ;

time
    : local_id
    | constant
    ;

while_statement
    : WHILE search_condition sql_clauses
    ;

// PRINT message [, argument ...]: the arguments are children 2 and on.
print_statement
    : PRINT expression (COMMA local_id)*
    ;

raiseerror_statement
    : RAISERROR LR_BRACKET msg=raiseerror_message COMMA severity=constant_local_id COMMA state=constant_local_id
      (COMMA raiseerror_argument)* RR_BRACKET (WITH raiseerror_option (COMMA raiseerror_option)*)? SEMI?
    | RAISERROR DECIMAL raiseerror_message (COMMA raiseerror_argument)* SEMI?
    ;

raiseerror_message
    : DECIMAL
    | STRING
    | local_id
    | id_
    ;

raiseerror_argument
    : constant_local_id
    | NULL_
    ;

raiseerror_option
    : LOG
    | NOWAIT
    | SETERROR
    ;

constant_local_id
    : constant
    | unary_sign=(PLUS | MINUS) constant
    | local_id
    ;

// Statements that are neither DML, DDL nor control of flow.
another_statement
    : declare_statement
    | execute_statement
    | cursor_statement
    | conversation_statement
    | create_contract
    | create_queue
    | alter_queue
    | kill_statement
    | message_statement
    | security_statement
    | set_statement
    | transaction_statement
    | use_statement
    | setuser_statement
    | reconfigure_statement
    | shutdown_statement
    | checkpoint_statement
    | readtext_option
    | writetext_option
    | updatetext_option
    ;

use_statement
    : USE id_ SEMI?
    ;

setuser_statement
    : SETUSER (STRING (WITH NORESET)?)? SEMI?
    ;

reconfigure_statement
    : RECONFIGURE (WITH OVERRIDE)? SEMI?
    ;

shutdown_statement
    : SHUTDOWN (WITH NOWAIT)?
    ;

checkpoint_statement
    : CHECKPOINT DECIMAL? SEMI?
    ;

kill_statement
    : KILL (kill_process | kill_query_notification | kill_stats_job) SEMI?
    ;

kill_process
    : (session_id=(DECIMAL | STRING) | UOW) (WITH STATUSONLY)?
    ;

kill_query_notification
    : QUERY NOTIFICATION SUBSCRIPTION (ALL | subscription_id=DECIMAL)
    ;

kill_stats_job
    : STATS JOB job_id=DECIMAL
    ;

readtext_option
    : READTEXT full_column_name (local_id | BINARY) expression expression HOLDLOCK? SEMI?
    ;

writetext_option
    : WRITETEXT (BULK)? full_column_name (local_id | BINARY) (WITH LOG)? expression SEMI?
    ;

updatetext_option
    : UPDATETEXT (BULK)? full_column_name (local_id | BINARY) (NULL_ | expression) (NULL_ | expression)
      (WITH LOG)? (expression | full_column_name (local_id | BINARY)?)? SEMI?
    ;

// ---------------------------------------------------------------------------------------------
// Transactions
// ---------------------------------------------------------------------------------------------

transaction_statement
    : begin_distributed_tran
    | begin_tran
    | commit_tran
    | rollback_tran
    | save_tran
    ;

begin_distributed_tran
    : BEGIN DISTRIBUTED (TRAN | TRANSACTION) (id_ | local_id)? SEMI?
    ;

begin_tran
    : BEGIN (TRAN | TRANSACTION) ((id_ | local_id) (WITH MARK STRING?)?)? SEMI?
    ;

commit_tran
    : COMMIT (TRAN | TRANSACTION) (id_ | local_id)? (WITH LR_BRACKET DELAYED_DURABILITY EQUAL (OFF | ON) RR_BRACKET)? SEMI?
    | COMMIT WORK? SEMI?
    ;

rollback_tran
    : ROLLBACK (TRAN | TRANSACTION) (id_ | local_id)? SEMI?
    | ROLLBACK WORK? SEMI?
    ;

save_tran
    : SAVE (TRAN | TRANSACTION) (id_ | local_id)? SEMI?
    ;

// ---------------------------------------------------------------------------------------------
// Variables, cursors, SET
// ---------------------------------------------------------------------------------------------

// DECLARE @t [AS] TABLE (...), DECLARE @a type [= value], ... The ';' belongs to the statement
// (sql_clauses), so the declarations can move without it.
declare_statement
    : DECLARE local_id AS? tabletype=table_type_definition
    | DECLARE declare_locals
    | DECLARE local_id AS? xml_type_definition
    | WITH XMLNAMESPACES LR_BRACKET xml_declaration (COMMA xml_declaration)* RR_BRACKET
    ;

declare_locals
    : declare_local (COMMA declare_local)*
    ;

declare_local
    : local_id AS? data_type (EQUAL expression)?
    ;

xml_declaration
    : xml_namespace_uri=STRING AS id_
    | DEFAULT STRING
    ;

cursor_statement
    : close_cursor
    | deallocate_cursor_statment
    | declare_cursor
    | fetch_cursor
    | open_cursor_statement
    ;

close_cursor
    : CLOSE GLOBAL? cursor_name SEMI?
    ;

deallocate_cursor_statment
    : DEALLOCATE GLOBAL? CURSOR? cursor_name SEMI?
    ;

open_cursor_statement
    : OPEN GLOBAL? name=cursor_name SEMI?
    ;

declare_cursor
    : DECLARE cursor_name
      ( CURSOR (declare_set_cursor=declare_set_cursor_common (FOR UPDATE (OF column_name_list)?)?)?
      | (SEMI_SENSITIVE | INSENSITIVE)? SCROLL? CURSOR FOR select=select_statement_standalone
        (FOR (READ ONLY | UPDATE (OF column_name_list)?))?
      ) SEMI?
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

fetch_cursor
    : FETCH fetch_cursor_option? GLOBAL? cursor_name (INTO local_id (COMMA local_id)*)? SEMI?
    ;

// The direction is optional; a lone FROM is read as NEXT.
fetch_cursor_option
    : (NEXT | PRIOR | FIRST | LAST | ABSOLUTE expression | RELATIVE expression)? FROM
    ;

cursor_name
    : id_
    | local_id
    ;

set_statement
    : SET local_id (DOT member_name=id_)? EQUAL expression SEMI?
    | SET local_id assignment_operator expression SEMI?
    | SET local_id EQUAL CURSOR declare_set_cursor_common (FOR (READ ONLY | UPDATE (OF column_name_list)?))? SEMI?
    | set_special SEMI?
    ;

set_special
    : SET TRANSACTION ISOLATION LEVEL
      (READ UNCOMMITTED | READ COMMITTED | REPEATABLE READ | SNAPSHOT | SERIALIZABLE | DECIMAL)   #SET_SPECIAL_ISOLATION
    | SET TEXTSIZE (DECIMAL | local_id)                                                         #SET_SPECIAL_TEXTSIZE
    | SET IDENTITY_INSERT table_name on_off                                                      #SET_SPECIAL_IDENTITY_INSERT
    | SET STATISTICS (IO | TIME | XML | PROFILE) on_off                                          #SET_SPECIAL_STATISTICS
    | SET ROWCOUNT (DECIMAL | local_id)                                                          #SET_SPECIAL_ROWCOUNT
    | SET id_ (COMMA id_)* on_off                                                                #SET_SPECIAL_ON_OFF
    | SET id_ (id_ | constant_local_id)                                                          #SET_SPECIAL_VALUE
    ;

assignment_operator
    : PLUS_ASSIGN
    | MINUS_ASSIGN
    | MULT_ASSIGN
    | DIV_ASSIGN
    | MOD_ASSIGN
    | AND_ASSIGN
    | XOR_ASSIGN
    | OR_ASSIGN
    ;

on_off
    : ON
    | OFF
    ;

// ---------------------------------------------------------------------------------------------
// EXECUTE
// ---------------------------------------------------------------------------------------------

execute_statement
    : EXECUTE execute_body SEMI?
    ;

// Child 0 tells the forms apart: a procedure name, a variable holding one (or the return status
// variable), the string form, or AS for a context switch.
execute_body
    : (return_status=local_id EQUAL)? (func_proc_name_server_database_schema | local_id) args=execute_statement_args? execute_options?
    | execute_body_string (AS (LOGIN | USER) EQUAL STRING)? (AT_KEYWORD linked_server=id_)?
    | AS (CALLER | SELF | OWNER | STRING | (LOGIN | USER) EQUAL STRING) (WITH (NO REVERT | COOKIE INTO local_id))?
    ;

execute_body_string
    : LR_BRACKET execute_var_string (COMMA execute_var_string)* RR_BRACKET
    ;

// A string of SQL put together with '+'.
execute_var_string
    : (local_id | STRING) (OUTPUT | OUT)? (PLUS (local_id | STRING) (OUTPUT | OUT)?)*
    ;

execute_statement_args
    : LR_BRACKET execute_statement_arg RR_BRACKET
    | execute_statement_arg
    ;

// Positional arguments nest: the first one, a comma, then the rest as another argument node.
execute_statement_arg
    : execute_parameter (COMMA execute_statement_arg)?
    | execute_statement_arg_named (COMMA execute_statement_arg_named)*
    ;

execute_statement_arg_named
    : local_id EQUAL execute_parameter
    ;

execute_parameter
    : local_id (OUTPUT | OUT)?
    | expression
    | id_
    | DEFAULT
    | NULL_
    ;

execute_options
    : WITH execute_option (COMMA execute_option)*
    ;

execute_option
    : RECOMPILE
    | RESULT SETS (UNDEFINED | NONE)
    | RESULT SETS LR_BRACKET result_sets_definition (COMMA result_sets_definition)* RR_BRACKET
    ;

result_sets_definition
    : LR_BRACKET result_set_column (COMMA result_set_column)* RR_BRACKET
    | AS OBJECT full_table_name
    | AS TYPE simple_name
    | AS FOR XML
    ;

result_set_column
    : id_ data_type result_sets_definition_collate_id? null_notnull?
    ;

result_sets_definition_collate_id
    : COLLATE id_
    ;

// ---------------------------------------------------------------------------------------------
// Security statements
// ---------------------------------------------------------------------------------------------

security_statement
    : execute_clause SEMI?
    | grant_statement
    | revoke_statement
    | deny_statement
    | open_key
    | close_key
    | create_key
    | create_certificate
    | revert_statement
    | add_signature
    | drop_signature
    ;

execute_clause
    : EXECUTE AS (CALLER | SELF | OWNER | STRING)
    ;

grant_statement
    : GRANT (ALL PRIVILEGES? | grant_permission (LR_BRACKET column_name_list RR_BRACKET)? (COMMA grant_permission (LR_BRACKET column_name_list RR_BRACKET)?)*)
      privilege_on? TO principals (WITH GRANT OPTION)? (AS principal_id)? SEMI?
    ;

revoke_statement
    : REVOKE (GRANT OPTION FOR)? (ALL PRIVILEGES? | grant_permission (LR_BRACKET column_name_list RR_BRACKET)? (COMMA grant_permission (LR_BRACKET column_name_list RR_BRACKET)?)*)
      privilege_on? (TO | FROM) principals CASCADE? (AS principal_id)? SEMI?
    ;

deny_statement
    : DENY (ALL PRIVILEGES? | grant_permission (LR_BRACKET column_name_list RR_BRACKET)? (COMMA grant_permission (LR_BRACKET column_name_list RR_BRACKET)?)*)
      privilege_on? TO principals CASCADE? (AS principal_id)? SEMI?
    ;

// ON [class ::] securable
privilege_on
    : ON (class_type_for_grant double_colon)? securable
    ;

securable
    : id_ (DOT id_)* (LR_BRACKET column_name_list RR_BRACKET)?
    ;

class_type_for_grant
    : APPLICATION ROLE
    | ASSEMBLY
    | ASYMMETRIC KEY
    | AVAILABILITY GROUP
    | CERTIFICATE
    | CONTRACT
    | DATABASE
    | ENDPOINT
    | FULLTEXT (CATALOG | STOPLIST)
    | LOGIN
    | MESSAGE TYPE
    | OBJECT
    | REMOTE SERVICE BINDING
    | ROLE
    | ROUTE
    | SCHEMA
    | SEARCH PROPERTY LIST
    | SERVER ROLE?
    | SERVICE
    | SYMMETRIC KEY
    | TYPE
    | USER
    | XML SCHEMA COLLECTION
    ;

grant_permission
    : (id_ | CREATE | ALTER | DELETE | EXECUTE | INSERT | SELECT | UPDATE | REFERENCES | BACKUP | CHECKPOINT
      | VIEW | KILL | SHUTDOWN | EXTERNAL | DATABASE | TABLE | PROCEDURE | FUNCTION
      | TRIGGER | INDEX | SCHEMA | USER | RULE | DEFAULT | ANY)+
    ;

principals
    : principal_id (COMMA principal_id)*
    ;

principal_id
    : id_
    | PUBLIC
    ;

open_key
    : OPEN SYMMETRIC KEY id_ DECRYPTION BY decryption_mechanism SEMI?
    | OPEN MASTER KEY DECRYPTION BY PASSWORD EQUAL STRING SEMI?
    ;

close_key
    : CLOSE SYMMETRIC KEY id_ SEMI?
    | CLOSE ALL SYMMETRIC KEYS SEMI?
    | CLOSE MASTER KEY SEMI?
    ;

decryption_mechanism
    : CERTIFICATE id_ (WITH PASSWORD EQUAL STRING)?
    | ASYMMETRIC KEY id_ (WITH PASSWORD EQUAL STRING)?
    | SYMMETRIC KEY id_
    | PASSWORD EQUAL STRING
    ;

// CREATE SYMMETRIC KEY
create_key
    : CREATE SYMMETRIC KEY id_ (AUTHORIZATION id_)? (FROM PROVIDER id_)?
      WITH generic_options (ENCRYPTION BY decryption_mechanism (COMMA decryption_mechanism)*)? SEMI?
    ;

create_certificate
    : CREATE CERTIFICATE id_ (AUTHORIZATION id_)?
      (FROM certificate_source | WITH generic_options)
      (ACTIVE FOR BEGIN_DIALOG EQUAL on_off)? SEMI?
    ;

certificate_source
    : (ASSEMBLY id_ | EXECUTABLE? FILE EQUAL STRING | BINARY EQUAL BINARY)
      (WITH PRIVATE KEY paren_block)?
    ;

revert_statement
    : REVERT (LR_BRACKET WITH COOKIE EQUAL local_id RR_BRACKET)? SEMI?
    ;

add_signature
    : ADD COUNTER? SIGNATURE TO (class_type_for_grant double_colon)? simple_name BY signature_by (COMMA signature_by)* SEMI?
    ;

drop_signature
    : DROP COUNTER? SIGNATURE FROM (class_type_for_grant double_colon)? simple_name BY signature_by (COMMA signature_by)* SEMI?
    ;

signature_by
    : CERTIFICATE id_ (WITH (PASSWORD EQUAL STRING | SIGNATURE EQUAL BINARY))?
    | ASYMMETRIC KEY id_ (WITH (PASSWORD EQUAL STRING | SIGNATURE EQUAL BINARY))?
    ;

// ---------------------------------------------------------------------------------------------
// Service Broker
// ---------------------------------------------------------------------------------------------

conversation_statement
    : begin_conversation_timer
    | begin_conversation_dialog
    | end_conversation
    | get_conversation
    | send_conversation
    | waitfor_conversation
    ;

begin_conversation_timer
    : BEGIN CONVERSATION TIMER LR_BRACKET local_id RR_BRACKET TIMEOUT EQUAL time SEMI?
    ;

begin_conversation_dialog
    : BEGIN DIALOG CONVERSATION? local_id FROM SERVICE id_or_string TO SERVICE id_or_string (COMMA STRING)?
      ON CONTRACT id_ (WITH generic_options)? SEMI?
    ;

end_conversation
    : END CONVERSATION local_id (WITH (ERROR EQUAL constant_local_id DESCRIPTION EQUAL constant_local_id | CLEANUP))? SEMI?
    ;

get_conversation
    : GET CONVERSATION GROUP local_id FROM full_table_name SEMI?
    ;

send_conversation
    : SEND ON CONVERSATION (local_id | paren_block) MESSAGE TYPE id_ (LR_BRACKET expression RR_BRACKET)? SEMI?
    ;

waitfor_conversation
    : WAITFOR LR_BRACKET get_conversation RR_BRACKET (COMMA? TIMEOUT time)? SEMI?
    ;

receive_statement
    : RECEIVE (ALL | DISTINCT | top_clause | STAR | select_list)? FROM full_table_name
      (INTO local_id)? (WHERE search_condition)?
    ;

message_statement
    : CREATE MESSAGE TYPE id_ (AUTHORIZATION id_)?
      (VALIDATION EQUAL (NONE | EMPTY | WELL_FORMED_XML | VALID_XML WITH SCHEMA COLLECTION id_))? SEMI?
    ;

create_contract
    : CREATE CONTRACT id_or_string (AUTHORIZATION id_)? LR_BRACKET contract_item (COMMA contract_item)* RR_BRACKET SEMI?
    ;

contract_item
    : (id_or_string | DEFAULT) SENT BY (INITIATOR | TARGET | ANY)
    ;

create_queue
    : CREATE QUEUE (full_table_name | id_) queue_settings? (ON (id_ | DEFAULT))? SEMI?
    ;

alter_queue
    : ALTER QUEUE (full_table_name | id_) (queue_settings | queue_action) SEMI?
    ;

queue_settings
    : WITH generic_options
    ;

queue_action
    : REBUILD (WITH paren_block)?
    | REORGANIZE (WITH LOB_COMPACTION EQUAL on_off)?
    | MOVE TO (id_ | DEFAULT)
    ;

// ---------------------------------------------------------------------------------------------
// DDL
// ---------------------------------------------------------------------------------------------

ddl_clause
    : alter_application_role
    | alter_assembly
    | alter_asymmetric_key
    | alter_authorization
    | alter_availability_group
    | alter_certificate
    | alter_column_encryption_key
    | alter_credential
    | alter_cryptographic_provider
    | alter_database
    | alter_database_audit_specification
    | alter_db_role
    | alter_endpoint
    | alter_external_data_source
    | alter_external_library
    | alter_external_resource_pool
    | alter_fulltext_catalog
    | alter_fulltext_stoplist
    | alter_index
    | alter_login_sql_server
    | alter_login_azure_sql
    | alter_login_azure_sql_dw_and_pdw
    | alter_master_key_sql_server
    | alter_master_key_azure_sql
    | alter_message_type
    | alter_partition_function
    | alter_partition_scheme
    | alter_remote_service_binding
    | alter_resource_governor
    | alter_schema_sql
    | alter_schema_azure_sql_dw_and_pdw
    | alter_sequence
    | alter_server_audit
    | alter_server_audit_specification
    | alter_server_configuration
    | alter_server_role
    | alter_service
    | alter_service_master_key
    | alter_symmetric_key
    | alter_table_add_column_def
    | alter_table_add_constraint
    | alter_table_alter_column
    | alter_table_drop_column_constraint
    | alter_table_enable_disable_trigger
    | alter_table_check_nocheck_constraint
    | alter_table_set_lock_escalation
    | alter_table_change_tracking
    | alter_table_rebuild
    | alter_table
    | alter_user
    | alter_workload_group
    | alter_xml_schema_collection
    | create_or_alter_broker_priority
    | create_or_alter_event_session
    | create_or_alter_function
    | create_view
    | create_aggregate
    | create_application_role
    | create_assembly
    | create_asymmetric_key
    | create_availability_group
    | create_column_encryption_key
    | create_column_master_key
    | create_columnstore_index
    | create_credential
    | create_cryptographic_provider
    | create_database
    | create_database_audit_specification
    | create_database_encryption_key
    | create_database_scoped_credential
    | create_db_role
    | create_default
    | create_endpoint
    | create_event_notification
    | create_external_data_source
    | create_external_file_format
    | create_external_language
    | create_external_library
    | create_external_resource_pool
    | create_external_table
    | create_fulltext_catalog
    | create_fulltext_index
    | create_fulltext_stoplist
    | create_index
    | create_login_sql_server
    | create_login_azure_sql
    | create_login_pdw
    | create_master_key_sql_server
    | create_master_key_azure_sql
    | create_partition_function
    | create_partition_scheme
    | create_remote_service_binding
    | create_resource_pool
    | create_route
    | create_rule
    | create_schema
    | create_search_property_list
    | create_security_policy
    | create_selective_xml_index
    | create_sequence
    | create_server_audit
    | create_server_audit_specification
    | create_server_role
    | create_service
    | create_spatial_index
    | create_statistics
    | create_synonym
    | create_table
    | create_type
    | create_user
    | create_workload_group
    | create_xml_index
    | create_xml_schema_collection
    | disable_trigger
    | enable_trigger
    | drop_aggregate
    | drop_application_role
    | drop_assembly
    | drop_asymmetric_key
    | drop_availability_group
    | drop_broker_priority
    | drop_certificate
    | drop_column_encryption_key
    | drop_column_master_key
    | drop_contract
    | drop_credential
    | drop_cryptograhic_provider
    | drop_database
    | drop_database_audit_specification
    | drop_database_encryption_key
    | drop_database_scoped_credential
    | drop_db_role
    | drop_default
    | drop_endpoint
    | drop_event_notifications
    | drop_event_session
    | drop_external_data_source
    | drop_external_file_format
    | drop_external_library
    | drop_external_resource_pool
    | drop_external_table
    | drop_fulltext_catalog
    | drop_fulltext_index
    | drop_fulltext_stoplist
    | drop_function
    | drop_index
    | drop_login
    | drop_master_key
    | drop_message_type
    | drop_partition_function
    | drop_partition_scheme
    | drop_procedure
    | drop_queue
    | drop_remote_service_binding
    | drop_resource_pool
    | drop_route
    | drop_rule
    | drop_schema
    | drop_search_property_list
    | drop_security_policy
    | drop_sequence
    | drop_server_audit
    | drop_server_audit_specification
    | drop_server_role
    | drop_service
    | drop_statistics
    | drop_symmetric_key
    | drop_synonym
    | drop_table
    | drop_dml_trigger
    | drop_ddl_trigger
    | drop_type
    | drop_user
    | drop_view
    | drop_workload_group
    | drop_xml_schema_collection
    | truncate_table
    | update_statistics
    ;

// ----- generic option helpers ----------------------------------------------------------------

// A balanced parenthesised block, for option lists that are carried over or removed as a whole.
paren_block
    : LR_BRACKET (~(LR_BRACKET | RR_BRACKET) | paren_block)* RR_BRACKET
    ;

generic_options
    : generic_option (COMMA generic_option)*
    ;

// NAME [= value] or NAME (...), as in WITH PASSWORD = '...', MAXSIZE = 10 GB, FILENAME = '...'.
generic_option
    : option_name (EQUAL option_value | paren_block)?
    | paren_block
    ;

option_name
    : id_
    | FILE
    | FILLFACTOR
    | DEFAULT
    | PRIMARY
    | KEY
    | STATISTICS
    | CONTAINS
    | FUNCTION
    | NOT
    | NULL_
    | SCHEMA
    | DATABASE
    | TABLE
    | RULE
    | USER
    ;

option_value
    : expression (size_unit | PERCENT)?
    | on_off paren_block?
    | DEFAULT
    | NULL_
    | UNLIMITED
    | paren_block
    ;

size_unit
    : KB
    | MB
    | GB
    | TB
    ;

id_or_string
    : id_
    | string
    ;

string
    : STRING
    ;

// A string literal; the N prefix of a national literal is dropped by NstringProcessor.
nstring
    : STRING
    ;

// ----- application roles, assemblies, keys, credentials ---------------------------------------

alter_application_role
    : ALTER APPLICATION ROLE id_ WITH generic_options SEMI?
    ;

// CREATE APPLICATION ROLE name WITH ...: ROLE and the name are children 2 and 3.
create_application_role
    : CREATE APPLICATION ROLE id_ WITH generic_options SEMI?
    ;

drop_application_role
    : DROP APPLICATION ROLE id_ SEMI?
    ;

alter_assembly
    : ALTER ASSEMBLY id_ (FROM (STRING | BINARY | id_))? (WITH generic_options)?
      (DROP FILE (ALL | STRING (COMMA STRING)*))? (ADD FILE FROM paren_block (COMMA paren_block)*)? SEMI?
    ;

create_assembly
    : CREATE ASSEMBLY id_ (AUTHORIZATION id_)? FROM (STRING | BINARY) (COMMA (STRING | BINARY))*
      (WITH PERMISSION_SET EQUAL (SAFE | EXTERNAL_ACCESS | UNSAFE))? SEMI?
    ;

drop_assembly
    : DROP ASSEMBLY (IF EXISTS)? id_ (COMMA id_)* (WITH NO DEPENDENTS)? SEMI?
    ;

alter_asymmetric_key
    : ALTER ASYMMETRIC KEY id_ (key_password_option | REMOVE PRIVATE KEY) SEMI?
    ;

key_password_option
    : WITH PRIVATE KEY paren_block
    ;

create_asymmetric_key
    : CREATE ASYMMETRIC KEY id_ (AUTHORIZATION id_)?
      (FROM (FILE EQUAL STRING | EXECUTABLE FILE EQUAL STRING | ASSEMBLY id_ | PROVIDER id_))?
      (WITH generic_options)? (ENCRYPTION BY PASSWORD EQUAL STRING)? SEMI?
    ;

drop_asymmetric_key
    : DROP ASYMMETRIC KEY id_ (REMOVE PROVIDER KEY)? SEMI?
    ;

alter_authorization
    : ALTER AUTHORIZATION ON (class_type_for_grant double_colon)? simple_name TO (id_ | SCHEMA OWNER) SEMI?
    ;

alter_certificate
    : ALTER CERTIFICATE id_ (REMOVE PRIVATE KEY | key_password_option | WITH ACTIVE FOR BEGIN_DIALOG EQUAL on_off) SEMI?
    ;

drop_certificate
    : DROP CERTIFICATE id_ SEMI?
    ;

alter_column_encryption_key
    : ALTER COLUMN ENCRYPTION KEY id_ (ADD | DROP) VALUE paren_block SEMI?
    ;

create_column_encryption_key
    : CREATE COLUMN ENCRYPTION KEY id_ WITH VALUES paren_block (COMMA paren_block)* SEMI?
    ;

drop_column_encryption_key
    : DROP COLUMN ENCRYPTION KEY id_ SEMI?
    ;

create_column_master_key
    : CREATE COLUMN MASTER KEY id_ WITH paren_block SEMI?
    ;

drop_column_master_key
    : DROP COLUMN MASTER KEY id_ SEMI?
    ;

alter_credential
    : ALTER CREDENTIAL id_ WITH generic_options SEMI?
    ;

create_credential
    : CREATE CREDENTIAL id_ WITH generic_options (FOR CRYPTOGRAPHIC PROVIDER id_)? SEMI?
    ;

drop_credential
    : DROP CREDENTIAL id_ SEMI?
    ;

create_database_scoped_credential
    : CREATE DATABASE SCOPED CREDENTIAL id_ WITH generic_options SEMI?
    ;

drop_database_scoped_credential
    : DROP DATABASE SCOPED CREDENTIAL id_ SEMI?
    ;

alter_cryptographic_provider
    : ALTER CRYPTOGRAPHIC PROVIDER id_ (FROM FILE EQUAL STRING)? (ENABLE | DISABLE)? SEMI?
    ;

create_cryptographic_provider
    : CREATE CRYPTOGRAPHIC PROVIDER id_ FROM FILE EQUAL STRING SEMI?
    ;

drop_cryptograhic_provider
    : DROP CRYPTOGRAPHIC PROVIDER id_ SEMI?
    ;

alter_master_key_sql_server
    : ALTER MASTER KEY
      ( FORCE? REGENERATE WITH ENCRYPTION BY PASSWORD EQUAL STRING
      | (ADD | DROP) ENCRYPTION BY (SERVICE MASTER KEY | PASSWORD EQUAL STRING)
      ) SEMI?
    ;

alter_master_key_azure_sql
    : ALTER MASTER KEY (ADD | DROP) ENCRYPTION BY PASSWORD EQUAL STRING SEMI?
    ;

create_master_key_sql_server
    : CREATE MASTER KEY ENCRYPTION BY PASSWORD EQUAL STRING SEMI?
    ;

create_master_key_azure_sql
    : CREATE MASTER KEY SEMI?
    ;

drop_master_key
    : DROP MASTER KEY SEMI?
    ;

alter_service_master_key
    : ALTER SERVICE MASTER KEY (FORCE? REGENERATE | WITH generic_options) SEMI?
    ;

alter_symmetric_key
    : ALTER SYMMETRIC KEY id_ (ADD | DROP) ENCRYPTION BY decryption_mechanism SEMI?
    ;

drop_symmetric_key
    : DROP SYMMETRIC KEY id_ (REMOVE PROVIDER KEY)? SEMI?
    ;

create_database_encryption_key
    : CREATE DATABASE ENCRYPTION KEY WITH ALGORITHM EQUAL id_ ENCRYPTION BY SERVER (CERTIFICATE | ASYMMETRIC KEY) id_ SEMI?
    ;

drop_database_encryption_key
    : DROP DATABASE ENCRYPTION KEY SEMI?
    ;

// ----- availability groups, databases, audits, endpoints -------------------------------------

alter_availability_group
    : ALTER AVAILABILITY GROUP id_ availability_group_tail SEMI?
    ;

create_availability_group
    : CREATE AVAILABILITY GROUP id_ availability_group_tail SEMI?
    ;

// SET (...), ADD/MODIFY/REMOVE DATABASE|REPLICA ..., JOIN, FAILOVER, ONLINE/OFFLINE, GRANT/DENY.
availability_group_tail
    : (availability_group_part (COMMA? availability_group_part)*)?
    ;

availability_group_part
    : WITH paren_block
    | FOR (DATABASE id_ (COMMA id_)*)?
    | REPLICA ON STRING WITH paren_block (COMMA STRING WITH paren_block)*
    | (SET | ADD | MODIFY | REMOVE) (DATABASE id_ | REPLICA ON STRING (WITH paren_block)? | LISTENER STRING)? paren_block?
    | JOIN
    | FAILOVER
    | FORCE_FAILOVER_ALLOW_DATA_LOSS
    | ONLINE
    | OFFLINE
    | GRANT CREATE ANY DATABASE
    | DENY CREATE ANY DATABASE
    | RESTART LISTENER STRING
    ;

drop_availability_group
    : DROP AVAILABILITY GROUP id_ SEMI?
    ;

alter_database
    : ALTER DATABASE (id_ | CURRENT)
      ( MODIFY NAME EQUAL id_
      | COLLATE id_
      | SET database_option (COMMA database_option)* (WITH termination)?
      | (ADD | MODIFY | REMOVE) (LOG? FILE | FILEGROUP) (generic_option | paren_block) (COMMA paren_block)* (TO FILEGROUP id_)?
      | MODIFY paren_block
      ) SEMI?
    ;

database_option
    : option_name (EQUAL option_value | on_off paren_block? | paren_block | id_)?
    ;

termination
    : ROLLBACK AFTER DECIMAL SECONDS?
    | ROLLBACK IMMEDIATE
    | NO_WAIT
    ;

// CREATE DATABASE name ...: CREATE, DATABASE and the name are children 0 to 2.
create_database
    : CREATE DATABASE id_ (CONTAINMENT EQUAL (NONE | PARTIAL))?
      (ON PRIMARY? paren_block (COMMA paren_block)* (COMMA? FILEGROUP id_ (CONTAINS id_)? DEFAULT? paren_block (COMMA paren_block)*)*)?
      (LOG ON paren_block (COMMA paren_block)*)?
      (COLLATE id_)?
      (WITH generic_options)?
      (AS SNAPSHOT OF full_table_name)?
      (FOR (ATTACH | ATTACH_REBUILD_LOG))? SEMI?
    ;

drop_database
    : DROP DATABASE (IF EXISTS)? id_ (COMMA id_)* SEMI?
    ;

alter_database_audit_specification
    : ALTER DATABASE AUDIT SPECIFICATION id_ (FOR SERVER AUDIT id_)? audit_action_list? (WITH paren_block)? SEMI?
    ;

create_database_audit_specification
    : CREATE DATABASE AUDIT SPECIFICATION id_ (FOR SERVER AUDIT id_)? audit_action_list? (WITH paren_block)? SEMI?
    ;

drop_database_audit_specification
    : DROP DATABASE AUDIT SPECIFICATION id_ SEMI?
    ;

audit_action_list
    : (ADD | DROP) paren_block (COMMA (ADD | DROP) paren_block)*
    ;

alter_server_audit
    : ALTER SERVER AUDIT id_ (server_audit_to? (WITH paren_block)? (WHERE search_condition)? | REMOVE WHERE | MODIFY NAME EQUAL id_) SEMI?
    ;

create_server_audit
    : CREATE SERVER AUDIT id_ server_audit_to? (WITH paren_block)? (WHERE search_condition)? SEMI?
    ;

server_audit_to
    : TO (FILE paren_block | APPLICATION_LOG | SECURITY_LOG | URL | EXTERNAL_MONITOR)
    ;

drop_server_audit
    : DROP SERVER AUDIT id_ SEMI?
    ;

alter_server_audit_specification
    : ALTER SERVER AUDIT SPECIFICATION id_ (FOR SERVER AUDIT id_)? audit_action_list? (WITH paren_block)? SEMI?
    ;

create_server_audit_specification
    : CREATE SERVER AUDIT SPECIFICATION id_ (FOR SERVER AUDIT id_)? audit_action_list? (WITH paren_block)? SEMI?
    ;

drop_server_audit_specification
    : DROP SERVER AUDIT SPECIFICATION id_ SEMI?
    ;

alter_server_configuration
    : ALTER SERVER CONFIGURATION SET id_ (option_name | EQUAL | COMMA | TO | on_off | STRING | DECIMAL | size_unit | paren_block)* SEMI?
    ;

alter_server_role
    : ALTER SERVER ROLE id_ ((ADD | DROP) MEMBER id_ | WITH NAME EQUAL id_) SEMI?
    ;

// CREATE SERVER ROLE name [AUTHORIZATION owner]: ROLE and the name are children 2 and 3.
create_server_role
    : CREATE SERVER ROLE id_ (AUTHORIZATION id_)? SEMI?
    ;

drop_server_role
    : DROP SERVER ROLE id_ SEMI?
    ;

alter_endpoint
    : ALTER ENDPOINT id_ (AUTHORIZATION id_)? endpoint_tail SEMI?
    ;

create_endpoint
    : CREATE ENDPOINT id_ (AUTHORIZATION id_)? endpoint_tail SEMI?
    ;

endpoint_tail
    : (STATE EQUAL (STARTED | STOPPED | DISABLED))? (AS id_ paren_block)? (FOR id_ paren_block)?
    ;

drop_endpoint
    : DROP ENDPOINT id_ SEMI?
    ;

create_event_notification
    : CREATE EVENT NOTIFICATION id_ ON (SERVER | DATABASE | QUEUE id_) (WITH FAN_IN)?
      FOR id_ (COMMA id_)* TO SERVICE STRING COMMA STRING SEMI?
    ;

drop_event_notifications
    : DROP EVENT NOTIFICATION id_ (COMMA id_)* ON (SERVER | DATABASE | QUEUE id_) SEMI?
    ;

create_or_alter_event_session
    : (CREATE | ALTER) EVENT SESSION id_ ON (SERVER | DATABASE)
      (event_session_part (COMMA? event_session_part)*)? SEMI?
    ;

event_session_part
    : (ADD | DROP) EVENT id_ (DOT id_)* paren_block?
    | (ADD | DROP) TARGET id_ (DOT id_)* (LR_BRACKET SET generic_options RR_BRACKET)?
    | WITH paren_block
    | STATE EQUAL (START | STOP)
    ;

drop_event_session
    : DROP EVENT SESSION id_ ON (SERVER | DATABASE) SEMI?
    ;

// ----- external data ---------------------------------------------------------------------------

alter_external_data_source
    : ALTER EXTERNAL DATA SOURCE id_ (SET generic_options | WITH paren_block) SEMI?
    ;

create_external_data_source
    : CREATE EXTERNAL DATA SOURCE id_ WITH paren_block SEMI?
    ;

drop_external_data_source
    : DROP EXTERNAL DATA SOURCE id_ SEMI?
    ;

create_external_file_format
    : CREATE EXTERNAL FILE FORMAT id_ WITH paren_block SEMI?
    ;

drop_external_file_format
    : DROP EXTERNAL FILE FORMAT id_ SEMI?
    ;

create_external_language
    : CREATE EXTERNAL LANGUAGE id_ (AUTHORIZATION id_)? FROM paren_block (COMMA paren_block)* SEMI?
    ;

alter_external_library
    : ALTER EXTERNAL LIBRARY id_ (AUTHORIZATION id_)? (SET | ADD | REMOVE) paren_block (WITH paren_block)? SEMI?
    ;

create_external_library
    : CREATE EXTERNAL LIBRARY id_ (AUTHORIZATION id_)? FROM paren_block (COMMA paren_block)* (WITH paren_block)? SEMI?
    ;

drop_external_library
    : DROP EXTERNAL LIBRARY id_ (AUTHORIZATION id_)? SEMI?
    ;

alter_external_resource_pool
    : ALTER EXTERNAL RESOURCE POOL id_ WITH paren_block SEMI?
    ;

create_external_resource_pool
    : CREATE EXTERNAL RESOURCE POOL id_ WITH paren_block SEMI?
    ;

drop_external_resource_pool
    : DROP EXTERNAL RESOURCE POOL id_ SEMI?
    ;

// CREATE EXTERNAL TABLE ... WITH (LOCATION = ..., DATA_SOURCE = ..., FILE_FORMAT = ..., REJECT_...),
// or CREATE EXTERNAL TABLE ... WITH (...) AS SELECT.
create_external_table
    : create_external_table_as_select
    | CREATE EXTERNAL TABLE table_name LR_BRACKET column_def_table_constraints invalid_comma RR_BRACKET create_external_table_with SEMI?
    ;

create_external_table_as_select
    : CREATE EXTERNAL TABLE table_name (LR_BRACKET column_name_list RR_BRACKET)? WITH paren_block AS select_statement_standalone SEMI?
    ;

create_external_table_with
    : WITH LR_BRACKET create_external_table_with_option (COMMA create_external_table_with_option)* RR_BRACKET
    ;

create_external_table_with_option
    : create_external_table_with_item
    | create_external_table_with_format
    | create_external_table_with_reject
    ;

// LOCATION = 'path' or DATA_SOURCE = name; the value is child 2.
create_external_table_with_item
    : (LOCATION | DATA_SOURCE) EQUAL (id_ | nstring)
    ;

create_external_table_with_format
    : FILE_FORMAT EQUAL id_
    ;

create_external_table_with_reject
    : (REJECT_TYPE | REJECT_VALUE | REJECT_SAMPLE_VALUE | REJECTED_ROW_LOCATION) EQUAL (id_ | nstring | DECIMAL | FLOAT)
    ;

drop_external_table
    : DROP EXTERNAL TABLE table_name SEMI?
    ;

// ----- full-text -------------------------------------------------------------------------------

alter_fulltext_catalog
    : ALTER FULLTEXT CATALOG id_ (REBUILD (WITH ACCENT_SENSITIVITY EQUAL on_off)? | REORGANIZE | AS DEFAULT) SEMI?
    ;

create_fulltext_catalog
    : CREATE FULLTEXT CATALOG id_ (ON FILEGROUP id_)? (IN PATH STRING)? (WITH ACCENT_SENSITIVITY EQUAL on_off)?
      (AS DEFAULT)? (AUTHORIZATION id_)? SEMI?
    ;

drop_fulltext_catalog
    : DROP FULLTEXT CATALOG id_ SEMI?
    ;

alter_fulltext_stoplist
    : ALTER FULLTEXT STOPLIST id_
      ( ADD STRING LANGUAGE (STRING | DECIMAL | BINARY)
      | DROP (STRING LANGUAGE (STRING | DECIMAL | BINARY) | ALL (LANGUAGE (STRING | DECIMAL | BINARY))?)
      ) SEMI?
    ;

create_fulltext_stoplist
    : CREATE FULLTEXT STOPLIST id_ (FROM (simple_name | SYSTEM STOPLIST))? (AUTHORIZATION id_)? SEMI?
    ;

drop_fulltext_stoplist
    : DROP FULLTEXT STOPLIST id_ SEMI?
    ;

// CREATE FULLTEXT INDEX ON table_name [(column, ...)] KEY INDEX index_name [ON catalog] [WITH ...]:
// CREATE, FULLTEXT, INDEX, ON and the table name are children 0 to 4.
create_fulltext_index
    : CREATE FULLTEXT INDEX ON table_name (LR_BRACKET fulltext_index_column (COMMA fulltext_index_column)* RR_BRACKET)?
      KEY INDEX index_name=id_ (ON (id_ | LR_BRACKET id_ (COMMA FILEGROUP id_)? RR_BRACKET | FILEGROUP id_))?
      (WITH LR_BRACKET? fulltext_index_with_option (COMMA fulltext_index_with_option)* RR_BRACKET?)? SEMI?
    ;

fulltext_index_column
    : id_ (TYPE COLUMN id_)? (LANGUAGE (STRING | DECIMAL | BINARY))? STATISTICAL_SEMANTICS?
    ;

fulltext_index_with_option
    : CHANGE_TRACKING EQUAL? (MANUAL | AUTO | OFF (COMMA NO POPULATION)?)
    | STOPLIST EQUAL? (OFF | SYSTEM | id_)
    | SEARCH PROPERTY LIST EQUAL? (OFF | id_)
    ;

drop_fulltext_index
    : DROP FULLTEXT INDEX ON table_name SEMI?
    ;

create_search_property_list
    : CREATE SEARCH PROPERTY LIST id_ (FROM simple_name)? (AUTHORIZATION id_)? SEMI?
    ;

drop_search_property_list
    : DROP SEARCH PROPERTY LIST id_ SEMI?
    ;

// ----- logins, users, roles, schemas ---------------------------------------------------------

// ALTER LOGIN name ...: the name is child 2.
alter_login_sql_server
    : ALTER LOGIN id_
      ( (ENABLE | DISABLE)
      | WITH (PASSWORD EQUAL (password=STRING | password_hash=BINARY HASHED) (MUST_CHANGE | UNLOCK)*)?
        (OLD_PASSWORD EQUAL old_password=STRING (MUST_CHANGE | UNLOCK)*)?
        (COMMA? DEFAULT_DATABASE EQUAL default_database=id_)?
        (COMMA? DEFAULT_LANGUAGE EQUAL default_language=id_)?
        (COMMA? NAME EQUAL new_name=id_)?
        (COMMA? CHECK_POLICY EQUAL on_off)?
        (COMMA? CHECK_EXPIRATION EQUAL on_off)?
        (COMMA? CREDENTIAL EQUAL credential_name=id_)?
        (COMMA? NO CREDENTIAL)?
      | (ADD | DROP) CREDENTIAL id_
      ) SEMI?
    ;

alter_login_azure_sql
    : ALTER LOGIN id_
      ( (ENABLE | DISABLE)
      | WITH (PASSWORD EQUAL password=STRING (OLD_PASSWORD EQUAL old_password=STRING)? | NAME EQUAL new_name=id_)
      ) SEMI?
    ;

alter_login_azure_sql_dw_and_pdw
    : ALTER LOGIN id_
      ( (ENABLE | DISABLE)
      | WITH (PASSWORD EQUAL password=STRING (OLD_PASSWORD EQUAL old_password=STRING (MUST_CHANGE | UNLOCK)*)? | NAME EQUAL new_name=id_)
      ) SEMI?
    ;

// CREATE LOGIN name WITH PASSWORD = '...' [HASHED] [MUST_CHANGE] [, option = value ...] or
// FROM WINDOWS|CERTIFICATE|ASYMMETRIC KEY. The options are direct children (CHECK_POLICY = value).
create_login_sql_server
    : CREATE LOGIN id_
      ( WITH (PASSWORD EQUAL (password=STRING | password_hash=BINARY HASHED) MUST_CHANGE? UNLOCK?)?
        (COMMA? SID EQUAL sid=BINARY)?
        (COMMA? DEFAULT_DATABASE EQUAL default_database=id_)?
        (COMMA? DEFAULT_LANGUAGE EQUAL default_language=id_)?
        (COMMA? CHECK_EXPIRATION EQUAL on_off)?
        (COMMA? CHECK_POLICY EQUAL on_off)?
        (COMMA? CREDENTIAL EQUAL credential_name=id_)?
      | FROM
        ( WINDOWS (WITH (COMMA? DEFAULT_DATABASE EQUAL default_database=id_)? (COMMA? DEFAULT_LANGUAGE EQUAL default_language=id_)?)?
        | CERTIFICATE certname=id_
        | ASYMMETRIC KEY asym_key_name=id_
        )
      ) SEMI?
    ;

// CREATE LOGIN name WITH PASSWORD = 'password' [...]: the password is child 6.
create_login_azure_sql
    : CREATE LOGIN id_ WITH PASSWORD EQUAL STRING (SID EQUAL sid=BINARY)? SEMI?
    ;

create_login_pdw
    : CREATE LOGIN id_
      ( WITH (PASSWORD EQUAL password=STRING MUST_CHANGE? (COMMA? CHECK_POLICY EQUAL on_off)?)
      | FROM WINDOWS
      ) SEMI?
    ;

drop_login
    : DROP LOGIN id_ SEMI?
    ;

// ALTER USER name WITH option, ...: ALTER USER name are children 0 to 2, and the labels keep the
// value of each option.
alter_user
    : ALTER USER id_ WITH
      ( NAME EQUAL newusername=id_
      | DEFAULT_SCHEMA EQUAL (schema_name=id_ | NULL_)
      | LOGIN EQUAL loginame=id_
      | PASSWORD EQUAL pwd=string (OLD_PASSWORD EQUAL string)?
      | DEFAULT_LANGUAGE EQUAL (NONE | DECIMAL | id_)
      | ALLOW_ENCRYPTED_VALUE_MODIFICATIONS EQUAL on_off
      )
      ( COMMA
        ( NAME EQUAL newusername=id_
        | DEFAULT_SCHEMA EQUAL (schema_name=id_ | NULL_)
        | LOGIN EQUAL loginame=id_
        | PASSWORD EQUAL pwd=string (OLD_PASSWORD EQUAL string)?
        | DEFAULT_LANGUAGE EQUAL (NONE | DECIMAL | id_)
        | ALLOW_ENCRYPTED_VALUE_MODIFICATIONS EQUAL on_off
        )
      )* SEMI?
    ;

create_user
    : create_user_with_password
    | create_user_azure_sql_dw
    | create_user_without_password
    | create_user_from_login
    ;

// CREATE USER name WITH PASSWORD = '...' [, DEFAULT_SCHEMA = schema ...]: CREATE USER name are
// children 0 to 2.
create_user_with_password
    : CREATE USER id_ WITH PASSWORD EQUAL password=STRING
      (COMMA (DEFAULT_SCHEMA EQUAL schema_name=id_ | DEFAULT_LANGUAGE EQUAL (NONE | DECIMAL | id_)
             | SID EQUAL BINARY | ALLOW_ENCRYPTED_VALUE_MODIFICATIONS EQUAL on_off))* SEMI?
    ;

create_user_from_login
    : CREATE USER id_ ((FOR | FROM) LOGIN id_)? (WITH generic_options)? SEMI?
    ;

create_user_without_password
    : CREATE USER id_ WITHOUT LOGIN (WITH generic_options)? SEMI?
    | CREATE USER id_ (FOR | FROM) (CERTIFICATE | ASYMMETRIC KEY) id_ SEMI?
    ;

create_user_azure_sql_dw
    : CREATE USER id_ FROM EXTERNAL PROVIDER (WITH generic_options)? SEMI?
    ;

drop_user
    : DROP USER (IF EXISTS)? id_ SEMI?
    ;

// ALTER ROLE name {ADD | DROP} MEMBER member | WITH NAME = new_name.
alter_db_role
    : ALTER ROLE id_ ((ADD | DROP) MEMBER id_ | WITH NAME EQUAL new_role_name=id_) SEMI?
    ;

create_db_role
    : CREATE ROLE id_ create_role_author? SEMI?
    ;

create_role_author
    : AUTHORIZATION id_
    ;

drop_db_role
    : DROP ROLE (IF EXISTS)? id_ SEMI?
    ;

alter_schema_sql
    : ALTER SCHEMA id_ TRANSFER (class_type_for_grant double_colon)? simple_name SEMI?
    ;

alter_schema_azure_sql_dw_and_pdw
    : ALTER SCHEMA id_ TRANSFER OBJECT double_colon simple_name SEMI?
    ;

// CREATE SCHEMA name [AUTHORIZATION owner] [DENY ...]. Tables, views and grants that follow are
// read as statements of their own.
create_schema
    : CREATE SCHEMA (id_ AUTHORIZATION id_ | id_ | AUTHORIZATION id_) create_schema_deny* SEMI?
    ;

create_schema_deny
    : deny_statement
    ;

drop_schema
    : DROP SCHEMA (IF EXISTS)? id_ SEMI?
    ;

// ----- remaining server objects ----------------------------------------------------------------

alter_message_type
    : ALTER MESSAGE TYPE id_ VALIDATION EQUAL (NONE | EMPTY | WELL_FORMED_XML | VALID_XML WITH SCHEMA COLLECTION id_) SEMI?
    ;

drop_message_type
    : DROP MESSAGE TYPE id_ SEMI?
    ;

alter_partition_function
    : ALTER PARTITION FUNCTION id_ LR_BRACKET RR_BRACKET (SPLIT | MERGE) RANGE LR_BRACKET expression RR_BRACKET SEMI?
    ;

create_partition_function
    : CREATE PARTITION FUNCTION id_ LR_BRACKET data_type RR_BRACKET AS RANGE (LEFT | RIGHT)?
      FOR VALUES LR_BRACKET expression_list_? RR_BRACKET SEMI?
    ;

drop_partition_function
    : DROP PARTITION FUNCTION id_ SEMI?
    ;

alter_partition_scheme
    : ALTER PARTITION SCHEME id_ NEXT USED id_? SEMI?
    ;

create_partition_scheme
    : CREATE PARTITION SCHEME id_ AS PARTITION id_ ALL? TO LR_BRACKET (id_ | PRIMARY) (COMMA (id_ | PRIMARY))* RR_BRACKET SEMI?
    ;

drop_partition_scheme
    : DROP PARTITION SCHEME id_ SEMI?
    ;

alter_remote_service_binding
    : ALTER REMOTE SERVICE BINDING id_ WITH generic_options SEMI?
    ;

create_remote_service_binding
    : CREATE REMOTE SERVICE BINDING id_ (AUTHORIZATION id_)? TO SERVICE STRING WITH generic_options SEMI?
    ;

drop_remote_service_binding
    : DROP REMOTE SERVICE BINDING id_ SEMI?
    ;

alter_resource_governor
    : ALTER RESOURCE GOVERNOR
      ( (DISABLE | RECONFIGURE)
      | WITH paren_block
      | RESET STATISTICS
      ) SEMI?
    ;

create_resource_pool
    : CREATE RESOURCE POOL id_ (WITH paren_block)? SEMI?
    ;

drop_resource_pool
    : DROP RESOURCE POOL id_ SEMI?
    ;

alter_workload_group
    : ALTER WORKLOAD GROUP id_ (WITH paren_block)? (USING id_)? SEMI?
    ;

create_workload_group
    : CREATE WORKLOAD GROUP id_ (WITH paren_block)? (USING id_ (COMMA EXTERNAL id_)?)? SEMI?
    ;

drop_workload_group
    : DROP WORKLOAD GROUP id_ SEMI?
    ;

create_or_alter_broker_priority
    : (CREATE | ALTER) BROKER PRIORITY id_ FOR CONVERSATION SET paren_block SEMI?
    ;

drop_broker_priority
    : DROP BROKER PRIORITY id_ SEMI?
    ;

create_route
    : CREATE ROUTE id_ (AUTHORIZATION id_)? WITH generic_options SEMI?
    ;

drop_route
    : DROP ROUTE id_ SEMI?
    ;

alter_service
    : ALTER SERVICE id_ (ON QUEUE simple_name)? paren_block? SEMI?
    ;

create_service
    : CREATE SERVICE id_ (AUTHORIZATION id_)? ON QUEUE simple_name paren_block? SEMI?
    ;

drop_service
    : DROP SERVICE id_ SEMI?
    ;

drop_contract
    : DROP CONTRACT id_ SEMI?
    ;

drop_queue
    : DROP QUEUE simple_name SEMI?
    ;

alter_xml_schema_collection
    : ALTER XML SCHEMA COLLECTION simple_name ADD (STRING | local_id) SEMI?
    ;

create_xml_schema_collection
    : CREATE XML SCHEMA COLLECTION simple_name AS (STRING | local_id) SEMI?
    ;

drop_xml_schema_collection
    : DROP XML SCHEMA COLLECTION simple_name SEMI?
    ;

create_security_policy
    : CREATE SECURITY POLICY simple_name
      ((ADD (FILTER | BLOCK)? PREDICATE simple_name paren_block ON table_name (AFTER (INSERT | UPDATE) | BEFORE (UPDATE | DELETE))?) COMMA?)*
      (WITH LR_BRACKET STATE EQUAL on_off (COMMA SCHEMABINDING EQUAL on_off)? RR_BRACKET)?
      (NOT FOR REPLICATION)? SEMI?
    ;

drop_security_policy
    : DROP SECURITY POLICY (IF EXISTS)? simple_name SEMI?
    ;

create_synonym
    : CREATE SYNONYM simple_name FOR full_table_name SEMI?
    ;

drop_synonym
    : DROP SYNONYM (IF EXISTS)? simple_name SEMI?
    ;

create_rule
    : CREATE RULE simple_name AS search_condition SEMI?
    ;

drop_rule
    : DROP RULE (IF EXISTS)? simple_name (COMMA simple_name)* SEMI?
    ;

create_default
    : CREATE DEFAULT simple_name AS expression SEMI?
    ;

drop_default
    : DROP DEFAULT (IF EXISTS)? simple_name (COMMA simple_name)* SEMI?
    ;

// ----- aggregates (CLR) ----------------------------------------------------------------------

create_aggregate
    : create_aggregate_head LR_BRACKET local_id data_type (COMMA local_id data_type)* RR_BRACKET
      create_aggregate_returns create_aggregate_external SEMI?
    ;

// CREATE AGGREGATE name: the name is child 2.
create_aggregate_head
    : CREATE AGGREGATE simple_name
    ;

create_aggregate_returns
    : RETURNS data_type
    ;

// EXTERNAL NAME assembly[.class]: the name is child 2.
create_aggregate_external
    : EXTERNAL NAME id_ (DOT id_)*
    ;

drop_aggregate
    : DROP AGGREGATE (IF EXISTS)? simple_name SEMI?
    ;

// ----- indexes -------------------------------------------------------------------------------

// ALTER INDEX {name | ALL} ON table ...: ALTER, INDEX and the name are children 0 to 2.
alter_index
    : ALTER INDEX (id_ | ALL) ON full_table_name
      ( DISABLE
      | PAUSE
      | ABORT
      | RESUME (WITH paren_block)?
      | reorganize_partition
      | set_index_options
      | rebuild_partition
      ) SEMI?
    ;

rebuild_partition
    : REBUILD (PARTITION EQUAL (ALL | DECIMAL))? (WITH paren_block)?
    ;

reorganize_partition
    : REORGANIZE (PARTITION EQUAL DECIMAL)? (WITH paren_block)?
    ;

set_index_options
    : SET paren_block
    ;

// CREATE [UNIQUE] [CLUSTERED | NONCLUSTERED] INDEX name ON table (columns) [INCLUDE (...)]
// [WHERE ...] [WITH (options)] [ON filegroup] [;]
create_index
    : CREATE create_index_type? INDEX id_ ON table_name LR_BRACKET column_name_list_with_order RR_BRACKET
      create_index_include? create_index_where? create_index_options? create_index_on? index_option_filestream_on? SEMI?
    ;

create_index_type
    : UNIQUE clustered?
    | clustered
    ;

clustered
    : CLUSTERED
    | NONCLUSTERED
    ;

create_index_include
    : INCLUDE LR_BRACKET column_name_list RR_BRACKET
    ;

create_index_where
    : WHERE search_condition
    ;

create_index_options
    : WITH LR_BRACKET relational_index_option (COMMA relational_index_option)* RR_BRACKET
    ;

// An option is either NAME = value (children 0 and last) or a nested option rule.
relational_index_option
    : rebuild_index_option
    | DROP_EXISTING EQUAL on_off
    | OPTIMIZE_FOR_SEQUENTIAL_KEY EQUAL on_off
    ;

rebuild_index_option
    : PAD_INDEX EQUAL on_off
    | FILLFACTOR EQUAL DECIMAL
    | SORT_IN_TEMPDB EQUAL on_off
    | IGNORE_DUP_KEY EQUAL on_off
    | STATISTICS_NORECOMPUTE EQUAL on_off
    | STATISTICS_INCREMENTAL EQUAL on_off
    | ONLINE EQUAL (ON (LR_BRACKET low_priority_lock_wait RR_BRACKET)? | OFF)
    | RESUMABLE EQUAL on_off
    | MAX_DURATION EQUAL DECIMAL MINUTES?
    | ALLOW_ROW_LOCKS EQUAL on_off
    | ALLOW_PAGE_LOCKS EQUAL on_off
    | MAXDOP EQUAL DECIMAL
    | DATA_COMPRESSION EQUAL (NONE | ROW | PAGE | COLUMNSTORE | COLUMNSTORE_ARCHIVE) on_partitions?
    | XML_COMPRESSION EQUAL on_off on_partitions?
    ;

low_priority_lock_wait
    : WAIT_AT_LOW_PRIORITY LR_BRACKET MAX_DURATION EQUAL DECIMAL MINUTES? COMMA ABORT_AFTER_WAIT EQUAL (NONE | SELF | BLOCKERS) RR_BRACKET
    ;

on_partitions
    : ON PARTITIONS LR_BRACKET partition_num_or_range (COMMA partition_num_or_range)* RR_BRACKET
    ;

partition_num_or_range
    : DECIMAL (TO DECIMAL)?
    ;

// ON filegroup (two children) or ON partition_scheme (column) (more than two).
create_index_on
    : ON id_ (LR_BRACKET id_ RR_BRACKET)?
    ;

index_option_filestream_on
    : FILESTREAM_ON (id_ | NULL_)
    ;

create_columnstore_index
    : CREATE NONCLUSTERED? COLUMNSTORE INDEX id_ ON table_name (LR_BRACKET column_name_list_with_order RR_BRACKET)?
      create_index_where? (WITH paren_block)? (ON id_ (LR_BRACKET id_ RR_BRACKET)?)? SEMI?
    | CREATE CLUSTERED COLUMNSTORE INDEX id_ ON table_name (ORDER LR_BRACKET column_name_list RR_BRACKET)?
      (WITH paren_block)? (ON id_ (LR_BRACKET id_ RR_BRACKET)?)? SEMI?
    ;

create_xml_index
    : CREATE PRIMARY? XML INDEX id_ ON table_name LR_BRACKET id_ RR_BRACKET
      (USING XML INDEX id_ (FOR (VALUE | PATH | PROPERTY))?)? (WITH paren_block)? SEMI?
    ;

create_selective_xml_index
    : CREATE SELECTIVE XML INDEX id_ ON table_name LR_BRACKET id_ RR_BRACKET
      (WITH XMLNAMESPACES paren_block)? FOR paren_block (WITH paren_block)? SEMI?
    ;

// CREATE SPATIAL INDEX name ON table (column) [USING ...] [WITH (...)] [ON filegroup]: CREATE is
// child 0.
create_spatial_index
    : CREATE SPATIAL INDEX id_ ON table_name LR_BRACKET id_ RR_BRACKET geo_gra_tessellation (ON id_)? SEMI?
    ;

// USING tessellation [WITH (bounding box, grids, options)]; the rule matches nothing when the
// index has neither.
geo_gra_tessellation
    : (USING (GEOMETRY_AUTO_GRID | GEOMETRY_GRID | GEOGRAPHY_AUTO_GRID | GEOGRAPHY_GRID))?
      (WITH LR_BRACKET (spatial_index_options | generic_option) (COMMA (spatial_index_options | generic_option))* RR_BRACKET)?
    ;

spatial_index_options
    : spatial_index_option (COMMA spatial_index_option)*
    ;

// NAME = value; the option name is child 0 and its value the last child.
spatial_index_option
    : (PAD_INDEX | SORT_IN_TEMPDB | IGNORE_DUP_KEY | STATISTICS_NORECOMPUTE | DROP_EXISTING | ONLINE
      | ALLOW_ROW_LOCKS | ALLOW_PAGE_LOCKS) EQUAL on_off
    | (FILLFACTOR | MAXDOP) EQUAL DECIMAL
    | DATA_COMPRESSION EQUAL (NONE | ROW | PAGE)
    ;

drop_index
    : DROP INDEX (IF EXISTS)?
      ( drop_relational_or_xml_or_spatial_index (COMMA drop_relational_or_xml_or_spatial_index)*
      | drop_backward_compatible_index (COMMA drop_backward_compatible_index)*
      ) SEMI?
    ;

drop_relational_or_xml_or_spatial_index
    : index_name=id_ ON full_table_name (WITH LR_BRACKET drop_index_with_option (COMMA drop_index_with_option)* RR_BRACKET)?
    ;

drop_index_with_option
    : MAXDOP EQUAL DECIMAL
    | ONLINE EQUAL on_off
    | MOVE TO id_ (LR_BRACKET id_ RR_BRACKET)?
    | FILESTREAM_ON id_
    ;

// [owner_name.] table_or_view_name.index_name
drop_backward_compatible_index
    : (owner_name=id_ DOT)? table_or_view_name=id_ DOT index_name=id_
    ;

create_statistics
    : CREATE STATISTICS id_ ON table_name LR_BRACKET column_name_list RR_BRACKET
      create_index_where? (WITH generic_options)? SEMI?
    ;

drop_statistics
    : DROP STATISTICS (COMMA? (table_name DOT)? id_)+ SEMI?
    ;

update_statistics
    : UPDATE STATISTICS full_table_name (id_ | LR_BRACKET id_ (COMMA id_)* RR_BRACKET)? update_statistics_options? SEMI?
    ;

update_statistics_options
    : WITH update_statistics_option (COMMA update_statistics_option)*
    ;

update_statistics_option
    : FULLSCAN (COMMA? PERSIST_SAMPLE_PERCENT EQUAL on_off)?
    | SAMPLE DECIMAL (PERCENT | ROWS) (COMMA? PERSIST_SAMPLE_PERCENT EQUAL on_off)?
    | RESAMPLE on_partitions?
    | STATS_STREAM EQUAL expression
    | ROWCOUNT EQUAL DECIMAL
    | PAGECOUNT EQUAL DECIMAL
    | ALL
    | COLUMNS
    | INDEX
    | NORECOMPUTE
    | INCREMENTAL EQUAL on_off
    | MAXDOP EQUAL DECIMAL
    | AUTO_DROP EQUAL on_off
    ;

// ----- tables --------------------------------------------------------------------------------

// CREATE TABLE table_name (...) [AS NODE | AS EDGE] [ON ...] [TEXTIMAGE_ON ...] [WITH (...)]:
// the table name is child 2.
create_table
    : CREATE TABLE table_name LR_BRACKET column_def_table_constraints invalid_comma RR_BRACKET
      create_table_node_edge_option? create_table_option SEMI?
    ;

create_table_node_edge_option
    : AS (NODE | EDGE)
    ;

// Storage and table options; the rule matches nothing when the table has none.
create_table_option
    : (ON on=id_ | ON def=DEFAULT | on_pf=on_partition_or_filegroup)?
      (TEXTIMAGE_ON (id_ | DEFAULT))?
      (FILESTREAM_ON (id_ | DEFAULT))?
      table_options*
    ;

table_options
    : WITH LR_BRACKET table_option (COMMA table_option)* RR_BRACKET
    ;

table_option
    : FILLFACTOR EQUAL DECIMAL
    | DATA_COMPRESSION EQUAL (NONE | ROW | PAGE) on_partitions?
    | XML_COMPRESSION EQUAL on_off on_partitions?
    | SYSTEM_VERSIONING EQUAL ON (LR_BRACKET table_option (COMMA table_option)* RR_BRACKET)?
    | DISTRIBUTION EQUAL (HASH LR_BRACKET id_ (COMMA id_)* RR_BRACKET | ROUND_ROBIN | REPLICATE)
    | CLUSTERED INDEX LR_BRACKET column_name_list_with_order RR_BRACKET
    | CLUSTERED COLUMNSTORE INDEX
    | HEAP
    | id_ EQUAL (id_ | on_off | DECIMAL | STRING | full_table_name) (LR_BRACKET table_option (COMMA table_option)* RR_BRACKET)?
    ;

// ON filegroup | ON partition_scheme (column) | ON PRIMARY: the name is child 1.
on_partition_or_filegroup
    : ON ( partition_scheme_name=id_ LR_BRACKET partition_column_name=id_ RR_BRACKET
         | filegroup=id_
         | PRIMARY
         )
    ;

// The loop stops as soon as what follows fits the enclosing rule, so index and key clauses at the
// end of a table type's column list go to table_type_indices.
column_def_table_constraints
    : column_def_table_constraint (column_def_table_constraints_comma column_def_table_constraint)*?
    ;

// The separator between two items: T-SQL also accepts a table constraint without a comma, and
// this rule then matches nothing.
column_def_table_constraints_comma
    : COMMA?
    ;

column_def_table_constraint
    : column_definition
    | materialized_column_definition
    | table_constraint
    | table_indices
    | column_set_definition
    | create_table_period
    | column_timestamp
    ;

// PERIOD FOR SYSTEM_TIME (start_column, end_column)
create_table_period
    : PERIOD FOR SYSTEM_TIME LR_BRACKET id_ COMMA id_ RR_BRACKET
    ;

// A column named timestamp declared without a type, as T-SQL allows.
column_timestamp
    : TIMESTAMP
    ;

column_set_definition
    : id_ XML COLUMN_SET FOR ALL_SPARSE_COLUMNS
    ;

// column data_type [elements] or column AS expression [PERSISTED] [elements]
column_definition
    : id_ (data_type | AS expression PERSISTED?) column_definition_element* column_index?
    ;

// column {COMPUTE | AS} expression [MATERIALIZED | NOT MATERIALIZED]: the expression is child 2.
materialized_column_definition
    : id_ (COMPUTE | AS) expression (MATERIALIZED | NOT MATERIALIZED)
    ;

// One option of a column definition.
column_definition_element
    : FILESTREAM
    | COLLATE collation_name=id_
    | SPARSE
    | MASKED WITH LR_BRACKET FUNCTION EQUAL mask_function=STRING RR_BRACKET
    | (CONSTRAINT constraint=id_)? DEFAULT constant_expr=expression
    | IDENTITY (LR_BRACKET seed=signed_numeric_literal COMMA increment=signed_numeric_literal RR_BRACKET)?
    | NOT FOR REPLICATION
    | GENERATED ALWAYS AS (ROW | TRANSACTION_ID | SEQUENCE_NUMBER) (START | END) HIDDEN_KEYWORD?
    | ROWGUIDCOL
    | ENCRYPTED WITH LR_BRACKET COLUMN_ENCRYPTION_KEY EQUAL key_name=id_or_string COMMA
      ENCRYPTION_TYPE EQUAL (DETERMINISTIC | RANDOMIZED) COMMA ALGORITHM EQUAL algorithm=string RR_BRACKET
    | column_constraint
    ;

// ALTER COLUMN column {ADD | DROP} option
column_modifier
    : id_ (ADD | DROP)
      ( ROWGUIDCOL
      | PERSISTED
      | NOT FOR REPLICATION
      | SPARSE
      | HIDDEN_KEYWORD
      | MASKED (WITH (FUNCTION EQUAL STRING | LR_BRACKET FUNCTION EQUAL STRING RR_BRACKET))?
      )
    ;

column_constraint
    : (CONSTRAINT constraint=id_)?
      ( null_notnull
      | (PRIMARY KEY | UNIQUE) clustered? primary_key_options
      | CHECK not_for_replication? LR_BRACKET search_condition RR_BRACKET
      | (FOREIGN KEY)? foreign_key_options
      )
    ;

// INDEX name [CLUSTERED | NONCLUSTERED] [WITH (...)] [ON ...] inside a column definition.
column_index
    : INDEX index_name=id_ clustered? create_table_index_options? on_partition_or_filegroup?
      (FILESTREAM_ON (id_ | NULL_))?
    ;

table_constraint
    : (CONSTRAINT constraint=id_)?
      ( (PRIMARY KEY | UNIQUE) clustered? LR_BRACKET column_name_list_with_order RR_BRACKET primary_key_options
      | CHECK not_for_replication? LR_BRACKET search_condition RR_BRACKET
      | DEFAULT constant_expr=expression FOR column=id_ (WITH VALUES)?
      | FOREIGN KEY LR_BRACKET fk=column_name_list RR_BRACKET foreign_key_options
      | CONNECTION LR_BRACKET connection_node RR_BRACKET
      )
    ;

connection_node
    : from_node=id_ TO to_node=id_ (COMMA id_ TO id_)*
    ;

// WITH FILLFACTOR = n / WITH (index options) / ON filegroup; the rule matches nothing when a key
// has none of them.
primary_key_options
    : (WITH FILLFACTOR EQUAL DECIMAL)? (WITH LR_BRACKET create_table_index_option (COMMA create_table_index_option)* RR_BRACKET)?
      on_partition_or_filegroup?
    ;

foreign_key_options
    : REFERENCES table_name (LR_BRACKET pk=column_name_list RR_BRACKET)? (on_delete | on_update)* not_for_replication?
    ;

on_delete
    : ON DELETE (NO ACTION | CASCADE | SET NULL_ | SET DEFAULT)
    ;

on_update
    : ON UPDATE (NO ACTION | CASCADE | SET NULL_ | SET DEFAULT)
    ;

not_for_replication
    : NOT FOR REPLICATION
    ;

// [UNIQUE] [CLUSTERED | NONCLUSTERED] INDEX name (columns) ... inside CREATE TABLE.
table_indices
    : INDEX id_ UNIQUE? clustered? LR_BRACKET column_name_list_with_order RR_BRACKET table_indices_tail
    | INDEX id_ CLUSTERED COLUMNSTORE table_indices_tail
    | INDEX id_ NONCLUSTERED? COLUMNSTORE LR_BRACKET column_name_list RR_BRACKET table_indices_tail
    ;

table_indices_tail
    : create_index_include? create_index_where? create_table_index_options? on_partition_or_filegroup? (FILESTREAM_ON (id_ | NULL_))?
    ;

create_table_index_options
    : WITH LR_BRACKET create_table_index_option (COMMA create_table_index_option)* RR_BRACKET
    ;

create_table_index_option
    : PAD_INDEX EQUAL on_off
    | FILLFACTOR EQUAL DECIMAL
    | IGNORE_DUP_KEY EQUAL on_off
    | STATISTICS_NORECOMPUTE EQUAL on_off
    | STATISTICS_INCREMENTAL EQUAL on_off
    | ALLOW_ROW_LOCKS EQUAL on_off
    | ALLOW_PAGE_LOCKS EQUAL on_off
    | OPTIMIZE_FOR_SEQUENTIAL_KEY EQUAL on_off
    | DATA_COMPRESSION EQUAL (NONE | ROW | PAGE | COLUMNSTORE | COLUMNSTORE_ARCHIVE) on_partitions?
    | XML_COMPRESSION EQUAL on_off on_partitions?
    ;

null_notnull
    : NOT? NULL_
    ;

// ALTER TABLE forms. Each keeps ALTER TABLE table_name as children 0 to 2.

alter_table_add_column_def
    : ALTER TABLE table_name ADD column_def_table_constraints SEMI?
    ;

// ALTER TABLE t [WITH {CHECK | NOCHECK}] ADD constraint
alter_table_add_constraint
    : ALTER TABLE table_name (WITH (CHECK | NOCHECK))? ADD table_constraint (COMMA table_constraint)* SEMI?
    ;

alter_table_alter_column
    : ALTER TABLE table_name ALTER COLUMN (column_modifier | column_definition) SEMI?
    ;

alter_table_drop_column_constraint
    : ALTER TABLE table_name DROP drop_column_constraints SEMI?
    ;

drop_column_constraints
    : drop_column_constraint (COMMA drop_column_constraint)*
    ;

drop_column_constraint
    : (COLUMN | CONSTRAINT)? (IF EXISTS)? id_ (COMMA id_)* (WITH paren_block)?
    ;

// ALTER TABLE t {ENABLE | DISABLE} TRIGGER {name | ALL}: ENABLE/DISABLE is child 3.
alter_table_enable_disable_trigger
    : ALTER TABLE table_name (ENABLE | DISABLE) TRIGGER id_ SEMI?
    ;

// ALTER TABLE t [WITH {CHECK | NOCHECK}] {CHECK | NOCHECK} CONSTRAINT {name | ALL}
alter_table_check_nocheck_constraint
    : ALTER TABLE table_name with_check_option? (NOCHECK | CHECK) CONSTRAINT id_ SEMI?
    ;

with_check_option
    : WITH (CHECK | NOCHECK)
    ;

alter_table_set_lock_escalation
    : ALTER TABLE table_name SET LR_BRACKET LOCK_ESCALATION EQUAL (AUTO | TABLE | DISABLE) RR_BRACKET SEMI?
    ;

alter_table_change_tracking
    : ALTER TABLE table_name (ENABLE | DISABLE) CHANGE_TRACKING (WITH LR_BRACKET TRACK_COLUMNS_UPDATED EQUAL on_off RR_BRACKET)? SEMI?
    ;

alter_table_rebuild
    : ALTER TABLE table_name REBUILD (PARTITION EQUAL (ALL | DECIMAL))? (WITH paren_block)? SEMI?
    ;

// The remaining ALTER TABLE forms; the table name is child 2.
alter_table
    : ALTER TABLE table_name
      ( SWITCH (PARTITION expression)? TO table_name (PARTITION expression)? (WITH paren_block)?
      | SET paren_block
      | ADD PERIOD FOR SYSTEM_TIME LR_BRACKET id_ COMMA id_ RR_BRACKET
      | DROP PERIOD FOR SYSTEM_TIME
      ) SEMI?
    ;

truncate_table
    : TRUNCATE TABLE table_name
      (WITH LR_BRACKET PARTITIONS LR_BRACKET (partition_num | partition_num_range) (COMMA (partition_num | partition_num_range))* RR_BRACKET RR_BRACKET)? SEMI?
    ;

partition_num
    : DECIMAL
    ;

// start TO end: the bounds are children 0 and 2.
partition_num_range
    : DECIMAL TO DECIMAL
    ;

drop_table
    : DROP TABLE (IF EXISTS)? table_name (COMMA table_name)* SEMI?
    ;

// ----- sequences ---------------------------------------------------------------------------

create_sequence
    : CREATE SEQUENCE simple_name create_sequence_datatype?
      ( START WITH signed_numeric_literal
      | INCREMENT BY signed_numeric_literal
      | MINVALUE signed_numeric_literal?
      | create_sequence_nominvalue
      | MAXVALUE signed_numeric_literal?
      | create_sequence_nomaxvalue
      | CYCLE
      | create_sequence_nocycle
      | CACHE DECIMAL?
      | create_sequence_nocache
      )* SEMI?
    ;

create_sequence_datatype
    : AS data_type
    ;

create_sequence_nominvalue
    : NO MINVALUE
    ;

create_sequence_nomaxvalue
    : NO MAXVALUE
    ;

create_sequence_nocycle
    : NO CYCLE
    ;

create_sequence_nocache
    : NO CACHE
    ;

// NO options stay direct children (NO MAXVALUE ...) so they can be joined.
alter_sequence
    : ALTER SEQUENCE simple_name
      ( alter_sequence_restart
      | INCREMENT BY signed_numeric_literal
      | MINVALUE signed_numeric_literal
      | NO MINVALUE
      | MAXVALUE signed_numeric_literal
      | NO MAXVALUE
      | CYCLE
      | NO CYCLE
      | CACHE DECIMAL?
      | NO CACHE
      )* SEMI?
    ;

alter_sequence_restart
    : RESTART (WITH DECIMAL)?
    ;

drop_sequence
    : DROP SEQUENCE (IF EXISTS)? drop_sequence_name (COMMA drop_sequence_name)* SEMI?
    ;

drop_sequence_name
    : (database=id_ DOT)? (schema=id_ DOT)? sequence_name=id_
    ;

// ----- types -------------------------------------------------------------------------------

create_type
    : CREATE TYPE simple_name (create_type_from | create_type_as_table | create_type_external) SEMI?
    ;

// FROM base_type [NULL | NOT NULL]
create_type_from
    : FROM data_type null_notnull?
    ;

// AS TABLE (columns): the column list is child 3.
create_type_as_table
    : AS TABLE LR_BRACKET column_def_table_constraints invalid_comma RR_BRACKET (WITH paren_block)?
    ;

// EXTERNAL NAME assembly[.class]: the name is child 2.
create_type_external
    : EXTERNAL NAME id_ (DOT id_)*
    ;

drop_type
    : DROP TYPE (IF EXISTS)? simple_name SEMI?
    ;

// TABLE (columns [, index ...]) of a table variable or table-valued function result: TABLE is
// child 0, '(' child 1 and ')' the last child.
table_type_definition
    : TABLE LR_BRACKET column_def_table_constraints (COMMA? table_type_indices)* RR_BRACKET
    ;

table_type_indices
    : INDEX id_ CLUSTERED? LR_BRACKET column_name_list RR_BRACKET
    | INDEX id_ NONCLUSTERED LR_BRACKET column_name_list RR_BRACKET
    | (PRIMARY KEY | UNIQUE) clustered? LR_BRACKET column_name_list_with_order RR_BRACKET
    | CHECK LR_BRACKET search_condition RR_BRACKET
    ;

// ----- procedures ----------------------------------------------------------------------------

// CREATE [OR ALTER] | ALTER PROC[EDURE] name[;n] [params] [WITH options] [FOR REPLICATION] AS body
create_or_alter_procedure
    : create_or_alter_procedure_head create_or_alter_procedure_param? create_or_alter_procedure_option?
      create_or_alter_procedure_for_replication? AS (as_external_name | create_or_alter_procedure_body)
    ;

create_or_alter_procedure_head
    : (CREATE (OR ALTER)? | ALTER) proc=(PROC | PROCEDURE) procName=func_proc_name_schema (SEMI DECIMAL)?
    ;

// The parameter list, with or without parentheses; without them the whole list is child 0.
create_or_alter_procedure_param
    : LR_BRACKET procedure_param (COMMA procedure_param)* RR_BRACKET
    | procedure_params
    ;

procedure_params
    : procedure_param (COMMA procedure_param)*
    ;

// @name [AS] [type_schema.]type [VARYING] [= default] [OUT | OUTPUT | READONLY]
procedure_param
    : local_id AS? (type_schema=id_ DOT)? data_type VARYING? (EQUAL default_val=default_value)? (OUT | OUTPUT | READONLY)?
    ;

default_value
    : NULL_
    | DEFAULT
    | constant
    | unary_operator_expression
    | id_
    ;

create_or_alter_procedure_option
    : WITH procedure_option (COMMA procedure_option)*
    ;

procedure_option
    : ENCRYPTION
    | RECOMPILE
    | NATIVE_COMPILATION
    | SCHEMABINDING
    | execute_clause
    ;

create_or_alter_procedure_for_replication
    : FOR REPLICATION
    ;

// The statements of the body run to the end of the batch.
create_or_alter_procedure_body
    : sql_clauses*
    ;

as_external_name
    : EXTERNAL NAME assembly_name=id_ DOT class_name=id_ DOT method_name=id_
    ;

drop_procedure
    : DROP proc=(PROC | PROCEDURE) (IF EXISTS)? func_proc_name_schema (COMMA func_proc_name_schema)* SEMI?
    ;

// ----- functions -----------------------------------------------------------------------------

create_or_alter_function
    : create_or_alter_function_head
      (LR_BRACKET (procedure_param (COMMA procedure_param)*)? RR_BRACKET)
      (func_body_returns_select | func_body_returns_table | func_body_returns_scalar) SEMI?
    ;

create_or_alter_function_head
    : (CREATE (OR ALTER)? | ALTER) FUNCTION funcName=func_proc_name_schema
    ;

// RETURNS TABLE [WITH ...] [AS] RETURN [(] select [)]
func_body_returns_select
    : RETURNS TABLE func_body_returns_with_option? AS?
      (as_external_name | RETURN (LR_BRACKET select_statement_standalone RR_BRACKET | select_statement_standalone))
    ;

// RETURNS @table TABLE (...) [WITH ...] [AS] BEGIN ... RETURN END
func_body_returns_table
    : RETURNS local_id table_type_definition func_body_returns_with_option? AS?
      (as_external_name | func_body_returns_table_body)
    ;

func_body_returns_table_body
    : BEGIN sql_clauses* func_body_returns_table_return END SEMI?
    ;

func_body_returns_table_return
    : RETURN SEMI?
    ;

// RETURNS type [WITH ...] [AS] BEGIN ... RETURN expression END: RETURNS is child 0 and the body
// the last child.
func_body_returns_scalar
    : RETURNS data_type func_body_returns_with_option? AS? (as_external_name | func_body_returns_scalar_body)
    ;

func_body_returns_scalar_body
    : BEGIN sql_clauses* func_body_returns_scalar_return END SEMI?
    ;

func_body_returns_scalar_return
    : RETURN expression SEMI?
    ;

func_body_returns_with_option
    : WITH function_option (COMMA function_option)*
    ;

function_option
    : ENCRYPTION
    | SCHEMABINDING
    | RETURNS NULL_ ON NULL_ INPUT
    | CALLED ON NULL_ INPUT
    | execute_clause
    | INLINE EQUAL on_off
    | NATIVE_COMPILATION
    ;

drop_function
    : DROP FUNCTION (IF EXISTS)? func_proc_name_schema (COMMA func_proc_name_schema)* SEMI?
    ;

// ----- triggers ------------------------------------------------------------------------------

create_or_alter_trigger
    : create_or_alter_dml_trigger
    | create_or_alter_ddl_trigger
    ;

create_or_alter_trigger_head
    : (CREATE (OR ALTER)? | ALTER) TRIGGER simple_name
    ;

// CREATE TRIGGER name ON table [WITH options] {FOR | AFTER | INSTEAD OF} events [WITH APPEND]
// [NOT FOR REPLICATION] AS statements
create_or_alter_dml_trigger
    : create_or_alter_dml_trigger_head create_or_alter_trigger_body
    ;

create_or_alter_dml_trigger_head
    : create_or_alter_trigger_head ON table_name create_or_alter_trigger_with_options?
      create_or_alter_dml_trigger_event create_or_alter_dml_trigger_config? AS
    ;

create_or_alter_trigger_with_options
    : WITH trigger_option (COMMA trigger_option)*
    ;

trigger_option
    : ENCRYPTION
    | NATIVE_COMPILATION
    | SCHEMABINDING
    | execute_clause
    ;

create_or_alter_dml_trigger_event
    : (FOR | AFTER | INSTEAD OF) dml_trigger_operation (COMMA dml_trigger_operation)*
    ;

dml_trigger_operation
    : INSERT
    | UPDATE
    | DELETE
    ;

create_or_alter_dml_trigger_config
    : WITH APPEND not_for_replication?
    | not_for_replication
    ;

// CREATE TRIGGER name ON {ALL SERVER | DATABASE} [WITH options] {FOR | AFTER} events AS statements
create_or_alter_ddl_trigger
    : create_or_alter_trigger_head create_or_alter_ddl_trigger_on_database create_or_alter_trigger_with_options?
      create_or_alter_ddl_trigger_event AS create_or_alter_trigger_body
    ;

create_or_alter_ddl_trigger_on_database
    : ON (ALL SERVER | DATABASE)
    ;

create_or_alter_ddl_trigger_event
    : (FOR | AFTER) ddl_trigger_operation (COMMA ddl_trigger_operation)*
    ;

// An event type or event group, such as CREATE_TABLE or DDL_DATABASE_LEVEL_EVENTS.
ddl_trigger_operation
    : id_
    ;

create_or_alter_trigger_body
    : sql_clauses*
    ;

drop_dml_trigger
    : DROP TRIGGER (IF EXISTS)? simple_name (COMMA simple_name)* SEMI?
    ;

drop_ddl_trigger
    : DROP TRIGGER (IF EXISTS)? simple_name (COMMA simple_name)* ON (DATABASE | ALL SERVER) SEMI?
    ;

// {ENABLE | DISABLE} TRIGGER {name, ... | ALL} ON {object | DATABASE | ALL SERVER}: the first name
// (or ALL) is child 2.
enable_trigger
    : ENABLE TRIGGER (ALL | simple_name (COMMA simple_name)*) ON (ALL SERVER | DATABASE | simple_name) SEMI?
    ;

disable_trigger
    : DISABLE TRIGGER (ALL | simple_name (COMMA simple_name)*) ON (ALL SERVER | DATABASE | simple_name) SEMI?
    ;

// ----- views ---------------------------------------------------------------------------------

create_view
    : create_view_head (LR_BRACKET column_name_list RR_BRACKET)? create_view_with_attribute?
      AS select_statement_standalone (WITH CHECK OPTION)? SEMI?
    ;

create_view_head
    : (CREATE (OR ALTER)? | ALTER) VIEW simple_name
    ;

create_view_with_attribute
    : WITH view_attribute (COMMA view_attribute)*
    ;

view_attribute
    : ENCRYPTION
    | SCHEMABINDING
    | VIEW_METADATA
    ;

drop_view
    : DROP VIEW (IF EXISTS)? simple_name (COMMA simple_name)* SEMI?
    ;

// ---------------------------------------------------------------------------------------------
// BACKUP and DBCC
// ---------------------------------------------------------------------------------------------

backup_statement
    : backup_database
    | backup_log
    | backup_certificate
    | backup_master_key
    | backup_service_master_key
    ;

// BACKUP DATABASE name [files] TO device, ... [MIRROR TO ...] [WITH option, ...]: devices and
// options are direct children.
backup_database
    : BACKUP DATABASE id_ (READ_WRITE_FILEGROUPS (COMMA backup_file_spec)* | backup_file_spec (COMMA backup_file_spec)*)?
      TO backup_device (COMMA backup_device)* (MIRROR TO backup_device (COMMA backup_device)*)*
      (WITH (DIFFERENTIAL | backup_set_option) (COMMA (DIFFERENTIAL | backup_set_option))*)? SEMI?
    ;

backup_log
    : BACKUP LOG id_ TO backup_device (COMMA backup_device)* (MIRROR TO backup_device (COMMA backup_device)*)*
      (WITH backup_set_option (COMMA backup_set_option)*)? SEMI?
    ;

backup_file_spec
    : (FILE | FILEGROUP) EQUAL (STRING | local_id)
    ;

// {DISK | TAPE | URL} = 'path' or a logical device name.
backup_device
    : (DISK | TAPE | URL) EQUAL (STRING | local_id)
    | id_
    | local_id
    ;

backup_set_option
    : (COMPRESSION | NO_COMPRESSION)                            #COMPRESSION
    | DESCRIPTION EQUAL (STRING | local_id)                     #DESCRIPTION
    | NAME EQUAL (STRING | local_id | id_)                      #BACKUP_SET_NAME
    | COPY_ONLY                                                 #BACKUP_COPY_ONLY
    | (EXPIREDATE | RETAINDAYS) EQUAL (STRING | DECIMAL | local_id) #BACKUP_EXPIRATION
    | (NOINIT | INIT | NOSKIP | SKIP_KEYWORD | NOFORMAT | FORMAT | NO_CHECKSUM | CHECKSUM
      | STOP_ON_ERROR | CONTINUE_AFTER_ERROR | RESTART | REWIND | NOREWIND | UNLOAD | NOUNLOAD
      | NORECOVERY | NO_TRUNCATE)                               #BACKUP_FLAG
    | (MEDIADESCRIPTION | MEDIANAME | MEDIAPASSWORD | PASSWORD | BLOCKSIZE | BUFFERCOUNT | MAXTRANSFERSIZE
      | STATS | STANDBY) EQUAL? (STRING | DECIMAL | local_id | id_)? #BACKUP_VALUE_OPTION
    | ENCRYPTION paren_block                                    #BACKUP_ENCRYPTION
    ;

backup_certificate
    : BACKUP CERTIFICATE id_ TO FILE EQUAL STRING (WITH PRIVATE KEY paren_block)? SEMI?
    ;

backup_master_key
    : BACKUP MASTER KEY TO (FILE | URL) EQUAL STRING ENCRYPTION BY PASSWORD EQUAL STRING SEMI?
    ;

backup_service_master_key
    : BACKUP SERVICE MASTER KEY TO FILE EQUAL STRING ENCRYPTION BY PASSWORD EQUAL STRING SEMI?
    ;

// DBCC command [(...)] [WITH option, ...]
dbcc_clause
    : DBCC name=id_ paren_block? (WITH id_ (EQUAL (DECIMAL | id_))? (COMMA id_ (EQUAL (DECIMAL | id_))?)*)? SEMI?
    ;

// ---------------------------------------------------------------------------------------------
// DML
// ---------------------------------------------------------------------------------------------

merge_statement
    : merge_statement_with? MERGE merge_statement_top? INTO? ddl_object with_table_hints? as_table_alias?
      USING table_sources ON search_condition when_matches+ merge_statement_output? option_clause? SEMI?
    ;

merge_statement_with
    : with_expression
    ;

merge_statement_top
    : TOP LR_BRACKET expression RR_BRACKET PERCENT?
    ;

merge_statement_output
    : output_clause
    ;

// WHEN MATCHED ... | WHEN NOT MATCHED [BY TARGET] [AND condition] THEN insert | WHEN NOT MATCHED BY
// SOURCE ...
when_matches
    : when_matches_matched+
    | WHEN NOT MATCHED (BY TARGET)? (AND search_condition)? THEN merge_not_matched
    | when_matches_not_matched_by_source+
    ;

when_matches_matched
    : WHEN MATCHED (AND search_condition)? THEN merge_matched
    ;

when_matches_not_matched_by_source
    : WHEN NOT MATCHED BY SOURCE (AND search_condition)? THEN merge_matched
    ;

merge_matched
    : UPDATE SET update_elem_merge (COMMA update_elem_merge)*
    | DELETE
    ;

update_elem_merge
    : (full_column_name | local_id) (EQUAL | assignment_operator) expression
    | udt_column_name=id_ DOT method_name=id_ LR_BRACKET expression_list_ RR_BRACKET
    ;

merge_not_matched
    : INSERT (LR_BRACKET column_name_list RR_BRACKET)? (table_value_constructor | DEFAULT VALUES)
    ;

delete_statement
    : with_expression?
      DELETE delete_statement_top? FROM? delete_statement_from with_table_hints? output_clause?
      (FROM table_sources)?
      (WHERE (search_condition | CURRENT OF (GLOBAL? cursor_name | local_id)))?
      for_clause? option_clause? SEMI?
    ;

// TOP (n) [PERCENT]: the row count follows TOP.
delete_statement_top
    : TOP LR_BRACKET expression RR_BRACKET PERCENT?
    | TOP DECIMAL
    ;

delete_statement_from
    : ddl_object
    | rowset_function_limited
    ;

insert_statement
    : with_expression?
      INSERT insert_statement_top? INTO? (ddl_object | rowset_function_limited) with_table_hints?
      (LR_BRACKET insert_column_name_list RR_BRACKET)?
      output_clause?
      insert_statement_value
      for_clause? option_clause? SEMI?
    ;

insert_statement_top
    : TOP LR_BRACKET expression RR_BRACKET PERCENT?
    ;

insert_statement_value
    : table_value_constructor
    | derived_table
    | execute_statement
    | DEFAULT VALUES
    ;

insert_column_name_list
    : col+=insert_column_id (COMMA col+=insert_column_id)*
    ;

insert_column_id
    : (ignore+=id_? DOT)* id_
    ;

bulk_insert_statement
    : BULK INSERT full_table_name FROM STRING (WITH paren_block)? SEMI?
    ;

update_statement
    : with_expression?
      UPDATE update_statement_top? (ddl_object | rowset_function_limited) with_table_hints?
      SET update_elem (COMMA update_elem)*
      output_clause?
      (FROM table_sources)?
      (WHERE (search_condition | CURRENT OF (GLOBAL? cursor_name | local_id)))?
      for_clause? option_clause? SEMI?
    ;

update_statement_top
    : TOP LR_BRACKET expression RR_BRACKET PERCENT?
    ;

// @var = column = expression (the column is child 2), column = expression, column op= expression,
// or a UDT method call.
update_elem
    : local_id EQUAL full_column_name (EQUAL | assignment_operator) expression
    | (full_column_name | local_id) (EQUAL | assignment_operator) expression
    | udt_column_name=id_ DOT method_name=id_ LR_BRACKET expression_list_ RR_BRACKET
    ;

output_clause
    : OUTPUT output_dml_list_elem (COMMA output_dml_list_elem)*
      (INTO (local_id | table_name) (LR_BRACKET column_name_list RR_BRACKET)?)?
    ;

output_dml_list_elem
    : (expression | asterisk) as_column_alias?
    ;

ddl_object
    : full_table_name
    | local_id
    ;

rowset_function_limited
    : openquery
    | opendatasource
    ;

openquery
    : OPENQUERY LR_BRACKET linked_server=id_ COMMA query=STRING RR_BRACKET
    ;

opendatasource
    : OPENDATASOURCE LR_BRACKET provider=STRING COMMA init=STRING RR_BRACKET DOT (database=id_)? DOT (scheme=id_)? DOT (table=id_)
    ;

// ---------------------------------------------------------------------------------------------
// Queries
// ---------------------------------------------------------------------------------------------

select_statement_standalone
    : with_expression? select_statement
    ;

// query [WINDOW ...] [ORDER BY ...] [FOR ...] [OPTION (...)] [;]: a WINDOW clause is child 1.
select_statement
    : query_expression window_clause? select_order_by_clause? for_c=for_clause? option_clause? SEMI?
    ;

subquery
    : select_statement
    ;

with_expression
    : WITH (XMLNAMESPACES LR_BRACKET xml_declaration (COMMA xml_declaration)* RR_BRACKET COMMA?)?
      common_table_expression (COMMA common_table_expression)*
    ;

common_table_expression
    : expression_name=id_ (LR_BRACKET columns=column_name_list RR_BRACKET)? AS LR_BRACKET cte_query=select_statement RR_BRACKET
    ;

// A query and the set operations that follow it. An ORDER BY right after the first query is
// child 1; unions is set when a set operation follows.
query_expression
    : query_specification select_order_by_clause? (unions=sql_union)*
    | LR_BRACKET query_expression RR_BRACKET (unions=sql_union)*
    ;

sql_union
    : (UNION ALL? | EXCEPT | INTERSECT) (spec=query_specification | LR_BRACKET op=query_expression RR_BRACKET)
    ;

query_specification
    : SELECT allOrDistinct=(ALL | DISTINCT)? top=top_clause? columns=select_list
      (INTO into=table_name)?
      (FROM from=table_sources)?
      (WHERE where=search_condition)?
      ( GROUP BY group_by_all? (group_by_with | group_by_item (COMMA group_by_item)*)
      | GROUP BY GROUPING SETS LR_BRACKET grouping_sets_item (COMMA grouping_sets_item)* RR_BRACKET
      )?
      (HAVING having=search_condition)?
    ;

top_clause
    : TOP (top_percent | top_count) (WITH TIES)?
    ;

top_percent
    : percent_constant=(REAL | FLOAT | DECIMAL) PERCENT
    | LR_BRACKET topper_expression=expression RR_BRACKET PERCENT
    ;

top_count
    : count_constant=DECIMAL
    | LR_BRACKET topcount_expression=expression RR_BRACKET
    ;

group_by_all
    : ALL
    ;

group_by_item
    : expression
    ;

// columns WITH {CUBE | ROLLUP}, columns WITH (DISTRIBUTED_AGG), or CUBE (...) / ROLLUP (...).
group_by_with
    : group_by_item (COMMA group_by_item)* WITH (CUBE | ROLLUP)
    | group_by_item (COMMA group_by_item)* WITH LR_BRACKET DISTRIBUTED_AGG RR_BRACKET
    | (CUBE | ROLLUP) LR_BRACKET grouping_set_element (COMMA grouping_set_element)* RR_BRACKET
    ;

grouping_set_element
    : group_by_item
    | LR_BRACKET (group_by_item (COMMA group_by_item)*)? RR_BRACKET
    ;

grouping_sets_item
    : group_by_with
    | grouping_set_element
    ;

window_clause
    : WINDOW id_ AS LR_BRACKET reference_window_name=id_? (PARTITION BY expression_list_)? order_by_clause? row_or_range_clause? RR_BRACKET
    ;

order_by_clause
    : ORDER BY order_by_expression (COMMA order_by_expression)*
    ;

select_order_by_clause
    : order_by_clause
      (OFFSET offset_exp=expression (ROW | ROWS) (FETCH (FIRST | NEXT) fetch_exp=expression (ROW | ROWS) ONLY)?)?
    ;

order_by_expression
    : order_by=expression (ascending=ASC | descending=DESC)?
    ;

for_clause
    : for_browse
    | FOR XML (RAW (LR_BRACKET STRING RR_BRACKET)? | AUTO | EXPLICIT) for_xml_option*
    | FOR XML xml_path=PATH (LR_BRACKET STRING RR_BRACKET)? for_xml_option*
    | FOR JSON (AUTO | PATH) (COMMA (ROOT (LR_BRACKET STRING RR_BRACKET)? | INCLUDE_NULL_VALUES | WITHOUT_ARRAY_WRAPPER))*
    ;

for_xml_option
    : xml_common_directives
    | for_xml_elements
    | COMMA (XMLDATA | XMLSCHEMA (LR_BRACKET STRING RR_BRACKET)?)
    ;

for_browse
    : FOR BROWSE
    ;

xml_common_directives
    : COMMA (BINARY_KEYWORD BASE64 | TYPE | ROOT (LR_BRACKET STRING RR_BRACKET)?)
    ;

for_xml_elements
    : COMMA ELEMENTS (XSINIL | ABSENT)?
    ;

option_clause
    : OPTION LR_BRACKET option (COMMA option)* RR_BRACKET
    ;

option
    : FAST DECIMAL
    | (HASH | ORDER) GROUP
    | (MERGE | HASH | CONCAT) UNION
    | (LOOP | MERGE | HASH) JOIN
    | EXPAND VIEWS
    | FORCE ORDER
    | IGNORE_NONCLUSTERED_COLUMNSTORE_INDEX
    | KEEP PLAN
    | KEEPFIXED PLAN
    | MAXDOP DECIMAL
    | MAXRECURSION DECIMAL
    | OPTIMIZE FOR paren_block
    | OPTIMIZE FOR UNKNOWN
    | PARAMETERIZATION (SIMPLE | FORCED)
    | RECOMPILE
    | ROBUST PLAN
    | USE PLAN STRING
    | USE HINT paren_block
    | id_ (EQUAL? (DECIMAL | id_ | paren_block))?
    ;

select_list
    : select_list_elem (COMMA select_list_elem)*
    ;

select_list_elem
    : asterisk
    | udt_elem
    | local_id (assignment_operator | EQUAL) expression
    | expression_elem
    ;

asterisk
    : (table_name DOT)? STAR
    | (INSERTED | DELETED) DOT STAR
    ;

// column::member(...) [alias]
udt_elem
    : udt_column_name=id_ DOUBLE_COLON static_attr=id_ udt_method_arguments? alias=as_column_alias?
    ;

udt_method_arguments
    : LR_BRACKET (execute_var_string | expression) (COMMA (execute_var_string | expression))* RR_BRACKET
    ;

// alias = expression (three children), or expression [[AS] alias]
expression_elem
    : leftAlias=column_alias eq=EQUAL leftAssignment=expression
    | expressionAs=expression alias=as_column_alias?
    ;

as_column_alias
    : AS? name=column_alias
    ;

column_alias
    : id_
    | STRING
    ;

table_sources
    : table_source (COMMA table_source)*
    ;

table_source
    : table_source_item join_part*
    | LR_BRACKET table_source RR_BRACKET join_part*
    ;

join_part
    : join_on
    | cross_join
    | apply_
    | pivot
    | unpivot
    ;

// [INNER | {LEFT | RIGHT | FULL} [OUTER]] [LOOP | HASH | MERGE | REMOTE] JOIN source ON condition:
// the join hint is a direct child.
join_on
    : (inner=INNER? | join_type=(LEFT | RIGHT | FULL) outer=OUTER?) (join_hint=(LOOP | HASH | MERGE | REMOTE))?
      JOIN source=table_source ON cond=search_condition
    ;

cross_join
    : CROSS JOIN table_source_item
    ;

apply_
    : apply_style=(CROSS | OUTER) APPLY source=table_source_item
    ;

pivot
    : PIVOT pivot_clause as_table_alias
    ;

unpivot
    : UNPIVOT unpivot_clause as_table_alias
    ;

pivot_clause
    : LR_BRACKET aggregate_windowed_function FOR full_column_name IN column_alias_list RR_BRACKET
    ;

unpivot_clause
    : LR_BRACKET unpivot_exp=expression FOR full_column_name IN LR_BRACKET full_column_name_list RR_BRACKET RR_BRACKET
    ;

full_column_name_list
    : column+=full_column_name (COMMA column+=full_column_name)*
    ;

// A table source. loc_fcall is set for @var.method(...) sources.
table_source_item
    : full_table_name table_system_time? deprecated_table_hint? as_table_alias? table_sample_clause?
      (with_table_hints | deprecated_table_hint | sybase_legacy_hints)?
    | rowset_function as_table_alias?
    | derived_table (as_table_alias column_alias_list?)?
    | change_table as_table_alias?
    | nodes_method (as_table_alias column_alias_list?)?
    | function_call (as_table_alias column_alias_list?)?
    | loc_id=local_id as_table_alias?
    | loc_id_call=local_id DOT loc_fcall=function_call (as_table_alias column_alias_list?)?
    | open_xml
    | open_json
    | DOUBLE_COLON oldstyle_fcall=function_call as_table_alias?
    ;

// TABLESAMPLE [SYSTEM] (number [PERCENT | ROWS]) [REPEATABLE (seed)]
table_sample_clause
    : TABLESAMPLE SYSTEM? LR_BRACKET sample_number=expression (PERCENT | ROWS)? RR_BRACKET
      (REPEATABLE LR_BRACKET repeat_seed=expression RR_BRACKET)?
    ;

// FOR SYSTEM_TIME ... on a temporal table.
table_system_time
    : FOR SYSTEM_TIME
      ( AS OF expression
      | FROM expression TO expression
      | BETWEEN expression AND expression
      | CONTAINED IN LR_BRACKET expression COMMA expression RR_BRACKET
      | ALL
      )
    ;

// OPENXML (@idoc, rowpattern [, flags]) [WITH (schema) | WITH table]: the row pattern is child 4.
open_xml
    : OPENXML LR_BRACKET expression COMMA expression (COMMA expression)? RR_BRACKET with=open_xml_with? as_table_alias?
    ;

open_xml_with
    : WITH LR_BRACKET (schema_declaration | id_) RR_BRACKET
    ;

open_json
    : OPENJSON LR_BRACKET expression (COMMA expression)? RR_BRACKET (WITH LR_BRACKET json_declaration RR_BRACKET)? as_table_alias?
    ;

json_declaration
    : json_col+=json_column_declaration (COMMA json_col+=json_column_declaration)*
    ;

json_column_declaration
    : column_declaration (AS JSON)?
    ;

schema_declaration
    : xml_col+=column_declaration (COMMA xml_col+=column_declaration)*
    ;

// name type [column pattern]: the name and type are children 0 and 1.
column_declaration
    : id_ data_type STRING?
    ;

change_table
    : CHANGETABLE LR_BRACKET CHANGES table_name COMMA (NULL_ | DECIMAL | local_id) RR_BRACKET
    | CHANGETABLE LR_BRACKET VERSION table_name COMMA LR_BRACKET column_name_list RR_BRACKET COMMA paren_block RR_BRACKET
    ;

nodes_method
    : (loc_id=local_id | value_id=full_column_name | LR_BRACKET subquery RR_BRACKET) DOT NODES LR_BRACKET xquery=STRING RR_BRACKET
    ;

rowset_function
    : OPENROWSET LR_BRACKET provider_name=STRING COMMA connectionString=STRING COMMA sql=STRING RR_BRACKET
    | OPENROWSET LR_BRACKET BULK data_file=STRING COMMA (bulk_option (COMMA bulk_option)* | id_) RR_BRACKET
    | openquery
    | opendatasource
    ;

bulk_option
    : id_ EQUAL bulk_option_value=(DECIMAL | STRING)
    ;

derived_table
    : subquery
    | LR_BRACKET subquery (UNION ALL subquery)* RR_BRACKET
    | table_value_constructor
    | LR_BRACKET table_value_constructor RR_BRACKET
    ;

// VALUES (row), (row), ...
table_value_constructor
    : VALUES LR_BRACKET exps+=expression_list_ RR_BRACKET (COMMA LR_BRACKET exps+=expression_list_ RR_BRACKET)*
    ;

expression_list_
    : exp+=expression (COMMA exp+=expression)*
    ;

as_table_alias
    : AS? table_alias
    ;

table_alias
    : id_
    ;

column_alias_list
    : LR_BRACKET alias+=column_alias (COMMA alias+=column_alias)* RR_BRACKET
    ;

with_table_hints
    : WITH LR_BRACKET hint+=table_hint (COMMA? hint+=table_hint)* RR_BRACKET
    ;

// (hint): the old form without WITH.
deprecated_table_hint
    : LR_BRACKET table_hint RR_BRACKET
    ;

sybase_legacy_hints
    : sybase_legacy_hint+
    ;

sybase_legacy_hint
    : HOLDLOCK
    | NOHOLDLOCK
    | READPAST
    | SHARED
    ;

table_hint
    : NOEXPAND
    | INDEX (LR_BRACKET index_value (COMMA index_value)* RR_BRACKET | EQUAL LR_BRACKET index_value RR_BRACKET | EQUAL index_value)
    | FORCESEEK (LR_BRACKET index_value LR_BRACKET column_name_list RR_BRACKET RR_BRACKET)?
    | (FORCESCAN | HOLDLOCK | NOLOCK | NOWAIT | PAGLOCK | READCOMMITTED | READCOMMITTEDLOCK | READPAST
      | READUNCOMMITTED | REPEATABLEREAD | ROWLOCK | SERIALIZABLE | SNAPSHOT | TABLOCK | TABLOCKX
      | UPDLOCK | XLOCK | KEEPIDENTITY | KEEPDEFAULTS | IGNORE_CONSTRAINTS | IGNORE_TRIGGERS)
    | SPATIAL_WINDOW_MAX_CELLS EQUAL DECIMAL
    ;

index_value
    : id_
    | DECIMAL
    ;

// ---------------------------------------------------------------------------------------------
// Search conditions and expressions
// ---------------------------------------------------------------------------------------------

search_condition
    : NOT* (predicate | LR_BRACKET search_condition RR_BRACKET)
    | search_condition AND search_condition
    | search_condition OR search_condition
    ;

// For the comparison forms the left operand is child 0, the operator child 1 and the right operand
// child 2.
predicate
    : EXISTS LR_BRACKET subquery RR_BRACKET
    | freetext_predicate
    | expression comparison_operator (ALL | SOME | ANY) LR_BRACKET subquery RR_BRACKET
    | expression comparison_operator expression
    | expression NOT? BETWEEN expression AND expression
    | expression NOT? IN LR_BRACKET (subquery | expression_list_) RR_BRACKET
    | expression NOT? LIKE expression (ESCAPE expression)?
    | expression IS NOT? DISTINCT FROM expression
    | expression IS null_notnull
    | UPDATE LR_BRACKET full_column_name RR_BRACKET
    ;

comparison_operator
    : EQUAL
    | GREATER
    | LESS
    | LESS EQUAL
    | GREATER EQUAL
    | LESS GREATER
    | EXCLAMATION EQUAL
    | EXCLAMATION GREATER
    | EXCLAMATION LESS
    ;

// CONTAINS (...) / FREETEXT (...): the keyword is child 0.
freetext_predicate
    : CONTAINS LR_BRACKET (full_column_name | LR_BRACKET full_column_name (COMMA full_column_name)* RR_BRACKET | STAR | freetext_predicate_property)
      COMMA expression freetext_predicate_language? RR_BRACKET
    | FREETEXT LR_BRACKET (full_column_name | LR_BRACKET full_column_name (COMMA full_column_name)* RR_BRACKET | STAR)
      COMMA expression freetext_predicate_language? RR_BRACKET
    ;

freetext_predicate_property
    : PROPERTY LR_BRACKET full_column_name COMMA expression RR_BRACKET
    ;

freetext_predicate_language
    : COMMA LANGUAGE expression
    ;

// Binary operations keep the operator token as child 1 (label op).
expression
    : primitive_expression
    | value_method
    | query_method
    | exist_method
    | modify_method
    | function_call
    | expression expression_collate_id
    | case_expression
    | full_column_name
    | bracket_expression
    | unary_operator_expression
    | expression op=(STAR | DIVIDE | MODULE) expression
    | expression op=(PLUS | MINUS | BIT_AND | BIT_XOR | BIT_OR | DOUBLE_BAR) expression
    | expression time_zone
    | DOLLAR_ACTION
    ;

expression_collate_id
    : COLLATE id_
    ;

time_zone
    : AT_KEYWORD TIME ZONE expression
    ;

primitive_expression
    : DEFAULT
    | NULL_
    | local_id
    | constant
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

unary_operator_expression
    : BIT_NOT expression
    | op=(PLUS | MINUS) expression
    ;

bracket_expression
    : LR_BRACKET expression RR_BRACKET
    | LR_BRACKET subquery RR_BRACKET
    ;

constant
    : nstring
    | BINARY
    | DECIMAL
    | REAL
    | FLOAT
    | dollar=DOLLAR (DECIMAL | FLOAT)
    | PLACEHOLDER
    ;

signed_numeric_literal
    : (PLUS | MINUS)? (DECIMAL | REAL | FLOAT)
    ;

// x.value('xquery', 'sqltype'): the source comes before the '.', and call is the value(...) part.
value_method
    : (loc_id=local_id | value_id=full_column_name | eventdata=EVENTDATA LR_BRACKET RR_BRACKET | query=query_method | LR_BRACKET subquery RR_BRACKET)
      DOT call=value_call
    ;

value_call
    : VALUE LR_BRACKET xquery=STRING COMMA sqltype=STRING RR_BRACKET
    ;

query_method
    : (loc_id=local_id | value_id=full_column_name) DOT call=query_call
    ;

query_call
    : QUERY LR_BRACKET xquery=STRING RR_BRACKET
    ;

exist_method
    : (loc_id=local_id | value_id=full_column_name) DOT call=exist_call
    ;

exist_call
    : EXIST LR_BRACKET xquery=STRING RR_BRACKET
    ;

modify_method
    : (loc_id=local_id | value_id=full_column_name) DOT call=modify_call
    ;

modify_call
    : MODIFY LR_BRACKET xml_dml=STRING RR_BRACKET
    ;

// ---------------------------------------------------------------------------------------------
// Function calls
// ---------------------------------------------------------------------------------------------

function_call
    : ranking_windowed_function                         #RANKING_WINDOWED_FUNC
    | aggregate_windowed_function                       #AGGREGATE_WINDOWED_FUNC
    | analytic_windowed_function                        #ANALYTIC_WINDOWED_FUNC
    | built_in_functions                                #BUILT_IN_FUNC
    | hierarchyid_static_method                         #HIERARCHYID_METHOD
    | scalar_function_name LR_BRACKET (expression_list_ | STAR)? RR_BRACKET #SCALAR_FUNCTION
    | freetext_function                                 #FREE_TEXT
    | partition_function                                #PARTITION_FUNC
    ;

partition_function
    : (database=id_ DOT)? DOLLAR_PARTITION DOT func_name=id_ LR_BRACKET expression RR_BRACKET
    ;

freetext_function
    : (CONTAINSTABLE | FREETEXTTABLE) LR_BRACKET table_name COMMA (full_column_name | LR_BRACKET full_column_name (COMMA full_column_name)* RR_BRACKET | STAR)
      COMMA expression (COMMA LANGUAGE expression)? (COMMA expression)? RR_BRACKET
    ;

// geography::Point(...), hierarchyid::GetRoot()
hierarchyid_static_method
    : type_name=id_ double_colon method=id_ LR_BRACKET expression_list_? RR_BRACKET
    ;

double_colon
    : DOUBLE_COLON
    ;

// Built-in functions with their own syntax or their own conversion. Each alternative carries the
// function name as child 0.
built_in_functions
    // Metadata
    : APP_NAME LR_BRACKET RR_BRACKET                                                   #APP_NAME
    | DB_ID LR_BRACKET database_name=expression? RR_BRACKET                             #DB_ID
    | DB_NAME LR_BRACKET database_id=expression? RR_BRACKET                             #DB_NAME
    | SCHEMA_ID LR_BRACKET schema_name=expression? RR_BRACKET                           #SCHEMA_ID
    | SCHEMA_NAME LR_BRACKET schema_id=expression? RR_BRACKET                           #SCHEMA_NAME
    | HOST_NAME LR_BRACKET RR_BRACKET                                                  #HOST_NAME
    | SUSER_ID LR_BRACKET login=expression? RR_BRACKET                                  #SUSER_ID
    | SUSER_NAME LR_BRACKET server_user_sid=expression? RR_BRACKET                      #SUSER_NAME
    | USER_ID LR_BRACKET user=expression? RR_BRACKET                                    #USER_ID
    | USER_NAME LR_BRACKET id=expression? RR_BRACKET                                    #USER_NAME
    // Strings
    | CHARINDEX LR_BRACKET expressionToFind=expression COMMA expressionToSearch=expression (COMMA start_location=expression)? RR_BRACKET #CHARINDEX
    | DATALENGTH LR_BRACKET expression RR_BRACKET                                       #DATALENGTH
    | STRING_AGG LR_BRACKET expr=expression COMMA separator=expression RR_BRACKET
      (WITHIN GROUP LR_BRACKET order_by_clause RR_BRACKET)?                             #STRINGAGG
    | STUFF LR_BRACKET str=expression COMMA from=expression COMMA to=expression COMMA str_with=expression RR_BRACKET #STUFF
    // Errors and system
    | ERROR_MESSAGE LR_BRACKET RR_BRACKET                                              #ERROR_MESSAGE
    | ERROR_NUMBER LR_BRACKET RR_BRACKET                                               #ERROR_NUMBER
    | ERROR_STATE LR_BRACKET RR_BRACKET                                                #ERROR_STATE
    | NEWSEQUENTIALID LR_BRACKET RR_BRACKET                                            #NEWSEQUENTIALID
    | ROWCOUNT_BIG LR_BRACKET RR_BRACKET                                               #ROWCOUNT_BIG
    | IDENTITY LR_BRACKET data_type (COMMA seed=signed_numeric_literal COMMA increment=signed_numeric_literal)? RR_BRACKET #IDENTITY
    // Date and time
    | CURRENT_TIMEZONE LR_BRACKET RR_BRACKET                                           #CURRENT_TIMEZONE
    | DATEADD LR_BRACKET datepart=id_ COMMA number=expression COMMA date=expression RR_BRACKET #DATEADD
    | DATEDIFF LR_BRACKET datepart=id_ COMMA date_first=expression COMMA date_second=expression RR_BRACKET #DATEDIFF
    | DATEDIFF_BIG LR_BRACKET datepart=id_ COMMA startdate=expression COMMA enddate=expression RR_BRACKET #DATEDIFF_BIG
    | DATEFROMPARTS LR_BRACKET year=expression COMMA month=expression COMMA day=expression RR_BRACKET #DATEFROMPARTS
    | DATENAME LR_BRACKET datepart=id_ COMMA date=expression RR_BRACKET               #DATENAME
    | DATEPART LR_BRACKET datepart=id_ COMMA date=expression RR_BRACKET               #DATEPART
    | DATETIME2FROMPARTS LR_BRACKET year=expression COMMA month=expression COMMA day=expression COMMA
      hour=expression COMMA minute=expression COMMA seconds=expression COMMA fractions=expression COMMA
      precision=expression RR_BRACKET                                                   #DATETIME2FROMPARTS
    | DATETIMEFROMPARTS LR_BRACKET year=expression COMMA month=expression COMMA day=expression COMMA
      hour=expression COMMA minute=expression COMMA seconds=expression COMMA milliseconds=expression RR_BRACKET #DATETIMEFROMPARTS
    | DATETIMEOFFSETFROMPARTS LR_BRACKET year=expression COMMA month=expression COMMA day=expression COMMA
      hour=expression COMMA minute=expression COMMA seconds=expression COMMA fractions=expression COMMA
      hour_offset=expression COMMA minute_offset=expression COMMA precision=expression RR_BRACKET #DATETIMEOFFSETFROMPARTS
    | DATETRUNC LR_BRACKET dateparts_datetrunc COMMA expression RR_BRACKET             #DATETRUNC
    | EOMONTH LR_BRACKET start_date=expression (COMMA month_to_add=expression)? RR_BRACKET #EOMONTH
    | SMALLDATETIMEFROMPARTS LR_BRACKET year=expression COMMA month=expression COMMA day=expression COMMA
      hour=expression COMMA minute=expression RR_BRACKET                                #SMALLDATETIMEFROMPARTS
    | SYSDATETIME LR_BRACKET RR_BRACKET                                                #SYSDATETIME
    | SYSDATETIMEOFFSET LR_BRACKET RR_BRACKET                                          #SYSDATETIMEOFFSET
    | SYSUTCDATETIME LR_BRACKET RR_BRACKET                                             #SYSUTCDATETIME
    | TODATETIMEOFFSET LR_BRACKET datetime_expression=expression COMMA timezoneoffset_expression=expression RR_BRACKET #TODATETIMEOFFSET
    | CURRENT_TIMESTAMP                                                                #CURRENT_TIMESTAMP
    | CURRENT_DATE                                                                     #CURRENT_DATE
    // JSON
    | ISJSON LR_BRACKET json_expr=expression (COMMA json_type_constraint=expression)? RR_BRACKET #ISJSON
    | JSON_ARRAY LR_BRACKET expression_list_? json_null_clause? RR_BRACKET             #JSON_ARRAY
    | JSON_MODIFY LR_BRACKET expression COMMA path=expression COMMA new_value=expression RR_BRACKET #JSON_MODIFY
    | JSON_OBJECT LR_BRACKET (key_value=json_key_value (COMMA json_key_value)*)? json_null_clause? RR_BRACKET #JSON_OBJECT
    | JSON_PATH_EXISTS LR_BRACKET value_expression=expression COMMA sql_json_path=expression RR_BRACKET #JSON_PATH_EXISTS
    // Mathematics
    | ATN2 LR_BRACKET expression COMMA expression RR_BRACKET                            #ATN2
    | LOG LR_BRACKET float_expression=expression (COMMA base=expression)? RR_BRACKET    #LOG
    | SQUARE LR_BRACKET float_expression=expression RR_BRACKET                          #SQUARE
    // Logical and conversion
    | IIF LR_BRACKET cond=search_condition COMMA true_value=expression COMMA false_value=expression RR_BRACKET #IIF
    | CAST LR_BRACKET expression AS data_type RR_BRACKET                                #CAST
    | TRY_CAST LR_BRACKET expression AS data_type RR_BRACKET                            #TRY_CAST
    | CONVERT LR_BRACKET convert_data_type=data_type COMMA convert_expression=expression (COMMA style=expression)? RR_BRACKET #CONVERT
    | TRY_CONVERT LR_BRACKET convert_data_type=data_type COMMA convert_expression=expression (COMMA style=expression)? RR_BRACKET #TRY_CONVERT
    | PARSE LR_BRACKET str=expression AS data_type (USING culture=expression)? RR_BRACKET  #PARSE
    | TRY_PARSE LR_BRACKET str=expression AS data_type (USING culture=expression)? RR_BRACKET #TRY_PARSE
    | TRIM LR_BRACKET (characters=expression FROM)? string_expression=expression RR_BRACKET #TRIM
    | COALESCE LR_BRACKET expression_list_ RR_BRACKET                                   #COALESCE
    | NULLIF LR_BRACKET left=expression COMMA right=expression RR_BRACKET               #NULLIF
    | ISNULL LR_BRACKET left=expression COMMA right=expression RR_BRACKET               #ISNULL
    | NEXT VALUE FOR sequence_name=table_name (OVER LR_BRACKET order_by_clause RR_BRACKET)? #NEXT_VALUE_FOR
    | (CURRENT_USER | SESSION_USER | SYSTEM_USER | USER)                                #USER_FUNCTIONS
    ;

json_key_value
    : key=expression COLON value=expression
    ;

json_null_clause
    : (ABSENT | NULL_) ON NULL_
    ;

// The date part of DATETRUNC, as written (year, month, ...).
dateparts_datetrunc
    : id_
    ;

// COUNT_BIG, STDEV, STDEVP, VAR and VARP each occur once, as the function name.
aggregate_windowed_function
    : agg_func=(AVG | MAX | MIN | SUM | STDEV | STDEVP | VAR | VARP) LR_BRACKET all_distinct_expression RR_BRACKET over_clause?
    | cnt=(COUNT | COUNT_BIG) LR_BRACKET (STAR | all_distinct_expression) RR_BRACKET over_clause?
    | CHECKSUM_AGG LR_BRACKET all_distinct_expression RR_BRACKET
    | GROUPING LR_BRACKET expression RR_BRACKET
    | GROUPING_ID LR_BRACKET expression_list_ RR_BRACKET
    ;

all_distinct_expression
    : (ALL | DISTINCT)? expression
    ;

ranking_windowed_function
    : (RANK | DENSE_RANK | ROW_NUMBER) LR_BRACKET RR_BRACKET over_clause
    | NTILE LR_BRACKET expression RR_BRACKET over_clause
    ;

analytic_windowed_function
    : (FIRST_VALUE | LAST_VALUE) LR_BRACKET expression RR_BRACKET over_clause
    | (LAG | LEAD) LR_BRACKET expression (COMMA expression (COMMA expression)?)? RR_BRACKET over_clause
    | (CUME_DIST | PERCENT_RANK) LR_BRACKET RR_BRACKET over_clause
    | (PERCENTILE_CONT | PERCENTILE_DISC) LR_BRACKET expression RR_BRACKET WITHIN GROUP LR_BRACKET order_by_clause RR_BRACKET over_clause
    ;

// OVER (...) or OVER window_name (a window defined in the WINDOW clause).
over_clause
    : OVER LR_BRACKET (PARTITION BY expression_list_)? order_by_clause? row_or_range_clause? RR_BRACKET
    | OVER id_
    ;

row_or_range_clause
    : (ROWS | RANGE) window_frame_extent
    ;

window_frame_extent
    : window_frame_preceding
    | BETWEEN window_frame_bound AND window_frame_bound
    ;

window_frame_bound
    : window_frame_preceding
    | window_frame_following
    ;

window_frame_preceding
    : UNBOUNDED PRECEDING
    | DECIMAL PRECEDING
    | CURRENT ROW
    ;

window_frame_following
    : UNBOUNDED FOLLOWING
    | DECIMAL FOLLOWING
    ;

scalar_function_name
    : func_proc_name_server_database_schema
    | RIGHT
    | LEFT
    | BINARY_CHECKSUM
    | CHECKSUM
    ;

// ---------------------------------------------------------------------------------------------
// Names and types
// ---------------------------------------------------------------------------------------------

// Every name form carries the schema part under the label schema.
full_table_name
    : ( server=id_ DOT database=id_ DOT schema=id_ DOT
      | database=id_ DOT schema=id_? DOT
      | schema=id_ DOT
      )? table=id_
    ;

table_name
    : (database=id_ DOT schema=id_? DOT | schema=id_ DOT)? table=id_
    ;

simple_name
    : (schema=id_ DOT)? name=id_
    ;

func_proc_name_schema
    : (schema=id_ DOT)? procedure=id_
    ;

func_proc_name_database_schema
    : database=id_? DOT schema=id_? DOT procedure=id_
    | func_proc_name_schema
    ;

func_proc_name_server_database_schema
    : server=id_? DOT database=id_? DOT schema=id_? DOT procedure=id_
    | func_proc_name_database_schema
    ;

full_column_name
    : ((DELETED | INSERTED | full_table_name) DOT)? column_name=id_
    ;

column_name_list_with_order
    : col+=id_ (ASC | DESC)? (COMMA col+=id_ (ASC | DESC)?)*
    ;

column_name_list
    : col+=id_ (COMMA col+=id_)*
    ;

local_id
    : LOCAL_ID
    ;

// A type name, optionally with length, precision and scale, or (MAX).
data_type
    : scaled=id_ LR_BRACKET MAX RR_BRACKET
    | ext_type=id_ LR_BRACKET scale=DECIMAL COMMA prec=DECIMAL RR_BRACKET
    | ext_type=id_ LR_BRACKET scale=DECIMAL RR_BRACKET
    | double_prec=DOUBLE PRECISION?
    | xml_type_definition
    | unscaled_type=id_
    ;

// XML ([CONTENT | DOCUMENT] schema_collection)
xml_type_definition
    : XML LR_BRACKET (CONTENT | DOCUMENT)? simple_name RR_BRACKET
    ;

// An identifier: a plain, quoted or bracketed name, or a keyword that is not reserved.
id_
    : ID
    | DOUBLE_QUOTE_ID
    | SQUARE_BRACKET_ID
    | keyword
    | {_input.LA(-1) == TRIGGER || _input.LA(-1) == CONSTRAINT}? ALL
    ;

// Keywords that Transact-SQL does not reserve: they also serve as names.
keyword
    : ABORT
    | ABORT_AFTER_WAIT
    | ABSENT
    | ABSOLUTE
    | ACCENT_SENSITIVITY
    | ACTION
    | ACTIVE
    | AFTER
    | AGGREGATE
    | ALGORITHM
    | ALLOW_ENCRYPTED_VALUE_MODIFICATIONS
    | ALLOW_PAGE_LOCKS
    | ALLOW_ROW_LOCKS
    | ALL_SPARSE_COLUMNS
    | ALWAYS
    | APPEND
    | APPLICATION
    | APPLICATION_LOG
    | APPLY
    | APP_NAME
    | ASSEMBLY
    | ASYMMETRIC
    | ATN2
    | ATTACH
    | ATTACH_REBUILD_LOG
    | AT_KEYWORD
    | AUDIT
    | AUTO
    | AUTO_DROP
    | AVAILABILITY
    | AVG
    | BASE64
    | BEFORE
    | BEGIN_DIALOG
    | BINARY_CHECKSUM
    | BINARY_KEYWORD
    | BINDING
    | BLOCK
    | BLOCKERS
    | BLOCKSIZE
    | BROKER
    | BUFFERCOUNT
    | CACHE
    | CALLED
    | CALLER
    | CAST
    | CATALOG
    | CATCH
    | CERTIFICATE
    | CHANGES
    | CHANGETABLE
    | CHANGE_TRACKING
    | CHARINDEX
    | CHECKSUM
    | CHECKSUM_AGG
    | CHECK_EXPIRATION
    | CHECK_POLICY
    | CLEANUP
    | COLLECTION
    | COLUMNS
    | COLUMNSTORE
    | COLUMNSTORE_ARCHIVE
    | COLUMN_ENCRYPTION_KEY
    | COLUMN_SET
    | COMMITTED
    | COMPRESSION
    | CONCAT
    | CONFIGURATION
    | CONNECTION
    | CONTAINED
    | CONTAINMENT
    | CONTENT
    | CONTINUE_AFTER_ERROR
    | CONTRACT
    | CONVERSATION
    | COOKIE
    | COPY_ONLY
    | COUNT
    | COUNTER
    | COUNT_BIG
    | CREDENTIAL
    | CRYPTOGRAPHIC
    | CUBE
    | CUME_DIST
    | CURRENT_TIMEZONE
    | CYCLE
    | DATA
    | DATALENGTH
    | DATA_COMPRESSION
    | DATA_SOURCE
    | DATEADD
    | DATEDIFF
    | DATEDIFF_BIG
    | DATEFROMPARTS
    | DATENAME
    | DATEPART
    | DATETIME2FROMPARTS
    | DATETIMEFROMPARTS
    | DATETIMEOFFSETFROMPARTS
    | DATETRUNC
    | DB_ID
    | DB_NAME
    | DECRYPTION
    | DEFAULT_DATABASE
    | DEFAULT_LANGUAGE
    | DEFAULT_SCHEMA
    | DELAY
    | DELAYED_DURABILITY
    | DELETED
    | DENSE_RANK
    | DEPENDENTS
    | DESCRIPTION
    | DETERMINISTIC
    | DIALOG
    | DIFFERENTIAL
    | DISABLE
    | DISABLED
    | DISTRIBUTED_AGG
    | DISTRIBUTION
    | DOCUMENT
    | DROP_EXISTING
    | DYNAMIC
    | EDGE
    | ELEMENTS
    | EMPTY
    | ENABLE
    | ENCRYPTED
    | ENCRYPTION
    | ENCRYPTION_TYPE
    | ENDPOINT
    | EOMONTH
    | ERROR
    | ERROR_MESSAGE
    | ERROR_NUMBER
    | ERROR_STATE
    | EVENT
    | EVENTDATA
    | EXECUTABLE
    | EXIST
    | EXPAND
    | EXPIREDATE
    | EXPLICIT
    | EXTERNAL_ACCESS
    | EXTERNAL_MONITOR
    | FAILOVER
    | FAN_IN
    | FAST
    | FAST_FORWARD
    | FILEGROUP
    | FILESTREAM
    | FILESTREAM_ON
    | FILE_FORMAT
    | FILTER
    | FIRST
    | FIRST_VALUE
    | FOLLOWING
    | FORCE
    | FORCED
    | FORCESCAN
    | FORCESEEK
    | FORCE_FAILOVER_ALLOW_DATA_LOSS
    | FORMAT
    | FORWARD_ONLY
    | FULLSCAN
    | FULLTEXT
    | GB
    | GENERATED
    | GEOGRAPHY_AUTO_GRID
    | GEOGRAPHY_GRID
    | GEOMETRY_AUTO_GRID
    | GEOMETRY_GRID
    | GET
    | GLOBAL
    | GOVERNOR
    | GROUPING
    | GROUPING_ID
    | HASH
    | HASHED
    | HEAP
    | HIDDEN_KEYWORD
    | HINT
    | HOST_NAME
    | IGNORE_CONSTRAINTS
    | IGNORE_DUP_KEY
    | IGNORE_NONCLUSTERED_COLUMNSTORE_INDEX
    | IGNORE_TRIGGERS
    | IIF
    | IMMEDIATE
    | INCLUDE
    | INCLUDE_NULL_VALUES
    | INCREMENT
    | INCREMENTAL
    | INIT
    | INITIATOR
    | INLINE
    | INPUT
    | INSENSITIVE
    | INSERTED
    | INSTEAD
    | IO
    | ISJSON
    | ISNULL
    | ISOLATION
    | JOB
    | JSON
    | JSON_ARRAY
    | JSON_MODIFY
    | JSON_OBJECT
    | JSON_PATH_EXISTS
    | KB
    | KEEP
    | KEEPDEFAULTS
    | KEEPFIXED
    | KEEPIDENTITY
    | KEYS
    | KEYSET
    | LAG
    | LANGUAGE
    | LAST
    | LAST_VALUE
    | LEAD
    | LEVEL
    | LIBRARY
    | LIST
    | LISTENER
    | LOB_COMPACTION
    | LOCAL
    | LOCATION
    | LOCK_ESCALATION
    | LOG
    | LOGIN
    | LOOP
    | MANUAL
    | MARK
    | MASKED
    | MASTER
    | MATCHED
    | MATERIALIZED
    | MAX
    | MAXDOP
    | MAXRECURSION
    | MAXTRANSFERSIZE
    | MAXVALUE
    | MAX_DURATION
    | MB
    | MEDIADESCRIPTION
    | MEDIANAME
    | MEDIAPASSWORD
    | MEMBER
    | MESSAGE
    | MIN
    | MINUTES
    | MINVALUE
    | MIRROR
    | MODIFY
    | MOVE
    | MUST_CHANGE
    | NAME
    | NATIVE_COMPILATION
    | NEWSEQUENTIALID
    | NEXT
    | NO
    | NODE
    | NODES
    | NOEXPAND
    | NOFORMAT
    | NOHOLDLOCK
    | NOINIT
    | NOLOCK
    | NONE
    | NORECOMPUTE
    | NORECOVERY
    | NORESET
    | NOREWIND
    | NOSKIP
    | NOTIFICATION
    | NOUNLOAD
    | NOWAIT
    | NO_CHECKSUM
    | NO_COMPRESSION
    | NO_TRUNCATE
    | NO_WAIT
    | NTILE
    | OBJECT
    | OFFLINE
    | OFFSET
    | OLD_PASSWORD
    | ONLINE
    | ONLY
    | OPENJSON
    | OPTIMISTIC
    | OPTIMIZE
    | OPTIMIZE_FOR_SEQUENTIAL_KEY
    | OUT
    | OUTPUT
    | OVERRIDE
    | OWNER
    | PAD_INDEX
    | PAGE
    | PAGECOUNT
    | PAGLOCK
    | PARAMETERIZATION
    | PARSE
    | PARTIAL
    | PARTITION
    | PARTITIONS
    | PASSWORD
    | PATH
    | PAUSE
    | PERCENTILE_CONT
    | PERCENTILE_DISC
    | PERCENT_RANK
    | PERIOD
    | PERMISSION_SET
    | PERSISTED
    | PERSIST_SAMPLE_PERCENT
    | POLICY
    | POOL
    | POPULATION
    | PRECEDING
    | PREDICATE
    | PRIOR
    | PRIORITY
    | PRIVATE
    | PRIVILEGES
    | PROFILE
    | PROPERTY
    | PROVIDER
    | QUERY
    | QUEUE
    | RANDOMIZED
    | RANGE
    | RANK
    | RAW
    | READCOMMITTED
    | READCOMMITTEDLOCK
    | READONLY
    | READPAST
    | READUNCOMMITTED
    | READ_ONLY
    | READ_WRITE_FILEGROUPS
    | REBUILD
    | RECEIVE
    | RECOMPILE
    | REGENERATE
    | REJECTED_ROW_LOCATION
    | REJECT_SAMPLE_VALUE
    | REJECT_TYPE
    | REJECT_VALUE
    | RELATIVE
    | REMOTE
    | REMOVE
    | REORGANIZE
    | REPEATABLE
    | REPEATABLEREAD
    | REPLICA
    | REPLICATE
    | RESAMPLE
    | RESET
    | RESOURCE
    | RESTART
    | RESULT
    | RESUMABLE
    | RESUME
    | RETAINDAYS
    | RETURNS
    | REWIND
    | ROBUST
    | ROLE
    | ROLLUP
    | ROOT
    | ROUND_ROBIN
    | ROUTE
    | ROW
    | ROWCOUNT_BIG
    | ROWLOCK
    | ROWS
    | ROW_NUMBER
    | SAFE
    | SAMPLE
    | SCHEMABINDING
    | SCHEMA_ID
    | SCHEMA_NAME
    | SCHEME
    | SCOPED
    | SCROLL
    | SCROLL_LOCKS
    | SEARCH
    | SECONDS
    | SECURITY
    | SECURITY_LOG
    | SELECTIVE
    | SELF
    | SEMI_SENSITIVE
    | SEND
    | SENT
    | SEQUENCE
    | SEQUENCE_NUMBER
    | SERIALIZABLE
    | SERVER
    | SERVICE
    | SESSION
    | SETERROR
    | SETS
    | SHARED
    | SID
    | SIGNATURE
    | SIMPLE
    | SKIP_KEYWORD
    | SMALLDATETIMEFROMPARTS
    | SNAPSHOT
    | SORT_IN_TEMPDB
    | SOURCE
    | SPARSE
    | SPATIAL
    | SPATIAL_WINDOW_MAX_CELLS
    | SPECIFICATION
    | SPLIT
    | SQUARE
    | STANDBY
    | START
    | STARTED
    | STATE
    | STATIC
    | STATISTICAL_SEMANTICS
    | STATISTICS_INCREMENTAL
    | STATISTICS_NORECOMPUTE
    | STATS
    | STATS_STREAM
    | STATUSONLY
    | STDEV
    | STDEVP
    | STOP
    | STOPLIST
    | STOPPED
    | STOP_ON_ERROR
    | STRING_AGG
    | STUFF
    | SUBSCRIPTION
    | SUM
    | SUSER_ID
    | SUSER_NAME
    | SWITCH
    | SYMMETRIC
    | SYNONYM
    | SYSDATETIME
    | SYSDATETIMEOFFSET
    | SYSTEM
    | SYSTEM_TIME
    | SYSTEM_VERSIONING
    | SYSUTCDATETIME
    | TABLOCK
    | TABLOCKX
    | TAPE
    | TARGET
    | TB
    | TEXTIMAGE_ON
    | THROW
    | TIES
    | TIME
    | TIMEOUT
    | TIMER
    | TIMESTAMP
    | TODATETIMEOFFSET
    | TRACK_COLUMNS_UPDATED
    | TRANSACTION_ID
    | TRANSFER
    | TRIM
    | TRY
    | TRY_CAST
    | TRY_PARSE
    | TYPE
    | TYPE_WARNING
    | UNBOUNDED
    | UNCOMMITTED
    | UNDEFINED
    | UNKNOWN
    | UNLIMITED
    | UNLOAD
    | UNLOCK
    | UNSAFE
    | UOW
    | UPDLOCK
    | URL
    | USED
    | USER_ID
    | USER_NAME
    | USING
    | VALIDATION
    | VALID_XML
    | VALUE
    | VAR
    | VARP
    | VERSION
    | VIEWS
    | VIEW_METADATA
    | WAIT_AT_LOW_PRIORITY
    | WELL_FORMED_XML
    | WINDOW
    | WINDOWS
    | WITHIN
    | WITHOUT
    | WITHOUT_ARRAY_WRAPPER
    | WORK
    | WORKLOAD
    | XLOCK
    | XML
    | XMLDATA
    | XMLNAMESPACES
    | XMLSCHEMA
    | XML_COMPRESSION
    | XSINIL
    | ZONE
    ;
