/*
 * Converts the three ALTER LOGIN grammar variants into ALTER USER statements. Each variant takes
 * child 0 as the statement head and child 2 as the login name, writes USER between them, and maps
 * ENABLE to ACCOUNT UNLOCK, DISABLE to ACCOUNT LOCK and PASSWORD to IDENTIFIED BY. The two Azure
 * variants build a single statement with all their clauses, while the SQL Server variant writes a
 * separate head for each option. When nothing was produced, the statement is removed instead.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ParseTree;

/** alter login/alter login...sql server/alter login...azure... */
public class AlterLoginProcessor extends BaseConvertProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        // A node that is none of the three login contexts is left to other processors.
        if (!isNode(node, TSqlParser.Alter_login_azure_sqlContext.class) && !isNode(node, TSqlParser.Alter_login_azure_sql_dw_and_pdwContext.class)
                && !isNode(node, TSqlParser.Alter_login_sql_serverContext.class)) {
            return false;
        }
        return true;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        StringBuilder stringBuilder = new StringBuilder();
        if (isNode(node, TSqlParser.Alter_login_azure_sqlContext.class)) {
            TSqlParser.Alter_login_azure_sqlContext context = (TSqlParser.Alter_login_azure_sqlContext) node;
            // Child 1, the token between the head and the name, is not visited; the literal USER
            // takes its place.
            stringBuilder.append(this.visitChild(visitor, node.getChild(0)));
            stringBuilder.append(" USER ");
            stringBuilder.append(this.visitChild(visitor, node.getChild(2)));
            if (context.ENABLE() != null) {
                stringBuilder.append(" ACCOUNT UNLOCK ");
            }
            if (context.DISABLE() != null) {
                stringBuilder.append(" ACCOUNT LOCK ");
            }
            if (context.PASSWORD() != null) {
                // PASSWORD is taken to come with a password token here, because getPassword reads
                // its text without a null check.
                stringBuilder.append(" IDENTIFIED  BY ").append(getPassword(context.password));
            }
        }

        if (isNode(node, TSqlParser.Alter_login_azure_sql_dw_and_pdwContext.class)) {
            TSqlParser.Alter_login_azure_sql_dw_and_pdwContext context = (TSqlParser.Alter_login_azure_sql_dw_and_pdwContext) node;
            // Same mapping as the Azure SQL branch, applied to the DW/PDW context type.
            stringBuilder.append(this.visitChild(visitor, node.getChild(0)));
            stringBuilder.append(" USER ");
            stringBuilder.append(this.visitChild(visitor, node.getChild(2)));
            if (context.ENABLE() != null) {
                stringBuilder.append(" ACCOUNT UNLOCK ");
            }
            if (context.DISABLE() != null) {
                stringBuilder.append(" ACCOUNT LOCK ");
            }
            if (context.PASSWORD() != null) {
                stringBuilder.append(" IDENTIFIED  BY ").append(getPassword(context.password));
            }
        }

        // In this variant each option present appends its own head and clause. So PASSWORD together
        // with DEFAULT_DATABASE gives two statements, each starting with ALTER USER name.
        if (isNode(node, TSqlParser.Alter_login_sql_serverContext.class)) {
            TSqlParser.Alter_login_sql_serverContext context = (TSqlParser.Alter_login_sql_serverContext) node;
            // The ENABLE, DISABLE and PASSWORD heads are appended back to back with no separator;
            // the semicolon below is inserted only before the DEFAULT_DATABASE part, and only when
            // text already precedes it.
            if (context.ENABLE() != null) {
                stringBuilder.append(this.visitChild(visitor, node.getChild(0)));
                stringBuilder.append(" USER ");
                stringBuilder.append(this.visitChild(visitor, node.getChild(2)));
                stringBuilder.append(" ACCOUNT UNLOCK ");
            }
            if (context.DISABLE() != null) {
                stringBuilder.append(this.visitChild(visitor, node.getChild(0)));
                stringBuilder.append(" USER ");
                stringBuilder.append(this.visitChild(visitor, node.getChild(2)));
                stringBuilder.append(" ACCOUNT LOCK ");
            }
            if (context.PASSWORD() != null) {
                stringBuilder.append(this.visitChild(visitor, node.getChild(0)));
                stringBuilder.append(" USER ");
                stringBuilder.append(this.visitChild(visitor, node.getChild(2)));
                stringBuilder.append(" IDENTIFIED  BY ");
                // Either a plain password or a hash can fill IDENTIFIED BY; the hash is copied as
                // raw token text, with no quote conversion.
                if (context.password != null) {
                    stringBuilder.append(getPassword(context.password));
                }
                if (context.password_hash != null) {
                    stringBuilder.append(context.password_hash.getText());
                }
            }
            if (context.default_database != null) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(";");
                }
                stringBuilder.append(this.visitChild(visitor, node.getChild(0)));
                stringBuilder.append(" USER ");
                stringBuilder.append(this.visitChild(visitor, node.getChild(2)));
                // DEFAULT_DATABASE maps to ON SCHEMA, with the database name visited normally; for
                // example DEFAULT_DATABASE = sales gives ALTER USER name ON SCHEMA sales.
                stringBuilder.append(" ON SCHEMA ").append(this.visitChild(visitor, context.default_database));
            }
        }

        // Only the SQL Server branch can leave the builder empty, when none of its four options is
        // present, because both Azure branches always append a head.
        if (stringBuilder.length() == 0) {
            return this.removeStatement(visitor, node);
        }
        return stringBuilder.toString();
    }

    /**
     * A single-quoted literal is re-quoted with double quotes, so 'abc' becomes "abc"; any other
     * text, such as an unquoted token, is returned unchanged.
     */
    private String getPassword(Token password) {
        String pwd = password.getText();
        if (pwd.startsWith("'") && pwd.endsWith("'")) {
            return new StringBuilder("\"").append(pwd.substring(1, pwd.length() - 1)).append("\"").toString();
        }
        return pwd;
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("alter login...", "alter user...");
    }
}
