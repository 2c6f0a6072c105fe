/*
 * Moves a column COMMENT out of a CREATE TABLE column declaration into a separate COMMENT ON
 * COLUMN statement, which removeAndAddToParent attaches to the table statement. needProcess
 * accepts only a comment constraint with both a QueryCreateTable and a ColumnDeclaration ancestor.
 * It stores those ancestors in fields, but doProcess looks them up again.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class CommentColumnConstraintProcessor extends BaseConvertProcessor {

	ParseTree parentQueryCreateTable;
	ParseTree parentColumnDeclaration;

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		parentQueryCreateTable = getParent(node, new Class[]{MySqlParser.QueryCreateTableContext.class});
		parentColumnDeclaration = getParent(node, new Class[]{MySqlParser.ColumnDeclarationContext.class});
		if (!isNode(node, MySqlParser.CommentColumnConstraintContext.class) || parentQueryCreateTable == null
				|| parentColumnDeclaration == null) {
			return false;
		}
		return true;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		MySqlParser.ColumnDeclarationContext ctx = (MySqlParser.ColumnDeclarationContext) getParent(node,
				new Class[]{MySqlParser.ColumnDeclarationContext.class});
		MySqlParser.CommentColumnConstraintContext commentNode = (MySqlParser.CommentColumnConstraintContext) node;
		// The constraint is removed from the column, and the lambda builds the text added to the
		// enclosing QueryCreateTable.
		return removeAndAddToParent(visitor, commentNode, new Class[]{MySqlParser.QueryCreateTableContext.class}, parent -> {

			// COMMENT ON COLUMN TEST.A IS 'COLUMN_A';
			StringBuilder commentSb = new StringBuilder();
			MySqlParser.QueryCreateTableContext tableCtx = (MySqlParser.QueryCreateTableContext) getParent(node,
					new Class[]{MySqlParser.QueryCreateTableContext.class});
			commentSb.append("COMMENT ON COLUMN ");
			// Table and column names are trimmed so channel whitespace does not appear around the
			// dot.
			commentSb.append(visitChild(visitor, tableCtx.tableName()).trim());
			commentSb.append(".").append(visitChild(visitor, ctx.fullColumnName()).trim());
			// No space is appended after IS; any space comes from the text visitChild returns for
			// quote_string.
			commentSb.append(" IS").append(visitChild(visitor, commentNode.quote_string()));
			commentSb.append(";").append(StringUtil.LINE_SEPARATOR);

			return commentSb.toString();
		});
	}

    @Override
    protected String doGetDesc() {
        return buildDesc(
                "COMMENT 'text'",
                "COMMENT ON COLUMN column_name IS 'text'");
    }

}
