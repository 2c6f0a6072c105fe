/*
 * Renders a labelled statement node as '<<label>>' followed by a line break, keeping the channel
 * output of the label in front of it.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 描述：UidStatement节点处理 转换label格式，如： label1: begin statments; end; --> <<label1>>
 * begin statments;
 * end;
 */
public class UidStatementPocessor extends BaseConvertProcessor {


    /* 
     * @see com.norrolix.dts.core.syntax.BaseConvertProcessor#needProcess(com.norrolix.dts.core.syntax.BaseParseTreeVisitor, org.antlr.v4.runtime.tree.ParseTree, java.lang.String)
     */
    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        return isNode(node, MySqlParser.UidStatementContext.class);
    }
    
    
    /* 
     * @see com.norrolix.dts.core.syntax.BaseConvertProcessor#doProcess(com.norrolix.dts.core.syntax.BaseParseTreeVisitor, org.antlr.v4.runtime.tree.ParseTree, java.lang.String)
     */
    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        StringBuilder text = new StringBuilder();
        text.append(visitor.visitChannel(ctx.getChild(0)));
        text.append("<<");
        // The label is copied raw with getText instead of being visited, so no other conversion
        // touches it; label1 gives '<<label1>>' and then StringUtil.LINE_SEPARATOR.
        text.append(ctx.getChild(0).getText());
        text.append(">>").append(StringUtil.LINE_SEPARATOR);

        // Only the channel output, the label and the line break are returned; this method renders
        // nothing else from the node's children.
        return text.toString();
    }
    
    
    /* 
     * @see com.norrolix.dts.core.syntax.BaseConvertProcessor#doGetDesc()
     */
    @Override
    public String doGetDesc() {
        return buildDesc("<LABEL>:", "<<LABEL>>");
    }
}
