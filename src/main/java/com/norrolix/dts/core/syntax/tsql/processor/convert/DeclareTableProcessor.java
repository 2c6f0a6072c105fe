/*
 * Rewrites table variables as temp tables. needProcess records each declared @name in tableNames,
 * and from then on any Local_id node with the same text is claimed too and output as #name. Only
 * names already recorded are matched, so a declaration must be visited before its uses are
 * rewritten. For the declaration itself, doProcess emits CREATE TABLE #name followed by the
 * converted table definition. INDEX entries are moved out into separate CREATE INDEX ... ON #name
 * statements placed after a semicolon.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import java.util.HashSet;
import java.util.Set;

import org.antlr.v4.runtime.tree.ParseTree;

public class DeclareTableProcessor extends BaseConvertProcessor {

    /**
     * Every table variable declared so far is tracked. Matching is a case-sensitive equals on the
     * raw text.
     */
    private Set<String> tableNames = new HashSet<>();
    /**
     * "DECLARE <name> TABLE"->"CREATE TABLE #<name>"
     */
    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        if(isNode(node, TSqlParser.Declare_statementContext.class)) {
            if (((TSqlParser.Declare_statementContext) node).tabletype != null) {
                // The key is the raw local_id text including its leading character, e.g. @t.
                tableNames.add(((TSqlParser.Declare_statementContext) node).local_id().getText());
                return true;
            }
        }
        if(isNode(node, TSqlParser.Local_idContext.class)) {
            // Any matching Local_id is claimed, including one inside a statement other than the
            // declaration.
            if(tableNames.contains(node.getText())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        StringBuilder text = new StringBuilder();
        // Any hidden-channel text before the node is kept ahead of the rewritten text.
        text.append(visitor.visitChannel(node));
        if(isNode(node, TSqlParser.Declare_statementContext.class)) {
            if (((TSqlParser.Declare_statementContext) node).tabletype != null) {//DECLARE <id> TABLE (<table_type_definition>) => CREATE TABLE #<id>(<table_type_definition>);
                String tableName = getTableName(visitor, ((TSqlParser.Declare_statementContext) node).local_id());
                text.append(" CREATE TABLE ").append(tableName);
                TSqlParser.Table_type_definitionContext tableTypeNode = ((TSqlParser.Declare_statementContext) node).tabletype;
                StringBuilder createIndexText = new StringBuilder();
                for(int i = 1; i < tableTypeNode.getChildCount(); i++) {//跳过(，保证最后一个children是)
                    //去除逗号
                    if (!",".equals(tableTypeNode.getChild(i).getText()) || (tableTypeNode.getChild(i + 1) instanceof TSqlParser.Table_type_indicesContext && !"index".equalsIgnoreCase(tableTypeNode.getChild(i + 1).getChild(0).getText()))) {
                        // An INDEX entry becomes a standalone statement on the temp table. For
                        // example, INDEX ix CLUSTERED (a) on @t becomes CREATE  CLUSTER  INDEX ix
                        // ON #t(a), with the doubled spaces coming from the appended pieces.
                        if (tableTypeNode.getChild(i) instanceof TSqlParser.Table_type_indicesContext && "index".equalsIgnoreCase(tableTypeNode.getChild(i).getChild(0).getText())) {
                            TSqlParser.Table_type_indicesContext indexNode = (TSqlParser.Table_type_indicesContext) tableTypeNode.getChild(i);
                            // Multiple index statements are separated by a semicolon and a line
                            // break, with none after the last one.
                            if (createIndexText.length() > 0) {
                                createIndexText.append(";");
                                createIndexText.append(StringUtil.LINE_SEPARATOR);
                            }
                            createIndexText.append("CREATE ");
                            if (indexNode.CLUSTERED() != null) {
                                createIndexText.append(" CLUSTER ");
                            }
                            createIndexText.append(" INDEX ");
                            createIndexText.append(visitChild(visitor,indexNode.id_()));
                            createIndexText.append(" ON ");
                            createIndexText.append(tableName);
                            createIndexText.append("(");
                            // An index without a column list still gets empty parentheses.
                            if (indexNode.column_name_list() != null) {
                                createIndexText.append(visitChild(visitor,indexNode.column_name_list()));
                            }
                            createIndexText.append(")");
                        } else {
                            text.append(visitChild(visitor,tableTypeNode.getChild(i)));
                        }
                    }
                }
                // The index statements follow the CREATE TABLE after a semicolon and line
                // separator; no semicolon is added after the last one.
                if(createIndexText.length() > 0) {
                    text.append(";");
                    text.append(StringUtil.LINE_SEPARATOR);
                    text.append(createIndexText.toString());
                }
            }
        }
        if(isNode(node, TSqlParser.Local_idContext.class)) {
            // A use of a recorded table variable is replaced by its #name form.
            text.append(getTableName(visitor, (TSqlParser.Local_idContext)node));
        }
        return text.toString();
    }

    /**
     * Whatever the first character after trimming is, it is dropped and replaced by #.
     */
    private String getTableName(BaseParseTreeVisitor visitor, TSqlParser.Local_idContext node) {
        StringBuilder text = new StringBuilder();
        //类型名称为@name
        text.append("#").append(node.getText().trim().substring(1)); //转换为：#name
        return text.toString();
    }

    @Override
    public boolean existRelatedProcessor() {
        return true;
    }

    @Override
    public int getRelatedOrder() {
        return 2;
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("declare tname table(...)","create table #tname(...)");
    }
}
