/*
 * Converts OPENXML ... WITH table sources into an XMLTABLE call and removes the
 * sp_xml_preparedocument and sp_xml_removedocument calls around them. EXEC sp_xml_preparedocument
 * records the text of its first and third arguments in two fields. A later query specification
 * whose first source is OPENXML with a WITH clause sets fromXmlPath, which lets needProcess claim
 * that OPENXML table source item. doProcess writes the XMLTABLE form and clears all three fields.
 * The prepare call must be visited before the query, since nothing is claimed while either
 * argument is null.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;

public class FromOpenxmlWithProcessor extends BaseConvertProcessor {

    /**
     * First argument of the pending sp_xml_preparedocument call, after @-variable handling and
     * reserved-word quoting; null when no call is pending.
     */
    private String sp_xml_preparedocument_xmltext = null;
    /**
     * Third argument of that call, handled the same way. doProcess writes it both as the selected
     * value and as the PASSING source.
     */
    private String sp_xml_preparedocument_xpath_namespaces;

    /**
     * Set while a query specification using OPENXML ... WITH is being visited, so that its table
     * source item is claimed.
     */
    private boolean fromXmlPath = false;

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        if (isNode(node, Query_specificationContext.class)) {
            // Without a pending preparedocument call, the OPENXML source is left to other
            // processors.
            if (sp_xml_preparedocument_xmltext == null || sp_xml_preparedocument_xpath_namespaces == null) {
                return false;
            }
            Table_sourcesContext from = ((Query_specificationContext) node).from;
            if (from != null && from.source != null
                    && from.source.size() > 0
                    && from.source.get(0).getChild(0).getChild(0) instanceof Open_xmlContext
                    && ((Open_xmlContext) from.source.get(0).getChild(0).getChild(0)).with != null) {
                fromXmlPath = true;
                // The query specification itself is never claimed; only the flag is set, so its
                // child table source item gets picked up.
                return false;
            }

            return false;
        }
        if (fromXmlPath && isNode(node, Table_source_itemContext.class) && node.getChild(0) instanceof Open_xmlContext) {
            return true;
        }
        if (isNode(node, Execute_statementContext.class)) {
            // EXEC of a string, EXEC with a return variable and sp_executesql are all declined
            // before the procedure name is compared.
            if (node.getChild(1).getChild(0) instanceof Execute_body_stringContext) {
                return false;
            } else if (node.getChild(1).getChild(0) instanceof Execute_body_returnContext && StringUtil.isNotEmpty(node.getChild(1).getChild(0).getText())) {
                return false;
            } else if (node.getChild(1).getChild(1) instanceof Func_proc_name_server_database_schemaContext && node.getChild(1).getChild(1).getText().trim().equalsIgnoreCase("sp_executesql")) {
                return false;
            } else if (node.getChild(1).getChild(1) instanceof Func_proc_name_server_database_schemaContext && node.getChild(1).getChild(1).getText().trim().equalsIgnoreCase("sp_xml_preparedocument")) {
                // Child 0 of the argument list becomes the XML text and child 2 the namespaces,
                // each only when the list has enough children.
                Execute_statement_argContext args = (Execute_statement_argContext) node.getChild(1).getChild(2).getChild(0);
                if (args.getChildCount() >= 1) {
                    sp_xml_preparedocument_xmltext = args.getChild(0).getText();
                    if (sp_xml_preparedocument_xmltext.startsWith("@")) {
                        sp_xml_preparedocument_xmltext = processAt(visitor, sp_xml_preparedocument_xmltext);
                    }
                    // Values that isDmKeyWordReserved flags are wrapped in double quotes, for
                    // example X becomes "X".
                    if (isDmKeyWordReserved(sp_xml_preparedocument_xmltext)) {
                        sp_xml_preparedocument_xmltext = new StringBuilder("\"").append(sp_xml_preparedocument_xmltext).append("\"").toString();
                    }
                }
                if (args.getChildCount() >= 3) {
                    sp_xml_preparedocument_xpath_namespaces = args.getChild(2).getText();
                    if (sp_xml_preparedocument_xpath_namespaces.startsWith("@")) {
                        sp_xml_preparedocument_xpath_namespaces = processAt(visitor, sp_xml_preparedocument_xpath_namespaces);
                    }
                    if (isDmKeyWordReserved(sp_xml_preparedocument_xpath_namespaces)) {
                        sp_xml_preparedocument_xpath_namespaces = new StringBuilder("\"").append(sp_xml_preparedocument_xpath_namespaces).append("\"").toString();
                    }
                }
                // Returning true makes doProcess remove the call from the output.
                return true;
            } else if (node.getChild(1).getChild(1) instanceof Func_proc_name_server_database_schemaContext && node.getChild(1).getChild(1).getText().trim().equalsIgnoreCase("sp_xml_removedocument")) {
                // sp_xml_removedocument drops the pending arguments, so later OPENXML sources are
                // no longer converted.
                sp_xml_preparedocument_xmltext = null;
                sp_xml_preparedocument_xpath_namespaces = null;
                return true;
            }
        }
        return false;
    }

    @Override
    protected void endProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        if (isNode(ctx, Table_source_itemContext.class)) {
            StringBuilder text = new StringBuilder();
            // Output is a comment note, a line break, then " (SELECT ns),XMLTABLE(pattern PASSING
            // ns COLUMNS cols)". Here ns is the recorded namespaces text and pattern is the fifth
            // child of the OPENXML node.
            text.append(addToComment(visitor, "from openxml....with...", "from xmltable"));
            text.append(StringUtil.LINE_SEPARATOR);
            Open_xmlContext openXmlContext = (Open_xmlContext) ctx.getChild(0);
            text.append(" (").append("SELECT ").append(sp_xml_preparedocument_xpath_namespaces).append(")");
            text.append(",XMLTABLE(");
            text.append(visitChild(visitor, openXmlContext.getChild(4)));
            text.append(" PASSING ").append(sp_xml_preparedocument_xpath_namespaces).append(" COLUMNS ");
            ParseTree xmlcoldefList = openXmlContext.with.getChild(1);
            // Even-index children of the WITH column list are taken as column definitions, and
            // each is followed by PATH '@name' with enclosing double quotes or brackets removed;
            // for example, a column named [Id] gets PATH '@Id'.
            for (int i = 0; i < xmlcoldefList.getChildCount(); i++) {
                text.append(visitChild(visitor, xmlcoldefList.getChild(i)));
                if (i % 2 == 0) {
                    text.append(" PATH '@");
                    String param = xmlcoldefList.getChild(i).getChild(0).getText();
                    if ((param.startsWith("\"") && param.endsWith("\"")) || (param.startsWith("[") && param.endsWith("]"))) {
                        param = param.substring(1, param.length() - 1);
                    }
                    text.append(param);
                    text.append("'");
                }
            }
            text.append(")");
            // State is cleared once the source is written, so the next OPENXML needs its own
            // preparedocument call.
            sp_xml_preparedocument_xmltext = null;
            sp_xml_preparedocument_xpath_namespaces = null;
            fromXmlPath = false;
            return text.toString();
        }
        if (isNode(ctx, Execute_statementContext.class)) {
            return removeStatement(visitor, ctx);
        }
        return null;
    }

    @Override
    public boolean existRelatedProcessor() {
        return true;
    }

    @Override
    public String doGetDesc() {
        return buildDesc("from openxml....with", "FROM (  select sp_xml_preparedocument_xpath_namespaces)\r\n" +
                "        ,xmltable('/NewDataSet/NEMR_MBXX' PASSING ParmData COLUMNS");
    }

    @Override
    public boolean isFullStatement() {
        return true;
    }
}
