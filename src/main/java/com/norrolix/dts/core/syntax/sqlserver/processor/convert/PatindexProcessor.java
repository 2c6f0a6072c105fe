package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.BaseRepFunctionProcessor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 
 * @up:<br>
 *     1.PATINDEX(E1,E2) 转 REGEXP_INSTR(E2,E1)<br>
 *     A literal pattern is rewritten by toRegexp, so PATINDEX('%a_c%', x) becomes
 *     REGEXP_INSTR(x,'a.c.*').
 */

public class PatindexProcessor extends BaseRepFunctionProcessor{

    @Override
    protected String getFromFuncDesc() {
        return "PATINDEX(E1,E2)";
    }

    @Override
    protected String getToFuncDesc() {
        return "REGEXP_INSTR(e2,e1)";
    }

    @Override
    protected String doReplace(BaseParseTreeVisitor visitor, ParseTree ctx) {
        StringBuffer text = new StringBuffer();
        text.append(visitor.visitChannel(ctx)).append(" REGEXP_INSTR");
        text.append(visitChild(visitor,ctx.getChild(1)));
        text.append(visitChild(visitor,ctx.getChild(4)));
        text.append(visitChild(visitor,ctx.getChild(3)));
        text.append(toRegexp(visitChild(visitor,ctx.getChild(2))));
        text.append(visitChild(visitor,ctx.getChild(5)));
        return text.toString();
    }

    /**
     * Rewrites a pattern given as a string literal into the regular expression REGEXP_INSTR takes,
     * which returns the same 1-based start, or 0, as PATINDEX. A leading % only lets the match
     * start anywhere and is dropped; any other % and _ become .* and .; a [...] set is kept; any
     * other regular expression character is escaped; and the match is anchored at the start and
     * end that the pattern does not leave open. Any other text (a variable or expression) is
     * returned as it is.
     */
    public static String toRegexp(String pattern) {
        Matcher literal = Pattern.compile("(?s)(\\s*[Nn]?')((?:[^']|'')*)('\\s*)").matcher(pattern);
        if (!literal.matches()) {
            return pattern;
        }
        String body = literal.group(2);
        int i = 0;
        while (i < body.length() - 1 && body.charAt(i) == '%') {
            i++;
        }
        StringBuilder regexp = new StringBuilder(literal.group(1)).append(body.startsWith("%") ? "" : "^");
        for (; i < body.length(); i++) {
            char c = body.charAt(i);
            int close = c == '[' ? body.indexOf(']', i + 1) : -1;
            if (c == '%') {
                regexp.append(".*");
            } else if (c == '_') {
                regexp.append('.');
            } else if (close != -1) {
                regexp.append(body, i, close + 1);
                i = close;
            } else {
                regexp.append(".\\+*?()[]{}|^$".indexOf(c) != -1 ? "\\" : "").append(c);
            }
        }
        return regexp.append(body.endsWith("%") ? "" : "$").append(literal.group(3)).toString();
    }

    @Override
    protected Class<? extends ParseTree> getCtxClass() {
        return TSqlParser.PATINDEXContext.class;
    }
    
    @Override
    public String doGetDesc() {
        return buildDesc("patindex(e1,e2)","regexp_instr(e2,e1)");
    }
}
