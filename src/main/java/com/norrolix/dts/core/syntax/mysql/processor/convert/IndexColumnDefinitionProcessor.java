/*
 * Turns MySQL index declarations written inside CREATE TABLE or ALTER TABLE ADD into separate
 * CREATE INDEX statements. needProcess accepts four declaration node kinds. doProcess gives
 * removeAndAddToParent the three allowed parent statement kinds and a callback that builds the
 * statement text from the parent. The callback reads the index kind, name and columns from
 * getIndexInfos and the table name from getTableName.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.common.util.IdGenerator;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 *      simpleIndexDeclaration: (INDEX | KEY) indexName? indexType?
 *                 indexColumnNames indexOption*                         #simpleIndexDeclaration
 *      specialIndexDeclaration:
 *         FULLTEXT SPATIAL INDEX? indexName?
 *             indexColumnNames indexOption*                              #specialIndexDeclaration
 *
 */
public class IndexColumnDefinitionProcessor extends BaseConvertProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        return isNode(node, new Class[]{MySqlParser.SimpleIndexDeclarationContext.class, MySqlParser.SpecialIndexDeclarationContext.class, MySqlParser.AlterByAddIndexContext.class, MySqlParser.AlterByAddSpecialIndexContext.class});
    }

    @Override
    public String doProcess(final BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        return removeAndAddToParent(visitor, node
                , new Class[]{MySqlParser.ColumnCreateTableContext.class, MySqlParser.QueryCreateTableContext.class,
                    MySqlParser.AlterTableContext.class},
                parent -> {
                    // The list holds the kind at index 0, the name at 1 and the visited column
                    // list at 2. For FULLTEXT KEY ft (body) inside CREATE TABLE t, this gives
                    // CREATE CONTEXT INDEX ft ON t followed by the column text. A plain INDEX has
                    // an empty kind, so the text starts with CREATE and two spaces before INDEX.
                    List<String> indexList = getIndexInfos(node, visitor);
                    StringBuffer addText = new StringBuffer();
                    addText.append("CREATE ").append(indexList.get(0)).append(" INDEX ").append(indexList.get(1)).append(" ON ").append(getTableName(parent, visitor)).append(" ").append(indexList.get(2));
                    // Each generated statement ends with a semicolon and a line break, so several
                    // indexes from one table come out as separate statements.
                    addText.append(";").append(StringUtil.LINE_SEPARATOR);
                    return addText.toString();
                }
        );
    }

    /**
     * Reads the name from whichever of the three parent kinds matches. Any other parent gives an
     * empty string, which leaves nothing between ON and the column list.
     */
    private String getTableName(ParseTree node, BaseParseTreeVisitor visitor) {
        String tableName = "";
        if ( node instanceof MySqlParser.ColumnCreateTableContext) {
            tableName = visitor.visit(((MySqlParser.ColumnCreateTableContext) node).name);
        } else if (node instanceof MySqlParser.QueryCreateTableContext) {
            tableName = visitor.visit(((MySqlParser.QueryCreateTableContext) node).name);
        } else if (node instanceof MySqlParser.AlterTableContext) {
            tableName = visitor.visit(((MySqlParser.AlterTableContext)node).name);
        }
        return tableName;
    }

    /**
     * Returns exactly three strings in a fixed order that doProcess reads by position. Every child
     * is scanned, so the last Uid and the last column list found are the ones kept.
     */
    protected List<String> getIndexInfos(ParseTree ctx, BaseParseTreeVisitor visitor) {
        ParseTree context = ctx;
        String fulltext_spatial = "";
        String indexName = "";
        String indexColumnNames = "";
        // The first child is checked, or the second when the first is ADD. FULLTEXT becomes
        // CONTEXT and SPATIAL stays SPATIAL.
        String kindText = ctx.getChild(0).getText();
        if (StringUtil.equalsIgnoreCase(kindText, "ADD") && ctx.getChildCount() > 1) {
            kindText = ctx.getChild(1).getText();
        }
        if (StringUtil.equalsIgnoreCase(kindText, "FULLTEXT")) {
            fulltext_spatial = "CONTEXT";
        }
        if (StringUtil.equalsIgnoreCase(kindText, "SPATIAL")) {
            fulltext_spatial = "SPATIAL";
        }
        for (int i = 0; i < context.getChildCount(); i++) {
            if (context.getChild(i) instanceof MySqlParser.UidContext) {
                indexName = visitChild(visitor, context.getChild(i));
            } else if (context.getChild(i) instanceof MySqlParser.IndexColumnNamesContext) {
                indexColumnNames = visitChild(visitor, context.getChild(i));
            }
            // An unnamed index gets a generated name starting with DM_IDX_CONVERT. A Uid found
            // later in the loop still overwrites it.
            if (StringUtil.isEmpty(indexName)) {
                indexName = "DM_IDX_CONVERT_" + IdGenerator.generate();
            }
        }
        // Changing this order breaks the positions that doProcess reads with get(0), get(1) and
        // get(2).
        List<String> indexList = new ArrayList<>();
        indexList.add(fulltext_spatial);
        indexList.add(indexName);
        indexList.add(indexColumnNames);
        return indexList;
    }
    @Override
    protected String doGetDesc() {
        return buildDesc("TABLE INDEX DEFINITION", "DM CREATE INDEX");
    }

    @Override
    public int getRelatedOrder() {
        // InsertStatementSetProcessor returns 5 here, so this processor takes the lower related
        // order of the two.
        return 4;
    }

    /**
     * 存在其它转换的关联数据
     */
    @Override
    public boolean existRelatedProcessor() {
        return true;
    }
}
