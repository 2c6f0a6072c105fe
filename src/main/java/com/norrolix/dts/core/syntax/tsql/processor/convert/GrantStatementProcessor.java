/*
 * Rewrites a T-SQL GRANT that has an ON clause, an AS grantor or a WITH part into DM GRANT text,
 * copying the statement child by child through the visitor. There are three exceptions. An ON
 * clause on an object or schema is rewritten without its OBJECT class word, an ON clause of any
 * other class is dropped entirely, and the AS keyword is dropped together with the child after it.
 * A second GRANT word becomes ADMIN unless an object ON clause was already met, so the swap
 * depends on the ON clause appearing before that word among the children.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class GrantStatementProcessor extends BaseConvertProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        if (isNode(node, TSqlParser.Grant_statementContext.class)
                && (((TSqlParser.Grant_statementContext) node).privilege_on() != null
                || ((TSqlParser.Grant_statementContext) node).AS() != null
                || ((TSqlParser.Grant_statementContext) node).WITH() != null)) {

            return true;
        }
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        StringBuilder text = new StringBuilder();
        // The first GRANT word met raises this to 1. When a later GRANT word arrives with no
        // object ON clause, it is replaced before the increment, so the count stays at 1 and every
        // further GRANT word is replaced too.
        int grantCount = 0;
        // Set only when the ON clause passes isObject, and it turns off the GRANT-to-ADMIN swap
        // for the rest of the statement.
        boolean object = false;
        for (int i = 0; i < node.getChildCount(); i++) {
            if (node.getChild(i) == ((TSqlParser.Grant_statementContext) node).privilege_on()) {
                TSqlParser.Privilege_onContext onNode = (TSqlParser.Privilege_onContext) node.getChild(i);
                // An ON clause that fails isObject, i.e. one whose class type is neither OBJECT
                // nor SCHEMA, produces no output at all.
                if (isObject(onNode)) {
                    object = true;
                    for (int j = 0; j < onNode.getChildCount(); j++) {
                        // An OBJECT class type becomes a single space, and other types are kept
                        // and followed by a space.
                        // The j++ also skips the child right after the class type.
                        if (onNode.getChild(j) == onNode.class_type_for_grant()) {
                            if ("object".equalsIgnoreCase(onNode.getChild(j).getText())) {
                                text.append(' ');
                            }
                            else {
                                text.append(this.visitChild(visitor, onNode.getChild(j)));
                                text.append(' ');
                            }
                            j++;
                        }
                        else {
                            text.append(this.visitChild(visitor, onNode.getChild(j)));
                        }
                    }
                }
            }
            else if (node.getChild(i) == ((TSqlParser.Grant_statementContext) node).AS()) {
                // This i++ plus the loop's own skips both the AS keyword and the child right after
                // it, so 'AS grantor' vanishes from the output.
                i++;
                continue;
            }
            else {
                // The full text of any child, token or subtree, is compared ignoring case.
                if ("grant".equalsIgnoreCase(node.getChild(i).getText())) {
                    // For example, 'GRANT SELECT TO u WITH GRANT OPTION' with no object ON clause
                    // has its second GRANT written as ' ADMIN '.
                    if (grantCount == 1 && !object) {
                        text.append(" ADMIN ");
                        continue;
                    }
                    grantCount++;
                }
                text.append(this.visitChild(visitor, node.getChild(i)));
            }
        }
        return text.toString();
    }

    /**
     * A missing class type counts as an object, as do OBJECT and SCHEMA in any case. A null clause
     * returns false.
     */
    protected boolean isObject(TSqlParser.Privilege_onContext onNode) {
        if (onNode != null
                && (onNode.class_type_for_grant() == null
                || "object".equalsIgnoreCase(onNode.class_type_for_grant().getText())
                || "schema".equalsIgnoreCase(onNode.class_type_for_grant().getText()))) {
            return true;
        }
        return false;
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("grant statement", "dm grant statement");
    }

}
