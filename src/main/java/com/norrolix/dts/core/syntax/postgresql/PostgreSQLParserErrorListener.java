/*
 * Collects syntax errors into grammar.ParseErrors instead of printing them; grammar must be
 * assigned before parsing starts.
 */
package com.norrolix.dts.core.syntax.postgresql;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;

public class PostgreSQLParserErrorListener  extends BaseErrorListener {
	PostgreSQLParser grammar;

	public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line,
	                        int charPositionInLine, String msg, RecognitionException e) {
	    grammar.ParseErrors.add(new PostgreSQLParseError(0, 0, line, charPositionInLine, msg));
	}
}
