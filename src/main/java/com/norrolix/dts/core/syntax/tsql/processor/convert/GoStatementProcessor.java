/*
 * Replaces each GO batch separator with a slash on a line of its own.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class GoStatementProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {

		return isNode(node, TSqlParser.Go_statementContext.class);
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {

		// go 转换为单独一行的 / 分隔符
		StringBuffer text = new StringBuffer();
		// Line separators on both sides keep the slash apart from the statements before and after
		// it, whatever surrounded the GO.
		text.append(StringUtil.LINE_SEPARATOR).append("/").append(StringUtil.LINE_SEPARATOR);
		return text.toString();
	}

	@Override
	protected String doGetDesc() {
		return buildDesc("go", "/");
	}
}
