package com.norrolix.dts.core.syntax;

import org.antlr.v4.runtime.DefaultErrorStrategy;
import org.antlr.v4.runtime.InputMismatchException;
import org.antlr.v4.runtime.Parser;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.misc.ParseCancellationException;

/**
 * Error handling of the SQL parsers: the first syntax error is reported to the parser's error
 * listeners, then parsing stops with a ParseCancellationException naming the line and column of
 * the offending token (its cause is the RecognitionException). No error is recovered from, so a
 * parser without listeners fails as well.
 */
public class ErrorStrategy extends DefaultErrorStrategy {

	@Override
	public void recover(Parser recognizer, RecognitionException e) {
		throw cancel(recognizer, e);
	}

	@Override
	public Token recoverInline(Parser recognizer) throws RecognitionException {
		InputMismatchException e = new InputMismatchException(recognizer);
		reportError(recognizer, e);
		throw cancel(recognizer, e);
	}

	/**
	 * Never skips or conjures tokens ahead of a rule; a wrong token fails where it is matched.
	 */
	@Override
	public void sync(Parser recognizer) {
	}

	private ParseCancellationException cancel(Parser recognizer, RecognitionException e) {
		Token token = e.getOffendingToken() != null ? e.getOffendingToken() : recognizer.getCurrentToken();
		ParseCancellationException exception = new ParseCancellationException("line " + token.getLine() + ":"
				+ token.getCharPositionInLine() + " syntax error at " + getTokenErrorDisplay(token));
		exception.initCause(e);
		return exception;
	}
}
