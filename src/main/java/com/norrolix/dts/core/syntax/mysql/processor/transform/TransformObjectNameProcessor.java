package com.norrolix.dts.core.syntax.mysql.processor.transform;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * Rewrites back-quoted MySQL identifiers, mapping the source schema name to the destination one
 * and optionally upper-casing the output.
 */
public class TransformObjectNameProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor,ParseTree node, String otherProcessorResult) {
		// Only back-quoted uid nodes qualify, and only when a schema mapping item is set or
		// upper-casing is enabled.
		if(isNode(node, MySqlParser.UidContext.class) 
				&& node.getText().startsWith("`") &&  node.getText().endsWith("`")) {
			if(item != null 
					|| visitor.getMetaData().isDestObjectNameToUpperCase()){
				return true;
			}
		}
		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor,ParseTree node, String otherProcessorResult) {
		String value = node.getText();
		// Strip the surrounding back-quotes, e.g. `db1` becomes db1, so the bare name can be
		// compared with the source schema.
		value = value.substring(1,value.length()-1);
		String result = visitChild(visitor,node, 0);
		// Substitution happens only when the whole bare name equals the source schema. replace()
		// then swaps every occurrence in the child's output, and the destination schema is kept
		// as it is named.
		if(item!= null && StringUtil.equals(value, item.getSourceSchema())){
			return result.replace(item.getSourceSchema(), item.getDestSchema());
		}
		// A table named with its source schema (`schema`.`table`, also before a column) that is
		// moved in the same run takes the name its item gives it.
		ParseTree name = isNode(node.getParent(), MySqlParser.DottedIdContext.class) ? node.getParent().getParent() : node.getParent();
		String text = name.getText();
		int dot = text.indexOf("`.`");
		if (isNode(name, MySqlParser.FullIdContext.class, MySqlParser.FullColumnNameContext.class) && dot > 0
				&& text.startsWith("`.`" + value + "`", dot) && visitor.getDialectAdapter() != null) {
			BaseItem moved = visitor.getDialectAdapter().getMovedTableItem(text.substring(1, dot), value);
			if (moved != null && moved.getItemType() == 1) {
				return result.replace(value, moved.getDestObjectName());
			}
		}
		return visitor.getMetaData().isDestObjectNameToUpperCase()? result.toUpperCase():result;
		
	}

	@Override
	protected String doGetDesc() {
		
		return "PROCESS OBJECT NAME";
	}

}
