/*
 * Plugs the T-SQL grammar into the shared conversion pipeline of BaseSyntaxConvert. The base class
 * gets its lexer, parser and root rule from the three factory overrides, so whole scripts are
 * parsed from tsql_file. getExceptDefaultRules hands the base class a list of rule and processor
 * names. transformDefaultValue reuses the same convert path on a lone column default, which is
 * parsed as an expression and rewritten only by DataTypeProcessor.
 */
package com.norrolix.dts.core.syntax.tsql;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.convert.ConvertRule;
import com.norrolix.dts.core.syntax.BaseParser;
import com.norrolix.dts.core.syntax.BaseSyntaxConvert;
import com.norrolix.dts.core.syntax.IBundleURLConverter;
import com.norrolix.dts.core.syntax.tsql.processor.convert.DataTypeProcessor;
import com.norrolix.dts.core.syntax.tsql.processor.transform.TransformReplaceDboProcessor;
import com.norrolix.dts.core.transformer.BaseMetaData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.ParserRuleContext;

public class TsqlSyntaxConvert extends BaseSyntaxConvert {

    public TsqlSyntaxConvert(PluginType pluginType, BaseMetaData sourceMetaData, DialectAdapter sourceDialectAdapter, IBundleURLConverter converter) {
        super(pluginType, sourceMetaData, sourceDialectAdapter, converter);
    }

    @Override
    protected Lexer createLexer(CharStream input) {
        return new TSqlLexer(input);
    }

    @Override
    protected BaseParser createParser(CommonTokenStream input) {
        return new TSqlParser(input);
    }

    @Override
    protected ParserRuleContext parserRoot(BaseParser baseParser) {
        // The cast holds because createParser always builds a TSqlParser, so the parser passed in
        // here is the one that method returned.
        return ((TSqlParser) baseParser).tsql_file();
    }

    @Override
    protected List<String> getExceptDefaultRules() {
        // Entries are simple class names, so the list matches by name only; renaming one of these
        // context classes or TransformReplaceDboProcessor would make its entry stop matching.
        return Arrays.asList(TSqlParser.Insert_statement_topContext.class.getSimpleName(),
                TSqlParser.Merge_statement_topContext.class.getSimpleName(),
                TSqlParser.Merge_statement_outputContext.class.getSimpleName(),
                TSqlParser.Merge_statement_withContext.class.getSimpleName(),
                TSqlParser.Alter_schema_sqlContext.class.getSimpleName(),
                TSqlParser.Alter_schema_azure_sql_dw_and_pdwContext.class.getSimpleName(),
                TransformReplaceDboProcessor.class.getSimpleName());
    }

    @Override
    public String transformDefaultValue(String defaultValue) {
        try {
            List<ConvertRule> processors = new ArrayList<>();
            processors.add(getRule(new DataTypeProcessor(), false));
            // A default value is a single expression rather than a script, so the root rule is
            // expression() instead of tsql_file(), and DataTypeProcessor is the only rule applied.
            return convert(defaultValue, processors, null, parser -> ((TSqlParser) parser).expression());
        } catch (Exception e) {
            // Any failure during parsing or conversion surfaces as a RuntimeException carrying
            // only the localized message; the caught exception is not attached to it.
            throw new RuntimeException(Messages.getMessage("dts.runtime.exception.sysnax.error"));
        }
    }
}
