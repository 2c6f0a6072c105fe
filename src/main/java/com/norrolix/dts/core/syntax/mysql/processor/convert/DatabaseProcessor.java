/*
 * Rewrites the DATABASE keyword as SCHEMA, so CREATE DATABASE db becomes CREATE SCHEMA db. A node
 * that already reads SCHEMA, in any letter case, is left alone.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class DatabaseProcessor extends BaseConvertProcessor {

	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		if (isNode(node, MySqlParser.DatabaseOrSchemaContext.class)) {
			if (!"SCHEMA".equalsIgnoreCase(node.getText()))
				return true;
		}
		return false;
	}

	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
		// The visitChannel text of the node is kept in front of the new keyword, and the original
		// word is dropped.
		return new StringBuilder(String.valueOf(visitor.visitChannel(ctx))).append("SCHEMA").toString();
	}

	public String doGetDesc() {
		return buildDesc("DATABASE|SCHEMA", "SCHEMA");
	}
}
