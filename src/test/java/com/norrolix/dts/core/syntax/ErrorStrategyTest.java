/*
 * Checks ErrorStrategy on the MiniSql parser. A syntax error ends the parse with a
 * ParseCancellationException whose message starts with the error's position. Any listener added
 * still gets exactly one report. The parser helper removes the default listeners before installing
 * the strategy.
 */
package com.norrolix.dts.core.syntax;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.misc.ParseCancellationException;
import org.junit.jupiter.api.Test;

class ErrorStrategyTest {

	private static MiniSqlParser parser(String sql) {
		MiniSqlParser parser = new MiniSqlParser(new CommonTokenStream(new MiniSqlLexer(CharStreams.fromString(sql))));
		// Dropping the default console listener means a test sees only the listeners it adds.
		parser.removeErrorListeners();
		parser.setErrorHandler(new ErrorStrategy());
		return parser;
	}

	@Test
	void parseErrorFailsWithItsPositionWithoutListeners() {
		ParseCancellationException e = assertThrows(ParseCancellationException.class,
				() -> parser("a = 1;\nb = = 2").script());
		assertTrue(e.getMessage().startsWith("line 2:4 "), e.getMessage());
	}

	@Test
	void parseErrorReachesTheListenersOnce() {
		MiniSqlParser parser = parser("a = (1 + 2");
		List<String> reported = new ArrayList<String>();
		parser.addErrorListener(new BaseErrorListener() {
			@Override
			public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int charPositionInLine,
					String msg, RecognitionException e) {
				reported.add(line + ":" + charPositionInLine);
			}
		});
		assertThrows(ParseCancellationException.class, parser::script);
		// The listener hears the error exactly once even though the parse is cancelled.
		assertEquals(List.of("1:10"), reported);
	}
}
