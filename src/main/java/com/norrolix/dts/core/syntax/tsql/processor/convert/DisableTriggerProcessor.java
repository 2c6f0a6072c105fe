/*
 * Converts DISABLE TRIGGER for named triggers into one ALTER TRIGGER ... DISABLE statement per
 * trigger; needProcess skips the node when its third child is ALL. doProcess reads names from
 * child 2 onward, splitting at commas and stopping at ON. For example, DISABLE TRIGGER a, b ON t
 * becomes ALTER TRIGGER a DISABLE; ALTER TRIGGER b DISABLE. The ON target is not carried over.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;

public class DisableTriggerProcessor extends BaseConvertProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        if (isNode(node, TSqlParser.Disable_triggerContext.class)) {
            if (!"all".equalsIgnoreCase(node.getChild(2).getText())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        StringBuffer text = new StringBuffer();
        // Keeps the hidden-channel text before the DISABLE keyword.
        text.append(visitor.visitChannel(node.getChild(0)));
        List<String> triggerNames = new ArrayList<>();
        StringBuffer triggerName = new StringBuffer();
        for(int i = 2; i < node.getChildCount(); i++) {
            if(",".equals(node.getChild(i).getText())) {
                triggerNames.add(triggerName.toString());
                triggerName = new StringBuffer();
            } else if ("on".equalsIgnoreCase(node.getChild(i).getText())) {
                break;
            } else {
                triggerName.append(visitChild(visitor, node.getChild(i)));
            }
        }
        // The name after the last comma is added here; a name made of several children, such as
        // schema.name, is joined from its converted children.
        if(triggerName.length() > 0) {
            triggerNames.add(triggerName.toString());
        }
        int i = 0;
        for(String tri: triggerNames) {
            text.append(" ALTER TRIGGER ").append(tri).append(" DISABLE");
            // Statements are joined with semicolons, with none after the last so that the caller's
            // terminator applies.
            if(i != triggerNames.size() - 1) {
                text.append(";");
            }
            i++;
        }
        return text.toString();
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("DISABLE TRIGGER...", "ALTER TRIGGER...DISABLE");
    }
}
