/*
 * Converts DB2 SQL by parsing it with the generated DB2 lexer and parser and rendering the tree
 * through DB2Visitor, and also extracts a single schema and table name from a query. Each call
 * builds its own stream, lexer, token stream and parser with ErrorStrategy installed. In finally
 * it clears the recognizers' DFA caches and resets the token stream.
 */
package com.norrolix.dts.core.syntax.db2;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.ErrorStrategy;
import com.norrolix.dts.plugin.db2.dm7.dialect.DB2DmDialectAdapter;
import com.norrolix.dts.plugin.db2.dm7.transformer.Transformer;

import dm.Parser;

import java.io.IOException;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;

/**
 * DB2 SQL语句转换
 */
public class DB2SqlTransform {
	
	public static String transform(DB2DmDialectAdapter dmDialectAdapter, String sql, boolean isToUpperCase){
		// Delegates with a null trigger table name, so the visitor's trigger table is left unset.
		return transform(dmDialectAdapter, sql, isToUpperCase,null);
	}

	public static String transform(DB2DmDialectAdapter dmDialectAdapter, String sql, boolean isToUpperCase,String triggerTableName){
		CharStream stream = null;
		DB2SQLLexer lexer = null;
		CommonTokenStream tokens = null;
		DB2SQLParser parser = null;
		try {
			stream = CharStreams.fromString(sql);
			lexer = new DB2SQLLexer(stream);
			tokens = new CommonTokenStream(lexer);
			parser = new DB2SQLParser(tokens);
			parser.setErrorHandler(new ErrorStrategy());		
			DB2SQLParser.StartRuleContext context = parser.startRule();
			DB2Visitor visitor = new DB2Visitor(tokens, dmDialectAdapter, isToUpperCase);
			// The trigger table name is passed on only when it is non-empty; null and "" both
			// leave the visitor at its default.
			if(StringUtil.isNotEmpty(triggerTableName)){
				visitor.setTriggerTableName(triggerTableName);
			}
			return visitor.visit(context);
		} finally {
			try {
				// clearDFA empties the DFA cache that generated ANTLR recognizers share across
				// instances, which frees memory but means later parses rebuild it; each call sits
				// in its own empty catch so one failing cleanup step does not skip the rest.
				lexer.getInterpreter().clearDFA();
			} catch (Exception e) {
			}
			try {
				parser.getInterpreter().clearDFA();
			} catch (Exception e) {
			}
			stream = null;	
			if (tokens != null) tokens.reset();
			tokens = null;			
		}		
	}

	public static String[] parseSchemaNameAndTableName(String sql) {
		CharStream stream = null;
		DB2SQLLexer lexer = null;
		CommonTokenStream tokens = null;
		DB2SQLParser parser = null;
		try {
			stream = CharStreams.fromString(sql);
			lexer = new DB2SQLLexer(stream);
			tokens = new CommonTokenStream(lexer);
			parser = new DB2SQLParser(tokens);
			parser.setErrorHandler(new ErrorStrategy());		
			DB2SQLParser.QueryContext context = parser.query();
			String[] names = new String[2];
			StringBuilder otherName = new StringBuilder();
			// The callback reads each visited node's children and shares the names array and
			// otherName across calls. The first SchemaName child fills names[0] and the first
			// CustomName child fills names[1]. Any later name of either kind is appended to
			// otherName, and the callback returns false.
			DB2Visitor visitor = new DB2Visitor(tokens, null, false,func ->{
				for (int i = 0; i < func.getChildCount(); i++) {
					if (func.getChild(i) instanceof DB2SQLParser.SchemaNameContext) {
						if(names[0]!=null) {
							otherName.append(func.getChild(i).getText());
							return false;
						}
						names[0] = func.getChild(i).getText();
					} else if(func.getChild(i) instanceof DB2SQLParser.CustomNameContext) {
						if(names[1]!=null) {
							otherName.append(func.getChild(i).getText());
							return false;
						}
						names[1] = func.getChild(i).getText();
					}
				}
				return true;
			});
			visitor.visit(context);
			// 出现多个名称时无法确定唯一的表，返回空结果
			if(otherName.length()>0) {
				names[0] = null;
				names[1] = null;
			}
			return names;
		}catch (Exception e) {
			return new String[2];
		} finally {
			try {
				lexer.getInterpreter().clearDFA();
			} catch (Exception e) {
			}
			try {
				parser.getInterpreter().clearDFA();
			} catch (Exception e) {
			}
			stream = null;	
			if (tokens != null) tokens.reset();
			tokens = null;			
		}		
	}
	
	class TableNameListener {
		protected void processTableName(String tableName){
			
		}
	}

	public static void doTransform(String sql) {
		try {
			// Uses a fresh adapter over a new Transformer with no upper-casing, prints the
			// converted text and then parses it with dm.Parser; an exception from either step is
			// printed, not thrown.
			String result = transform( new DB2DmDialectAdapter( new Transformer()),sql,false);
			System.out.println(result);
			
			Parser dmParser = new Parser(result);
			dmParser.parse();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void main(String[] args) throws IOException {
		String sql="select * from system.test";
		doTransform(sql);
	}
}
