/*
 * Swaps the schema qualifier for the destination schema when it names the source object's schema.
 * The name may appear bare, in double quotes or in square brackets. A one-child node goes to
 * removeStatement, and any other schema is left as null.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 对应sch_name节点，当脚本上的schema_name与源库的schema_name一致时，替换成目标库的schema_name
 */
public class SchNameProcessor extends AbstractRuleProcessor
{
	@Override
	public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult)
	{
		String result = process(node, TSqlParser.Sch_nameContext.class, ctx ->
		{
			// A node with a single child is passed to removeStatement and is not rewritten.
			if (ctx.getChildCount() == 1)
			{
				return removeStatement(visitor, ctx);
			}
			String schema = ctx.getChild(0).getText();
			TransformObject source = visitor.getSource();
			TransformObject dest = visitor.getDest();
			DialectAdapter dialectAdapter = visitor.getDialectAdapter();
			// With source schema dbo, the names dbo, "dbo" and [dbo] all match, but [Dbo] does
			// not, because equals is case-sensitive. A null source never matches.
			if (source != null && (schema.equals(source.getSchemaName()) || (schema.startsWith("\"") && schema.endsWith("\"") && schema.substring(1, schema.length() - 1).equals(source.getSchemaName())) || (schema.startsWith("[") && schema.endsWith("]") && schema.substring(1, schema.length() - 1).equals(source.getSchemaName()))))
			{
				// The result is the visitChannel text for the node plus the destination schema
				// quoted by the destination dialect and a "."; the node's children are not
				// visited.
				return new StringBuilder(String.valueOf(visitor.visitChannel(ctx))).append(dialectAdapter.getDestDialect().getQuotedName(dest.getSchemaName())).append(".").toString();
			}
			return null;
		});
		return result;
	}

	@Override
	public String getDesc()
	{
		return "schemaname ->";
	}

}
