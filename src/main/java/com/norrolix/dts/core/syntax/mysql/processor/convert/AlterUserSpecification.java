/*
 * Cuts a user password option down to what visitChild returns for indexes 0 and 1. Per its
 * description, the result is PASSWORD EXPIRE, so a trailing DEFAULT, NEVER or INTERVAL n DAY part
 * is not emitted.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 达梦不支持ALTER USER user PASSWORD EXPIRE命令语法。注释此语法
 *
 */
public class AlterUserSpecification extends BaseConvertProcessor {

    @Override
    public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        String result = AlterUserSpecification.this.process(node, MySqlParser.UserPasswordOptionContext.class, ctx -> {
           return  visitChild(visitor,ctx,0,1);
        });
        return result;
    }

    @Override
    public String doGetDesc() {
        return buildDesc("PASSWORD EXPIRE( DEFAULT|NEVER|INTERVAL <DECIMAL_sLITERAL> DAY)?",
                "PASSWORD EXPIRE");
    }
}
