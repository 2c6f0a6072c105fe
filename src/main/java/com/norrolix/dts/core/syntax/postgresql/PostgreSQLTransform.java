/*
 * Static entry points that parse PostgreSQL text from different grammar rules (root, part_params,
 * select_clause, b_expr, a_expr) and render the tree through PostgreSQLVisitor. Most of them
 * remove the default error listeners and install ErrorStrategy; transform does not. transformView,
 * transformPartColumn and transformSelectStatement wrap any failure in a RuntimeException with a
 * localized message, and afterwards they clear the lexer and parser DFA caches. transformFile
 * splits a script on "/" lines and appends each converted statement to an output file.
 */
package com.norrolix.dts.core.syntax.postgresql;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.ErrorStrategy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.function.Function;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTree;

public class PostgreSQLTransform {

	/**
	 * 转化视图语句
	 * 
	 * @param sql
	 * @param schemaName
	 * @param isToUpperCase
	 * @return
	 */
	public static String transformView(String sql, String schemaName, boolean isToUpperCase) {
		CharStream stream = null;
		PostgreSQLLexer lexer = null;
		CommonTokenStream tokens = null;
		PostgreSQLParser parser = null;
		try {
			stream = CharStreams.fromString(sql);
			lexer = new PostgreSQLLexer(stream);
			tokens = new CommonTokenStream(lexer);
			parser = new PostgreSQLParser(tokens);
			// Removing the listeners stops ANTLR's console error output, and ErrorStrategy then
			// decides how a syntax error is handled.
			parser.removeErrorListeners();
			parser.setErrorHandler(new ErrorStrategy());
			PostgreSQLParser.RootContext context = parser.root();
			PostgreSQLVisitor visitor = new PostgreSQLVisitor(tokens, schemaName, isToUpperCase);
			return visitor.visit(context);
		} catch (Exception e) {
			// The cause is not attached, so callers see only the localized message.
			throw new RuntimeException(Messages.getMessage("dts.runtime.exception.sysnax.error"));
		}finally {
			// The lexer and the parser are cleared in separate try blocks, so a failure in one,
			// such as a null lexer after a failed setup, still lets the other run. ANTLR keeps the
			// DFA cache shared per generated class, and clearing it releases the memory built up
			// by this parse.
			try {
				lexer.getInterpreter().clearDFA();
			}catch (Exception e) {
			}
			try {
				parser.getInterpreter().clearDFA();
			}catch (Exception e) {
			}
			stream = null;
			// Rewinds the token stream before the reference is dropped.
			tokens.reset();
			tokens = null;
		}
	}

	public static String transformPartColumn(String partColumn, boolean isToUpperCase) {
		CharStream stream = null;
		PostgreSQLLexer lexer = null;
		CommonTokenStream tokens = null;
		PostgreSQLParser parser = null;
		try {
			stream = CharStreams.fromString(partColumn);
			lexer = new PostgreSQLLexer(stream);
			tokens = new CommonTokenStream(lexer);
			parser = new PostgreSQLParser(tokens);
			parser.removeErrorListeners();
			parser.setErrorHandler(new ErrorStrategy());
			PostgreSQLParser.Part_paramsContext context = parser.part_params();
			// Partition parameters carry no schema, so an empty schema name is passed.
			PostgreSQLVisitor visitor = new PostgreSQLVisitor(tokens, "", isToUpperCase);
			return visitor.visit(context);
		} catch (Exception e) {
			throw new RuntimeException(Messages.getMessage("dts.runtime.exception.sysnax.error"));
		}finally {
			try {
				lexer.getInterpreter().clearDFA();
			}catch (Exception e) {
			}
			try {
				parser.getInterpreter().clearDFA();
			}catch (Exception e) {
			}
			stream = null;
			tokens.reset();
			tokens = null;
		}
	}

	/**
	 * 解析select子句，并用func访问语法树节点
	 * 
	 * @param sql
	 * @param func
	 */
	public static void transformSelectStatement(String sql, Function<ParseTree, Boolean> func) {
		CharStream stream = null;
		PostgreSQLLexer lexer = null;
		CommonTokenStream tokens = null;
		PostgreSQLParser parser = null;
		try {
			stream = CharStreams.fromString(sql);
			lexer = new PostgreSQLLexer(stream);
			tokens = new CommonTokenStream(lexer);
			parser = new PostgreSQLParser(tokens);
			parser.removeErrorListeners();
			parser.setErrorHandler(new ErrorStrategy());
			PostgreSQLParser.Select_clauseContext context = parser.select_clause();
			PostgreSQLVisitor visitor = new PostgreSQLVisitor(tokens, "", false);
			// The visit result is discarded here, so a caller observes the select clause only
			// through func as nodes are visited.
			visitor.setFunc(func);
			visitor.visit(context);
		} catch (Exception e) {
			throw new RuntimeException(Messages.getMessage("dts.runtime.exception.sysnax.error"));
		}finally {
			try {
				lexer.getInterpreter().clearDFA();
			}catch (Exception e) {
			}
			try {
				parser.getInterpreter().clearDFA();
			}catch (Exception e) {
			}
			stream = null;
			tokens.reset();
			tokens = null;
		}
	}

	/**
	 * Keeps ANTLR's default listeners and error strategy, so syntax errors go to the console and
	 * parsing recovers. Exceptions reach the caller unwrapped, and the visitor is given the schema
	 * name "SYSDBA".
	 */
	public static String transform(String sql) {
		CharStream stream = CharStreams.fromString(sql);
		PostgreSQLLexer lexer = new PostgreSQLLexer(stream);
		CommonTokenStream tokens = new CommonTokenStream(lexer);
		PostgreSQLParser parser = new PostgreSQLParser(tokens);
		PostgreSQLParser.RootContext context = parser.root();
		PostgreSQLVisitor visitor = new PostgreSQLVisitor(tokens, "SYSDBA", false);
		return visitor.visit(context);
	}

	/**
	 * Default values are parsed as expressions with quoting turned on.
	 */
	public static String transformDefault(String defValue) {
		return transformValue(defValue, true);
	}

	/**
	 * The same expression path as transformDefault, but without quoting.
	 */
	public static String transformFullContextColumn(String value) {
		return transformValue(value, false);
	}

	private static String transformValue(String value, boolean addQuote) {
		CharStream stream = CharStreams.fromString(value);
		PostgreSQLLexer lexer = new PostgreSQLLexer(stream);
		CommonTokenStream tokens = new CommonTokenStream(lexer);
		PostgreSQLParser parser = new PostgreSQLParser(tokens);
		parser.removeErrorListeners();
		parser.setErrorHandler(new ErrorStrategy());
		PostgreSQLParser.B_exprContext context = parser.b_expr();
		PostgreSQLVisitor visitor = new PostgreSQLVisitor(tokens, "SYSDBA", false);
		// The addQuote flag is passed to the visitor before the visit, so it affects this
		// rendering.
		visitor.setAddQuote(addQuote);
		return visitor.visit(context);
	}

	public static String transformCheckInfo(String checkInfo) {
		CharStream stream = CharStreams.fromString(checkInfo);
		PostgreSQLLexer lexer = new PostgreSQLLexer(stream);
		CommonTokenStream tokens = new CommonTokenStream(lexer);
		PostgreSQLParser parser = new PostgreSQLParser(tokens);
		parser.removeErrorListeners();
		parser.setErrorHandler(new ErrorStrategy());
		// Check text is parsed with the a_expr rule, where transformValue uses b_expr.
		PostgreSQLParser.A_exprContext context = parser.a_expr();
		PostgreSQLVisitor visitor = new PostgreSQLVisitor(tokens, "SYSDBA", false);
		return visitor.visit(context);
	}

	/**
	 * Reads the file with the platform default charset. A line equal to "/", compared ignoring
	 * case, ends a statement; the collected text is trimmed and converted, and an exception on one
	 * statement is swallowed so the rest still run. Text after the last "/" line is never
	 * converted.
	 */
	public static void transformFile(String filePath) throws IOException {
		try (FileInputStream reader = new FileInputStream(new File(filePath));
				BufferedReader bufferReader = new BufferedReader(new InputStreamReader(reader))) {
			String separator = "/";
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = bufferReader.readLine()) != null) {
				if (separator.equalsIgnoreCase(line)) {
					String sql = sb.toString().trim();
					if (StringUtil.isEmpty(sql)) {
						continue;
					}
					try {
						String result = transform(sql);
						FileUtil.writeTextAppend(new File("C:\\Users\\devuser\\Desktop\\需求\\需求\\transform.sql"),
								result + StringUtil.LINE_SEPARATOR + "/" + StringUtil.LINE_SEPARATOR);
					} catch (Exception e) {
					}
					// Clears the buffer so the next statement starts empty.
					sb.delete(0, sb.length());
					continue;
				}
				// Each line is kept with a line separator, so the statement keeps its original
				// line breaks.
				sb.append(line).append(StringUtil.LINE_SEPARATOR);
			}
		}
	}

	/**
	 * Runs transformFile on a fixed input file.
	 */
	public static void main(String[] args) throws IOException {
		PostgreSQLTransform.transformFile("C:\\Users\\devuser\\Desktop\\需求\\需求\\view.sql");
	}
}
