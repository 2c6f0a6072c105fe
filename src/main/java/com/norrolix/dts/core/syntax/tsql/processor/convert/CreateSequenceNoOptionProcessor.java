/*
 * Joins a sequence NO option into a single word, turning NO MAXVALUE, NO MINVALUE, NO CACHE or NO
 * CYCLE into NOMAXVALUE, NOMINVALUE, NOCACHE or NOCYCLE. It keeps whatever the visited first child
 * carries before its NO.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class CreateSequenceNoOptionProcessor extends BaseConvertProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        return isNode(node, new Class[]{TSqlParser.Create_sequence_nominvalueContext.class, TSqlParser.Create_sequence_nocacheContext.class, TSqlParser.Create_sequence_nocycleContext.class, TSqlParser.Create_sequence_nomaxvalueContext.class});
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        StringBuilder text = new StringBuilder();
        String leftChannel = visitChild(visitor, node.getChild(0));
        // Removing the last two characters takes off the trailing NO and keeps what precedes it,
        // so a visited " NO" leaves " ".
        text.append(leftChannel.substring(0, leftChannel.length()-"NO".length()));
        // getText joins the node's tokens without whitespace, so "NO MAXVALUE" is appended as
        // "NOMAXVALUE", giving " NOMAXVALUE" in the example above.
        text.append(node.getText());
        return text.toString();
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("NO <OPTION>", "NO<OPTION>");
    }
}
