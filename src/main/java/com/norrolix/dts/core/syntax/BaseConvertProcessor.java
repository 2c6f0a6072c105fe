/*
 * Base for convert-kind rules, with helpers that build "old => new" descriptions, attach generated
 * text to a matching ancestor node, and parse from->to mapping strings into maps.
 */
package com.norrolix.dts.core.syntax;

import com.norrolix.common.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 规则处理categorys1=新增 2=修改 3=删除
 *
 */
public abstract class BaseConvertProcessor extends AbstractRuleProcessor {


	@Override
	public int getType() {
		return AbstractRuleProcessor.TYPE_CONVERT;
	}

	/**
	 * 构建描述，子类根据实际情况可以覆盖
	 *
	 * @param oldSyntax
	 * @param newSyntax
	 * @return
	 */
	protected String buildDesc(String oldSyntax, String newSyntax) {
		StringBuilder text = new StringBuilder();
		text.append(oldSyntax);
		// Without newSyntax the result is just oldSyntax; ("A", "B") gives "A => B".
		if (newSyntax != null) {
			text.append(" => ").append(newSyntax);
		}
		return text.toString();
	}

	/**
	 * 转移排除addText到父节点
	 *
	 * @param visitor
	 * @param ctx
	 * @param clazzs
	 * @param addFun
	 * @return
	 */
	protected String removeAndAddToParent(BaseParseTreeVisitor visitor, ParseTree ctx, Class[] clazzs, Function<ParseTree, String> addFun) {
		// The ancestor comes from getParent; if no ancestor matches, nothing is attached and the
		// method returns null.
		ParseTree parent = getParent(ctx, clazzs);
		if (parent == null) {
			return null;
		}
		String addText = addFun.apply(parent);
		// addFun's text is registered on the ancestor against ctx; if the ancestor wants a
		// semicolon before added text, removeNextSemi is called with a predicate that accepts no
		// node.
		parent.setAddText(ctx, addText);
		if (parent.isAddSemiBeforeAddText()) {
			removeNextSemi(visitor, parent, n -> false);
		}
		// Returns the node's text and the added text, joined by =>, inside a DTS block comment.
		return addBlockDtsComment(visitor, ctx.getText() + "=>" + addText);
	}

	/**
	 * Builds, from the ancestor found by removeAndAddToParent, the text to append after it.
	 */
	protected interface AppendToNodeGetStatementAction extends Function<ParseTree, String> {

		String getNodeString(ParseTree parent);

		@Override
		default String apply(ParseTree parent) {
			return getNodeString(parent);
		}
	}

	/**
	 * 获取转换字符串到map对象 格式 from->to
	 *
	 * @param str
	 */
	protected Map<String, String> getConvertMap(String str) {
		// Turns "a->x; b -> y" into {A=x, B=y}, with keys trimmed and upper-cased and values
		// trimmed.
		Map<String, String> map = new HashMap<>();
		if (StringUtil.isEmpty(str)) {
			return map;
		}
		// An entry without -> throws at keyValues[1], and the catch returns the entries parsed so
		// far.
		try {
			String[] entries = str.split(";");
			for (String entry : entries) {
				String[] keyValues = entry.split("->");
				map.put(keyValues[0].trim().toUpperCase(), keyValues[1].trim());
			}
			return map;
		} catch (Exception e) {
			return map;
		}
	}

}
