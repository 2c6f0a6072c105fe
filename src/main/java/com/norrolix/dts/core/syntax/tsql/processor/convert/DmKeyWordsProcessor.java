/*
 * Wraps an identifier in double quotes when DM's lexer reports it as reserved or when it contains
 * ! or @. needProcess considers an Id_ node whose first child is not a keyword rule. A
 * keyword-based id is considered only inside a column or table name, a column definition, an
 * insert column, an alias, or directly under a SET statement. Bracketed ids are skipped.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import dm.lexer.BaseNlex;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 处理达梦关键字作为column名等的情况
 *
 */
public class DmKeyWordsProcessor extends BaseConvertProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        boolean need = isNode(node,TSqlParser.Id_Context.class) && (!isNode(node.getChild(0),TSqlParser.KeywordContext.class)
                || getParent(node,new Class[] {TSqlParser.Full_column_nameContext.class, TSqlParser.Full_table_nameContext.class
                , TSqlParser.Column_definitionContext.class, TSqlParser.Insert_column_idContext.class, TSqlParser.Column_aliasContext.class
                , TSqlParser.Table_aliasContext.class}) != null || isNode(node.getParent(), TSqlParser.Set_statementContext.class));
        if (!need) {
            return need;
        }
        String str = node.getText();
        // Bracketed identifiers such as [level] are left as they are.
        if (str.startsWith("[") && str.endsWith("]")) {
            return false;
        }
        if (!isDmKeyWordReserved(str) && !containsSpecChar(str)) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean isDmKeyWordReserved(String id) {
        // Takes the reserved-word check from BaseNlex.nlex_is_keyword_reserved_2 instead of the
        // inherited one.
        return BaseNlex.nlex_is_keyword_reserved_2(id);
    }
    protected boolean containsSpecChar(String value){
        // Text that is already double-quoted is not treated as containing special characters.
        if(value.startsWith("\"") && value.endsWith("\"")) {
            return false;
        }
        if (StringUtil.containsIgnoreCase(value, "!") || StringUtil.containsIgnoreCase(value, "@")) {
            return true;
        }
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        // Uses the node's raw text, not its converted children; for example, a@b becomes "a@b"
        // after any hidden-channel prefix.
        return new StringBuilder(String.valueOf(visitor.visitChannel(node.getSourceInterval()))).append("\"").append(node.getText()).append("\"").toString();
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("<DM_KEYWORDS>","\"<DM_KEYWORDS>\"");
    }

    @Override
    public boolean existRelatedProcessor() {
        return true;
    }

    @Override
    public int getRelatedOrder() {
        // Returns 1, the same related order as DeclareProcessor and DoubleDotNameProcessor.
        return 1;
    }
}
