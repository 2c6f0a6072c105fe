package com.norrolix.dts.core.syntax;

import java.util.LinkedHashMap;
import java.util.Map;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTree;

/**
 * Superclass of the rule contexts of the generated SQL parsers (their contextSuperClass). It keeps
 * the text edits rules make on a node: a text that replaces what getText() returns, and texts
 * appended after the node when BaseParseTreeVisitor renders it.
 */
public class BaseParserRuleContext extends ParserRuleContext {

	/**
	 * Replaced text, null while the node shows the text of its children.
	 */
	private String text;

	/**
	 * Created on the first added text.
	 */
	private Map<ParseTree, String> addTextMap;

	private boolean addSemiBeforeAddText = true;

	public BaseParserRuleContext() {
	}

	public BaseParserRuleContext(ParserRuleContext parent, int invokingStateNumber) {
		super(parent, invokingStateNumber);
	}

	@Override
	public String getText() {
		return text != null ? text : super.getText();
	}

	@Override
	public void setText(String text) {
		this.text = text;
	}

	@Override
	public void setAddText(ParseTree node, String text) {
		if (addTextMap == null) {
			addTextMap = new LinkedHashMap<ParseTree, String>();
		}
		addTextMap.put(node, text);
	}

	@Override
	public Map<ParseTree, String> getAddTextMap() {
		return addTextMap;
	}

	@Override
	public boolean isAddSemiBeforeAddText() {
		return addSemiBeforeAddText;
	}

	@Override
	public void setAddSemiBeforeAddText(boolean addSemiBeforeAddText) {
		this.addSemiBeforeAddText = addSemiBeforeAddText;
	}
}
