/*
 * Renders a small MiniSql script back to text with BaseParseTreeVisitor over its token stream. The
 * tests check that setText on a terminal replaces it in the output, and that setAddText puts extra
 * text after a node. Each test parses its own script, because JUnit makes a new instance per test
 * method.
 */
package com.norrolix.dts.core.syntax;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.common.util.StringUtil;

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTree;
import org.junit.jupiter.api.Test;

class BaseParseTreeVisitorTest {

	/**
	 * The second statement has no semicolon, which the added-text test depends on.
	 */
	private final CommonTokenStream tokens = new CommonTokenStream(new MiniSqlLexer(CharStreams.fromString("x = a + b;\ny = c")));

	private final MiniSqlParser.ScriptContext script = new MiniSqlParser(tokens).script();

	/**
	 * The visitor is given the tokens, so the output keeps the source's spaces and line break,
	 * while getText on a tree node drops them.
	 */
	private String render() {
		BaseParseTreeVisitor visitor = new BaseParseTreeVisitor();
		visitor.setTokens(tokens);
		return visitor.visit(script);
	}

	@Test
	void setTextReplacesATerminalInTheOutput() {
		// term(1) of the first statement's expression is b.
		ParseTree b = script.statement(0).expr().term(1).ID();
		b.setText("(b * 2)");
		assertEquals("a+(b * 2)", script.statement(0).expr().getText());
		assertEquals("x = a + (b * 2);\ny = c", render());
	}

	@Test
	void addTextIsAppendedAfterItsNode() {
		MiniSqlParser.StatementContext first = script.statement(0);
		MiniSqlParser.StatementContext second = script.statement(1);
		second.setAddText(second.expr(), "z = 0;");
		first.setAddText(first.expr(), "w = 1");
		// With this flag off, the first statement's own semicolon goes after its added text rather
		// than before it. The second statement, with the flag left alone, gets a semicolon before
		// its added text.
		first.setAddSemiBeforeAddText(false);
		assertEquals("x = a + b" + StringUtil.LINE_SEPARATOR + "w = 1;\ny = c;" + StringUtil.LINE_SEPARATOR + "z = 0;", render());
		// added texts are emitted once
		assertEquals("x = a + b;\ny = c", render());
	}
}
