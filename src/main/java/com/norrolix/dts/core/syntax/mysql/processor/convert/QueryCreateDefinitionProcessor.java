/*
 * Handles the column list of a CREATE TABLE query statement, meaning a CreateDefinitions node that
 * has a QueryCreateTable ancestor. Index declarations are kept as visited. Column and constraint
 * declarations go through removeAndAddToParent, together with a builder that turns each one into
 * an ALTER TABLE ... ADD statement on the same table. Each definition's text, which may be empty,
 * is followed by a line separator.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class QueryCreateDefinitionProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree parseTree, String childResult) {
		if (isNode(parseTree, MySqlParser.CreateDefinitionsContext.class) && isInQueryCreate(parseTree)) {
			return true;
		}
		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree parseTree, String childResult) {
		StringBuilder removeBuilder = new StringBuilder();
		MySqlParser.CreateDefinitionsContext ctx = (MySqlParser.CreateDefinitionsContext) parseTree;
		for (MySqlParser.CreateDefinitionContext cdc : ctx.createDefinition()) {
			String createDefinations = "";
			if (isNode(cdc, MySqlParser.IndexDeclarationContext.class)) {
				createDefinations = visit(visitor, cdc);
			} else if (isNode(cdc, new Class[] { MySqlParser.ColumnDeclarationContext.class,MySqlParser.ConstraintDeclarationContext.class })) {
				// The builder receives the QueryCreateTable ancestor. Columns get ADD COLUMN IF
				// NOT EXISTS and constraints get plain ADD, and each statement ends with a
				// semicolon and line break, e.g. ALTER TABLE t ADD COLUMN IF NOT EXISTS c INT;
				createDefinations = removeAndAddToParent(visitor, cdc, new Class[] { 
						MySqlParser.QueryCreateTableContext.class }, (parent) -> {
							StringBuilder sb = new StringBuilder();
							sb.append("ALTER TABLE ").append(getTableName(parent, visitor)).append(" ADD ");
							if (isNode(cdc, MySqlParser.ColumnDeclarationContext.class)) {
								sb.append("COLUMN IF NOT EXISTS ");
							}
							sb.append(visit(visitor, cdc));
							sb.append(";").append(StringUtil.LINE_SEPARATOR);
							return sb.toString();
						});
			} 
			// A definition of any other kind leaves the text empty but still adds a line
			// separator.
			removeBuilder.append(createDefinations).append(StringUtil.LINE_SEPARATOR);
		}
		return removeBuilder.toString();
	}

	/**
	 * Returns the visited name of a QueryCreateTable node, or "" for any other node.
	 */
	private String getTableName(ParseTree node, BaseParseTreeVisitor visitor) {
		String tableName = "";
		if (node instanceof MySqlParser.QueryCreateTableContext) {
			tableName = visitor.visit(((MySqlParser.QueryCreateTableContext) node).name);
		}
		return tableName;
	}

	protected boolean isInQueryCreate(ParseTree node) {

		ParseTree parent = getParent(node, new Class[] { MySqlParser.QueryCreateTableContext.class });
		if (parent != null) {
			return true;
		}
		return false;
	}

	@Override
	protected String doGetDesc() {
		return super.doGetDesc();
	}

}
