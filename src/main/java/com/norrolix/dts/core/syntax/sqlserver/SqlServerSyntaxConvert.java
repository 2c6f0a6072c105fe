/*
 * Parses T-SQL with ANTLR and converts it in two ways: through static transform methods that
 * rewrite the tree with a SqlServerVisitor, and through hook methods that supply BaseSyntaxConvert
 * with the lexer, parser, root rule, visitor and rule lists for rule-based conversion. The static
 * path builds a lexer, token stream and parser, replaces the default error listeners with
 * SyntaxErrorListener and ErrorStrategy, parses a whole tsql_file and visits it. In a finally
 * block it clears the lexer and parser DFA caches and resets the token stream. profile repeats the
 * parse with profiling on and prints per-decision statistics, and transformDefaultValue converts a
 * single expression using only the data-type rule.
 */
package com.norrolix.dts.core.syntax.sqlserver;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.convert.ConvertRule;
import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.BaseParser;
import com.norrolix.dts.core.syntax.BaseSyntaxConvert;
import com.norrolix.dts.core.syntax.ErrorStrategy;
import com.norrolix.dts.core.syntax.IBundleURLConverter;
import com.norrolix.dts.core.syntax.SyntaxErrorListener;
import com.norrolix.dts.core.syntax.sqlserver.processor.convert.BlockStatementProcessor;
import com.norrolix.dts.core.syntax.sqlserver.processor.convert.DataTypeProcessor;
import com.norrolix.dts.core.syntax.sqlserver.processor.convert.LocalTempTableProcessor;
import com.norrolix.dts.core.syntax.sqlserver.processor.convert.SelectIntoTempProcessor;
import com.norrolix.dts.core.syntax.sqlserver.processor.transform.ObjectHeadProcessor;
import com.norrolix.dts.core.transformer.BaseMetaData;
import com.norrolix.dts.plugin.sqlserver.dm7.dialect.SQLServerDmDialectAdapter;
import com.norrolix.dts.plugin.sqlserver.dm7.transformer.Transformer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.atn.DecisionInfo;
import org.antlr.v4.runtime.atn.DecisionState;
import org.antlr.v4.runtime.tree.AbstractParseTreeVisitor;
import org.antlr.v4.runtime.tree.ParseTree;

/**
 * <p>Description: sqlserver语法转换公共方法</p>
 *
 */
public class SqlServerSyntaxConvert extends BaseSyntaxConvert {
    /**
     * All four arguments go straight to the base class.
     */
    public SqlServerSyntaxConvert(PluginType pluginType, BaseMetaData metaData, DialectAdapter dialectAdapter, IBundleURLConverter bundleURLConverter) {
        super(pluginType, metaData, dialectAdapter, bundleURLConverter);
    }

    /**
     * Builds a converter with null arguments, prints every rule from getAllRules(false), then
     * transforms a sample procedure text and prints the result.
     */
    public static void main(String[] args) {
        SqlServerSyntaxConvert ss = new SqlServerSyntaxConvert(null, null, null, null);

        List<ConvertRule> list = ss.getAllRules(false);

        list.forEach(System.out::println);

        String sql = "CREATE PROCEDURE    [dbo].[USP_BQ_WXDYZ_SAVE_GK]  \r\n"
                + "   @DATA NTEXT,  \r\n" + "   @SHCZYH  VARCHAR(20),  \r\n" + "   @SHCZYM  VARCHAR(32)\r\n"
                + "AS  \r\n" + " \r\n" + "  \r\n"
                + "    --1.解析XML数据      \r\n" + "    DECLARE @idoc INT  \r\n" + "  \r\n"
                + "    DECLARE @cnt INT          \r\n" + "    IF (@cnt>0)   \r\n" + "    BEGIN\r\n"
                + "        DECLARE @iRstCount INT\r\n" + "               ,@jgdm VARCHAR(22)\r\n"
                + "               ,@syxh NUMERIC(12, 0)\r\n" + "        SET @iRstCount=0;\r\n"
                + "        PRINT @iRstCount\r\n" + "        --将联动医嘱插入到#Tmp_BQ_YZXX \r\n"
                + "        \r\n" + "        RETURN\r\n" + "    END";
        String converted = SqlServerSyntaxConvert.transform(null, new SQLServerDmDialectAdapter(new Transformer()),null, null,  sql);
        System.out.println(converted);
    }

    /**
     * Parses only for its printed statistics; nothing is returned.
     */
    protected static void profile(String sql) {
        CharStream stream = null;
        CommonTokenStream tokens = null;
        TSqlParser parser = null;
        TSqlLexer lexer = null;
        try {
            stream = CharStreams.fromString(sql);
            lexer = new TSqlLexer(stream);
            tokens = new CommonTokenStream(lexer);
            parser = new TSqlParser(tokens);
            // Must be set before parsing, or no decision statistics are collected.
            parser.setProfile(true);
            // Removing the default console listener leaves SyntaxErrorListener as the only
            // receiver of syntax errors.
            parser.removeErrorListeners();
            parser.addErrorListener(new SyntaxErrorListener());
            parser.setErrorHandler(new ErrorStrategy());
            parser.tsql_file();
            profileParser(parser);
        } finally {
            try {
                // ANTLR's DFA cache is shared by every instance of the generated class, so
                // clearing it frees memory at the cost of slower later parses. Each clear has its
                // own try, so a failure in one does not skip the other.
                lexer.getInterpreter().clearDFA();
            } catch (Exception e) {
            }
            try {
                parser.getInterpreter().clearDFA();
            } catch (Exception e) {
            }
            stream = null;
            tokens.reset();
            tokens = null;
        }
    }

    /**
     * Prints one line per decision that spent time in prediction, showing its rule, time,
     * invocations, total SLL lookahead, maximum LL lookahead, the source name of the first
     * ambiguity and the error count; decisions with zero time are skipped.
     */
    private static void profileParser(TSqlParser parser) {
        DecisionInfo[] parseInfo = parser.getParseInfo().getDecisionInfo();
        for (DecisionInfo info : parseInfo) {
            DecisionState ds = parser.getATN().getDecisionState(info.decision);
            // The decision number maps to an ATN state, whose rule index gives the rule name.
            String rule = parser.getRuleNames()[ds.ruleIndex];
            if (info.timeInPrediction > 0) {
                System.out.println(String.format(
                        "rule:%-35s,time:%-15s,invocations:%-15s,lookahead:%-15s,lookahead(max):%-15s,ambiguties:%-15s,errors:%-15s",
                        rule, info.timeInPrediction, info.invocations, info.SLL_TotalLook, info.LL_MaxLook,
                        info.ambiguities.size() > 0 ? info.ambiguities.get(0).input.getSourceName().toString() : "",
                        info.errors));
            }
        }
    }

    /**
     * Returns the visitor's text for the whole script; any parse or visit exception still
     * propagates after the cleanup in finally runs.
     */
    public static String transform(BaseMetaData metaData, SQLServerDmDialectAdapter dialectAdapter, TransformObject source, TransformObject dest, String definition, Function<ParseTree, Boolean> func) {
        CharStream stream = null;
        CommonTokenStream tokens = null;
        TSqlParser parser = null;
        TSqlLexer lexer = null;
        try {
            stream = CharStreams.fromString(definition);
            lexer = new TSqlLexer(stream);
            tokens = new CommonTokenStream(lexer);
            parser = new TSqlParser(tokens);

            parser.removeErrorListeners();
            parser.addErrorListener(new SyntaxErrorListener());
            parser.setErrorHandler(new ErrorStrategy());

            TSqlParser.Tsql_fileContext context = parser.tsql_file();
            AbstractParseTreeVisitor<String> visitor = null;
            visitor = new SqlServerVisitor(metaData, dialectAdapter, source, dest, tokens);

            // The cast holds because the visitor was just built as a SqlServerVisitor.
            if (func != null) {
                ((SqlServerVisitor) visitor).setFunc(func);
            }

            return visitor.visit(context);
        } finally {
            try {
                // If an earlier step threw, lexer or parser may still be null; the catch also
                // absorbs that case.
                lexer.getInterpreter().clearDFA();
            } catch (Exception e) {
            }
            try {
                parser.getInterpreter().clearDFA();
            } catch (Exception e) {
            }
            stream = null;
            // tokens stays null when building the stream or lexer failed, so reset is skipped
            // then.
            if (tokens != null) {
                tokens.reset();
                tokens = null;
            }
        }
    }

    /**
     * Same as the six-argument form with no qualified-name callback.
     */
    public static String transform(BaseMetaData metaData, SQLServerDmDialectAdapter dialectAdapter, TransformObject source, TransformObject dest, String definition)
            {
        return transform(metaData, dialectAdapter, source, dest, definition, null);
    }

    @Override
    protected Lexer createLexer(CharStream stream) {
        return new TSqlLexer(stream);
    }

    @Override
    protected BaseParser createParser(CommonTokenStream tokens) {
        return new TSqlParser(tokens);
    }

    /**
     * tsql_file parses a whole script, the same root the static transform uses.
     */
    @Override
    protected ParserRuleContext parserRoot(BaseParser parser) {
        return ((TSqlParser) parser).tsql_file();
    }

    /**
     * The processors are identified by simple class name, not by class.
     */
    @Override
    protected List<String> getExceptDefaultRules() {
        // 以下处理器不参与默认转换规则
        return Arrays.asList(
                BlockStatementProcessor.class.getSimpleName(),

                SelectIntoTempProcessor.class.getSimpleName(),

                LocalTempTableProcessor.class.getSimpleName()
        );
    }

    /**
     * Using this visitor makes procedure bodies emit their collected text through its addText.
     */
    @Override
    protected BaseParseTreeVisitor createVisitor() {
        return new SqlServerParseTreeVisitor();
    }

    @Override
    protected AbstractRuleProcessor[] doGetRemoveHeadProcessors() {
        return new AbstractRuleProcessor[]{
                new ObjectHeadProcessor(),
        };
    }

    /**
     * Parses the default value with the expression rule rather than tsql_file, so the input must
     * be a single expression. The rule list holds only DataTypeProcessor. Any failure becomes a
     * RuntimeException with a localized message, and the caught exception is not attached as its
     * cause.
     */
    @Override
    public String transformDefaultValue(String defaultValue) {
        try {
            List<ConvertRule> rules = new ArrayList<>();
            rules.add(getRule(new DataTypeProcessor(), false));
            return convert(defaultValue, rules, null, parser -> ((TSqlParser) parser).expression());
        } catch (Exception e) {
            throw new RuntimeException(Messages.getMessage("dts.runtime.exception.sysnax.error"));
        }
    }
}
