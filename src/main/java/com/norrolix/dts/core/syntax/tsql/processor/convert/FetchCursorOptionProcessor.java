/*
 * Puts NEXT before a fetch cursor option made of a single child, turning FETCH FROM cursor into
 * FETCH NEXT cursor.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;

public class FetchCursorOptionProcessor extends BaseConvertProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        if(isNode(node, Fetch_cursor_optionContext.class) &&
                //label: 转存为next
                node.getChildCount() == 1
        ) {
            return true;
        }
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        // The child's raw text is used, not a converted form, so a lone token X becomes "NEXT X"
        // after any leading hidden text.
        return new StringBuilder().append(visitor.visitChannel(node.getSourceInterval()))
                .append("NEXT ")
                .append(node.getText()).toString();
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("FETCH FROM <CURSOR_NAME>","FETCH NEXT <CURSOR_NAME>");
    }
}
