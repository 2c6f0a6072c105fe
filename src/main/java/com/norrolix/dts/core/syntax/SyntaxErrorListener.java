/*
 * Turns the first syntax error reported by a parser into a RuntimeException. Its message holds the
 * line and column, then the offending source line with carets under the bad token, and the same
 * details are also printed to standard error.
 */
package com.norrolix.dts.core.syntax;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;

import java.util.Collections;
import java.util.List;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.Parser;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.Token;

public class SyntaxErrorListener extends BaseErrorListener{

	@Override
	public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int charPositionInLine,
			String msg, RecognitionException e) {
		 // The cast to Parser means this listener must be registered on a parser, not a lexer.
		 List<String> stack = ((Parser)recognizer).getRuleInvocationStack(); 
		 Collections.reverse(stack); 
		 System.err.println(Messages.getMessage("convert.sql.fail"));
		 System.err.println(Messages.getMessage("convert.sql.error.message"));
		 System.err.println("line "+line+":" + charPositionInLine + ":SYNTAX ERROR");
		 StringBuilder text = new StringBuilder();
		 text.append("LINE "+line+":" + charPositionInLine).append(StringUtil.LINE_SEPARATOR);
		 text.append(underlineError(recognizer, (Token) offendingSymbol, line, charPositionInLine));
		 // Throwing stops parsing at the first error, and convert wraps this exception with its
		 // parse-failure header.
		 throw new RuntimeException(text.toString());
	}
	
	protected String underlineError(Recognizer recognizer, Token offendingToken, int line, int charPositionInLine) {
		@SuppressWarnings("resource")
		CommonTokenStream tokens = (CommonTokenStream) recognizer.getInputStream();
    // Recovers the full source text through the token source and splits it on LF or CRLF, keeping
    // empty lines, so index line - 1 is the reported line.
    String input = tokens.getTokenSource().getInputStream().toString();
    String[] lines = input.split("\n|\r\n", -1);
    String errorLine = lines[line - 1];
    StringBuilder errorText = new StringBuilder();
    errorText.append(errorLine).append(StringUtil.LINE_SEPARATOR);
    System.err.println(errorLine);
    for (int i = 0; i < charPositionInLine; i++) {
       System.err.print(" ");
       errorText.append(" ");
    }
    // Example: column 4 and a token spanning indices 10 to 12 give four spaces followed by three
    // carets; no carets appear when either index is negative.
    int start = offendingToken.getStartIndex();
    int stop = offendingToken.getStopIndex();
    if (start >= 0 && stop >= 0) {
        for (int i = start; i <= stop; i++) {
           System.err.print("^");
           errorText.append("^");
        }
    }
    System.err.println();
    errorText.append(StringUtil.LINE_SEPARATOR);
    return errorText.toString();
}

}
