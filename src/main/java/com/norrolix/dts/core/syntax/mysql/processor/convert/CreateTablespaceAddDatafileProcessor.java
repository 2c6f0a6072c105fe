/*
 * Turns ADD DATAFILE path in a tablespace statement into DATAFILE path by calling visitChild with
 * start index 1, so child 0, the ADD keyword, is left out.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class CreateTablespaceAddDatafileProcessor extends BaseConvertProcessor {

	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		return isNode(node, MySqlParser.CreateTablespaceAddDataFileContext.class);
	}

	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		return visitChild(visitor, node, 1);
	}

	public String doGetDesc() {
		return buildDesc("ADD DATAFILE <FILE_PATH>", "DATAFILE <FILE_PATH>");
	}
}
