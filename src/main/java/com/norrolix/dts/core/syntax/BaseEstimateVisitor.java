/*
 * Runs the configured rule processors as it walks the tree and reports each match to the listener.
 * visit first gives summary rules (BaseSummaryProcessor) each node and then continues the normal
 * traversal; ruleProcess picks one result per node and caches it. setConvertRules installs the
 * rules and takes each rule's enabled flag from its checked state.
 */
package com.norrolix.dts.core.syntax;

import com.norrolix.dts.core.model.convert.ConvertRule;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * SQL语法转换树结构实现
 */
public class BaseEstimateVisitor extends BaseParseTreeVisitor {

	/**
	 * 访问所有节点，根据节点类型和语法规则处理器，实现节点语法转换
	 *
	 * @param tree
	 * @return
	 */
	@Override
	public String visit(ParseTree tree) {
		if (ruleProcessors != null) {
			for (AbstractRuleProcessor rule : ruleProcessors) {
				// The doProcess result of a summary rule is discarded, and the listener is told
				// with null texts.
				if (((rule instanceof BaseSummaryProcessor) && rule.needProcess(this, tree, null))) {
					rule.doProcess(this, tree, null);
					if (syntaxConvertLister != null) {
						syntaxConvertLister.afterRuleProcessor(getPosition(tree.getSourceInterval()), rule, null, null);
					}
				}
			}
		}
		return super.visit(tree);
	}

	/**
	 * 语法规则转换处理
	 *
	 * @param node        当前节点
	 * @param text        节点文本信息
	 * @param processor   转换规则
	 * @return
	 */
	@Override
	protected String ruleProcess(ParseTree node, String text, AbstractRuleProcessor processor) {
		if (ruleProcessors == null) {
			return null;
		}
		// A cached non-null result is returned without rerunning any rule; null results are not
		// cached, so the rules run again on the next call.
		if (cache.get(node) != null) {
			return cache.get(node);
		}
		String result = null;
		//处理规则
		for (AbstractRuleProcessor rule : ruleProcessors) {
			// A canceled listener ends the search with "", which is not cached.
			if (syntaxConvertLister != null && syntaxConvertLister.isCanceled()) {
				return "";
			}
			if(processor != null && processor == rule){
				continue;
			}
			// The result so far is passed to each later rule as otherProcessorResult.
			boolean needProcess = rule.needProcess(this, node, result);
			String tempResult = null;
			// Summary rules run but count as unmatched, so the loop goes on to the next rule.
			if(needProcess && rule instanceof BaseSummaryProcessor){
				needProcess = false;
				rule.doProcess(this, node, result);
				if (syntaxConvertLister != null) {
					syntaxConvertLister.afterRuleProcessor(getPosition(node.getSourceInterval()),rule,text,null);
				}
			} else if (needProcess) {
				// A disabled rule is reported but not run; its match still stops the loop unless
				// existRelatedProcessor is true.
				if (rule.isAdd()) {
					tempResult = rule.doProcess(this, node, result);
				} else {
					if (syntaxConvertLister != null) {
						syntaxConvertLister.afterRuleProcessor(getPosition(node.getSourceInterval()), rule, text, null);
					}
				}
				rule.endProcess(this, node, result);
			}
			//规则命中
			if (tempResult != null) {
				result = tempResult;
				if(syntaxConvertLister != null){
					syntaxConvertLister.afterRuleProcessor(getPosition(node.getSourceInterval()),rule,text,
							isComment(tempResult) ? "" : tempResult);
				}
			}
			
			// The loop stops at the first matched rule, unless that rule reports
			// existRelatedProcessor, in which case later rules see its result.
			if(tempResult == null && !needProcess) {
				continue;
			}
			if(rule.existRelatedProcessor()) {
				continue;
			}
			if(result == null && !needProcess) {
				continue;
			}
			break;
		}
		if (result != null) {
			cache.put(node, result);
		}
		return result;
	}


	@Override
	public void setConvertRules(List<ConvertRule> convertRules) {
		// Each ConvertRule's processor gets setAdd(isChecked), and the list then replaces the
		// visitor's rules in input order.
		List<AbstractRuleProcessor> ruleProcessors = new ArrayList<>();
		for (ConvertRule rule : convertRules) {
			rule.getProcessor().setAdd(rule.isChecked());
			ruleProcessors.add(rule.getProcessor());
		}
		setRuleProcessors(ruleProcessors);
	}
}
