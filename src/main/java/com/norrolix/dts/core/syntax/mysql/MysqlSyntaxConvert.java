/*
 * Adapts the shared syntax-conversion pipeline to MySQL by supplying the generated MySQL lexer and
 * parser, the root start rule, a visitor chosen by plugin type, the contexts excluded from default
 * rules, and removal processors for routine and trigger heads. On top of that pipeline,
 * transformPartCol rewrites identifiers inside a single expression, and getTableName pulls a
 * schema and table name from a statement with exactly one table reference.
 */
package com.norrolix.dts.core.syntax.mysql;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.convert.ConvertRule;
import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.BaseParser;
import com.norrolix.dts.core.syntax.BaseRemoveProcessor;
import com.norrolix.dts.core.syntax.BaseSyntaxConvert;
import com.norrolix.dts.core.syntax.IBundleURLConverter;
import com.norrolix.dts.core.transformer.BaseMetaData;
import com.norrolix.dts.plugin.mysql.dm7.convert.Converter;
import com.norrolix.dts.plugin.mysql.dm7.dialect.MysqlDmDialectAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTree;

public class MysqlSyntaxConvert extends BaseSyntaxConvert {
    public MysqlSyntaxConvert(PluginType pluginType, BaseMetaData metaData, DialectAdapter dialectAdapter, IBundleURLConverter bundleURLConverter) {
		super(pluginType, metaData, dialectAdapter, bundleURLConverter);
	}
	public static void main(String[] args){
        String sql = "CREATE DEFINER=``@`` FUNCTION `func_getTime`() RETURNS date\r\n" + 
                "BEGIN\r\n" + 
                "\r\n" + 
                "        \r\n" + 
                "        SET varTime = CASE WHEN YEAR(NOW()) > YEAR(paramTime) THEN DATE_FORMAT(CONCAT(YEAR(paramTime),'-',3*QUARTER(paramTime),'-01'),'%Y-%m-%d')\r\n" + 
                "                                             WHEN YEAR(NOW()) = YEAR(paramTime) AND QUARTER(NOW()) = QUARTER(paramTime) THEN DATE_ADD(DATE_FORMAT(CONCAT(YEAR(paramTime),'-',3*QUARTER(paramTime),'-01'),'%Y-%m-%d'),INTERVAL -3 MONTH)\r\n" + 
                "                                             WHEN YEAR(NOW()) = YEAR(paramTime) AND QUARTER(NOW()) > QUARTER(paramTime) THEN DATE_FORMAT(CONCAT(YEAR(paramTime),'-',3*QUARTER(paramTime),'-01'),'%Y-%m-%d')\r\n" + 
                "                                             ELSE NULL END;\r\n" + 
                "\r\n" + 
                "END";
        
        // Runs a sample conversion with no metadata, no bundle URL converter and no extra rules,
        // printing the result or the stack trace.
        MysqlSyntaxConvert convert = new MysqlSyntaxConvert(PluginType.CONVERT, null, new MysqlDmDialectAdapter(new Converter()), null);
        try {
            String result = convert.convert(sql, null,null);
            System.out.println("-------------------------------------------------------------------");
            System.out.println(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected Lexer createLexer(CharStream stream) {
        return new MySqlLexer(stream);
    }

    @Override
    protected BaseParser createParser(CommonTokenStream tokens) {
    	return new MySqlParser(tokens);
    }

    @Override
    protected ParserRuleContext parserRoot(BaseParser parser) {
    	return ((MySqlParser)parser).root();
    }
    
    @Override
    protected List<String> getExceptDefaultRules() {
        // Excluded rules are identified by the simple class names of the generated parser
        // contexts.
        return Arrays.asList(
                MySqlParser.ReplicationStatementContext.class.getSimpleName(),
                MySqlParser.RenameUserContext.class.getSimpleName(),
                MySqlParser.AlterFunctionContext.class.getSimpleName(),
                MySqlParser.InsertOnDuplicateContext.class.getSimpleName(),
                MySqlParser.WindowClauseContext.class.getSimpleName(),
                MySqlParser.LoadDataStatementContext.class.getSimpleName(),
                MySqlParser.LoadXmlStatementContext.class.getSimpleName(),
                MySqlParser.HandlerStatementContext.class.getSimpleName(),
                MySqlParser.AlterProcedureContext.class.getSimpleName(),
                MySqlParser.ChangeReplicationFilterContext.class.getSimpleName(),
                MySqlParser.UserResourceOptionContext.class.getSimpleName()
        );
    }

	@Override
	protected BaseParseTreeVisitor createVisitor() {
		// Only the ESTIMATE plugin type gets the estimate visitor; every other type, CONVERT
		// included, gets the conversion visitor.
		if(pluginType == PluginType.ESTIMATE){
			return new MysqlEstimateVisitor();
		}
		else{
			return new MysqlParseTreeVisitor();
		}
	}

	@Override
	public String transformPartCol(String sql, boolean isToUpperCase) {
		try {
			List<ConvertRule> rules = new ArrayList<ConvertRule>();
			// One-off processor that matches simple identifiers and string literals and rewrites
			// them through convertPartName, using the isToUpperCase value captured from this call.
			AbstractRuleProcessor procesor = new AbstractRuleProcessor() {
				@Override
				public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
					return isNode(node, new Class<?>[] {
							MySqlParser.SimpleIdContext.class,
							MySqlParser.StringLiteralContext.class,
					});
				}
				
				@Override
				public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
					return MysqlSyntaxConvert.this.convertPartName(visitor, node, isToUpperCase);
				}
			};
			rules.add(getRule(procesor, false));
			// Parsing starts at the expression rule instead of root, so sql is read as a single
			// expression rather than a full statement.
			return convert(sql, rules, null, parser -> ((MySqlParser)parser).expression());
		} catch (Exception e) {
			// Any failure, parse errors included, is replaced by a RuntimeException with the
			// localized syntax error message and no attached cause.
			throw new RuntimeException(Messages.getMessage("dts.runtime.exception.sysnax.error"));
		}
	}

	private String convertPartName(BaseParseTreeVisitor visitor, ParseTree node, boolean isToUpperCase){
		if(node instanceof MySqlParser.SimpleIdContext){
			String name = node.getText();
			// A name is quoted unless it already starts or ends with a double quote: abc becomes
			// "abc", or "ABC" with upper-casing, and either way it is prefixed by the text
			// visitChannel returns for the node's source interval.
			if(!name.startsWith("\"") && !name.endsWith("\"")){
				name = "\"" + name + "\"";
			}
			if(isToUpperCase){
				return visitor.visitChannel(node.getSourceInterval())+ name.toUpperCase();
			}
			else{
				return visitor.visitChannel(node.getSourceInterval()) + name;
			}
		}
		else if(node instanceof MySqlParser.StringLiteralContext){
			// String literals are only upper-cased; without isToUpperCase they fall through to
			// null, as do all other node types.
			if(isToUpperCase){
				return visitor.visitChannel(node.getSourceInterval()) + node.getText().toUpperCase();
			}
			
		}

		return null;
	}
	
	@Override
	public String[] getTableName(String sql) {
		List<ParseTree> nodes  = getTreeNodes(sql, new Class<?>[]{MySqlParser.TableNameContext.class});
		// Zero table name references, or more than one, yield two nulls.
		if(
				nodes == null | nodes.size() != 1
				){
			return new String[2];
		}
		String fullName = nodes.get(0).getText();
		// The split is on dots and keeps any backticks from the source text: "`db`.`t`" gives
		// schema "`db`" and table "`t`", "t" gives a null schema, and three or more parts give two
		// nulls.
		String[] results = fullName.split("\\.");
		String[] names = new String[2];
		if(results.length == 1){
			names[1] = results[0];
		}
		else if(results.length == 2){
			names[0] = results[0];
			names[1] = results[1];
		}
		return names;
	}

	@Override
	protected AbstractRuleProcessor[] doGetRemoveHeadProcessors() {
		// Registers removal processors for the head rules of CREATE PROCEDURE, CREATE FUNCTION and
		// CREATE TRIGGER, each with its own label.
		return new AbstractRuleProcessor[] {
				new BaseRemoveProcessor(MySqlParser.CreateProcedureHeadContext.class, "CREATE PROCEDURE HEAD"),
				new BaseRemoveProcessor(MySqlParser.CreateFunctionHeadContext.class, "CREATE FUNCTION HEAD"),
				new BaseRemoveProcessor(MySqlParser.CreateTriggerHeadContext.class, "CREATE TRIGGER HEAD"),
		};
	}
	
	
}
