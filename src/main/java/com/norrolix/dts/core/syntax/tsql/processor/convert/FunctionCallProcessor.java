package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * FROM后跟方法时,将方法调用包装成子查询
 */
public class FunctionCallProcessor extends BaseConvertProcessor {
  @Override
  public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
    // Matches a table source that starts with a function call or has loc_fcall set.
    if (isNode(node, TSqlParser.Table_source_itemContext.class) && (node.getChild(0) instanceof TSqlParser.Function_callContext ||
        ((TSqlParser.Table_source_itemContext) node).loc_fcall != null)) {
      return true;
    }
    return false;
  }

  @Override
  public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
    // Wrapping the call in a subquery lets it stand as a table source, e.g. FROM f(1) t becomes
    // FROM (SELECT f(1)) t: the alias stays outside, on the subquery.
    int end = ((TSqlParser.Table_source_itemContext) node).loc_fcall != null ? 3 : 1;
    StringBuilder text = new StringBuilder("(SELECT ").append(visitChild(visitor, node, 0, end)).append(")");
    for (int i = end; i < node.getChildCount(); i++) {
      text.append(visitChild(visitor, node.getChild(i)));
    }
    return text.toString();
  }

  @Override
  protected String doGetDesc() {
    return buildDesc("SELECT VALUE FROM <FUNC>", "SELECT VALUE FROM (SELECT <FUNC>)");
  }
}
