/*
 * Replaces @@ global variables with target expressions taken from a name-to-expression table. The
 * table comes from the system property tsql_atatMap, with a built-in default, and getConvertMap
 * parses it on each call; a variable is claimed only when its upper-cased name has an entry.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import java.util.Map;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 按映射表将@@全局变量转换成达梦对应的表达式
 */
public class AtAtProcessor extends BaseConvertProcessor {
    /**
     * Entries are written as NAME->expression pairs separated by semicolons, with upper-case keys
     * to suit the upper-cased lookup; setting the property replaces the whole default, not single
     * entries.
     */
    private static final String ATAT_MAP = System.getProperty("tsql_atatMap", "@@ROWCOUNT->SQL%ROWCOUNT;@@TRANCOUNT->1;@@MAX_CONNECTIONS" +
            "->sf_get_para_value(2,'MAX_SESSIONS');@@MAX_PRECISION->sf_get_para_value(2,'DECIMAL_ENHANCED');@@SPID->SESSID();@@VERSION->ID_CODE();@@ERROR->SQLCODE;" +
            "@@IDENTITY->SCOPE_IDENTITY;");

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        if (!isNode(node, TSqlParser.Local_idContext.class)) {
            return false;
        }
        String text = node.getText();
        if (!text.startsWith("@@")) {
            return false;
        }
        Map<String, String> map = getConvertMap(ATAT_MAP);
        // Lookup upper-cases the source text, so @@rowcount and @@ROWCOUNT both hit the @@ROWCOUNT
        // entry.
        if (map.get(text.toUpperCase()) != null) {
            return true;
        }

        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        String text = node.getText();
        Map<String, String> map = getConvertMap(ATAT_MAP);
        String dest = map.get(text.toUpperCase());
        // The output is the addToComment text, then the mapped expression padded by single spaces
        // on both sides; for example @@ERROR yields the comment followed by " SQLCODE ".
        StringBuffer result = new StringBuffer();
        result.append(addToComment(visitor, text, dest));
        result.append(" ");
        result.append(dest);
        result.append(" ");
        return result.toString();
    }

    @Override
    public String doGetDesc() {
        return buildDesc("@@", "DM");
    }
}
