/*
 * Splits a RENAME TABLE statement into one ALTER TABLE ... RENAME statement per renamed pair.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * DM RENAME本身不支持rename table语句同时更改多个表名
 * DM只支持alter table tab1 rename tab2
 */
public class RenameTableProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree parseTree, String childResult) {
		return isNode(parseTree, MySqlParser.RenameTableContext.class);
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree parseTree, String childResult) {
		StringBuffer text = new StringBuffer();
		// Only the channel text of child 0 is kept; the text of children 0 and 1 is not emitted.
		text.append(visitor.visitChannel(parseTree.getChild(0)));
		// Children from index 2 on are the rename pairs and the commas between them. Each comma
		// becomes a semicolon and line break, so RENAME TABLE a TO b, c TO d yields two ALTER
		// TABLE statements.
		for(int i=2; i<parseTree.getChildCount();i++) {
			if (",".equalsIgnoreCase(parseTree.getChild(i).getText())) {
				text.append(";").append(StringUtil.LINE_SEPARATOR);
			}else {
				text.append(" ALTER TABLE ").append(visitChild(visitor,parseTree.getChild(i).getChild(0)));
				text.append(" RENAME ").append(visitChild(visitor,parseTree.getChild(i),1));
			}
		}
		return text.toString();
	}

	@Override
	public String doGetDesc() {
		return buildDesc("RENAME TABLE", "ALTER TABLE ...RENAME ");
	} 
}
