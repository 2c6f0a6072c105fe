/*
 * Turns a T-SQL parse tree into SQL text for a different target dialect. Each visit method returns
 * a string, aggregateResult joins child strings in order, and visitTerminal puts the
 * hidden-channel text (whitespace, comments) in front of every token so the source layout
 * survives. Routine, trigger and function bodies go through processSqlClauses, which ends each
 * statement with a semicolon and a line break; DECLAREs met on the way are collected in declares
 * and written before BEGIN by the body visitor, which then clears them. Instance fields carry
 * context from node to node: temp-table and variable flags for EXECUTE IMMEDIATE wrapping,
 * sp_xml_preparedocument arguments for a later OPENXML query, the last opened cursor, and FOR XML
 * PATH state, so results depend on visiting order within one instance. Dropped source is kept as
 * line or block comments carrying a fixed marker.
 */
package com.norrolix.dts.core.syntax.sqlserver;

import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.syntax.sqlserver.processor.convert.PatindexProcessor;
import com.norrolix.dts.core.transformer.BaseMetaData;
import com.norrolix.dts.plugin.sqlserver.dm7.dialect.SQLServerDmDialectAdapter;

import dm.lexer.BaseNlex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.antlr.v4.runtime.BufferedTokenStream;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.misc.Interval;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNode;

import static com.norrolix.common.util.StringUtil.LINE_SEPARATOR;
import static java.lang.System.lineSeparator;

/**
 * Extends the generated base visitor with String results; a method not overridden here visits the
 * node's children and joins their text through aggregateResult, so syntax without a rule below is
 * copied through as written.
 */
public class SqlServerVisitor extends TSqlParserBaseVisitor<String> {
    /**
     * Stream the tree was parsed from; visitChannel looks up hidden tokens by index in it, so it
     * has to be the stream whose token indexes the tree's source intervals refer to.
     */
    private BufferedTokenStream tokens;
    /**
     * Declaration texts gathered while one body is visited, kept in first-seen order and
     * deduplicated by exact string; the procedure, trigger and function body visitors print them
     * before the body and then clear the list, so entries do not carry over into the next body.
     */
    private List<String> declares = new ArrayList<String>();
    private SQLServerDmDialectAdapter dialectAdapter;
    /**
     * Both values come from the arguments of the last sp_xml_preparedocument call, with a leading
     * @ rewritten by processAt and reserved words double-quoted; only when both are non-null does
     * visitQuery_specification turn OPENXML ... WITH into XMLTABLE, and sp_xml_removedocument sets
     * both back to null.
     */
    private String sp_xml_preparedocument_xmltext = null;
    private String sp_xml_preparedocument_xpath_namespaces = null;
    /**
     * Set by visitTable_name and visitFull_table_name when a temp table is seen; each DML or DDL
     * statement visitor resets it before visiting its children and reads it afterwards, so it
     * reflects only the statement just visited.
     */
    private boolean statmentHasTempTable = false;
    /**
     * Set by processAt on every variable rewrite and not reset anywhere in this class, so once one
     * variable has been seen, every later temp-table statement of this instance takes the re-visit
     * path in processTempTable.
     */
    private boolean statmentHasLocalId = false;
    /**
     * True only while processTempTable re-visits a statement; processAt then splices variables out
     * of the string as '||DM_x||', and the statement visitors skip their own processTempTable
     * call, so the wrapping happens once.
     */
    private boolean statmentAddExecute = false;
    /**
     * True while a DECLARE statement or a cursor declaration is visited; it stops processAt from
     * splicing variables, even during an EXECUTE IMMEDIATE re-visit.
     */
    private boolean declare = false;
    /**
     * From the private config; when true, a dbo schema qualifier (dbo, "dbo" or [dbo]) is dropped
     * from table, function and type names together with the child after it.
     */
    private boolean replaceDbo = false;
    /**
     * Cursors whose declaration opened an extra BEGIN block. A CLOSE of such a cursor writes the
     * matching END and removes its entry, and the procedure and trigger body visitors write one
     * END for each name still present, so every BEGIN opened this way gets closed.
     */
    private Map<String, Boolean> cursorFromTempMap = new HashMap<String, Boolean>();
    /**
     * Set by visitDeclare_set_cursor_common_partial when a LOCAL option is seen, and reset by
     * visitDeclare_cursor before each declaration it processes.
     */
    private boolean isLocalCursor = false;
    /**
     * From the private config; when true, statements touching temp tables are emitted as EXECUTE
     * IMMEDIATE strings and temp table names get one more '#'.
     */
    private boolean replaceTempStamentAsExecute = false;
    /**
     * True when there is no metadata or when the config does not ask to replace SELECT ... INTO
     * #temp; in that case such queries are passed through instead of becoming CREATE TABLE ... AS.
     */
    private boolean supportSelectIntoTmp = false;
    private String currOpenCursor = null;
    /**
     * True only during an INSERT whose WITH clause feeds a derived-table value. While it is set,
     * visitCommon_table_expression records CTE bodies in withMap and visitFull_table_name replaces
     * references to them with the body in parentheses; both are reset at the end of
     * visitInsert_statement.
     */
    private boolean withInsertSelect = false;
    private boolean needAddTemp = false;
    /**
     * Maps the raw CTE name text to its converted query; it is filled and cleared within a single
     * INSERT.
     */
    private Map<String, String> withMap = new HashMap<String, String>();
    /**
     * PATH argument text of the FOR XML PATH select being visited, null otherwise.
     * visitSelect_list reads it to build the xmlagg expression, and forXmlPathQueryCount counts
     * the query specifications visited in the meantime; a count above one leads to an outer
     * XMLAGG.
     */
    private String forXmlPath = null;
    private int forXmlPathQueryCount = 0;

    private TransformObject source;
    private TransformObject dest;
    /**
     * Optional callback from setFunc, applied to the first child of each table source item that is
     * a full table name; its Boolean result is not used here.
     */
    private Function<ParseTree, Boolean> func;

    /**
     * Placeholder statement written where the output would otherwise have no statement, e.g. an
     * empty procedure body or a label at the end of a block.
     */
    private final String EMPTY_SQL = "PRINT 'EMPTY SQL BY DM_DTS'";
    /**
     * Read once per instance from the convertSetSpecial property, default false; it decides
     * whether SET option statements are converted or turned into comments.
     */
    private final boolean convertSetSpecial = Constant.getPropertyBoolValue("convertSetSpecial", false);

    /**
     * metaData may be null: dbo removal and EXECUTE IMMEDIATE wrapping are then off, and SELECT
     * ... INTO #temp is passed through. The adapter supplies the data type map and the destination
     * quoting; source and dest supply the catalog and schema names to strip or replace.
     */
    public SqlServerVisitor(BaseMetaData metaData, SQLServerDmDialectAdapter dialectAdapter, TransformObject source, TransformObject dest,
                            BufferedTokenStream tokens) {
        this.dialectAdapter = dialectAdapter;
        this.source = source;
        this.dest = dest;
        this.tokens = tokens;
        this.replaceDbo = metaData != null ? metaData.getPrivateConfig().repaceDbo : false;
        this.replaceTempStamentAsExecute = metaData != null ? metaData.getPrivateConfig().replaceTempAsExecute : false;
        // supportSelectIntoTmp is the negation of replaceSelectIntoTmp. For example,
        // replaceSelectIntoTmp true gives false here, and SELECT ... INTO #t becomes CREATE TABLE
        // #t AS SELECT.
        this.supportSelectIntoTmp = (metaData == null || !metaData.getPrivateConfig().replaceSelectIntoTmp);
    }

    /**
     * Every token is preceded by the hidden text just before it, so comments and spacing from the
     * source reach the output; the end-of-file token contributes only that hidden text, never the
     * literal <EOF>.
     */
    @Override
    public String visitTerminal(TerminalNode node) {
        Interval interval = node.getSourceInterval();
        String channelMessage = visitChannel(interval);
        String text = node.getText();
        if (channelMessage != null && channelMessage != "") {
            if (text.equals("<EOF>"))
                return channelMessage;

            return new StringBuilder(channelMessage).append(text).toString();
        } else {
            if (text.equals("<EOF>"))
                return "";

            return text;
        }
    }

    /**
     * Children are joined in visiting order; a null side is treated as absent, and two nulls give
     * an empty string. Example: "SELECT" and " 1" give "SELECT 1".
     */
    @Override
    protected String aggregateResult(String aggregate, String nextResult) {
        if (aggregate == null&&nextResult == null) {
            return "";
        }
        if (aggregate == null) {
            return nextResult;
        } else if (nextResult == null) {
            return aggregate;
        } else {
            return new StringBuilder(aggregate).append(nextResult).toString();
        }
    }

    /**
     * Returns the hidden-channel tokens directly left of the token at the interval's stop index,
     * joined in order, or "" when there are none. For a one-token node start and stop are the same
     * token; for a longer node this is the text before its last token.
     */
    private String visitChannel(Interval interval) {
        String txt = "";
        int stop = interval.b;
        StringBuilder sb = null;
        // getHiddenTokensToLeft returns null rather than an empty list when no hidden tokens
        // precede that index, hence the null test.
        List<Token> cmtChannel = tokens.getHiddenTokensToLeft(stop);
        if (cmtChannel != null) {
            sb = new StringBuilder();
            for (int i = 0; i < cmtChannel.size(); i++) {
                Token cmt = cmtChannel.get(i);
                if (cmt != null) {
                    txt = cmt.getText();
                    sb.append(txt);
                }
            }
            return sb.toString();
        } else {
            return "";
        }
    }

    /**
     * Runs only when WITH procedure options are present. Output order: nothing for the head, then
     * WITH ENCRYPTION for each ENCRYPTION option, then the parameter list in parentheses, then all
     * options again inside a block comment, then the remaining children from index 3 on.
     */
    @Override
    public String visitCreate_or_alter_procedure(TSqlParser.Create_or_alter_procedureContext ctx) {
        if (ctx.with_procedure_options() == null) {
            return super.visitCreate_or_alter_procedure(ctx);
        }
        StringBuilder sb = new StringBuilder();
        sb.append(visitCreate_or_alter_procedure_head(ctx.create_or_alter_procedure_head()));

        TSqlParser.With_procedure_optionsContext wpoCtx = ctx.with_procedure_options();
        for (TSqlParser.Procedure_optionContext poc : wpoCtx.procedure_option()) {
            if (poc.ENCRYPTION() != null) {
                // Each ENCRYPTION option is preceded by its own copy of the WITH keyword,
                // including that keyword's hidden text.
                sb.append(visitTerminal(wpoCtx.WITH())).append(visit(poc));
            }
        }

        sb.append(visitCreate_or_alter_procedure_param(ctx.create_or_alter_procedure_param()));
        sb.append(addBlockDtsComment(visitWith_procedure_options(wpoCtx)));

        for (int i = 3; i < ctx.getChildCount(); i++) {
            ParseTree child = ctx.getChild(i);
            sb.append(visit(child));
        }
        return sb.toString();
    }

    /**
     * The CREATE/ALTER head of procedures, functions, triggers and views produces no text, not
     * even its hidden text, so this visitor's output for these objects starts after the head.
     */
    @Override
    public String visitCreate_or_alter_procedure_head(TSqlParser.Create_or_alter_procedure_headContext ctx) {
        return "";
    }

    @Override
    public String visitCreate_or_alter_function_head(TSqlParser.Create_or_alter_function_headContext ctx) {
        return "";
    }

    @Override
    public String visitCreate_or_alter_trigger_head(TSqlParser.Create_or_alter_trigger_headContext ctx) {
        return "";
    }

    @Override
    public String visitCreate_or_alter_dml_trigger_head(TSqlParser.Create_or_alter_dml_trigger_headContext ctx) {
        return "";
    }

    @Override
    public String visitCreate_view_head(TSqlParser.Create_view_headContext ctx) {
        return "";
    }

    /**
     * Bracketed identifiers become double-quoted, e.g. [Order Id] becomes "Order Id"; anything
     * else is kept as written. The hidden text before the identifier comes first.
     */
    @Override
    public String visitId_(TSqlParser.Id_Context ctx) {
        String str = ctx.getText();
        if (str.startsWith("[") && str.endsWith("]")) {
            str = ("\"" + str.substring(1, str.length() - 1) + "\"");
        }

        return new StringBuilder(visitChannel(ctx)).append(str).toString();
    }

    /**
     * Reserved-word test of the target lexer; callers wrap an identifier in double quotes when it
     * returns true. It is protected, so a subclass can override it.
     */
    protected boolean isDmKeyWordReserved(String id) {
        return BaseNlex.nlex_is_keyword_reserved_2(id);
    }

    @Override
    public String visitTable_alias(TSqlParser.Table_aliasContext ctx) {
        return super.visitTable_alias(ctx);
    }

    /**
     * The identifier is the last child; when it is a reserved word it is written as "name" from
     * its raw text, after the earlier children. Hidden text from the node's start is added only
     * when the identifier is the only child.
     */
    @Override
    public String visitInsert_column_id(TSqlParser.Insert_column_idContext ctx) {
        int id_Index = ctx.getChildCount() - 1;
        if (isDmKeyWordReserved(ctx.getChild(id_Index).getText())) {
            StringBuilder str = new StringBuilder();
            if (id_Index == 0) {
                str.append(visitChannel(ctx));
            }
            for (int i = 0; i < ctx.getChildCount() - 1; i++) {
                str.append(super.visit(ctx.getChild(i)));
            }
            str.append("\"");
            str.append(ctx.getChild(id_Index).getText());
            str.append("\"");
            return str.toString();
        } else {
            return super.visitInsert_column_id(ctx);
        }
    }

    /**
     * A column whose name is a reserved word gets that name double-quoted from its raw text, with
     * the definition's hidden text first and the remaining children visited as usual; any other
     * column definition takes the default path.
     */
    @Override
    public String visitColumn_definition(TSqlParser.Column_definitionContext ctx) {
        if ((ctx.getChild(0) instanceof TSqlParser.Id_Context)) {
            if (isDmKeyWordReserved(ctx.getChild(0).getText())) {
                StringBuilder str = new StringBuilder();
                str.append(visitChannel(ctx));
                str.append("\"");
                str.append(ctx.getChild(0).getText());
                str.append("\"");
                for (int i = 1; i < ctx.getChildCount(); i++) {
                    str.append(super.visit(ctx.getChild(i)));
                }
                return str.toString();
            } else {
                return super.visitColumn_definition(ctx);
            }
        } else {
            return super.visitColumn_definition(ctx);
        }
    }

    /**
     * PRIMARY KEY and UNIQUE constraints are rebuilt: the optional CONSTRAINT name is kept, a
     * clustered option is moved in front, and key options are appended when they produce text.
     * Example: CONSTRAINT pk PRIMARY KEY CLUSTERED gives CONSTRAINT pk CLUSTER PRIMARY KEY, and
     * NONCLUSTERED gives NOT CLUSTER in that spot.
     */
    @Override
    public String visitColumn_constraint(TSqlParser.Column_constraintContext ctx) {
        if (ctx.PRIMARY() != null || ctx.UNIQUE() != null) {
            StringBuilder sb = new StringBuilder();
            if (ctx.CONSTRAINT() != null) {
                if (ctx.constraint != null) {
                    sb.append(visitTerminal(ctx.CONSTRAINT())).append(visitId_(ctx.constraint));
                }
            }
            if (ctx.PRIMARY() != null) {
                if (ctx.clustered() != null) {
                    if (ctx.clustered().CLUSTERED() != null) {
                        sb.append(" CLUSTER");
                    } else {
                        sb.append(" NOT CLUSTER");
                    }
                }
                // KEY is appended through its toString, which for an ANTLR terminal is the token
                // text, so its hidden text is not included.
                sb.append(visitTerminal(ctx.PRIMARY())).append(" ").append(ctx.KEY());
            } else {
                // UNIQUE CLUSTERED becomes CLUSTER UNIQUE KEY; a UNIQUE without a clustered
                // option, or with any other clustered keyword, keeps only UNIQUE and drops that
                // keyword.
                if (ctx.clustered() != null && ctx.clustered().CLUSTERED() != null) {
                    sb.append(" CLUSTER").append(visitTerminal(ctx.UNIQUE())).append(" KEY");
                } else {
                    sb.append(visitTerminal(ctx.UNIQUE()));
                }
            }

            // Options are visited through the base class and appended only when non-empty, so
            // absent options add nothing.
            String optionString = super.visitPrimary_key_options(ctx.primary_key_options());
            if (StringUtil.isNotEmpty(optionString)) {
                sb.append(optionString);
            }

            return sb.toString();
        } else {
            return super.visitColumn_constraint(ctx);
        }
    }

    /**
     * An identifier alias that is a reserved word is double-quoted from its raw text; a
     * string-literal alias becomes a quoted identifier, e.g. 'Total' and N'Total' both become
     * "Total". Other identifier aliases keep the default output.
     */
    @Override
    public String visitColumn_alias(TSqlParser.Column_aliasContext ctx) {

        if ((ctx.getChild(0) instanceof TSqlParser.Id_Context)) {
            if (isDmKeyWordReserved(ctx.getText())) {
                return new StringBuilder(visitChannel(ctx)).append("\"").append(ctx.getText()).append("\"").toString();
            } else {
                return super.visitColumn_alias(ctx);
            }
        } else {
            String str = ctx.getText();
            if (str.startsWith("'") && str.endsWith("'")) {
                str = ("\"" + str.substring(1, str.length() - 1) + "\"");
            }

            // This check runs on the original text, because a plain '...' alias has already been
            // converted by then and no longer starts with N.
            if (str.toLowerCase().startsWith("n'") && str.endsWith("'")) {
                str = ("\"" + str.substring(2, str.length() - 1) + "\"");
            }
            return new StringBuilder(visitChannel(ctx)).append(str).toString();
        }
    }

    /**
     * Table hints such as WITH (NOLOCK) are replaced by one space, which drops both the hints and
     * their hidden text.
     */
    @Override
    public String visitWith_table_hints(TSqlParser.With_table_hintsContext ctx) {
        return " ";
    }

    /**
     * The type name is first unwrapped from quotes or brackets, then looked up upper-cased in the
     * adapter's map; unmapped names keep their case. Example: [nvarchar](max) looks up NVARCHAR,
     * and processDataTypeMax later turns the (max) suffix into (8188).
     */
    @Override
    public String visitData_type(TSqlParser.Data_typeContext ctx) {
        String dataType = ctx.getChild(0).getText();

        if ((dataType.startsWith("\"") && dataType.endsWith("\"")) || (dataType.startsWith("[") && dataType.endsWith("]"))) {
            dataType = dataType.substring(1, dataType.length() - 1);
        }

        Map<String, String> dataTypeMap = dialectAdapter.getDataTypeMap();
        if (dataTypeMap.containsKey(dataType.toString().toUpperCase())) {
            dataType = dataTypeMap.get(dataType.toString().toUpperCase());
        }

        // The IDENTITY test runs on the mapped name, so a small integer identity column is widened
        // to INT only when the mapped name is smallint, tinyint or byte.
        if (ctx.IDENTITY() != null
                && (dataType.equalsIgnoreCase("smallint")
                || dataType.equalsIgnoreCase("tinyint")
                || dataType.equalsIgnoreCase("byte")
        )
        ) {
            dataType = "INT";
        }

        StringBuilder fullDataType = new StringBuilder();
        // A space always goes between the hidden text and the type, so the type stays separate
        // from the previous token even when there is no hidden text.
        fullDataType.append(visitChannel(ctx.getChild(0))).append(" ")
                .append(dataType);

        for (int i = 1; i < ctx.getChildCount(); i++) {
            fullDataType.append(super.visit(ctx.getChild(i)));
        }
        return processDataTypeMax(fullDataType.toString());
    }

    /**
     * A case-insensitive "(max)" at the very end is replaced by "(8188)", e.g. " VARCHAR(MAX)"
     * becomes " VARCHAR(8188)". Spaces inside the parentheses or any text after them prevent the
     * match, and the text is then returned unchanged.
     */
    private String processDataTypeMax(String datatype) {
        if (datatype.toLowerCase().endsWith("(max)")) {
            return datatype.substring(0, datatype.length() - "(max)".length()) + "(8188)";
        } else {
            return datatype;
        }
    }

    /**
     * Child 0 is replaced by RETURN, dropping its hidden text, and all later children are copied
     * through the visitor, so the return type and body keep their form.
     */
    @Override
    public String visitFunc_body_returns_table(TSqlParser.Func_body_returns_tableContext ctx) {
        StringBuilder text = new StringBuilder();
        text.append(" RETURN");
        for (int i = 1; i < ctx.getChildCount(); i++) {
            text.append(super.visit(ctx.getChild(i)));
        }
        return text.toString();
    }

    /**
     * Same rewrite for scalar functions: child 0 becomes RETURN and the rest is visited as usual.
     */
    @Override
    public String visitFunc_body_returns_scalar(TSqlParser.Func_body_returns_scalarContext ctx) {
        StringBuilder text = new StringBuilder();
        text.append(" RETURN");
        for (int i = 1; i < ctx.getChildCount(); i++) {
            text.append(super.visit(ctx.getChild(i)));
        }
        return text.toString();
    }

    /**
     * The name becomes " INSTR", so hidden text before it is not kept. INSTR takes the searched
     * string first, so the first two arguments (children 2 and 4) change places.
     */
    @Override
    public String visitCHARINDEX(TSqlParser.CHARINDEXContext ctx) {
        StringBuilder text = new StringBuilder(" INSTR");
        for (int i = 1; i < ctx.getChildCount(); i++) {
            // Trace: the children are name (0), '(' (1), first argument (2), ',' (3), second
            // argument (4), then the rest. At i=2 child 4 is emitted and at i=4 child 2, so
            // CHARINDEX('a', s) gives INSTR( s,'a'), with each argument's hidden text moving with
            // it; a third start argument stays third.
            text.append(super.visit(ctx.getChild(i == 2 ? 4 : i == 4 ? 2 : i)));
        }
        return text.toString();
    }

    @Override
    public String visitProcedure_param(TSqlParser.Procedure_paramContext ctx) {
        if (ctx.getChildCount() < 3) {
            return super.visitProcedure_param(ctx);
        }
        String as = ctx.getChild(1).getText();
        String type_and_def = "";
        String mode = "";
        String modeComment = "";
        if (as.equalsIgnoreCase("as")) {
            type_and_def = super.visit(ctx.getChild(2));
            // A mode node with empty text can still carry hidden text, such as a trailing comment;
            // that text is moved after the type instead of taking the mode's place.
            if (StringUtil.isEmpty(ctx.getChild(3).getText())) {
                mode = "";
                modeComment = super.visit(ctx.getChild(3));
            } else {
                mode = super.visit(ctx.getChild(3));
                modeComment = "";
            }
        } else {
            type_and_def = super.visit(ctx.getChild(1));
            if (StringUtil.isEmpty(ctx.getChild(2).getText())) {
                mode = "";
                modeComment = super.visit(ctx.getChild(2));
            } else {
                mode = super.visit(ctx.getChild(2));
                modeComment = "";
            }
        }
        StringBuilder text = new StringBuilder();
        // The name is visited, so visitLocal_id applies the DM_ prefix, and then trimmed; single
        // spaces are put between the parts.
        String name = super.visit(ctx.getChild(0)).trim();

        text.append(" ").append(name);
        if (StringUtil.isNotEmpty(mode)) {
            text.append(" ").append(mode);
        }
        text.append(" ").append(type_and_def);
        if (StringUtil.isNotEmpty(modeComment)) {
            text.append(" ").append(modeComment);
        }
        return text.toString();
    }

    /**
     * OUTPUT becomes OUT and READONLY becomes IN, ignoring case; any other mode keeps its text.
     * The hidden text before the mode comes first.
     */
    @Override
    public String visitProcedure_param_mode(TSqlParser.Procedure_param_modeContext ctx) {
        String str = ctx.getText();
        if (str.equalsIgnoreCase("output")) {
            str = "OUT";
        }
        if (str.equalsIgnoreCase("readonly")) {
            str = "IN";
        }
        return new StringBuilder(visitChannel(ctx.getSourceInterval())).append(str).toString();
    }

    /**
     * The statement is visited once. An EXECUTE AS clause turns the whole result into a block
     * comment, and a GRANT inside a procedure body becomes EXECUTE IMMEDIATE '...'; outside a
     * body, GRANT is kept as written.
     */
    @Override
    public String visitSecurity_statement(TSqlParser.Security_statementContext ctx) {
        String text = super.visitSecurity_statement(ctx);
        if (ctx.execute_clause() != null) {
            return addBlockDtsComment(text);
        }
        if (ctx.GRANT() != null) {
            ParseTree parent = ctx.getParent();
            // Walks up the parents until it reaches a procedure body or runs past the root; a null
            // result means the GRANT is not inside a procedure body.
            while (parent != null && !(parent instanceof TSqlParser.Create_or_alter_procedure_bodyContext)) {
                parent = parent.getParent();
            }

            if (parent != null) {
                return new StringBuilder("EXECUTE IMMEDIATE '").append(text).append("'").toString();
            } else {
                return text;
            }

        }
        return text;
    }

    /**
     * EXECUTE AS in a body is replaced by a line comment holding its text.
     */
    @Override
    public String visitExecute_body_as(TSqlParser.Execute_body_asContext ctx) {
        return removeStatement(ctx);
    }

    // exec sp_xml_preparedocument @idoc OUTPUT ,@xmltext

    @Override
    public String visitExecute_statement(TSqlParser.Execute_statementContext ctx) {
        // The first child of the execute body decides the form: a string body gives EXECUTE
        // IMMEDIATE, a non-empty return-value form is copied, a terminal whose visited text
        // contains AS is left as a comment, and anything else becomes a CALL. Within the CALL
        // case, sp_executesql, sp_xml_preparedocument and sp_xml_removedocument are matched by
        // name before the generic copy.
        StringBuilder text = new StringBuilder();
        text.append(visitChannel(ctx));
        // Child 1 is the execute body; its child 0 and, for procedure calls, its child 1 (the
        // procedure name) are the nodes inspected below.
        ParseTree identityNode = ctx.getChild(1).getChild(0);
        if (identityNode instanceof TSqlParser.Execute_body_stringContext) {
            text.append(" EXECUTE IMMEDIATE ");
            for (int i = 1; i < ctx.getChildCount(); i++) {
                text.append(super.visit(ctx.getChild(i)));
            }
        } else if (identityNode instanceof TSqlParser.Execute_body_returnContext && StringUtil.isNotEmpty(identityNode.getText())) {
            for (int i = 1; i < ctx.getChildCount(); i++) {
                text.append(super.visit(ctx.getChild(i)));
            }
        } else if (identityNode instanceof TerminalNode && visit(identityNode).toUpperCase().contains("AS")) {
            return removeStatement(ctx);
        } else {
            text.append(" CALL ");
            if (ctx.getChild(1).getChild(1) instanceof TSqlParser.Func_proc_name_server_database_schemaContext
                    && ctx.getChild(1).getChild(1).getText().trim().equalsIgnoreCase("sp_executesql")) {
                // sp_executesql becomes EXECUTE IMMEDIATE with the first argument's child 0 as the
                // statement and, when that argument has more children, those from index 2 on after
                // USING; child 1 is skipped and the CALL text built so far is discarded. Example:
                // EXEC sp_executesql @sql gives EXECUTE IMMEDIATE DM_sql.
                StringBuilder sb = new StringBuilder();
                sb.append(" EXECUTE IMMEDIATE ");
                TSqlParser.Execute_statement_argsContext esasCtx = ctx.execute_body().execute_statement_args();
                TSqlParser.Execute_statement_argContext esaCtx = esasCtx.execute_statement_arg();
                if (esaCtx != null) {
                    sb.append(super.visit(esaCtx.getChild(0)).trim());
                    if (esaCtx.getChildCount() > 2) {
                        sb.append(" USING ");
                        for (int i = 2; i < esaCtx.getChildCount(); i++) {
                            ParseTree child = esaCtx.getChild(i);
                            sb.append(visit(child));
                        }
                    }
                    return sb.toString();
                } else {
                    text.append("sp_executesql");
                }
            }

            if (ctx.getChild(1).getChild(1) instanceof TSqlParser.Func_proc_name_server_database_schemaContext
                    && ctx.getChild(1).getChild(1).getText().trim().equalsIgnoreCase("sp_xml_preparedocument")) {

                // The call produces no SQL: child 0 of the first argument node is stored in
                // sp_xml_preparedocument_xmltext and child 2 in
                // sp_xml_preparedocument_xpath_namespaces, e.g. @xmltext becomes DM_xmltext, and
                // the statement is left as a line comment.
                TSqlParser.Execute_statement_argContext args = (TSqlParser.Execute_statement_argContext) ctx
                        .getChild(1).getChild(2).getChild(0);
                if (args.getChildCount() >= 1) {
                    sp_xml_preparedocument_xmltext = args.getChild(0).getText();
                    if (sp_xml_preparedocument_xmltext.startsWith("@")) {
                        sp_xml_preparedocument_xmltext = processAt(sp_xml_preparedocument_xmltext);
                    }
                    if (isDmKeyWordReserved(sp_xml_preparedocument_xmltext)) {
                        sp_xml_preparedocument_xmltext = "\"" + sp_xml_preparedocument_xmltext + "\"";
                    }

                }

                if (args.getChildCount() >= 3) {
                    sp_xml_preparedocument_xpath_namespaces = args.getChild(2).getText();
                    if (sp_xml_preparedocument_xpath_namespaces.startsWith("@")) {
                        sp_xml_preparedocument_xpath_namespaces = processAt(sp_xml_preparedocument_xpath_namespaces);
                    }
                    if (isDmKeyWordReserved(sp_xml_preparedocument_xpath_namespaces)) {
                        sp_xml_preparedocument_xpath_namespaces = "\"" + sp_xml_preparedocument_xpath_namespaces + "\"";
                    }

                }

                return removeStatement(ctx);
            } else if (ctx.getChild(1).getChild(1) instanceof TSqlParser.Func_proc_name_server_database_schemaContext
                    && ctx.getChild(1).getChild(1).getText().trim().equalsIgnoreCase("sp_xml_removedocument")) {
                // Clearing both fields ends the OPENXML rewrite, so queries after
                // sp_xml_removedocument are converted normally.
                sp_xml_preparedocument_xmltext = null;
                sp_xml_preparedocument_xpath_namespaces = null;
                return removeStatement(ctx);
            } else {
                // Ordinary procedure call: everything after CALL is the visited execute body,
                // whose argument list is put in parentheses by visitExecute_statement_args.
                for (int i = 1; i < ctx.getChildCount(); i++) {
                    text.append(super.visit(ctx.getChild(i)));
                }
            }
        }
        return text.toString();
    }

    @Override
    public String visitExecute_statement_arg_named(TSqlParser.Execute_statement_arg_namedContext ctx) {
        // "@p = value" becomes "p => value" in named notation, so the name decides the binding.
        // Child 1 of the execute_body above is the name; sp_executesql's arguments keep the value
        // alone.
        if (ctx.getParent().getParent().getParent().getChild(1).getText().trim().equalsIgnoreCase("sp_executesql")) {
            return new StringBuilder(visitChannel(ctx.getSourceInterval())).append(super.visit(ctx.getChild(2))).toString();
        }
        // Example: @p = 5 gives DM_p => 5, because the name goes through visitLocal_id and the
        // hidden text before '=' stays in front of =>.
        return new StringBuilder(super.visit(ctx.getChild(0))).append(visitChannel(ctx.getChild(1))).append("=>").append(super.visit(ctx.getChild(2))).toString();
    }

    /**
     * The first and last children are reduced to their hidden text and the middle is visited, so
     * for EXEC ('SELECT 1') only 'SELECT 1' remains, which visitExecute_statement places after
     * EXECUTE IMMEDIATE.
     */
    @Override
    public String visitExecute_body_string(TSqlParser.Execute_body_stringContext ctx) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < ctx.getChildCount(); i++) {
            if (i == 0 || i == ctx.getChildCount() - 1) {
                text.append(visitChannel(ctx.getChild(i)));
            } else {
                text.append(super.visit(ctx.getChild(i)));
            }
        }
        return text.toString();
    }

    @Override
    public String visitBUILT_IN_FUNC(TSqlParser.BUILT_IN_FUNCContext ctx) {
        String text = ctx.getText();
        if (text.startsWith("@@")) {
            if (text.equalsIgnoreCase("@@TRANCOUNT")) {
                return new StringBuilder(addToComment("@@TRANCOUNT", "1")).append(" 1 ").toString();
            } else if (text.equalsIgnoreCase("@@ROWCOUNT")) {
                return new StringBuilder(addToComment("@@ROWCOUNT","SQL%ROWCOUNT")).append(" SQL%ROWCOUNT ").toString();
            } else {
                return super.visitBUILT_IN_FUNC(ctx);
            }
        }
        return super.visitBUILT_IN_FUNC(ctx);
    }

    @Override
    public String visitLocal_id(TSqlParser.Local_idContext ctx) {
        String text = ctx.getText();
        if (text.startsWith("@@")) {
            text = text.substring(1);
        }
        text = processAt(text);
        if (needAddTemp) {
            text = "#" + text;
        }
        return new StringBuilder(visitChannel(ctx.getSourceInterval())).append(text).toString();
    }

    @Override
    public String visitPredicate(TSqlParser.PredicateContext ctx) {
        if (currOpenCursor == null) {
            return super.visitPredicate(ctx);
        } else {
            if (ctx.getChild(0) instanceof TSqlParser.ExpressionContext) {
                if (ctx.getChildCount() > 2) {
                    if (ctx.getChild(1) instanceof TSqlParser.Comparison_operatorContext) {
                        if (ctx.getChild(0).getText().equalsIgnoreCase("@@fetch_status")) {
                            if (ctx.getChild(2).getText().equalsIgnoreCase("0") || ctx.getChild(2).getText().equalsIgnoreCase("-1")) {
                                if (ctx.getChild(1).getText().equals("=") && ctx.getChild(2).getText().equalsIgnoreCase("0")) {
                                    // Example: after OPEN c, WHILE @@fetch_status = 0 gets the
                                    // condition c%FOUND, with the cursor text carrying its own
                                    // hidden space.
                                    return new StringBuilder(addToComment("@@fetch_status=0",currOpenCursor+"%FOUND"))
                                            .append(currOpenCursor).append("%FOUND").toString();
                                } else if (ctx.getChild(1).getText().equals("=") && ctx.getChild(2).getText().equalsIgnoreCase("-1")) {
                                    return new StringBuilder(addToComment("@@fetch_status=-1",currOpenCursor+"%NOTFOUND")).append(currOpenCursor).append("%NOTFOUND").toString();
                                } else {
                                    // From here on, predicates are not rewritten until the next
                                    // OPEN sets a cursor again.
                                    currOpenCursor = null;
                                }
                            }
                        }
                    }
                }
            }
        }
        return super.visitPredicate(ctx);
    }

    @Override
    public String visitFETCH_STATUS(TSqlParser.FETCH_STATUSContext ctx) {
        return super.visitFETCH_STATUS(ctx);
    }

    @Override
    public String visitFetch_cursor(TSqlParser.Fetch_cursorContext ctx) {
        if (ctx.FROM() != null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < ctx.getChildCount(); i++) {
                ParseTree child = ctx.getChild(i);
                if (!child.equals(ctx.FROM())) {
                    sb.append(visit(child));
                }
            }
            return sb.toString();
        }
        return super.visitFetch_cursor(ctx);

    }

    /**
     * An AS node with empty text means the source had no AS; " AS" is inserted after its hidden
     * text, so the function body is always introduced by AS.
     */
    @Override
    public String visitCreate_or_alter_function_as(TSqlParser.Create_or_alter_function_asContext ctx) {
        if (StringUtil.isNotEmpty(ctx.getText())) {
            return super.visitCreate_or_alter_function_as(ctx);
        }
        return new StringBuilder(visitChannel(ctx.getSourceInterval())).append(" AS").toString();
    }

    /**
     * A non-empty function body goes through processSqlClauses with removeBlock true, so an outer
     * BEGIN ... END around it is unwrapped and every statement ends with a semicolon.
     */
    @Override
    public String visitCreate_or_alter_func_body(TSqlParser.Create_or_alter_func_bodyContext ctx) {
        if (ctx.getChildCount() == 0) {
            return super.visitCreate_or_alter_func_body(ctx);
        } else {
            return processSqlClauses(ctx, true);
        }
    }

    /**
     * UPDATE(col) inside a trigger becomes UPDATING(col); the UPDATE keyword's hidden text is
     * dropped along with it.
     */
    @Override
    public String visitTrigger_update_function(TSqlParser.Trigger_update_functionContext ctx) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ctx.getChildCount(); i++) {
            ParseTree child = ctx.getChild(i);
            if (child.equals(ctx.UPDATE())) {
                sb.append(" UPDATING");
            } else {
                sb.append(visit(child));
            }
        }
        return sb.toString();
    }

    /**
     * Statements are converted first, because that pass fills declares and cursorFromTempMap. The
     * output is the collected declarations, BEGIN, the statements, one END for each cursor block
     * still open, and a final END; afterwards both collections are cleared for the next body.
     */
    @Override
    public String visitCreate_or_alter_trigger_body(TSqlParser.Create_or_alter_trigger_bodyContext ctx) {
        StringBuilder text = new StringBuilder();
        text.append(" ");
        String statements = processSqlClauses(ctx, true);
        for (String declare : declares) {
            text.append(declare).append(LINE_SEPARATOR);
        }
        declares.clear();
        text.append(" BEGIN").append(LINE_SEPARATOR);
        text.append(statements);
        // Cursors closed inside the body have already removed their entries, so only blocks left
        // open get an END here; HashMap order affects only the order of the END CURSOR comments.
        for (Map.Entry<String, Boolean> entry : cursorFromTempMap.entrySet()) {
            text.append(LINE_SEPARATOR).append("END;").append(addLineDtsComment(new StringBuilder("END CURSOR ").append(entry.getKey()).toString()));
        }
        cursorFromTempMap.clear();
        text.append(" ").append("END;").append(LINE_SEPARATOR);
        return text.toString();
    }

    /**
     * The body is visited before declares is read, so the declarations found inside it are printed
     * ahead of it; no BEGIN is added here. The list is cleared afterwards.
     */
    @Override
    public String visitFunc_body_returns_scalar_body(TSqlParser.Func_body_returns_scalar_bodyContext ctx) {
        StringBuilder text = new StringBuilder();
        String body = super.visitFunc_body_returns_scalar_body(ctx);

        text.append(" ");
        for (String declare : declares) {
            text.append(declare).append(LINE_SEPARATOR);
        }

        text.append(body);
        declares.clear();
        return text.toString();
    }

    /**
     * Same as the scalar case: the body is visited first, then its collected declarations are
     * printed before it and the list is cleared.
     */
    @Override
    public String visitFunc_body_returns_table_body(TSqlParser.Func_body_returns_table_bodyContext ctx) {
        StringBuilder text = new StringBuilder();
        String body = super.visitFunc_body_returns_table_body(ctx);

        text.append(" ");
        for (String declare : declares) {
            text.append(declare).append(LINE_SEPARATOR);
        }
        text.append(body);
        declares.clear();
        return text.toString();
    }

    /**
     * A semicolon is appended only when the trimmed return text does not already end with one, so
     * the statement is terminated exactly once.
     */
    @Override
    public String visitFunc_body_returns_scalar_return(TSqlParser.Func_body_returns_scalar_returnContext ctx) {
        String str = super.visitFunc_body_returns_scalar_return(ctx);
        if (!str.trim().endsWith(";")) {
            return str + ";";
        } else {
            return str;
        }
    }

    @Override
    public String visitFunc_body_returns_table_return(TSqlParser.Func_body_returns_table_returnContext ctx) {
        String str = super.visitFunc_body_returns_table_return(ctx);
        if (!str.trim().endsWith(";")) {
            return str + ";";
        } else {
            return str;
        }
    }

    /**
     * An empty body still yields a BEGIN ... END block holding only the EMPTY_SQL placeholder.
     * Otherwise the layout matches visitCreate_or_alter_trigger_body: declarations, BEGIN,
     * statements, ENDs for open cursor blocks, END.
     */
    @Override
    public String visitCreate_or_alter_procedure_body(TSqlParser.Create_or_alter_procedure_bodyContext ctx) {
        StringBuilder text = new StringBuilder();
        if (ctx.getChildCount() == 0) {
            text.append(lineSeparator());
            text.append("BEGIN").append(lineSeparator());
            text.append(EMPTY_SQL).append(";").append(lineSeparator());
            text.append("END;");
            return text.toString();
        }
        text.append(" ");
        String statements = processSqlClauses(ctx, true);
        for (String declare : declares) {
            text.append(declare).append(LINE_SEPARATOR);
        }
        declares.clear();
        text.append(" BEGIN").append(LINE_SEPARATOR);
        text.append(statements);
        for (Map.Entry<String, Boolean> entry : cursorFromTempMap.entrySet()) {
            text.append(LINE_SEPARATOR).append("END;").append(addLineDtsComment(new StringBuilder("END CURSOR ").append(entry.getKey()).toString()));
        }
        cursorFromTempMap.clear();
        text.append(" ").append("END;").append(LINE_SEPARATOR);
        return text.toString();
    }

    @Override
    public String visitReturn_statement(TSqlParser.Return_statementContext ctx) {
        return super.visitReturn_statement(ctx);
    }

    /**
     * Converts each child statement and ends it with a semicolon and a line break. A BEGIN ... END
     * block child is inlined: its body recurses with removeBlock false, so nested blocks keep
     * their own BEGIN and END, while with removeBlock true the block's first child is skipped and
     * a trailing ";" and then "end" are cut off. Example: BEGIN SELECT 1 END gives " SELECT 1;"
     * and a line break.
     */
    protected String processSqlClauses(ParseTree ctx, boolean removeBlock) {
        StringBuilder statment = new StringBuilder();
        for (int i = 0; i < ctx.getChildCount(); i++) {
            if ((ctx.getChild(i).getChild(0) instanceof TSqlParser.Cfl_statementContext)
                    && (ctx.getChild(i).getChild(0).getChild(0) instanceof TSqlParser.Block_statementContext)) {
                TSqlParser.Block_statementContext block = (TSqlParser.Block_statementContext) ctx.getChild(i).getChild(0).getChild(0);
                StringBuilder blockStr = new StringBuilder();
                int j = 0;
                if (removeBlock) {
                    j = 1;
                }
                for (; j < block.getChildCount(); j++) {
                    if (block.getChild(j) instanceof TSqlParser.Block_statement_bodyContext) {
                        blockStr.append(processSqlClauses(block.getChild(j), false));
                    } else {
                        blockStr.append(super.visit(block.getChild(j)));
                    }
                }
                String blockStr2 = blockStr.toString().trim();
                if (removeBlock) {
                    if (blockStr2.endsWith(";")) {
                        blockStr2 = blockStr2.substring(0, blockStr2.length() - 1).trim();
                    }
                    // The cut compares the last three characters ignoring case and happens after a
                    // trailing semicolon has been removed, e.g. "x; END;" becomes "x;".
                    if (blockStr2.toLowerCase().endsWith("end")) {
                        blockStr2 = blockStr2.substring(0, blockStr2.length() - 3).trim();
                    }
                }

                statment.append(" ").append(blockStr2);
                // A semicolon is added only when the block produced text that does not already end
                // with one, so an empty block adds just a space and a line break.
                if (!blockStr2.trim().endsWith(";") && StringUtil.isNotEmpty(blockStr2.trim())) {
                    statment.append(";");
                }
                statment.append(LINE_SEPARATOR);
            } else {
                String str = super.visit(ctx.getChild(i));
                statment.append(str);
                // Every non-block statement also gets a semicolon if it is missing.
                if (!str.trim().endsWith(";")) {
                    statment.append(";");
                }
                statment.append(LINE_SEPARATOR);
            }
        }
        return statment.toString();
    }

    /**
     * Only child 0 is visited and a missing semicolon is added. If the statement produced no text,
     * leaving just ";", the original text is written as a line comment instead, so dropped syntax
     * stays visible.
     */
    @Override
    public String visitSql_clauses(TSqlParser.Sql_clausesContext ctx) {
        StringBuilder text = new StringBuilder();

        text.append(super.visit(ctx.getChild(0)));
        if (!text.toString().trim().endsWith(";")) {
            text.append(";");
        }
        if (text.toString().equals(";")) {
            return addLineDtsComment(ctx.getText());
        }
        return text.toString();
    }

    /**
     * Pattern shared by the statement visitors below: reset the temp flag, visit, and if a temp
     * table was seen and this is not already the EXECUTE IMMEDIATE re-visit, pass the text to
     * processTempTable.
     */
    @Override
    public String visitDelete_statement(TSqlParser.Delete_statementContext ctx) {
        statmentHasTempTable = false;
        String text = super.visitDelete_statement(ctx);
        if (statmentHasTempTable && !statmentAddExecute) {
            return processTempTable(ctx, text, false);
        }
        return text;
    }

    /**
     * For an INSERT whose WITH clause feeds a derived-table value, child 0 (the WITH part) is
     * visited only to fill withMap and its text is dropped; the remaining children are visited
     * with CTE references inlined by visitFull_table_name. Every other INSERT uses the default
     * output.
     */
    @Override
    public String visitInsert_statement(TSqlParser.Insert_statementContext ctx) {
        statmentHasTempTable = false;
        String text = null;

        if (ctx.with != null && ctx.value.getChild(0) instanceof TSqlParser.Derived_tableContext) {
            withInsertSelect = true;
            StringBuilder str = new StringBuilder();
            for (int i = 0; i < ctx.getChildCount(); i++) {
                if (i == 0) {
                    super.visit(ctx.getChild(i));
                } else {
                    str.append(super.visit(ctx.getChild(i)));
                }
            }
            text = str.toString();
        } else {
            text = super.visitInsert_statement(ctx);
        }

        // The CTE state is reset after every INSERT, with or without a WITH clause, so definitions
        // from one statement cannot affect another.
        withInsertSelect = false;
        withMap.clear();

        if (statmentHasTempTable && !statmentAddExecute) {
            return processTempTable(ctx, text, false);
        }

        return text;
    }

    /**
     * The CTE query is visited a second time and stored under the raw name text; the normal output
     * is still returned.
     */
    @Override
    public String visitCommon_table_expression(TSqlParser.Common_table_expressionContext ctx) {
        String text = super.visitCommon_table_expression(ctx);
        if (withInsertSelect) {
            withMap.put(ctx.expression_name.getText(), super.visit(ctx.cte_query));
        }
        return text;
    }

    /**
     * Same temp-table pattern, but select is passed as true, so processQuoteOfName keeps quotes
     * next to || single.
     */
    @Override
    public String visitSelect_statement_standalone(TSqlParser.Select_statement_standaloneContext ctx) {
        statmentHasTempTable = false;
        String text = super.visitSelect_statement_standalone(ctx);
        if (statmentHasTempTable && !statmentAddExecute) {
            return processTempTable(ctx, text, true);
        }
        return text;
    }

    @Override
    public String visitUpdate_statement(TSqlParser.Update_statementContext ctx) {
        statmentHasTempTable = false;
        String text = super.visitUpdate_statement(ctx);
        if (statmentHasTempTable && !statmentAddExecute) {
            return processTempTable(ctx, text, false);
        }
        return text;
    }

    @Override
    public String visitCreate_table(TSqlParser.Create_tableContext ctx) {
        statmentHasTempTable = false;
        String text = super.visitCreate_table(ctx);
        if (statmentHasTempTable && !statmentAddExecute) {
            return processTempTable(ctx, text, false);
        }
        return text;
    }

    @Override
    public String visitTruncate_table(TSqlParser.Truncate_tableContext ctx) {
        statmentHasTempTable = false;
        String text = super.visitTruncate_table(ctx);
        if (statmentHasTempTable && !statmentAddExecute) {
            return processTempTable(ctx, text, false);
        }
        return text;
    }

    @Override
    public String visitDrop_table(TSqlParser.Drop_tableContext ctx) {
        statmentHasTempTable = false;
        String text = super.visitDrop_table(ctx);
        if (statmentHasTempTable && !statmentAddExecute) {
            return processTempTable(ctx, text, false);
        }
        return text;
    }

    /**
     * Without the config flag the text is returned unchanged. Otherwise the result is a marker
     * comment, a line break and EXECUTE IMMEDIATE '...'. If any variable has been rewritten, the
     * statement is visited again with statmentAddExecute set, so variables are spliced out as
     * '||DM_x||' and other quotes are doubled; if not, SQLUtil escapes the single quotes of the
     * first result.
     */
    private String processTempTable(ParseTree ctx, String text, boolean select) {
        if (!replaceTempStamentAsExecute) {
            return text;
        }
        StringBuffer newText = new StringBuffer();
        newText.append(addBlockDtsComment("execute immediate"));
        newText.append(LINE_SEPARATOR);
        newText.append(" EXECUTE IMMEDIATE '");
        if (statmentHasLocalId) {
            // During the re-visit the statement visitor runs again but skips processTempTable
            // because statmentAddExecute is true; the flag is cleared right after, so later
            // statements are not affected.
            statmentAddExecute = true;
            newText.append(processQuoteOfName(super.visit(ctx), "'", select));
            statmentAddExecute = false;
        } else {
            newText.append(SQLUtil.processSingleQuoteOfName(text.toString()));
        }
        newText.append("'");
        return newText.toString();
    }

    /**
     * Doubles each quote so it can sit inside a quoted string, except quotes touching || (the
     * splices made by processAt): with select they stay single, otherwise they get two more
     * quotes. Example, non-select: id = '||DM_id||' gives id = '''||DM_id||''', and 'a' gives
     * ''a''. An empty quote or a null name returns name as it is.
     */
    private String processQuoteOfName(String name, String quote, boolean select) {
        if (StringUtil.isEmpty(quote)) {
            return name;
        }
        if (name == null) {
            return name;
        }
        String temp = name;
        StringBuilder result = new StringBuilder();
        int index = -1;
        int quetoLength = quote.length();
        // Each pass consumes the text up to and including the found quote, so the checks look at
        // the two characters right after it and right before it.
        while ((index = temp.indexOf(quote)) != -1) {

            //考虑IF NOT EXISTS (SELECT * FROM tempdb..sysobjects WHERE name like '##t_s_rights%' and SUBSTRING(name,3,LEN('##t_s_rights')) != RIGHT('0'+SUBSTRING(name,139,LEN(REPLACE('##t_s_rights','.',''))-2),13) )
            if ((temp.length() >= index + 3 && temp.substring(index + 1, index + 3).equals("||"))
                    || (index >= 2 && temp.substring(index - 2, index).equals("||"))) {
                result.append(temp.substring(0, index + quetoLength));

                if (!select) {
                    result.append(quote).append(quote);
                }
                temp = temp.substring(index + quetoLength);
            } else {
                result.append(temp.substring(0, index + quetoLength)).append(quote);
                temp = temp.substring(index + quetoLength);
            }
        }
        result.append(temp);
        return result.toString();
    }

    @Override
    public String visitDeclare_statement(TSqlParser.Declare_statementContext ctx) {

        declare = true;
        if (!ctx.getChild(0).getText().equalsIgnoreCase("declare")) {
            String text = super.visitDeclare_statement(ctx);
            if (!declares.contains(text)) {
                declares.add(text);
            }
            declare = false;
            return addLineDtsComment(ctx.getText());
        }
        StringBuilder text = new StringBuilder();
        text.append(visitChannel(ctx));
        boolean tableType = (ctx.tabletype != null);
        if (tableType) {
            text.append("CREATE TABLE ");
        }
        for (int i = 1; i < ctx.getChildCount(); i++) {
            // Child 1 is the table variable's name, and needAddTemp makes visitLocal_id add '#'.
            // The table type definition is written without its first child, keeping only that
            // child's hidden text.
            if (i == 1 && tableType) {
                needAddTemp = true;
                text.append(super.visit(ctx.getChild(i)));
                needAddTemp = false;
            } else {
                if (tableType && ctx.getChild(i) == ctx.tabletype) {
                    //table_type_definition
                    text.append(visitChannel(ctx.tabletype));
                    for (int j = 1; j < ctx.tabletype.getChildCount(); j++) {
                        text.append(super.visit(ctx.tabletype.getChild(j)));
                    }
                } else {
                    String childText = super.visit(ctx.getChild(i));
                    // For a table variable, any other child whose text contains AS in upper case
                    // is left out, which drops an AS keyword child.
                    if (!(tableType && childText.toUpperCase().contains("AS"))) {
                        text.append(childText);
                    }
                }

            }

        }
        if (!text.toString().trim().endsWith(";")) {
            text.append(";");
        }

        // declare is reset on every return path, so processAt splices variables again afterwards.
        if (tableType) {
            declare = false;
            return text.toString();
        } else {
            if (!declares.contains(text.toString())) {
                declares.add(text.toString());
            }
            declare = false;
            return addLineDtsComment(ctx.getText());
        }

    }

    /**
     * Rebuilds a cursor declaration without the DECLARE keyword: name, CURSOR, then INSENSITIVE
     * and SCROLL if present, then every child after CURSOR. Example: c SCROLL CURSOR FOR SELECT
     * ... becomes c CURSOR SCROLL FOR SELECT ...; other children before CURSOR are not written.
     * Short forms with fewer than three children give child 1 plus " CURSOR".
     */
    protected String processDeclareCursor(TSqlParser.Declare_cursorContext ctx) {
        StringBuilder text = new StringBuilder();
        text.append(visitChannel(ctx.getSourceInterval()));
        if (ctx.getChildCount() >= 3) {
            text.append(super.visit(ctx.name));
            text.append(super.visit(ctx.CURSOR()));
            if (ctx.INSENSITIVE() != null) {
                text.append(super.visit(ctx.INSENSITIVE()));
            }

            if (ctx.SCROLL() != null) {
                text.append(super.visit(ctx.SCROLL()));
            }
            // beforeCursor skips every child up to and including CURSOR, since those were already
            // written above.
            boolean beforeCursor = true;

            for (int i = 0; i < ctx.getChildCount(); i++) {
                if (beforeCursor) {
                    if (ctx.getChild(i).equals(ctx.CURSOR())) {
                        beforeCursor = false;
                    }
                } else {
                    text.append(super.visit(ctx.getChild(i)));
                }
            }
        } else {
            text.append(super.visit(ctx.getChild(1)));
            text.append(" CURSOR");
        }
        return text.toString();
    }

    /**
     * A cursor over a SELECT that reads a temp table, or a LOCAL one, is declared in place and
     * followed by BEGIN, and its name is recorded so that its CLOSE or the end of the body writes
     * END. Such a declaration stays at its place in the statement order instead of being moved
     * before BEGIN. All other cursors go to declares and leave a line comment in place.
     */
    @Override
    public String visitDeclare_cursor(TSqlParser.Declare_cursorContext ctx) {
        declare = true;
        if ((ctx.select != null) || (ctx.declare_set_cursor != null && ctx.declare_set_cursor.select != null)) {
            statmentHasTempTable = false;
            isLocalCursor = false;
            String text = processDeclareCursor(ctx);

            // processDeclareCursor leaves out DECLARE, so the keyword and its hidden text are put
            // back in front when the output lacks the word.
            if (!text.toUpperCase().contains("DECLARE")) {
                text = visit(ctx.DECLARE()) + text;
            }

            if (statmentHasTempTable || isLocalCursor) {
                cursorFromTempMap.put(ctx.name.getText(), true);
                if (!text.trim().endsWith(";")) {
                    text = text + ";";
                }
                declare = false;
                return text + LINE_SEPARATOR + "BEGIN" + addLineDtsComment("cursor block");
            }
        }

        // Hoisted path: the declaration is converted again, ended with a semicolon and added once
        // to declares.
        String declareCursorText = processDeclareCursor(ctx);
        if (!declareCursorText.trim().endsWith(";")) {
            declareCursorText = declareCursorText + ";";
        }
        if (!declares.contains(declareCursorText)) {
            declares.add(declareCursorText);
        }

        declare = false;
        return addLineDtsComment(ctx.getText());
    }

    /**
     * DEALLOCATE is left as a line comment; other cursor statements use the default output.
     */
    @Override
    public String visitCursor_statement(TSqlParser.Cursor_statementContext ctx) {
        if (!ctx.getChild(0).getText().equalsIgnoreCase("DEALLOCATE")) {
            return super.visitCursor_statement(ctx);
        } else {
            return removeStatement(ctx);
        }
    }

    /**
     * A cursor that opened a BEGIN block at its declaration gets END right after its CLOSE, and
     * its entry is removed so the end of the body does not write a second END. Other cursors use
     * the default output.
     */
    @Override
    public String visitClose_cursor_statement(TSqlParser.Close_cursor_statementContext ctx) {

        if (cursorFromTempMap == null || cursorFromTempMap.size() == 0 || cursorFromTempMap.get(ctx.name.getText()) == null) {
            return super.visitClose_cursor_statement(ctx);
        } else {
            cursorFromTempMap.remove(ctx.name.getText());
            String text = super.visitClose_cursor_statement(ctx);
            if (!text.trim().endsWith(";")) {
                text = text + ";";
            }
            return text + LINE_SEPARATOR + "END;" + addLineDtsComment(new StringBuilder("END CURSOR ").append(ctx.name.getText()).toString());
        }
    }

    /**
     * Wraps one select element in xmlforest(...) and writes its alias as " AS " plus the alias's
     * name node, whatever form the alias had. Example: col AS c gives xmlforest( col AS c).
     */
    private String converSelectElementToXmlforest(ParseTree ctx, TSqlParser.As_column_aliasContext alias) {
        StringBuilder text = new StringBuilder();
        text.append("xmlforest(");
        for (int i = 0; i < ctx.getChildCount(); i++) {
            if (ctx.getChild(i) == alias) {
                text.append(" AS ").append(super.visit(alias.name));
            } else {
                text.append(super.visit(ctx.getChild(i)));
            }
        }
        text.append(")");
        return text.toString();
    }

    @Override
    public String visitSelect_list(TSqlParser.Select_listContext ctx) {
        StringBuilder text = new StringBuilder();
        String xmlLabel = forXmlPath;
        if (forXmlPath != null) {
            text.append(visitChannel(ctx));
            // The label is the PATH argument without its quotes, e.g. PATH('row') gives the label
            // row and the output starts cast(xmlagg('<row>'; PATH('') gives an empty label and no
            // tags.
            if (forXmlPath.startsWith("'") && forXmlPath.endsWith("'")) {
                xmlLabel = forXmlPath.substring(1, forXmlPath.length() - 1);
            }
            if (StringUtil.isEmpty(xmlLabel)) {
                text.append(" cast(xmlagg('").append(xmlLabel).append("'");
            } else {
                text.append(" cast(xmlagg('<").append(xmlLabel).append(">'");
            }
        }

        List<TSqlParser.Select_list_elem_localContext> localList = new ArrayList<TSqlParser.Select_list_elem_localContext>();
        ParseTree child0 = null;
        for (int i = 0; i < ctx.getChildCount(); i++) {
            child0 = ctx.getChild(i).getChild(0);
            if (child0 instanceof TSqlParser.Select_list_elem_localContext) {
                localList.add((TSqlParser.Select_list_elem_localContext) (child0));
            } else {
                // A non-assignment child is written only when it is first or does not follow an
                // assignment element. Commas are terminals with no first child, so a comma after
                // an assignment element is skipped.
                if (i == 0 || !(ctx.getChild(i - 1).getChild(0) instanceof TSqlParser.Select_list_elem_localContext)) {
                    if (forXmlPath != null) {
                        // Each element is preceded by ||; plain columns and elements with an alias
                        // are wrapped in xmlforest, and other expressions are added as they are.
                        if (child0 instanceof TSqlParser.AsteriskContext) {
                            text.append("||");
                            text.append(super.visit(ctx.getChild(i)));
                        }
                        if (child0 instanceof TSqlParser.Udt_elemContext) {
                            text.append("||");
                            if (((TSqlParser.Udt_elemContext) child0).alias != null) {
                                text.append(converSelectElementToXmlforest(child0, ((TSqlParser.Udt_elemContext) child0).alias));
                            } else {
                                text.append(super.visit(ctx.getChild(i)));
                            }
                        }

                        if (child0 instanceof TSqlParser.Expression_elemContext) {
                            text.append("||");
                            if (child0.getChild(0) instanceof TSqlParser.Expression_elem_asContext) {
                                text.append("xmlforest(");
                                text.append(super.visit(ctx.getChild(i)));
                                text.append(")");
                            } else if (((TSqlParser.Expression_elemContext) child0).alias != null) {
                                text.append(converSelectElementToXmlforest(child0, ((TSqlParser.Expression_elemContext) child0).alias));
                            } else if (child0.getChild(0).getChild(0) instanceof TSqlParser.Full_column_nameContext) {
                                text.append("xmlforest(");
                                text.append(super.visit(ctx.getChild(i)));
                                text.append(")");
                            } else {
                                text.append(super.visit(ctx.getChild(i)));
                            }
                        }

                    } else {
                        text.append(super.visit(ctx.getChild(i)));
                    }
                }
            }
        }

        // Example: SELECT @a = x, @b = y gives x, y INTO DM_a, DM_b (spacing aside); the column
        // expressions come from child 2 and the variables from child 0 of each assignment element.
        if (localList.size() > 0) {
            StringBuilder columns = new StringBuilder();
            StringBuilder vars = new StringBuilder();
            for (int i = 0; i < localList.size(); i++) {
                columns.append(super.visit(localList.get(i).getChild(2)));
                vars.append(super.visit(localList.get(i).getChild(0)));
                if (i != localList.size() - 1) {
                    columns.append(",");
                    vars.append(",");
                }
            }

            text.append(" ").append(columns).append(" INTO ").append(vars).append(" ");
        }

        // Closing tag and cast: with label row this appends ||'</row>' ) as varchar2) as
        // xml_content.
        if (forXmlPath != null) {
            if (StringUtil.isEmpty(xmlLabel)) {
                text.append("||'").append(xmlLabel).append("'");
            } else {
                text.append("||'</").append(xmlLabel).append(">'");
            }
            text.append(" ) as varchar2) as xml_content ");
        }

        return text.toString();
    }

    /**
     * IDENTITY(...) as a plain select element becomes ROWNUM, with the original call in a block
     * comment. The shape test walks fixed child positions, and any exception it throws falls back
     * to the default output.
     */
    @Override
    public String visitSelect_list_elem(TSqlParser.Select_list_elemContext ctx) {

        try {
            if (ctx.getChild(0) instanceof TSqlParser.Expression_elemContext
                    && ctx.getChild(0).getChild(0) instanceof TSqlParser.ExpressionContext
                    && ctx.getChild(0).getChild(0).getChild(0) instanceof TSqlParser.BUILT_IN_FUNCContext
                    && ctx.getChild(0).getChild(0).getChild(0).getChild(0) instanceof TSqlParser.IDENTITYContext) {
                return new StringBuilder(visitChannel(ctx)).append(" ROWNUM ").append(addBlockDtsComment(ctx.getChild(0).getChild(0).getChild(0).getText())).toString();
            }
        } catch (Exception e) {

        }
        return super.visitSelect_list_elem(ctx);
    }

    /**
     * Only children 0 to 4 and the last child are written, which drops a third argument. Example:
     * CONVERT(varchar(10), d, 120) gives CONVERT(varchar(10), d).
     */
    @Override
    public String visitCONVERT(TSqlParser.CONVERTContext ctx) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < ctx.getChildCount(); i++) {
            if ((i <= 4) || (i == ctx.getChildCount() - 1)) {
                text.append(super.visit(ctx.getChild(i)));
            }
        }
        return text.toString();
    }

    /**
     * For a generic scalar call named convert, the children of child 2 from index 3 on are moved
     * into a block comment and the first three are kept. Other scalar functions use the default
     * output.
     */
    @Override
    public String visitSCALAR_FUNCTION(TSqlParser.SCALAR_FUNCTIONContext ctx) {
        if (!ctx.getChild(0).getText().equalsIgnoreCase("convert")) {
            return super.visitSCALAR_FUNCTION(ctx);
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < ctx.getChildCount(); i++) {
            if (i == 2) {
                StringBuilder remove = new StringBuilder();
                for (int j = 0; j < ctx.getChild(i).getChildCount(); j++) {
                    if (j >= 3) {
                        remove.append(super.visit(ctx.getChild(i).getChild(j)));
                    } else {
                        text.append(super.visit(ctx.getChild(i).getChild(j)));
                    }
                }
                if (remove.length() > 0) {
                    text.append(addBlockDtsComment(remove.toString()));
                }
            } else {
                text.append(super.visit(ctx.getChild(i)));
            }
        }
        return text.toString();
    }

    /**
     * With FOR XML PATH, the path text is recorded for visitSelect_list, the FOR clause itself is
     * not written, and a marker comment goes first. If more than one query specification was
     * visited, e.g. in a UNION, the query is wrapped as SELECT XMLAGG(XML_CONTENT) FROM (...). The
     * state is reset afterwards.
     */
    @Override
    public String visitSelect_statement(TSqlParser.Select_statementContext ctx) {
        if (ctx.for_c != null && ctx.for_c.xml_path != null) {
            forXmlPath = ctx.for_c.xml_path.getText();
            StringBuilder query = new StringBuilder();
            for (int i = 0; i < ctx.getChildCount(); i++) {
                if (ctx.getChild(i) != ctx.for_c) {
                    query.append(super.visit(ctx.getChild(i)));
                }
            }
            StringBuilder text = new StringBuilder();
            text.append(addBlockDtsComment("for xml path"));
            text.append(visitChannel(ctx));
            if (forXmlPathQueryCount > 1) {
                text.append("SELECT XMLAGG(XML_CONTENT) FROM (");
                text.append(query);
                text.append(")");
            } else {
                text.append(query);
            }

            forXmlPath = null;
            forXmlPathQueryCount = 0;
            return text.toString();
        }

        // A subquery inside a FOR XML PATH statement is an ordinary query.
        String outerForXmlPath = forXmlPath;
        // Saving and restoring lets the outer FOR XML PATH state resume after a nested SELECT;
        // while forXmlPath is null, the nested query specifications are not counted.
        forXmlPath = null;
        String text = super.visitSelect_statement(ctx);
        forXmlPath = outerForXmlPath;
        return text;
    }

    @Override
    public String visitOption_clause(TSqlParser.Option_clauseContext ctx) {
        // option子句转为注释
        return addBlockDtsComment(super.visitOption_clause(ctx));
    }


    /**
     * The column part of a qualified name is double-quoted from its raw text when it is a reserved
     * word; the other parts are visited as usual.
     */
    @Override
    public String visitFull_column_name(TSqlParser.Full_column_nameContext ctx) {
        if (ctx.column_name == null) {
            return super.visitFull_column_name(ctx);
        } else {
            StringBuilder str = new StringBuilder();
            for (int i = 0; i < ctx.getChildCount(); i++) {
                if (ctx.getChild(i) == ctx.column_name) {
                    String column = ctx.column_name.getText();
                    if (isDmKeyWordReserved(column)) {
                        str.append("\"").append(column).append("\"");
                    } else {
                        str.append(super.visit(ctx.getChild(i)));
                    }
                } else {
                    str.append(super.visit(ctx.getChild(i)));
                }
            }
            return str.toString();
        }
    }

    /**
     * SELECT ... INTO with a target table is rewritten: into a temp table it becomes CREATE TABLE
     * #t AS SELECT ..., unless supportSelectIntoTmp passes it through; into any other table it
     * becomes INSERT INTO t SELECT .... Example: SELECT a INTO #x FROM t gives a comment, then
     * CREATE TABLE #x AS SELECT a FROM t.
     */
    public String visitQuery_specificationIntoTemp(TSqlParser.Query_specificationContext ctx) {
        if (ctx.into == null || ctx.into.table == null) {
            return super.visitQuery_specification(ctx);
        } else {
            boolean intoTemp = ctx.into.table.getChild(0) instanceof TSqlParser.Temp_idContext;
            StringBuilder text = new StringBuilder();
            if (intoTemp) {
                if (supportSelectIntoTmp) {
                    return super.visitQuery_specification(ctx);
                }

                text.append(addToComment("select..into #temp","create #temp as select")).append(LINE_SEPARATOR);
                text.append("CREATE TABLE").append(super.visit(ctx.into)).append(" AS ");
            } else {
                text.append(addToComment("select..into temp","insert into temp select")).append(LINE_SEPARATOR);
                text.append("INSERT INTO").append(super.visit(ctx.into)).append(" ");
            }

            // The INTO clause and the child right before it, the INTO keyword, are skipped, since
            // the target was already written in front.
            for (int i = 0; i < ctx.getChildCount(); i++) {
                // 过滤into 表达式
                if (ctx.getChild(i) == ctx.into) {
                    continue;
                } else if (i + 1 < ctx.getChildCount() && ctx.getChild(i + 1) == ctx.into) {
                    continue;
                } else {
                    String str = super.visit(ctx.getChild(i));
                    if (str != null) {
                        text.append(str);
                    }
                }
            }
            return text.toString();
        }
    }


    /**
     * Counts query specifications for FOR XML PATH. When sp_xml_preparedocument arguments are
     * remembered and the first FROM source is OPENXML with a WITH clause, an XMLTABLE query is
     * built from exactly the parts written below: INTO prefix, SELECT list, FROM, WHERE, GROUP BY
     * and HAVING. Every other case goes to visitQuery_specificationIntoTemp.
     */
    @Override
    public String visitQuery_specification(TSqlParser.Query_specificationContext ctx) {

        if (forXmlPath != null) {
            forXmlPathQueryCount++;
        }

        if (sp_xml_preparedocument_xmltext != null && sp_xml_preparedocument_xpath_namespaces != null) {
            // openxml(cursor,xpath,flag ) with ( ...) 语句转换xmltable语句
            if (ctx.from != null && ctx.from.source != null && ctx.from.source.size() > 0
                    && (ctx.from.source.get(0).getChild(0).getChild(0) instanceof TSqlParser.Open_xmlContext)
                    && ((TSqlParser.Open_xmlContext) (ctx.from.source.get(0).getChild(0).getChild(0))).with != null) {
                StringBuffer text = new StringBuffer();
                text.append(addToComment("from openxml....with...","from xmltable"));
                text.append(LINE_SEPARATOR);
                boolean intoTable = ctx.into != null && ctx.into.table != null;
                boolean intoTemp = false;
                if (intoTable && ctx.into.table.getChild(0) instanceof TSqlParser.Temp_idContext) {
                    intoTemp = true;
                }
                // For a temp table target the prefix is written only when supportSelectIntoTmp is
                // false; with support on, the INTO clause stays inside the SELECT below instead.
                if (intoTemp) {
                    if (!supportSelectIntoTmp) {
                        text.append(addToComment("select..into #temp","create #temp as select")).append(LINE_SEPARATOR);
                        text.append("CREATE TABLE").append(super.visit(ctx.into)).append(" AS ");
                    }
                } else if (intoTable) {
                    text.append(addToComment("select..into temp","insert into temp select")).append(LINE_SEPARATOR);
                    text.append("INSERT INTO").append(super.visit(ctx.into)).append(" ");
                }

                text.append(super.visit(ctx.getChild(0)));
                if (ctx.allOrDistinct != null) {
                    text.append(super.visit(ctx.getChild(1)));
                }
                if (ctx.top != null) {
                    text.append(super.visit(ctx.top));
                }
                if (ctx.columns != null) {
                    text.append(super.visit(ctx.columns));
                }
                // INTO is kept inside the SELECT only when it did not become a prefix above: there
                // is no target table, or the target is a temp table and support is on.
                if (!intoTable || (intoTemp && supportSelectIntoTmp)) {
                    if (ctx.into != null) {
                        text.append(" INTO").append(super.visit(ctx.into));
                    }
                }
                TSqlParser.Open_xmlContext openXmlContext = ((TSqlParser.Open_xmlContext) ctx.from.source.get(0).getChild(0).getChild(0));

                text.append(" FROM");
                // The sp_xml_preparedocument_xpath_namespaces value is selected in a derived table
                // and also passed to XMLTABLE, and child 4 of the OPENXML node becomes the path
                // expression. Example: OPENXML(@idoc, '/r/x') WITH (id int), with DM_xmltext
                // stored, gives FROM (SELECT DM_xmltext),XMLTABLE( '/r/x' PASSING DM_xmltext
                // COLUMNS id int PATH '@id').
                text.append(" (").append("SELECT ").append(sp_xml_preparedocument_xpath_namespaces).append(")");

                text.append(",XMLTABLE(");
                text.append(super.visit(openXmlContext.getChild(4)));
                text.append(" PASSING ").append(sp_xml_preparedocument_xpath_namespaces).append(" COLUMNS ");
                ParseTree xmlcoldefList = openXmlContext.with.getChild(1);
                // The column list alternates definitions and commas, so even indexes are
                // definitions. Each gets PATH '@name' from its first child with quotes or brackets
                // removed, e.g. [name] varchar(20) gives "name" varchar(20) PATH '@name'.
                for (int i = 0; i < xmlcoldefList.getChildCount(); i++) {
                    // (xmlcoldef (',' xmlcoldef)* )
                    text.append(super.visit(xmlcoldefList.getChild(i)));
                    if (i % 2 == 0) {
                        // xmlcoldef : Id type One two AsOne ; //只取第一个数
                        text.append(" PATH '@");
                        String param = xmlcoldefList.getChild(i).getChild(0).getText();
                        if ((param.startsWith("\"") && param.endsWith("\""))
                                || (param.startsWith("[") && param.endsWith("]"))) {
                            param = param.substring(1, param.length() - 1);
                        }
                        text.append(param);
                        text.append("'");
                    }
                }
                text.append(")");

                if (openXmlContext.alias != null) {
                    text.append(super.visit(openXmlContext.alias));
                }

                // WHERE and HAVING are written with their keywords here because only their
                // condition nodes are visited.
                if (ctx.where != null) {
                    text.append(" WHERE").append(super.visit(ctx.where));
                }
                if (ctx.groupBy != null && ctx.groupBy.children != null) {
                    text.append(super.visit(ctx.groupBy));
                }
                if (ctx.having != null) {
                    text.append(" HAVING").append(super.visit(ctx.having));
                }

                return text.toString();

            } else {
                return visitQuery_specificationIntoTemp(ctx);
            }
        } else {
            return visitQuery_specificationIntoTemp(ctx);
        }
    }

    @Override
    public String visitIf_statement(TSqlParser.If_statementContext ctx) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < ctx.getChildCount(); i++) {
            text.append(super.visit(ctx.getChild(i)));
            if (i == 1) {
                text.append(" THEN ");
            }
        }
        if (!text.toString().trim().endsWith(";")) {
            text.append(";");
        }
        text.append(LINE_SEPARATOR).append(" END IF;").append(LINE_SEPARATOR);
        return text.toString();
    }

    @Override
    public String visitWhile_statement(TSqlParser.While_statementContext ctx) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < ctx.getChildCount(); i++) {
            text.append(super.visit(ctx.getChild(i)));
            if (i == 1) {
                text.append(" LOOP ");
            }
        }
        if (!text.toString().trim().endsWith(";")) {
            text.append(";");
        }
        text.append(LINE_SEPARATOR).append(" END LOOP;").append(LINE_SEPARATOR);
        return text.toString();
    }

    /**
     * Wraps the parameter list in parentheses unless it is already wrapped; an empty list stays
     * empty.
     */
    @Override
    public String visitCreate_or_alter_procedure_param(TSqlParser.Create_or_alter_procedure_paramContext ctx) {
        String text = super.visitCreate_or_alter_procedure_param(ctx);
        return addBrace(text);
    }

    @Override
    public String visitExecute_statement_arg(TSqlParser.Execute_statement_argContext ctx) {
        return super.visitExecute_statement_arg(ctx);
    }

    /**
     * Procedure call arguments get the same parentheses, e.g. EXEC p 1, 2 gives roughly CALL p (
     * 1, 2 with a line break before ")".
     */
    @Override
    public String visitExecute_statement_args(TSqlParser.Execute_statement_argsContext ctx) {
        String text = super.visitExecute_statement_args(ctx);
        return addBrace(text);
    }

    /**
     * Only child 0 is written; any later children of the parameter are dropped.
     */
    @Override
    public String visitExecute_parameter(TSqlParser.Execute_parameterContext ctx) {
        StringBuilder text = new StringBuilder();
        text.append(super.visit(ctx.getChild(0)));
        return text.toString();
    }

    /**
     * Returns the text unchanged when it is empty or when its trimmed form already starts with (
     * and ends with ); otherwise puts " (" in front and a line break plus ")" after, e.g. " a int"
     * gives " ( a int", a line break and ")".
     */
    private String addBrace(String text) {
        if (StringUtil.isEmpty(text)) {
            return text;
        }
        if (text.trim().startsWith("(") && text.trim().endsWith(")")) {
            return text;
        } else {
            return " (" + text + LINE_SEPARATOR + ")";
        }
    }

    // DECLARE @BeginDate datetime = GETDATE() --declare_locals
    @Override
    public String visitDeclare_locals(TSqlParser.Declare_localsContext ctx) {
        // A list with several variables becomes separate declarations, each ended with a semicolon
        // and with the commas dropped, e.g. @a int, @b int gives DM_a int; DM_b int;. A single
        // variable uses the default output.
        if (ctx.getChildCount() < 2) {
            return super.visitDeclare_locals(ctx);
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < ctx.getChildCount(); i++) {
            if (ctx.getChild(i) instanceof TSqlParser.Declare_localContext) {
                text.append(super.visit(ctx.getChild(i))).append(";");
            }
        }
        return text.toString();
    }

    @Override
    public String visitTable_source(TSqlParser.Table_sourceContext ctx) {
        return super.visitTable_source(ctx);
    }

    /**
     * Deprecated table hints survive only as a block comment, after their hidden text.
     */
    @Override
    public String visitDeprecated_table_hint(TSqlParser.Deprecated_table_hintContext ctx) {
        return new StringBuilder(visitChannel(ctx)).append(addBlockDtsComment(super.visitDeprecated_table_hint(ctx))).toString();
    }


    /**
     * A compound assignment is expanded: col += 1 gives col= col + 1, because the operator loses
     * its '=' and "=" plus the visited target is written before what remains of it. This applies
     * only when child 1 is an assignment_operator node.
     */
    @Override
    public String visitUpdate_elem(TSqlParser.Update_elemContext ctx) {
        if (ctx.getChild(1).equals(ctx.assignment_operator())) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < ctx.getChildCount(); i++) {
                ParseTree child = ctx.getChild(i);
                String childString = visit(child);
                if (child instanceof TSqlParser.Assignment_operatorContext) {
                    String operator = childString.replace("=", "");
                    sb.append("=");
                    sb.append(visit(ctx.getChild(i - 1)));
                    sb.append(operator);
                } else {
                    sb.append(childString);
                }
            }
            return sb.toString();
        } else {
            return super.visitUpdate_elem(ctx);
        }
    }

    @Override
    public String visitSet_statement(TSqlParser.Set_statementContext ctx) {
        if (ctx.getChildCount() < 3) {
            return super.visitSet_statement(ctx);
        }
        if (ctx.getChild(3).equals(ctx.CURSOR())) {
            StringBuilder sb = new StringBuilder();
            sb.append(visit(ctx.local_id()));
            sb.append(" := CURSOR(");
            TSqlParser.Declare_set_cursor_commonContext dscc = ctx.declare_set_cursor_common();
            sb.append(visit(dscc.select_statement_standalone()));
            sb.append(");");
            sb.append(removeStatement(ctx));
            return sb.toString();

        }

        // The += operator at child 2 is replaced by "=", the variable name and "+"; the name goes
        // through processAt and is double-quoted if it is a reserved word.
        if (ctx.getChild(2) instanceof TSqlParser.Assignment_operatorContext &&
                ((TSqlParser.Assignment_operatorContext) ctx.getChild(2)).getChild(0).getText().equalsIgnoreCase("+=")) {
            StringBuffer text = new StringBuffer();
            for (int i = 0; i < ctx.getChildCount(); i++) {
                if (i == 2) {
                    String id = ctx.getChild(1).getText();
                    if (id.startsWith("@")) {
                        id = processAt(id);
                    }
                    if (isDmKeyWordReserved(id)) {
                        id = "\"" + id + "\"";
                    }
                    text.append("=").append(id).append("+");
                } else {
                    text.append(super.visit(ctx.getChild(i)));
                }
            }
            return text.toString();
        }

        return super.visitSet_statement(ctx);
    }

    private String processAt(String id) {
        statmentHasLocalId = true;
        String text = new StringBuilder("DM_").append(id.substring(1)).toString();

        if (replaceTempStamentAsExecute && statmentAddExecute && !declare) {
            return new StringBuilder("'||").append(text).append("||'").toString();
        } else {
            return text;
        }
    }

    /**
     * The whole SET option list is left as a line comment.
     */
    @Override
    public String visitSet_special_list(TSqlParser.Set_special_listContext ctx) {
        return removeStatement(ctx);
    }

    /**
     * With convertSetSpecial on, the option is written as SET option = value; otherwise the
     * statement is left as a line comment.
     */
    @Override
    public String visitSet_special_id(TSqlParser.Set_special_idContext ctx) {
        if (convertSetSpecial) {
            StringBuilder sb = new StringBuilder();
            sb.append(super.visit(ctx.SET()));
            sb.append(super.visit(ctx.getChild(1)));
            sb.append(" =");
            sb.append(super.visit(ctx.getChild(2)));
            return sb.toString();
        } else {
            return removeStatement(ctx);
        }
    }

    /**
     * With convertSetSpecial on, ROWCOUNT is written as SET ROWCOUNT = value; otherwise the
     * default output keeps it as written.
     */
    @Override
    public String visitSet_special_rowcount(TSqlParser.Set_special_rowcountContext ctx) {
        if (convertSetSpecial) {
            StringBuilder sb = new StringBuilder();
            sb.append(super.visit(ctx.SET()));
            sb.append(super.visit(ctx.ROWCOUNT()));
            sb.append(" =");
            sb.append(super.visit(ctx.getChild(2)));
            return sb.toString();
        } else {
            return super.visitSet_special_rowcount(ctx);
        }
    }

    /**
     * TEXTSIZE follows the same rule as ROWCOUNT.
     */
    @Override
    public String visitSet_special_textsize(TSqlParser.Set_special_textsizeContext ctx) {
        if (convertSetSpecial) {
            StringBuilder sb = new StringBuilder();
            sb.append(super.visit(ctx.SET()));
            sb.append(super.visit(ctx.TEXTSIZE()));
            sb.append(" =");
            sb.append(super.visit(ctx.getChild(2)));
            return sb.toString();
        } else {
            return super.visitSet_special_textsize(ctx);
        }
    }

    /**
     * Keeps the hidden text and replaces the node by a line comment of its text. getText joins
     * token texts without the hidden tokens, so spaces disappear, e.g. BEGIN TRAN appears as
     * BEGINTRAN in the comment.
     */
    private String removeStatement(ParseTree ctx) {
        return new StringBuilder(visitChannel(ctx)).append(addLineDtsComment(ctx.getText())).toString();
    }

    /**
     * A leaf uses its own interval and a rule node its first child's interval, so the text taken
     * is the hidden text before that child's last token; for a one-token first child, that is the
     * text before the node.
     */
    private String visitChannel(ParseTree ctx) {
        if (ctx.getChildCount() <= 0) {
            return visitChannel(ctx.getSourceInterval());
        }
        return visitChannel(ctx.getChild(0).getSourceInterval());
    }


    /**
     * The comment gets a line break before and after it, so the line comment ends before the next
     * generated text instead of absorbing it.
     */
    private String addLineDtsComment(String comment) {
        StringBuilder text = new StringBuilder();
        text.append(LINE_SEPARATOR).append("--***DMDTS CONVERT*** ").append(comment).append(";").append(LINE_SEPARATOR);
        return text.toString();
    }

    /**
     * Produces a block comment of the form "source" TO "dest".
     */
    private String addToComment(String source, String dest) {
        StringBuilder text = new StringBuilder();
        text.append("\"").append(source).append("\" TO \"").append(dest).append("\"");
        return addBlockDtsComment(text.toString());
    }

    private String addBlockDtsComment(String comment) {
        StringBuilder text = new StringBuilder();
        text.append("/*").append("***DMDTS CONVERT***");
        text.append(comment.replaceAll("/","\\\\/"));
        text.append("*/");
        return text.toString();
    }

    // GOTO label
    @Override
    public String visitGoto_statement(TSqlParser.Goto_statementContext ctx) {
        // A GOTO keeps its keyword and gets label_DMGOTO; a label definition becomes
        // <<label_DMGOTO>> followed by the original as a comment, and its other tokens, such as
        // the colon, are dropped. The hidden text of every child is kept. Example: GOTO done gives
        // GOTO done_DMGOTO, and done: gives <<done_DMGOTO>>.
        StringBuilder text = new StringBuilder();
        boolean hasGoto = false;
        for (int i = 0; i < ctx.getChildCount(); i++) {
            ParseTree child = ctx.getChild(i);
            text.append(visitChannel(child.getSourceInterval()));
            if (child.equals(ctx.GOTO())) {
                text.append(child.getText());
                hasGoto = true;
            } else if (child.equals(ctx.id_())) {
                if (!hasGoto) {
                    text.append("<<");
                }
                text.append(child.getText()).append("_DMGOTO");
                if (!hasGoto) {
                    text.append(">>");
                    text.append(addLineDtsComment(ctx.getText()));
                }
            }
        }
        // When the label is the last statement of its enclosing block body, EMPTY_SQL is appended
        // so that the label has a statement after it. The statement is this node's grandparent and
        // the block body its great-grandparent.
        if (!hasGoto) {
            ParseTree statement = ctx.getParent().getParent();
            ParseTree blockBody = ctx.getParent().getParent().getParent();
            for (int i = 0; i < blockBody.getChildCount(); i++) {
                if (statement.equals(blockBody.getChild(i))
                        && (i == blockBody.getChildCount() - 1)
                ) {
                    text.append(EMPTY_SQL);
                }
            }
        }
        return text.toString();
    }

    @Override
    public String visitTransaction_statement(TSqlParser.Transaction_statementContext ctx) {
        return super.visitTransaction_statement(ctx);
    }

    /**
     * BEGIN TRAN is removed and kept as a line comment.
     */
    @Override
    public String visitTransaction_statement_begin(TSqlParser.Transaction_statement_beginContext ctx) {
        return removeStatement(ctx);
    }

    /**
     * Only child 0 (COMMIT) is written, which drops TRAN and any name.
     */
    @Override
    public String visitTransaction_statement_commit_id(TSqlParser.Transaction_statement_commit_idContext ctx) {
        return super.visit(ctx.getChild(0));
    }

    /**
     * ROLLBACK TRAN name becomes ROLLBACK TO SAVEPOINT "name"; without a name only child 0 is
     * written. Example: ROLLBACK TRAN sp1 gives ROLLBACK TO SAVEPOINT  "sp1";.
     */
    @Override
    public String visitTransaction_statement_rollback_id(TSqlParser.Transaction_statement_rollback_idContext ctx) {
        if ((ctx.getChild(1).getText().equalsIgnoreCase("tran")
                || ctx.getChild(1).getText().equalsIgnoreCase("transaction"))
                && ctx.getChildCount() >= 3) {
            StringBuilder text = new StringBuilder();
            text.append(super.visit(ctx.getChild(0))).append(" TO SAVEPOINT ");
            String savePointName = super.visit(ctx.getChild(2));

            // Quotes are added only when the name neither starts nor ends with a double quote; the
            // visited name can start with hidden text, and that is trimmed away here.
            if (!savePointName.startsWith("\"") && !savePointName.endsWith("\"")) {
                savePointName = " \"" + savePointName.trim() + "\"";
            }

            text.append(savePointName);
            text.append(";");
            return text.toString();
        } else {
            return super.visit(ctx.getChild(0));
        }
    }

    /**
     * SAVE TRAN name becomes SAVEPOINT "name";, dropping TRAN or TRANSACTION; the SAVE keyword's
     * hidden text is kept.
     */
    @Override
    public String visitTransaction_statement_save_id(TSqlParser.Transaction_statement_save_idContext ctx) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < ctx.getChildCount(); i++) {
            if (i == 0) {
                text.append(visitChannel(ctx.getChild(i).getSourceInterval())).append("SAVEPOINT");
            } else if (i == 1
                    && (ctx.getChild(i).getText().equalsIgnoreCase("tran")
                    || ctx.getChild(i).getText().equalsIgnoreCase("transaction"))) {
                continue;
            } else {
                String savePointName = super.visit(ctx.getChild(i));

                if (!savePointName.startsWith("\"") && !savePointName.endsWith("\"")) {
                    savePointName = " \"" + savePointName.trim() + "\"";
                }

                text.append(savePointName).append(";");
            }
        }
        return text.toString();
    }

    @Override
    public String visitTable_source_item(TSqlParser.Table_source_itemContext ctx) {
        // The callback sees each plain table reference before it is converted; its result does not
        // change the output.
        if(func != null && ctx.getChild(0) instanceof TSqlParser.Full_table_nameContext){
            func.apply(ctx.getChild(0));
        }
        // A table-valued function call used as a source is wrapped as (SELECT f(...)); its alias
        // stays outside, as the alias of that derived table.
        if (!(ctx.getChild(0) instanceof TSqlParser.Function_callContext)) {
            return super.visitTable_source_item(ctx);
        } else {
            StringBuilder text = new StringBuilder();
            text.append("(SELECT ").append(super.visit(ctx.getChild(0))).append(")");
            for (int i = 1; i < ctx.getChildCount(); i++) {
                text.append(super.visit(ctx.getChild(i)));
            }
            return text.toString();
        }
    }

    /**
     * BREAK becomes EXIT; and the original is kept as a line comment.
     */
    @Override
    public String visitBreak_statement(TSqlParser.Break_statementContext ctx) {
        return new StringBuilder(visitChannel(ctx)).append("EXIT;")
                .append(addLineDtsComment(ctx.getText())).toString();
    }

    /**
     * A non-empty comma node is left as a block comment followed by its hidden text; an empty one
     * uses the default output.
     */
    @Override
    public String visitCreate_table_comma(TSqlParser.Create_table_commaContext ctx) {
        if (StringUtil.isEmpty(ctx.getText())) {
            return super.visitCreate_table_comma(ctx);
        } else {
            return new StringBuilder(addBlockDtsComment(ctx.getText())).append(visitChannel(ctx.getSourceInterval())).toString();
        }
    }

    /**
     * Same as for the table comma, except that an empty node produces nothing at all.
     */
    @Override
    public String visitBlock_statement_begin_comma(TSqlParser.Block_statement_begin_commaContext ctx) {
        if (StringUtil.isEmpty(ctx.getText())) {
            return "";
        } else {
            return new StringBuilder(addBlockDtsComment(ctx.getText())).append(visitChannel(ctx.getSourceInterval())).toString();
        }
    }

    /**
     * The alias = expression form (alias at child 0, expression at child 2) becomes expression AS
     * alias, followed by the original in a block comment. Example: total = a + b gives a + b AS
     * total. An IDENTITY call in a select list gives ROWNUM as the expression.
     */
    @Override
    public String visitExpression_elem_as(TSqlParser.Expression_elem_asContext ctx) {
        StringBuffer text = new StringBuffer();
        // The IDENTITY test needs the grandparent to be a select list element and the expression's
        // first child to be an IDENTITY built-in.
        boolean isSelectListIdentity = ctx.getParent().getParent() instanceof TSqlParser.Select_list_elemContext
                &&
                ctx.expression() != null
                && ctx.expression().getChild(0) instanceof TSqlParser.BUILT_IN_FUNCContext
                && ctx.expression().getChild(0).getChild(0) instanceof TSqlParser.IDENTITYContext;

        String leftAssignmentString = isSelectListIdentity ? " ROWNUM " : super.visit(ctx.getChild(2));
        text.append(" ").append(leftAssignmentString);
        text.append(" AS ").append(super.visit(ctx.getChild(0)));
        text.append(addBlockDtsComment(ctx.getText()));
        return text.toString();
    }

    /**
     * CHECKSUM(NEWID()) is replaced by the fixed call written below, with the original kept in a
     * block comment; other CHECKSUM calls use the default output.
     */
    @Override
    public String visitCHECKSUM(TSqlParser.CHECKSUMContext ctx) {
        if (ctx.getChildCount() >= 3
                && ctx.getChild(2) instanceof TSqlParser.ExpressionContext
                && ctx.getChild(2).getChild(0) instanceof TSqlParser.BUILT_IN_FUNCContext
                && ctx.getChild(2).getChild(0).getChild(0) instanceof TSqlParser.NEWIDContext) {
            return new StringBuilder(addBlockDtsComment(super.visitCHECKSUM(ctx))).append(visitChannel(ctx)).append(" DBMS_RANDOM.RANDOM()").toString();
        } else {
            return super.visitCHECKSUM(ctx);
        }
    }

    /**
     * PATINDEX(pattern, expr) becomes REGEXP_INSTR(expr, pattern). Children 2 and 4 (the
     * arguments) are swapped, and comma and parentheses keep their places. A literal pattern is
     * rewritten as a regular expression by PatindexProcessor.toRegexp.
     */
    @Override
    public String visitPATINDEX(TSqlParser.PATINDEXContext ctx) {
        StringBuffer text = new StringBuffer();
        // The untouched call is written first as a block comment, so the output shows both forms.
        // Example: PATINDEX('%a%', s) gives REGEXP_INSTR( s, followed by the pattern as converted
        // by PatindexProcessor.toRegexp.
        text.append(addBlockDtsComment(super.visitPATINDEX(ctx)));
        text.append(visitChannel(ctx)).append(" REGEXP_INSTR");
        text.append(super.visit(ctx.getChild(1)));
        text.append(super.visit(ctx.getChild(4)));
        text.append(super.visit(ctx.getChild(3)));
        text.append(PatindexProcessor.toRegexp(super.visit(ctx.getChild(2))));
        text.append(super.visit(ctx.getChild(5)));
        return text.toString();
    }

    /**
     * Like visitFull_table_name, a temp table sets statmentHasTempTable. When temp statements run as
     * EXECUTE IMMEDIATE, the last child's text gets one more '#', e.g. #t becomes ##t.
     */
    @Override
    public String visitTable_name(TSqlParser.Table_nameContext ctx) {
        if (ctx.table == null) {
            return super.visitTable_name(ctx);
        } else {

            boolean tempTable = (ctx.table.getChild(0) instanceof TSqlParser.Temp_idContext);
            statmentHasTempTable = statmentHasTempTable || tempTable;
            if (tempTable && replaceTempStamentAsExecute) {
                StringBuffer text = new StringBuffer();
                int removeSchemaIndex = -1;
                for (int i = 0; i < ctx.getChildCount(); i++) {
                    // The last child is the table name; it is written from its raw text with one
                    // extra '#'. A dbo schema and the child after it keep only their hidden text.
                    // Example: dbo.#t with replaceDbo gives ##t.
                    if (i == ctx.getChildCount() - 1) {
                        text.append(visitChannel(ctx.getChild(i))).append("#").append(ctx.getChild(i).getText());
                    } else if (replaceDbo && ctx.schema != null && isDbo(ctx.schema.getText()) && ctx.getChild(i) == ctx.schema) {
                        text.append(visitChannel(ctx.getChild(i)));
                        removeSchemaIndex = i;
                    } else {
                        if (removeSchemaIndex != -1 && (i - 1) == removeSchemaIndex) {
                            text.append(visitChannel(ctx.getChild(i)));
                        } else {
                            text.append(super.visit(ctx.getChild(i)));
                        }
                    }
                }
                return text.toString();
            } else {
                // Non-temp names, or any name when wrapping is off, only lose a dbo schema when
                // that is configured.
                if (replaceDbo && ctx.schema != null && isDbo(ctx.schema.getText())) {
                    return removeDaoSchema(ctx, ctx.schema);
                } else {
                    return super.visitTable_name(ctx);
                }
            }
        }
    }

    /**
     * Writes all children except the given schema node and the child right after it, which keep
     * only their hidden text. Example: dbo.orders gives orders.
     */
    private String removeDaoSchema(ParseTree ctx, ParseTree removeSchema) {

        StringBuffer text = new StringBuffer();
        int removeSchemaIndex = -1;
        for (int i = 0; i < ctx.getChildCount(); i++) {
            if (ctx.getChild(i) == removeSchema) {
                text.append(visitChannel(ctx.getChild(i)));
                removeSchemaIndex = i;
            } else {
                if (removeSchemaIndex != -1 && (i - 1) == removeSchemaIndex) {
                    text.append(visitChannel(ctx.getChild(i)));
                } else {
                    text.append(super.visit(ctx.getChild(i)));
                }
            }
        }
        return text.toString();
    }

    /**
     * Removes dbo from procedure and function names; the next three methods repeat this, and for
     * user-defined type elements the udt_column_name part is the one tested.
     */
    @Override
    public String visitFunc_proc_name_server_database_schema(TSqlParser.Func_proc_name_server_database_schemaContext ctx) {
        if (replaceDbo && ctx.schema != null && isDbo(ctx.schema.getText())) {
            return removeDaoSchema(ctx, ctx.schema);
        } else {
            return super.visitFunc_proc_name_server_database_schema(ctx);
        }
    }

    @Override
    public String visitFunc_proc_name_database_schema(TSqlParser.Func_proc_name_database_schemaContext ctx) {

        if (replaceDbo && ctx.schema != null && isDbo(ctx.schema.getText())) {
            return removeDaoSchema(ctx, ctx.schema);
        } else {
            return super.visitFunc_proc_name_database_schema(ctx);
        }
    }


    @Override
    public String visitUdt_elem(TSqlParser.Udt_elemContext ctx) {
        if (replaceDbo && ctx.udt_column_name != null && isDbo(ctx.udt_column_name.getText())) {
            return removeDaoSchema(ctx, ctx.udt_column_name);
        } else {
            return super.visitUdt_elem(ctx);
        }
    }

    @Override
    public String visitFunc_proc_name_schema(TSqlParser.Func_proc_name_schemaContext ctx) {
        if (replaceDbo && ctx.schema != null && isDbo(ctx.schema.getText())) {
            return removeDaoSchema(ctx, ctx.schema);
        } else {
            return super.visitFunc_proc_name_schema(ctx);
        }
    }

    /**
     * Matches dbo, "dbo" or [dbo], ignoring case; any other schema is kept.
     */
    private boolean isDbo(String text) {
        if ("dbo".equalsIgnoreCase(text) || "\"dbo\"".equalsIgnoreCase(text) || "[dbo]".equalsIgnoreCase(text)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * ".." (an omitted schema) collapses to ".", e.g. db..t becomes db.t. A temp table sets
     * statmentHasTempTable, so it tells whether any table name visited was temporary.
     */
    @Override
    public String visitFull_table_name(TSqlParser.Full_table_nameContext ctx) {
        String str = null;
        if (replaceDbo && ctx.schema != null && isDbo(ctx.schema.getText())) {
            str = removeDaoSchema(ctx, ctx.schema);
        } else {
            str = super.visitFull_table_name(ctx);
        }
        // The collapse runs on the converted text, e.g. db..t gives db.t, and runs again on the
        // temp-table text below.
        str = str.replaceAll("\\.\\.", ".");
        boolean tempTable = ctx.table == null ? false : (ctx.table.getChild(0) instanceof TSqlParser.Temp_idContext);
        statmentHasTempTable = statmentHasTempTable || tempTable;
        // Temp tables are rebuilt as in visitTable_name, with the extra '#' on the last child.
        if (tempTable && replaceTempStamentAsExecute) {
            StringBuffer text = new StringBuffer();
            int removeSchemaIndex = -1;
            for (int i = 0; i < ctx.getChildCount(); i++) {
                if (i == ctx.getChildCount() - 1) {
                    text.append(visitChannel(ctx.getChild(i))).append("#").append(ctx.getChild(i).getText());
                } else if (replaceDbo && ctx.schema != null && isDbo(ctx.schema.getText()) && ctx.getChild(i) == ctx.schema) {
                    text.append(visitChannel(ctx.getChild(i)));
                    removeSchemaIndex = i;
                } else {
                    if (removeSchemaIndex != -1 && (i - 1) == removeSchemaIndex) {
                        text.append(visitChannel(ctx.getChild(i)));
                    } else {
                        text.append(super.visit(ctx.getChild(i)));
                    }
                }
            }
            str = text.toString();
            str = str.replaceAll("\\.\\.", ".");
            // Inside a WITH ... INSERT, the converted name is looked up in withMap and replaced by
            // the CTE query in parentheses, e.g. FROM cte gives FROM (SELECT ...). The non-temp
            // branch below trims the name before the lookup and keeps a leading space.
            if (withInsertSelect && withMap.get(str) != null) {
                return new StringBuilder("(").append(withMap.get(str)).append(")").toString();
            } else {
                return str;
            }
        } else {
            if (withInsertSelect && withMap.get(str.trim()) != null) {
                return new StringBuilder(" (").append(withMap.get(str.trim())).append(")").toString();
            } else {
                return str;
            }
        }
    }

    /**
     * DATALENGTH(x) gives LENGTHB (x), after a block comment naming the change.
     */
    @Override
    public String visitDATALENGTH(TSqlParser.DATALENGTHContext ctx) {
        return replaceFunName(ctx,"DATALENGTH","LENGTHB");
    }

    /**
     * The option is written as a block comment; the text LOCAL, in any case, also marks the
     * cursor, so visitDeclare_cursor declares it in place.
     */
    @Override
    public String visitDeclare_set_cursor_common_partial(TSqlParser.Declare_set_cursor_common_partialContext ctx) {
        if (ctx.getText().equalsIgnoreCase("local")) {
            isLocalCursor = true;
        }
        return addBlockDtsComment(ctx.getText());
    }

    @Override
    public String visitUNICODE(TSqlParser.UNICODEContext ctx) {
        return replaceFunName(ctx,"UNICODE","ASCII");
    }

    @Override
    public String visitSTR(TSqlParser.STRContext ctx) {
        return replaceFunName(ctx,"STR","TO_CHAR");
    }

    /**
     * Child 0 (the function name) becomes a comment, its hidden text and the new name plus a
     * space; the other children are visited as usual. Example: STR(n) gives TO_CHAR (n).
     */
    private String replaceFunName(ParseTree ctx, String source, String dest){
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < ctx.getChildCount(); i++) {
            if (i == 0) {
                text.append(addToComment(source,dest)).append(visitChannel(ctx.getChild(i))).append(dest).append(" ");
            } else {
                text = text.append(super.visit(ctx.getChild(i)));
            }

        }
        return text.toString();
    }

    /**
     * Records the cursor name for visitPredicate; the OPEN statement itself is written as usual.
     */
    @Override
    public String visitOpen_cursor_statement(TSqlParser.Open_cursor_statementContext ctx) {
        currOpenCursor = visitCursor_name(ctx.name);
        return super.visitOpen_cursor_statement(ctx);
    }


    /**
     * An empty comma node writes its hidden text and a comma.
     */
    @Override
    public String visitColumn_def_table_constraints_comma(TSqlParser.Column_def_table_constraints_commaContext ctx) {
        if (StringUtil.isEmpty(ctx.getText())) {
            String visitChannelString = visitChannel(ctx);
            // When that text is a -- comment, a line break is added first, so the comma does not
            // end up inside the comment: "-- id" then "," becomes "-- id", a line break and ",".
            if (visitChannelString.trim().startsWith("--")) {
                visitChannelString = new StringBuilder(visitChannelString).append(lineSeparator()).toString();
            }
            return new StringBuilder(visitChannelString).append(",").toString();
        } else {
            return super.visitColumn_def_table_constraints_comma(ctx);
        }
    }

    /**
     * For UNIQUE NONCLUSTERED the clustered part is left as a line comment; with CLUSTERED every
     * child is written as usual. Other constraints use the default output.
     */
    @Override
    public String visitTable_constraint(TSqlParser.Table_constraintContext ctx) {
        if (ctx.UNIQUE() != null && ctx.clustered() != null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0 ; i < ctx.getChildCount() ; i ++) {
                ParseTree child = ctx.getChild(i);

                // (表约束内索引指定类型)CLUSTERED、NONCLUSTERED
                if (child instanceof TSqlParser.ClusteredContext && ctx.clustered().NONCLUSTERED() != null) {
                    // removeStatement keeps the clustered node's hidden text before the comment.
                    sb.append(removeStatement(child));
                    continue;
                }

                String childText = visit(child);
                if (childText != null) {
                    sb.append(childText);
                }
            }
            return sb.toString();
        } else {
            return super.visitTable_constraint(ctx);
        }
    }

    /**
     * A VALUES list with more than one row, used as a derived table in a table source, becomes one
     * SELECT per row joined by UNION ALL, e.g. rows (1,2),(3,4) give SELECT 1,2 UNION ALL SELECT
     * 3,4. A single row, or a VALUES list in any other position, uses the default output.
     */
    @Override
    public String visitTable_value_constructor(TSqlParser.Table_value_constructorContext ctx) {
        if (ctx.getParent() instanceof TSqlParser.Derived_tableContext) {
            if (ctx.getParent().getParent() instanceof TSqlParser.Table_source_itemContext) {
                StringBuilder sb = new StringBuilder();
                List<TSqlParser.Expression_list_Context> elcList = ctx.expression_list_();

                if (elcList.size() > 1) {
                    for (int i = 0 ; i < elcList.size() ; i ++) {
                        if (i > 0) {
                            sb.append(" UNION ALL ");
                        }
                        sb.append("SELECT ");
                        sb.append(visit(elcList.get(i)));
                    }
                    return sb.toString();
                }
            }
        }
        return super.visitTable_value_constructor(ctx);
    }

    /**
     * TRY ... CATCH becomes one block: BEGIN, the try statements, EXCEPTION WHEN OTHERS THEN, the
     * catch statements if any, and END. The TRY and CATCH keywords themselves are not written.
     */
    @Override
    public String visitTry_catch_statement(TSqlParser.Try_catch_statementContext ctx) {
        StringBuilder text = new StringBuilder();
        text.append(visitChannel(ctx));
        text.append("BEGIN").append(LINE_SEPARATOR);
        text.append(super.visit(ctx.try_clauses()));
        text.append(LINE_SEPARATOR).append("EXCEPTION WHEN OTHERS THEN ").append(LINE_SEPARATOR);
        if (ctx.catch_clauses() != null) {
            text.append(super.visit(ctx.catch_clauses()));
        }
        text.append(LINE_SEPARATOR).append("END").append(LINE_SEPARATOR);
        return text.toString();
    }

    // 带排序规则的列定义元素转为注释
    @Override
    public String visitColumn_definition_element(TSqlParser.Column_definition_elementContext ctx) {
        if (ctx.collation_name != null) {
            return new StringBuilder(visitChannel(ctx)).append(addBlockDtsComment(super.visitColumn_definition_element(ctx))).toString();
        } else {
            return super.visitColumn_definition_element(ctx);
        }
    }

    /**
     * True only for text that starts and ends with a single quote, i.e. a string literal written
     * directly; a variable or a function result does not count.
     */
    private boolean expressionIsString(ParseTree ctx) {
        String text = ctx.getText();
        if (text.startsWith("'") && text.endsWith("'")) {
            return true;
        } else {
            return false;
        }

    }

    // '+'-》'||'
    @Override
    public String visitExpression(TSqlParser.ExpressionContext ctx) {
        // + becomes || only when one operand is a string literal, e.g. 'a' + @b gives 'a' || DM_b,
        // while @a + @b keeps +. A COLLATE clause is moved into a block comment after the
        // expression.
        if (ctx.collate == null) {
            if (ctx.op == null || !ctx.op.getText().equalsIgnoreCase("+")) {
                return super.visitExpression(ctx);
            } else {
                if (expressionIsString(ctx.getChild(0)) || expressionIsString(ctx.getChild(2))) {
                    StringBuilder text = new StringBuilder();
                    for (int i = 0; i < ctx.getChildCount(); i++) {
                        if (i == 1) {
                            text.append(" || ");
                        } else {
                            text = text.append(super.visit(ctx.getChild(i)));
                        }
                    }
                    return text.toString();
                } else {
                    return super.visitExpression(ctx);
                }

            }
        } else {
            // Example: name COLLATE Latin1_General_CI_AS gives name followed by a comment
            // containing collate and the collation name.
            return new StringBuilder(super.visit(ctx.getChild(0))).append(addBlockDtsComment(new StringBuilder("collate").append(ctx.getChild(2).getText()).toString())).toString();
        }
    }

    @Override
    public String visitDb_name1(TSqlParser.Db_name1Context ctx) {
        String dbName = ctx.getChild(0).getText();
        if (source == null) {
            return super.visitDb_name1(ctx);
        }

        // A database name equal to the source catalog, written plain, double-quoted or bracketed,
        // is removed with only its hidden text kept; other names, and all names when source is
        // null, use the default output.
        if (dbName.equals(source.getCatalogName())
                || ((dbName.startsWith("\"") && dbName.endsWith("\"") && dbName.substring(1, dbName.length() - 1).equals(source.getCatalogName())))
                || ((dbName.startsWith("[") && dbName.endsWith("]") && dbName.substring(1, dbName.length() - 1).equals(source.getCatalogName())))) {
            return visitChannel(ctx);
        } else {
            return super.visitDb_name1(ctx);
        }
    }

    @Override
    public String visitSch_name(TSqlParser.Sch_nameContext ctx) {

        // A schema node with a single child is dropped, keeping only its hidden text.
        if (ctx.getChildCount() == 1) {
            return visitChannel(ctx);
        }
        String schema = ctx.getChild(0).getText();
        if (source == null) {
            return super.visitSch_name(ctx);
        } else if (schema.equals(source.getSchemaName()) || ((schema.startsWith("\"") && schema.endsWith("\"") && schema.substring(1, schema.length() - 1).equals(source.getSchemaName()))
                || ((schema.startsWith("[") && schema.endsWith("]") && schema.substring(1, schema.length() - 1).equals(source.getSchemaName()))))) {
            // The source schema is replaced by the dest schema, quoted by the destination dialect,
            // plus a dot; dest has to be set whenever source is.
            return new StringBuilder(visitChannel(ctx)).append(dialectAdapter.getDestDialect().getQuotedName(dest.getSchemaName())).append(".").toString();
        } else {
            return super.visitSch_name(ctx);
        }
    }

    /**
     * WAITFOR becomes SLEEP(seconds). DELAY text is parsed by getTime, e.g. '00:01:30' gives
     * SLEEP(90.0); if parsing throws, as for a variable, the visited argument is used instead.
     */
    @Override
    public String visitWaitfor_statement(TSqlParser.Waitfor_statementContext ctx) {
        StringBuilder text = new StringBuilder();
        String timeText = ctx.getChild(2).getText().replace("'", "");
        text.append(visitChannel(ctx));
        text.append("SLEEP(");

        // Example for TIME: waiting for 10:00 at 11:00 gives (36000 - 39600 + 86400) mod 86400 =
        // 82800 seconds.
        if ("TIME".equalsIgnoreCase(ctx.getChild(1).getText())) {
            // A clock time waits until its next occurrence within the day.
            text.append("MOD(TIME_TO_SEC(" + super.visit(ctx.getChild(2))
                    + ") - TIME_TO_SEC(CURTIME()) + 86400, 86400)");
        } else {
            try {
                text.append(getTime(timeText));
            } catch (Exception e) {
                text.append(super.visit(ctx.getChild(2)));
            }
        }
        text.append(")");

        return text.toString();
    }

    /**
     * Parses h:m:s, h:m:s.fff or h:m:s:fff into seconds as a double. Digits after a dot are padded
     * or cut to three, e.g. 00:00:01.5 gives 1.5 and 00:00:01.12345 gives 1.123. With fewer than
     * three parts an ArrayIndexOutOfBoundsException is thrown, and non-numbers throw
     * NumberFormatException; visitWaitfor_statement catches both.
     */
    public static double getTime(String time) {
        String[] array = time.split(":");
        int hour = Integer.valueOf(array[0].trim());
        int minute = Integer.valueOf(array[1].trim());
        int second = 0;
        int millSecond = 0;
        // With four parts the fourth is taken as milliseconds as written, e.g. 0:0:1:250 gives
        // 1.25.
        if (array.length == 4) {
            second = Integer.valueOf(array[2].trim());
            millSecond = Integer.valueOf(array[3].trim());
        } else {
            int dotIndex = array[2].indexOf(".");
            if (dotIndex != -1) {
                second = Integer.valueOf(array[2].substring(0, dotIndex).trim());
                millSecond = Integer.valueOf((array[2].substring(dotIndex + 1).trim() + "000").substring(0, 3));
            } else {
                second = Integer.valueOf(array[2].trim());
            }
        }
        return hour * 60 * 60 + minute * 60 + second + millSecond / 1000.0;

    }

    /**
     * The callback can be set or replaced between visits; null turns it off.
     */
    public void setFunc(Function<ParseTree, Boolean> func){
        this.func = func;
    }
}
