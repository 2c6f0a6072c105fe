/*
 * Renames @ local variables through processAt, keeping the text visitChannel returns ahead of the
 * token. Names without a leading @@ are always claimed, while @@ names are claimed only once they
 * have been seen under a DECLARE, and those names are remembered in declareVars for the life of
 * the instance.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 处理@变量名的转换
 */
public class AtProcessor extends BaseConvertProcessor {
    /**
     * Lower-cased @@ names seen in DECLARE statements; entries are never removed, so a name
     * declared once is claimed at every later occurrence this instance visits.
     */
    private List<String> declareVars = new ArrayList<>();

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        boolean need = isNode(node, TSqlParser.Local_idContext.class);
        if (!need) {
            return need;
        }
        // @@开头的变量只有在声明过时才处理，用declareVars记录已声明的变量
        if (!node.getText().startsWith("@@")) {
            return true;
        }
        // A @@ name directly under a DECLARE is recorded and claimed, so its later uses pass the
        // contains check below; names compare without case because both sides are lower-cased.
        if (node.getParent() != null && (node.getParent() instanceof TSqlParser.Declare_statementContext || node.getParent() instanceof TSqlParser.Declare_localContext)) {
            if (!declareVars.contains(node.getText().toLowerCase())) {
                declareVars.add(node.getText().toLowerCase());
            }
            return true;
        }
        if (declareVars.contains(node.getText().toLowerCase())) {
            return true;
        }
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        String text = ctx.getText();
        text = processAt(visitor, text);
        // Prepends what visitChannel returns for the token's source interval, so the text ahead of
        // the variable is kept before the renamed name.
        return visitor.visitChannel(ctx.getSourceInterval()) + text;
    }

    @Override
    public boolean existRelatedProcessor() {
        return true;
    }

    @Override
    public String doGetDesc() {
        return buildDesc("@", "DM_");
    }

}
