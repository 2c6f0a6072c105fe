/*
 * Turns the FULLTEXT category of a MySQL CREATE INDEX into CONTEXT. needProcess accepts a
 * CreateIndexCategoryContext only when its whole text equals fulltext, ignoring case, so other
 * categories are not touched here. doProcess always returns the fixed text " CONTEXT ", with
 * spaces on both sides, in place of the node. existRelatedProcessor returns false.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 全文索引转换处理器
 *
 */
public class CreateIndexCategoryProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor parseTreeVisitor, ParseTree ctx, String otherProcessorResult) {
		if (isNode(ctx, MySqlParser.CreateIndexCategoryContext.class) && "fulltext".equalsIgnoreCase(ctx.getText())) {
			return true;
		}
		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor parseTreeVisitor, ParseTree ctx, String otherProcessorResult) {
		return " CONTEXT ";
	}

	@Override
	public String doGetDesc() {
		return buildDesc("MYSQL CREATE FULLTEXT INDEX", "DM CREATE CONTEXT INDEX");
	}
	
	@Override
	public boolean existRelatedProcessor() {
		return false;
	}

}
