package org.antlr.v4.runtime.tree;

import java.util.Map;

import org.antlr.v4.runtime.Parser;
import org.antlr.v4.runtime.RuleContext;
import org.antlr.v4.runtime.WritableToken;

/**
 * Parse tree node, as the SQL converters see it: besides the runtime's tree API it carries the text
 * edits a rule makes before the tree is rendered again, a replaced text and texts to append after
 * the node. This type stands in for the runtime's interface of the same name, so it declares the
 * methods the runtime's node classes implement and adds the edits as default methods. Rule contexts
 * of the generated SQL parsers keep the edits (com.norrolix.dts.core.syntax.BaseParserRuleContext);
 * a terminal keeps a replaced text in its token.
 */
public interface ParseTree extends SyntaxTree {

	@Override
	ParseTree getParent();

	@Override
	ParseTree getChild(int i);

	void setParent(RuleContext parent);

	<T> T accept(ParseTreeVisitor<? extends T> visitor);

	String getText();

	String toStringTree(Parser parser);

	/**
	 * Replaces the text getText() returns from now on. On a terminal the token's text is replaced,
	 * so every later visit of the token sees the new text.
	 */
	default void setText(String text) {
		if (this instanceof TerminalNode && ((TerminalNode) this).getSymbol() instanceof WritableToken) {
			((WritableToken) ((TerminalNode) this).getSymbol()).setText(text);
			return;
		}
		throw new UnsupportedOperationException("text of " + getClass().getName() + " is read-only");
	}

	/**
	 * Appends text after this node when it is rendered, keyed by the node the text comes from; a
	 * second text from the same node replaces the first.
	 */
	default void setAddText(ParseTree node, String text) {
		throw new UnsupportedOperationException(getClass().getName() + " keeps no added text");
	}

	/**
	 * Texts to append after this node, in the order they were added; null when there are none.
	 */
	default Map<ParseTree, String> getAddTextMap() {
		return null;
	}

	/**
	 * Whether a ";" is put between the node's own text and the appended texts (true unless set).
	 */
	default boolean isAddSemiBeforeAddText() {
		return true;
	}

	default void setAddSemiBeforeAddText(boolean addSemiBeforeAddText) {
		throw new UnsupportedOperationException(getClass().getName() + " keeps no added text");
	}
}
