/*
 * Builds the list of T-SQL parse-tree constructs handled by BaseRemoveProcessor entries, one entry
 * per context class generated for TSqlParser. getRuleProcessors creates a new ArrayList on each
 * call, adds every entry in a fixed order and returns that list to the caller. Each entry pairs a
 * context class with a short free-text label. Some entries also carry a (visitor, node) lambda
 * that computes a boolean from the node alone. The class's own needProcess and doProcess return
 * fixed values without looking at their arguments, so the entries are reachable only through the
 * returned list.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert.remove;

import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.BaseRemoveProcessor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * As an AbstractRuleProcessor subclass, it exposes its entries through the inherited
 * getRuleProcessors contract. Its own needProcess and doProcess do nothing with a node.
 */
public class RemoveProcessors extends AbstractRuleProcessor {
    /**
     * Each call constructs every BaseRemoveProcessor anew and puts them in a fresh list, so
     * nothing is cached or shared between calls. A caller that edits or reorders one result does
     * not change what a later call returns.
     */
    @Override
    public List<AbstractRuleProcessor> getRuleProcessors() {
        // ArrayList keeps insertion order, so the entries sit in the list exactly in the order of
        // the add calls below. If consumers apply entries in list order, moving an add call
        // changes the order in which they are tried.
        List<AbstractRuleProcessor> processors = new ArrayList<>();
        // table hints and option/for clauses are removed only inside DML statements
        processors.add(new BaseRemoveProcessor(TSqlParser.With_table_hintsContext.class,
                "with table hint", (visitor, node) ->
                getParent(node, new Class[]{TSqlParser.Delete_statementContext.class,
                        TSqlParser.Insert_statementContext.class,
                        TSqlParser.Update_statementContext.class,
                        TSqlParser.Merge_statementContext.class,
                        TSqlParser.Table_source_itemContext.class}) != null));
        // Uses the same getParent test as the table-hint entry above, but the class array swaps
        // Table_source_itemContext for Select_statementContext. When getParent returns null for
        // this five-class array, the lambda yields false for that OPTION clause node.
        processors.add(new BaseRemoveProcessor(TSqlParser.Option_clauseContext.class,
                "option clause", (visitor, node) ->
                getParent(node, new Class[]{TSqlParser.Delete_statementContext.class,
                        TSqlParser.Insert_statementContext.class,
                        TSqlParser.Update_statementContext.class,
                        TSqlParser.Merge_statementContext.class,
                        TSqlParser.Select_statementContext.class}) != null));
        // Only the delete, insert and update statement contexts are passed here. Unlike the two
        // entries above, the array names neither merge nor select, so a FOR clause node whose
        // getParent lookup returns null for these three classes yields false.
        processors.add(new BaseRemoveProcessor(TSqlParser.For_clauseContext.class,
                "for clause", (visitor, node) ->
                getParent(node, new Class[]{TSqlParser.Delete_statementContext.class,
                        TSqlParser.Insert_statementContext.class,
                        TSqlParser.Update_statementContext.class}) != null));

        // The two-argument form, with only a class and a label, supplies no lambda. The insert and
        // merge TOP entries, like most entries below, have no node condition written in this file.
        processors.add(new BaseRemoveProcessor(TSqlParser.Insert_statement_topContext.class,
                "top of insert statment"));

        // Merge_statement_topContext is a separate class from Insert_statement_topContext, so each
        // TOP form needs its own entry. Dropping either add call would leave that form out of the
        // list.
        processors.add(new BaseRemoveProcessor(TSqlParser.Merge_statement_topContext.class,
                "top of merge statment"));

        // The array holds the single class Merge_statementContext. The lambda is true only when
        // getParent returns non-null for it, so an Output_clauseContext node for which that lookup
        // returns null yields false.
        processors.add(new BaseRemoveProcessor(TSqlParser.Output_clauseContext.class,
                "output of merge statment", (visitor, node) ->
                getParent(node, new Class[]{TSqlParser.Merge_statementContext.class}) != null));
        // This entry shares its label with the previous one but targets a different class and has
        // no lambda. Labels are therefore not unique keys, and the context class is what tells
        // entries apart; the same holds for the paired master key, schema, user and collate
        // entries further down.
        processors.add(new BaseRemoveProcessor(TSqlParser.Merge_statement_outputContext.class,
                "output of merge statment"));

        // Merge_statement_withContext is matched on its class alone, with no parent or content
        // test, unlike the Output_clauseContext entry above.
        processors.add(new BaseRemoveProcessor(TSqlParser.Merge_statement_withContext.class,
                "with of merge statment"));

        //CURSOR
        processors.add(new BaseRemoveProcessor(TSqlParser.Deallocate_cursor_statmentContext.class,
                "deallocate cursor"));

        // Reconfigure, kill query notification and the two begin-transaction forms below are all
        // unconditional, matched on context class only.
        processors.add(new BaseRemoveProcessor(TSqlParser.Reconfigure_statementContext.class,
                "reconfigure statement"));

        processors.add(new BaseRemoveProcessor(TSqlParser.Kill_query_notificationContext.class,
                "kill query notification statement"));

        // Begin_distributed_tranContext and Begin_tranContext are distinct generated classes, so
        // each needs its own entry. Registering one does not cover nodes of the other.
        processors.add(new BaseRemoveProcessor(TSqlParser.Begin_distributed_tranContext.class,
                "begin distributed transaction"));

        processors.add(new BaseRemoveProcessor(TSqlParser.Begin_tranContext.class,
                "begin transaction"));


        // The ALTER entries from here down to Alter_xml_schema_collectionContext pass only a class
        // and a label. The exceptions are Alter_indexContext and Alter_db_roleContext, which add
        // lambdas. A new ALTER form is added in the same two-argument shape with its generated
        // context class.
        processors.add(new BaseRemoveProcessor(TSqlParser.Alter_application_roleContext.class,
                "alter application role"));

        processors.add(new BaseRemoveProcessor(TSqlParser.Alter_assemblyContext.class,
                "alter assembly"));

        processors.add(new BaseRemoveProcessor(TSqlParser.Alter_asymmetric_keyContext.class,
                "alter asymmetric key"));
        processors.add(new BaseRemoveProcessor(TSqlParser.Alter_authorizationContext.class,
                "alter authorization"));


        processors.add(new BaseRemoveProcessor(TSqlParser.Alter_availability_groupContext.class,
                "alter availability group"));

        processors.add(new BaseRemoveProcessor(TSqlParser.Create_or_alter_broker_priorityContext.class,
                "create or alter broker priority"));

        processors.add(new BaseRemoveProcessor(TSqlParser.Alter_certificateContext.class,
                "alter certificate"));


        // The constructor call is split across lines only for width; it still takes the same class
        // and label pair as the surrounding entries.
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Alter_column_encryption_keyContext.class,
                "alter column encryption key"));

        processors.add(new BaseRemoveProcessor(TSqlParser.Alter_credentialContext.class,
                "alter credential"));

        processors.add(new BaseRemoveProcessor(
                TSqlParser.Alter_cryptographic_providerContext.class,
                "alter cryptographic provider"));
        // Alter_databaseContext has no condition here, so every node of that class gets this entry
        // whatever its content.
        processors.add(new BaseRemoveProcessor(TSqlParser.Alter_databaseContext.class,
                "alter database"));

        processors.add(new BaseRemoveProcessor(
                TSqlParser.Alter_database_audit_specificationContext.class,
                "alter database audit specification"));

        processors.add(new BaseRemoveProcessor(TSqlParser.Alter_endpointContext.class,
                "alter endpoint"));

        processors.add(new BaseRemoveProcessor(
                TSqlParser.Create_or_alter_event_sessionContext.class,
                "create or alter event session"));

        processors.add(new BaseRemoveProcessor(TSqlParser.Alter_external_data_sourceContext.class,
                "alter external data source"));

        processors.add(new BaseRemoveProcessor(TSqlParser.Alter_external_libraryContext.class,
                "alter external library"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Alter_external_resource_poolContext.class,
                "alter external resource pool"));
        processors.add(new BaseRemoveProcessor(TSqlParser.Alter_fulltext_catalogContext.class,
                "alter fulltext catalog"));
        processors.add(new BaseRemoveProcessor(TSqlParser.Alter_fulltext_stoplistContext.class,
                "alter fulltext stoplist"));

        // Four accessors are ORed: PAUSE(), ABORT(), RESUME() and set_index_options(). Any
        // non-null one makes the lambda true, and a node where all four return null gives false.
        // The node is cast to Alter_indexContext for each check. This relies on the entry being
        // used only with nodes of its registered class, because any other ParseTree type would
        // raise ClassCastException at the first cast.
        processors.add(new BaseRemoveProcessor(TSqlParser.Alter_indexContext.class, "alter index...(pause | abort | resume | set_index_options)", (visitor, node) ->
                ((TSqlParser.Alter_indexContext) node).PAUSE() != null ||
                        ((TSqlParser.Alter_indexContext) node).ABORT() != null ||
                        ((TSqlParser.Alter_indexContext) node).RESUME() != null ||
                        ((TSqlParser.Alter_indexContext) node).set_index_options() != null));


        // Alter_master_key_sql_serverContext and the next class,
        // Alter_master_key_azure_sqlContext, are separate context classes with the same label.
        // Both entries are needed for nodes of both classes to be in the list.
        processors.add(new BaseRemoveProcessor(TSqlParser.Alter_master_key_sql_serverContext.class,
                "alter master key"));

        processors.add(new BaseRemoveProcessor(TSqlParser.Alter_master_key_azure_sqlContext.class,
                "alter master key"));

        processors.add(new BaseRemoveProcessor(TSqlParser.Alter_message_typeContext.class,
                "alter message type"));

        // Alter_queueContext and Alter_remote_service_bindingContext below are unconditional. The
        // label of the latter omits the word binding, so searching by label alone will not find it
        // under its class name.
        processors.add(new BaseRemoveProcessor(TSqlParser.Alter_queueContext.class,
                "alter queue"));


        processors.add(new BaseRemoveProcessor(
                TSqlParser.Alter_remote_service_bindingContext.class,
                "alter remote service"));

        processors.add(new BaseRemoveProcessor(TSqlParser.Alter_resource_governorContext.class,
                "alter resource governor"));
        // The test is inverted compared with the other lambdas: it is true when the new_role_name
        // field is null and false when the parser has set it. Nodes carrying a new_role_name are
        // therefore excluded by the condition. new_role_name is read as a labelled field rather
        // than an accessor method, and the cast follows the same class rule as the alter index
        // entry.
        processors.add(new BaseRemoveProcessor(TSqlParser.Alter_db_roleContext.class,
                "alter db role", (visitor, node) ->
                ((TSqlParser.Alter_db_roleContext) node).new_role_name == null));
        // Alter_schema_sqlContext and Alter_schema_azure_sql_dw_and_pdwContext share the label
        // alter schema. Each class still needs its own add call.
        processors.add(new BaseRemoveProcessor(TSqlParser.Alter_schema_sqlContext.class,
                "alter schema"));
        processors.add(new BaseRemoveProcessor(TSqlParser.Alter_schema_azure_sql_dw_and_pdwContext.class,
                "alter schema"));
        processors.add(new BaseRemoveProcessor(TSqlParser.Alter_server_auditContext.class,
                "alter server audit"));
        processors.add(new BaseRemoveProcessor(TSqlParser.Alter_server_audit_specificationContext.class,
                "alter server audit specification"));

        // Alter_server_configurationContext is matched on class alone, as are the server role,
        // service and key entries that follow.
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Alter_server_configurationContext.class,
                "alter server configuration"));
        processors.add(new BaseRemoveProcessor(TSqlParser.Alter_server_roleContext.class,
                "alter server role"));
        processors.add(new BaseRemoveProcessor(TSqlParser.Alter_serviceContext.class,
                "alter service"));
        processors.add(new BaseRemoveProcessor(TSqlParser.Alter_service_master_keyContext.class,
                "alter service master key"));
        processors.add(new BaseRemoveProcessor(TSqlParser.Alter_symmetric_keyContext.class,
                "alter symmetric key"));


        // Alter_table_set_lock_escalationContext and Alter_table_change_trackingContext target
        // specific ALTER TABLE sub-forms by class, not whole ALTER TABLE statements.
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Alter_table_set_lock_escalationContext.class,
                "alter table... set loc_escalation..."));

        processors.add(new BaseRemoveProcessor(
                TSqlParser.Alter_table_change_trackingContext.class,
                "alter table... (enable|disable) change_tranking..."));

        // Not_for_replicationContext is unconditional, so any node of that class matches wherever
        // it sits in the tree.
        processors.add(new BaseRemoveProcessor(TSqlParser.Not_for_replicationContext.class,
                "not for replication"));
        // Six checks are ORed. FILESTREAM(), SPARSE(), REPLICATION(), ROWGUIDCOL() and GENERATED()
        // are accessor calls, while collation_name is a labelled field. An element where all six
        // are null yields false. Any single hit gives true, for example only SPARSE() non-null.
        // The visitor argument is not used, as in every lambda in this list.
        processors.add(new BaseRemoveProcessor(TSqlParser.Column_definition_elementContext.class,
                "column definition option", (visitor, node) ->
                ((TSqlParser.Column_definition_elementContext) node).FILESTREAM() != null
                        || ((TSqlParser.Column_definition_elementContext) node).collation_name != null
                        || ((TSqlParser.Column_definition_elementContext) node).SPARSE() != null
                        || ((TSqlParser.Column_definition_elementContext) node).REPLICATION() != null
                        || ((TSqlParser.Column_definition_elementContext) node).ROWGUIDCOL() != null
                        || ((TSqlParser.Column_definition_elementContext) node).GENERATED() != null));
        // Column_set_definitionContext is unconditional, unlike the
        // Column_definition_elementContext entry above, which requires one of its six markers.
        processors.add(new BaseRemoveProcessor(TSqlParser.Column_set_definitionContext.class,
                "column set definition"));

        // Alter_table_rebuildContext and Alter_workload_groupContext below pass no lambda.
        processors.add(new BaseRemoveProcessor(TSqlParser.Alter_table_rebuildContext.class,
                "alter table... rebuild..."));

        processors.add(new BaseRemoveProcessor(
                TSqlParser.Alter_workload_groupContext.class,
                "alter workload group"));

        processors.add(new BaseRemoveProcessor(TSqlParser.Alter_xml_schema_collectionContext.class,
                "alter xml schema collection"));

        // The four BACKUP entries, for log, certificate, master key and service master key, each
        // use their own context class with no condition.
        processors.add(new BaseRemoveProcessor(TSqlParser.Backup_logContext.class,
                "backup log"));
        processors.add(new BaseRemoveProcessor(TSqlParser.Backup_certificateContext.class,
                "backup certificate"));
        processors.add(new BaseRemoveProcessor(TSqlParser.Backup_master_keyContext.class,
                "backup master key"));

        processors.add(new BaseRemoveProcessor(TSqlParser.Backup_service_master_keyContext.class,
                "backup service master key"));
        // Deprecated_table_hintContext and Sybase_legacy_hintsContext are distinct from
        // With_table_hintsContext. They carry no parent test, so they apply regardless of the
        // statement around them.
        processors.add(new BaseRemoveProcessor(TSqlParser.Deprecated_table_hintContext.class,
                "deprecated_table_hint"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Sybase_legacy_hintsContext.class,
                "sybase_legacy_hints"));

        // For_browseContext, Xml_common_directivesContext and For_xml_elementsContext are matched
        // by class. Each describes a part of a FOR clause rather than the For_clauseContext
        // handled by the conditional entry near the top.
        processors.add(new BaseRemoveProcessor(
                TSqlParser.For_browseContext.class,
                "for browse"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Xml_common_directivesContext.class,
                "for xml common directives"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.For_xml_elementsContext.class,
                "for xml elements"));
        // Group_by_allContext carries the short label all. The label does not name the clause, so
        // the class is the reliable way to find this entry.
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Group_by_allContext.class,
                "all"));

        // Freetext_predicate_languageContext targets the language part of a predicate, not the
        // predicate itself.
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Freetext_predicate_languageContext.class,
                "LANGUAGE expression"));

        // Create_table_periodContext and Create_table_node_edge_optionContext are sub-parts of a
        // CREATE TABLE node, matched by class without conditions.
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Create_table_periodContext.class,
                "create table ...period"));

        processors.add(new BaseRemoveProcessor(
                TSqlParser.Create_table_node_edge_optionContext.class,
                "create table ...as node/edge"));

        // getChildCount() > 0 makes the lambda false for a context with zero children, as when the
        // rule matched nothing. With one or more children, for example a single comma token giving
        // a count of 1, it is true.
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Invalid_commaContext.class,
                "invalid comma", (visitor, node) ->
                node.getChildCount() > 0));

        // Invalid_semiContext uses the same child-count rule: a count of 0 gives false and 1 or
        // more gives true.
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Invalid_semiContext.class,
                "invalid semi", (visitor, node) ->
                node.getChildCount() > 0));

        // Every DROP entry from here through Drop_xml_schema_collectionContext passes only a class
        // and a label. None of them inspects the node's content or parents.
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Drop_aggregateContext.class,
                "drop aggregate"));

        processors.add(new BaseRemoveProcessor(
                TSqlParser.Drop_application_roleContext.class,
                "drop application role"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Drop_assemblyContext.class,
                "drop assembly"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Drop_asymmetric_keyContext.class,
                "drop asymmetric key"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Drop_availability_groupContext.class,
                "drop availability group"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Drop_broker_priorityContext.class,
                "drop broker priority"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Drop_certificateContext.class,
                "drop certificate"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Drop_column_encryption_keyContext.class,
                "drop column encryption key"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Drop_column_master_keyContext.class,
                "drop column master keys"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Drop_contractContext.class,
                "drop contract"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Drop_credentialContext.class,
                "drop credential"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Drop_cryptograhic_providerContext.class,
                "drop cryptographic provider"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Drop_databaseContext.class,
                "drop database"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Drop_database_audit_specificationContext.class,
                "drop database audit specification"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Drop_database_encryption_keyContext.class,
                "drop database encryption key"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Drop_defaultContext.class,
                "drop default"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Drop_endpointContext.class,
                "drop endpoint"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Drop_external_data_sourceContext.class,
                "drop external data source"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Drop_external_file_formatContext.class,
                "drop external file format"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Drop_external_libraryContext.class,
                "drop external library"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Drop_external_resource_poolContext.class,
                "drop external resource pool"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Drop_event_notificationsContext.class,
                "drop event notification"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Drop_event_sessionContext.class,
                "drop event session"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Drop_fulltext_catalogContext.class,
                "drop fulltext catalog"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Drop_fulltext_stoplistContext.class,
                "drop fulltext stoplist"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Drop_master_keyContext.class,
                "drop master key"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Drop_message_typeContext.class,
                "drop message type"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Drop_queueContext.class,
                "drop queue"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Drop_remote_service_bindingContext.class,
                "drop remote service binding"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Drop_resource_poolContext.class,
                "drop resource pool"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Drop_routeContext.class,
                "drop route"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Drop_ruleContext.class,
                "drop rule"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Drop_search_property_listContext.class,
                "drop search property list"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Drop_security_policyContext.class,
                "drop security policy"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Drop_server_auditContext.class,
                "drop server audit"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Drop_server_audit_specificationContext.class,
                "drop server audit specification"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Drop_server_roleContext.class,
                "drop server role"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Drop_serviceContext.class,
                "drop service"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Drop_signatureContext.class,
                "drop signature"));
        // Drop_statisticsContext is written on fewer lines than its neighbours but has the same
        // two-argument form.
        processors.add(new BaseRemoveProcessor(TSqlParser.Drop_statisticsContext.class,
                "drop statistics"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Drop_symmetric_keyContext.class,
                "drop symmetric key"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Drop_workload_groupContext.class,
                "drop workload group"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Drop_xml_schema_collectionContext.class,
                "drop xml schema collection"));
        // Add signature, close key, deny, open key, revert and setuser entries are all
        // unconditional.
        processors.add(new BaseRemoveProcessor(TSqlParser.Add_signatureContext.class,
                "add signature"));
        processors.add(new BaseRemoveProcessor(TSqlParser.Close_keyContext.class,
                "close key"));
        processors.add(new BaseRemoveProcessor(TSqlParser.Deny_statementContext.class,
                "deny"));
        processors.add(new BaseRemoveProcessor(TSqlParser.Open_keyContext.class,
                "open key"));
        processors.add(new BaseRemoveProcessor(TSqlParser.Revert_statementContext.class,
                "revert statement"));
        processors.add(new BaseRemoveProcessor(TSqlParser.Setuser_statementContext.class,
                "setuser statement"));

        // The six conversation and queue-message entries, from begin conversation timer through
        // send, each match one context class with no lambda.
        processors.add(new BaseRemoveProcessor(TSqlParser.Begin_conversation_timerContext.class,
                "begin conversation timer"));
        processors.add(new BaseRemoveProcessor(TSqlParser.Begin_conversation_dialogContext.class,
                "begin dialog conversation"));
        processors.add(new BaseRemoveProcessor(TSqlParser.End_conversationContext.class,
                "end conversation"));
        processors.add(new BaseRemoveProcessor(TSqlParser.Get_conversationContext.class,
                "get conversation group"));
        processors.add(new BaseRemoveProcessor(TSqlParser.Receive_statementContext.class,
                "receive"));
        processors.add(new BaseRemoveProcessor(TSqlParser.Send_conversationContext.class,
                "send"));

        // SET_SPECIAL_TEXTSIZEContext is unconditional, while the isolation-level entry below
        // depends on the node's tokens.
        processors.add(new BaseRemoveProcessor(
                TSqlParser.SET_SPECIAL_TEXTSIZEContext.class,
                "remove set text_size"));
        // The lambda is true only when SNAPSHOT() or DECIMAL() returns non-null, and a node with
        // neither yields false. Both are accessor presence checks, and the code reads nothing of
        // the token values.
        processors.add(new BaseRemoveProcessor(
                TSqlParser.SET_SPECIAL_ISOLATIONContext.class,
                "remove set transaction isolation level",
                (visitor, node) ->
                        ((TSqlParser.SET_SPECIAL_ISOLATIONContext) node).SNAPSHOT() != null
                                || ((TSqlParser.SET_SPECIAL_ISOLATIONContext) node).DECIMAL() != null));

        // The CREATE entries from here through Create_xml_schema_collectionContext are
        // unconditional.
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Create_assemblyContext.class,
                "create assembly"));

        processors.add(new BaseRemoveProcessor(
                TSqlParser.Create_asymmetric_keyContext.class,
                "create asymmetric key"));

        processors.add(new BaseRemoveProcessor(
                TSqlParser.Create_certificateContext.class,
                "create certificate"));

        processors.add(new BaseRemoveProcessor(
                TSqlParser.Create_columnstore_indexContext.class,
                "create columnstore index"));

        processors.add(new BaseRemoveProcessor(
                TSqlParser.Create_column_encryption_keyContext.class,
                "create column encryption key"));

        processors.add(new BaseRemoveProcessor(
                TSqlParser.Create_column_master_keyContext.class,
                "create column master key"));

        processors.add(new BaseRemoveProcessor(
                TSqlParser.Create_contractContext.class,
                "create contract"));

        processors.add(new BaseRemoveProcessor(
                TSqlParser.Create_credentialContext.class,
                "create credential"));

        processors.add(new BaseRemoveProcessor(
                TSqlParser.Create_cryptographic_providerContext.class,
                "create cryptographic provider"));

        processors.add(new BaseRemoveProcessor(
                TSqlParser.Create_database_audit_specificationContext.class,
                "create database audit specification"));

        processors.add(new BaseRemoveProcessor(
                TSqlParser.Create_endpointContext.class,
                "create endpoint"));

        processors.add(new BaseRemoveProcessor(
                TSqlParser.Create_event_notificationContext.class,
                "create event notification"));

        processors.add(new BaseRemoveProcessor(
                TSqlParser.Create_external_libraryContext.class,
                "create external library"));

        processors.add(new BaseRemoveProcessor(
                TSqlParser.Create_external_resource_poolContext.class,
                "create external resource pool"));

        // The label of the Create_fulltext_catalogContext entry reads create external catalog.
        // Labels are free text and need not match the class.
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Create_fulltext_catalogContext.class,
                "create external catalog"));

        processors.add(new BaseRemoveProcessor(
                TSqlParser.Create_fulltext_stoplistContext.class,
                "create fulltext stoplist"));

        // Func_body_returns_with_optionContext, Create_index_includeContext and
        // Create_index_whereContext address clauses inside larger statements. An entry applies
        // only to nodes of its own class, not to the enclosing statement node.
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Func_body_returns_with_optionContext.class,
                "function with option"));

        processors.add(new BaseRemoveProcessor(
                TSqlParser.Create_index_includeContext.class,
                "include columns"));

        processors.add(new BaseRemoveProcessor(
                TSqlParser.Create_index_whereContext.class,
                "where search_contion"));

        processors.add(new BaseRemoveProcessor(
                TSqlParser.Create_master_key_azure_sqlContext.class,
                "create master key"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Create_master_key_sql_serverContext.class,
                "create master key"));
        // Message_statementContext carries the label create message type. Again, the class name
        // and the label differ, and the class decides which nodes the entry covers.
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Message_statementContext.class,
                "create message type"));

        // Create_or_alter_procedure_for_replicationContext is a clause-level context, registered
        // like the statement-level entries around it.
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Create_or_alter_procedure_for_replicationContext.class,
                "for replication"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Create_queueContext.class,
                "create queue"));

        processors.add(new BaseRemoveProcessor(
                TSqlParser.Create_remote_service_bindingContext.class,
                "create remote service binding"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Create_resource_poolContext.class,
                "create resource pool"));

        // Create_role_authorContext and Create_schema_denyContext below target parts of CREATE
        // ROLE and CREATE SCHEMA nodes, by class, with no condition.
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Create_role_authorContext.class,
                "authorization owner_name"));

        processors.add(new BaseRemoveProcessor(
                TSqlParser.Create_routeContext.class,
                "create route"));

        processors.add(new BaseRemoveProcessor(
                TSqlParser.Create_ruleContext.class,
                "create rule"));

        processors.add(new BaseRemoveProcessor(
                TSqlParser.Create_schema_denyContext.class,
                "create schema deny statement"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Create_search_property_listContext.class,
                "create search property list"));

        processors.add(new BaseRemoveProcessor(
                TSqlParser.Create_security_policyContext.class,
                "create security policy"));

        // Create_sequence_datatypeContext covers only the datatype part of a sequence definition,
        // per its class.
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Create_sequence_datatypeContext.class,
                "as datatype"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Create_server_auditContext.class,
                "create server audit"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Create_server_audit_specificationContext.class,
                "create server audit specification"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Create_serviceContext.class,
                "create service"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Create_statisticsContext.class,
                "create statistics"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Create_keyContext.class,
                "create key"));

        // Create_or_alter_dml_trigger_configContext has one label naming two forms, but it is a
        // single class with no lambda distinguishing them.
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Create_or_alter_dml_trigger_configContext.class,
                "(with append)|(not for replication)"));

        // Create_user_without_passwordContext and Create_user_azure_sql_dwContext share a label
        // but are separate classes. Both entries are needed.
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Create_user_without_passwordContext.class,
                "create user without password"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Create_user_azure_sql_dwContext.class,
                "create user without password"));
        // Create_view_with_attributeContext is matched on class alone.
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Create_view_with_attributeContext.class,
                "with view attribute"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Create_workload_groupContext.class,
                "create workload group"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Create_xml_indexContext.class,
                "create xml index"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Create_xml_schema_collectionContext.class,
                "create xml schema collection"));


        // Declare_set_cursor_common_partialContext is a partial cursor-declaration context. Its
        // label repeats the class-style name instead of a phrase.
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Declare_set_cursor_common_partialContext.class,
                "declare_set_cursor_common_partial"));
        // Table_system_timeContext is unconditional, so it is not limited to any statement type.
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Table_system_timeContext.class,
                "FOR SYSTEM_TIME"));

        // Updatetext_optionContext, Writetext_optionContext and Readtext_optionContext are three
        // classes, each with its own entry. They match option contexts, not whole statements.
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Updatetext_optionContext.class,
                "UPDATETEXT"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Writetext_optionContext.class,
                "WRITETEXT"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Readtext_optionContext.class,
                "READTEXT"));

        // Expression_collate_idContext and Result_sets_definition_collate_idContext carry the same
        // collate label. They are distinct classes, so each needs its own add call.
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Expression_collate_idContext.class,
                "collate <language>"));

        processors.add(new BaseRemoveProcessor(
                TSqlParser.Result_sets_definition_collate_idContext.class,
                "collate <language>"));

        //dbcc
        processors.add(new BaseRemoveProcessor(TSqlParser.Dbcc_clauseContext.class,
                "dbcc statement"));
        // Create_external_table_with_formatContext and Create_external_table_with_rejectContext
        // target option parts of an external-table definition.
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Create_external_table_with_formatContext.class,
                "format = <name>"));
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Create_external_table_with_rejectContext.class,
                "reject_options"));
        // The lambda compares the raw count of direct children, tokens and sub-rules alike, with
        // 2. A node with exactly 2 children yields false, and one with 3 or more yields true.
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Create_index_onContext.class,
                "on scheme(column)", (visitor, node) ->
                node.getChildCount() > 2));
        // Unlike the getParent-based entries, this test hands only the immediate parent, from
        // ParseTree.getParent(), to isNode with Create_indexContext. The node's own content is not
        // inspected.
        processors.add(new BaseRemoveProcessor(TSqlParser.Index_option_filestream_onContext.class
                , "filestream_on",
                (visitor, node) -> isNode(node.getParent(), TSqlParser.Create_indexContext.class)));
        //sqlserver新语法
        processors.add(new BaseRemoveProcessor(TSqlParser.Create_availability_groupContext.class
                , "create availability group"));
        // The database encryption key, database scoped credential, default, external data source,
        // external language and external file format entries are unconditional, one class each.
        processors.add(new BaseRemoveProcessor(TSqlParser.Create_database_encryption_keyContext.class
                , "create database encryption key"));
        processors.add(new BaseRemoveProcessor(TSqlParser.Create_database_scoped_credentialContext.class
                , "create database scoped credential"));
        processors.add(new BaseRemoveProcessor(TSqlParser.Create_defaultContext.class
                , "create default"));
        processors.add(new BaseRemoveProcessor(TSqlParser.Create_external_data_sourceContext.class
                , "create external data source"));
        processors.add(new BaseRemoveProcessor(TSqlParser.Create_external_languageContext.class
                , "create external language"));
        processors.add(new BaseRemoveProcessor(TSqlParser.Create_external_file_formatContext.class
                , "create file format"));

        // Create_external_table_as_selectContext is matched as a whole node, separate from the
        // external-table option entries above.
        processors.add(new BaseRemoveProcessor(TSqlParser.Create_external_table_as_selectContext.class,
                "create external table as select"));
        // Create_selective_xml_indexContext is the last entry, so it appears at the end of the
        // returned list.
        processors.add(new BaseRemoveProcessor(
                TSqlParser.Create_selective_xml_indexContext.class,
                "create selective xml index"));
        // The ArrayList is returned as is, without wrapping, so callers receive a modifiable list.
        return processors;
    }

    /**
     * The method returns false for any visitor, node and otherProcessorResult without reading
     * them. This object itself never asks to handle a node.
     */
    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        return false;
    }

    /**
     * The method returns null without using its arguments. Paired with needProcess returning
     * false, this class leaves node handling to the entries from getRuleProcessors.
     */
    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        return null;
    }
}
