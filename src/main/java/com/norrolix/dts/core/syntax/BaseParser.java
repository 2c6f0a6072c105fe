package com.norrolix.dts.core.syntax;

import org.antlr.v4.runtime.CommonToken;
import org.antlr.v4.runtime.Parser;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.TokenStream;
import org.antlr.v4.runtime.WritableToken;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Superclass of the generated SQL parsers that BaseSyntaxConvert drives (superClass of the MySQL
 * and T-SQL grammars; their contexts extend BaseParserRuleContext).
 */
public abstract class BaseParser extends Parser {

	public BaseParser(TokenStream input) {
		super(input);
	}

	/**
	 * Rules replace a terminal's text through its token, so every terminal gets a writable one.
	 */
	@Override
	public TerminalNode createTerminalNode(ParserRuleContext parent, Token t) {
		return super.createTerminalNode(parent, t instanceof WritableToken ? t : new CommonToken(t));
	}
}
