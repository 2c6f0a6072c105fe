/*
 * Rewrites a T-SQL built-in function call into target-dialect SQL text. needProcess accepts only
 * BUILT_IN_FUNC nodes, and doProcess walks their children, matching each one against the parser's
 * per-function context classes in one long if/else chain. A matched call is handled in one of four
 * ways: it is renamed (replaceFunctionName, partReplaceFunName), its date-part keywords are
 * swapped (convertDepart), a child is dropped (removeNode), or it is rebuilt from its captured
 * argument text, often as a to_date or to_timestamp literal with a format mask. Arguments reached
 * through visitChild are converted recursively, while the *FROMPARTS branches copy raw source with
 * getText.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import java.util.function.Function;

import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Has no fields, so one instance can serve any number of nodes; all working state lives in local
 * StringBuilders.
 */
public class BuiltInFunctionsProcessor extends BaseConvertProcessor {

    /**
     * The decision rests on the node type alone; the visitor and the other processor's result are
     * ignored.
     */
    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        return isNode(node, TSqlParser.BUILT_IN_FUNCContext.class);
    }

    /**
     * Returns the per-child conversions joined in child order. otherProcessorResult is not read.
     */
    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        StringBuilder text = new StringBuilder();
        // Each child is tested against the branches in order and the first match wins, so each
        // child type is converted by exactly one branch.
        for (int i = 0; i < node.getChildCount(); i++) {
            if (node.getChild(i) instanceof TSqlParser.DATALENGTHContext) {
                // Only the leading function token is renamed and the rest goes through visitChild,
                // so DATALENGTH(x) becomes lengthb(x) with x converted.
                text.append(replaceFunctionName(visitor, node.getChild(i), "lengthb"));
            } else if (node.getChild(i) instanceof TSqlParser.CURRENT_TIMEZONEContext) {
                // replaceAll is true, so the whole call, parentheses included, becomes the bare
                // word dbtimezone.
                text.append(replaceFunctionName(visitor, node.getChild(i), "dbtimezone",true));
            } else if (node.getChild(i) instanceof TSqlParser.DATEADDContext || node.getChild(i) instanceof TSqlParser.DATEDIFFContext) {
                // The function name is kept; only the w and mcs date-part tokens that are direct
                // children are rewritten by convertDepart.
                text.append(convertDepart(visitor, node.getChild(i)));
            } else if (node.getChild(i) instanceof TSqlParser.DATEDIFF_BIGContext) {
                text.append(replaceFunctionName(visitor, node.getChild(i), "bigdatediff"));
            } else if (node.getChild(i) instanceof TSqlParser.DATEFROMPARTSContext) {
                // getText joins the argument's token text without hidden-channel whitespace and
                // without converting nested expressions. The branch assumes year, month and day
                // are all bound.
                String year = ((TSqlParser.DATEFROMPARTSContext) node.getChild(i)).year.getText();
                String month = ((TSqlParser.DATEFROMPARTSContext) node.getChild(i)).month.getText();
                String day = ((TSqlParser.DATEFROMPARTSContext) node.getChild(i)).day.getText();
                // Digits are not padded, so DATEFROMPARTS(2020, 1, 5) becomes to_date('2020-1-5',
                // 'yyyy-mm-dd').
                text.append(visitor.visitChannel(node.getChild(i))).append("to_date('").append(year).append("-").append(month).append("-").append(day).append("', 'yyyy-mm-dd')");
            } else if (node.getChild(i) instanceof TSqlParser.DATENAMEContext) {
                // DATENAME keeps its argument list and is only renamed to datepart.
                text.append(replaceFunctionName(visitor, node.getChild(i), "datepart"));
            } else if (node.getChild(i) instanceof TSqlParser.DATETIME2FROMPARTSContext) {
                String year = ((TSqlParser.DATETIME2FROMPARTSContext) node.getChild(i)).year.getText();
                String month = ((TSqlParser.DATETIME2FROMPARTSContext) node.getChild(i)).month.getText();
                String day = ((TSqlParser.DATETIME2FROMPARTSContext) node.getChild(i)).day.getText();
                String hour = ((TSqlParser.DATETIME2FROMPARTSContext) node.getChild(i)).hour.getText();
                String minute = ((TSqlParser.DATETIME2FROMPARTSContext) node.getChild(i)).minute.getText();
                String second = ((TSqlParser.DATETIME2FROMPARTSContext) node.getChild(i)).seconds.getText();
                String fractions = ((TSqlParser.DATETIME2FROMPARTSContext) node.getChild(i)).fractions.getText();
                String precision = ((TSqlParser.DATETIME2FROMPARTSContext) node.getChild(i)).precision.getText();
                // The result already holds the whole seconds and the fraction. Seconds 5,
                // fractions 25 and precision 3 give 25/10^3 + 5 = 5.025, formatted as "5.025".
                String milliseconds = parseSAndMsWithPrecision(second, fractions, precision);
                // No separate dot is written before the seconds value, because
                // parseSAndMsWithPrecision already supplies it. A full call reads
                // to_timestamp('2020-1-5 10:30:5.025', 'yyyy-mm-dd hh24:mi:ss.ff').
                text.append(visitor.visitChannel(node.getChild(i)))
                        .append("to_timestamp('").append(year).append("-").append(month).append("-").append(day).append(" ").append(hour).append(":").append(minute).append(":").append(milliseconds).append("', 'yyyy-mm-dd hh24:mi:ss.ff')");
            } else if (node.getChild(i) instanceof TSqlParser.DATETIMEFROMPARTSContext) {
                // Unlike DATETIME2FROMPARTS, this function takes a milliseconds argument instead
                // of a fractions-and-precision pair, so the value is appended after a literal dot.
                String year = ((TSqlParser.DATETIMEFROMPARTSContext) node.getChild(i)).year.getText();
                String month = ((TSqlParser.DATETIMEFROMPARTSContext) node.getChild(i)).month.getText();
                String day = ((TSqlParser.DATETIMEFROMPARTSContext) node.getChild(i)).day.getText();
                String hour = ((TSqlParser.DATETIMEFROMPARTSContext) node.getChild(i)).hour.getText();
                String minute = ((TSqlParser.DATETIMEFROMPARTSContext) node.getChild(i)).minute.getText();
                String seconds = ((TSqlParser.DATETIMEFROMPARTSContext) node.getChild(i)).seconds.getText();
                String milliseconds = ((TSqlParser.DATETIMEFROMPARTSContext) node.getChild(i)).milliseconds.getText();
                // Only a one- or two-digit literal is sent to StringUtil.fillZero with length 3.
                // Three or more digits, and anything non-numeric such as a variable, are appended
                // as written.
                if (milliseconds.matches("\\d{1,2}")) {
                    milliseconds = StringUtil.fillZero(milliseconds, 3);
                }
                // With seconds 5 and milliseconds 123 this yields to_timestamp('2020-1-5
                // 10:30:5.123', 'yyyy-mm-dd hh24:mi:ss.ff').
                text.append(visitor.visitChannel(node.getChild(i))).
                        append("to_timestamp('").append(year).append("-").append(month).append("-").append(day).
                        append(" ").append(hour).append(":").append(minute).append(":")
                        .append(seconds).append(".").append(milliseconds).append("', 'yyyy-mm-dd hh24:mi:ss.ff')");
            } else if (node.getChild(i) instanceof TSqlParser.DATETIMEOFFSETFROMPARTSContext) {
                String year = ((TSqlParser.DATETIMEOFFSETFROMPARTSContext) node.getChild(i)).year.getText();
                String month = ((TSqlParser.DATETIMEOFFSETFROMPARTSContext) node.getChild(i)).month.getText();
                String day = ((TSqlParser.DATETIMEOFFSETFROMPARTSContext) node.getChild(i)).day.getText();
                String hour = ((TSqlParser.DATETIMEOFFSETFROMPARTSContext) node.getChild(i)).hour.getText();
                String minute = ((TSqlParser.DATETIMEOFFSETFROMPARTSContext) node.getChild(i)).minute.getText();
                String seconds = ((TSqlParser.DATETIMEOFFSETFROMPARTSContext) node.getChild(i)).seconds.getText();
                String fractions = ((TSqlParser.DATETIMEOFFSETFROMPARTSContext) node.getChild(i)).fractions.getText();
                String precision = ((TSqlParser.DATETIMEOFFSETFROMPARTSContext) node.getChild(i)).precision.getText();
                String hour_offset = ((TSqlParser.DATETIMEOFFSETFROMPARTSContext) node.getChild(i)).hour_offset.getText();
                String minute_offset = ((TSqlParser.DATETIMEOFFSETFROMPARTSContext) node.getChild(i)).minute_offset.getText();
                // The fraction is scaled by precision in the same way as for DATETIME2FROMPARTS.
                String milliseconds = parseSAndMsWithPrecision(seconds, fractions, precision);
                // the sign is written once in front of the zone, so both parts are formatted unsigned
                String zone_sign = hour_offset.trim().startsWith("-") || minute_offset.trim().startsWith("-") ? " -" : " +";
                // For example, hour -8 and minute 0 give " -08:00", and hour 0 and minute -30 give
                // " -00:30".
                String hour_zone = formatZone(hour_offset);
                // A non-integer offset keeps its raw text, including any sign of its own, right
                // after the sign chosen above.
                String minute_zone = formatZone(minute_offset);
                // With seconds 5, fractions 25, precision 3 and offsets -8 and 0, the output is
                // to_timestamp_tz('2020-1-5 10:30:5.025 -08:00', 'yyyy-mm-dd hh24:mi:ss.ff
                // TZH:TZM').
                text.append(visitor.visitChannel(node.getChild(i))).
                        append("to_timestamp_tz('").append(year).append("-").append(month).append("-").append(day).
                        append(" ").append(hour).append(":").append(minute).append(":")
                        .append(milliseconds).append(zone_sign).append(hour_zone).append(":").append(minute_zone).append("', 'yyyy-mm-dd hh24:mi:ss.ff TZH:TZM')");
            } else if (node.getChild(i) instanceof TSqlParser.DATETRUNCContext) {
                // Both stay empty if their child is absent, which produces trunc(, ) text.
                String datepart = "";
                String date = "";
                for (int j = 0; j < node.getChild(i).getChildCount(); j++) {
                    // == compares object identity. ANTLR's generated getters return the same
                    // context objects held in the child list, so this picks out the exact argument
                    // child.
                    if (node.getChild(i).getChild(j) == ((TSqlParser.DATETRUNCContext) node.getChild(i)).dateparts_datetrunc()) {
                        // The date part is copied as raw text, for example month, and is not
                        // converted.
                        datepart = node.getChild(i).getChild(j).getText();
                    }
                    if (node.getChild(i).getChild(j) == ((TSqlParser.DATETRUNCContext) node.getChild(i)).expression()) {
                        // The date expression is converted and then trimmed, so no surrounding
                        // whitespace lands inside the parentheses.
                        date = visitChild(visitor, node.getChild(i).getChild(j)).trim();
                    }
                }
                // The argument order is swapped: DATETRUNC(month, d) becomes trunc(d, month).
                text.append(visitor.visitChannel(node.getChild(i)))
                        .append("trunc(").append(date).append(", ").append(datepart).append(")");
            } else if (node.getChild(i) instanceof TSqlParser.EOMONTHContext) {

                // month_to_add stays empty when the optional argument is not present, which is how
                // the branch below tells the two forms apart.
                String start_date = "";
                String month_to_add = "";
                for (int j = 0; j < node.getChild(i).getChildCount(); j++) {
                    if (node.getChild(i).getChild(j) == ((TSqlParser.EOMONTHContext) node.getChild(i)).start_date) {
                        // start_date is not trimmed, unlike month_to_add.
                        start_date = visitChild(visitor, node.getChild(i).getChild(j));
                    }
                    if (node.getChild(i).getChild(j) == ((TSqlParser.EOMONTHContext) node.getChild(i)).month_to_add) {
                        month_to_add = visitChild(visitor, node.getChild(i).getChild(j)).trim();
                    }
                }
                text.append(visitor.visitChannel(node.getChild(i)));
                // EOMONTH(d) becomes last_day(d), and EOMONTH(d, 2) becomes
                // add_months(last_day(d), 2), so the month shift is applied after taking the last
                // day.
                if (StringUtil.isEmpty(month_to_add)) {
                    text.append("last_day(").append(start_date).append(")");
                } else {
                    text.append("add_months(last_day(").append(start_date).append("), ").append(month_to_add).append(")");
                }
            } else if (node.getChild(i) instanceof TSqlParser.SMALLDATETIMEFROMPARTSContext) {
                // This function has no seconds argument, so the output uses a fixed 00.
                // SMALLDATETIMEFROMPARTS(2020, 1, 5, 10, 30) becomes to_timestamp('2020-1-5
                // 10:30:00', 'yyyy-mm-dd hh24:mi:ss').
                String year = ((TSqlParser.SMALLDATETIMEFROMPARTSContext) node.getChild(i)).year.getText();
                String month = ((TSqlParser.SMALLDATETIMEFROMPARTSContext) node.getChild(i)).month.getText();
                String day = ((TSqlParser.SMALLDATETIMEFROMPARTSContext) node.getChild(i)).day.getText();
                String hour = ((TSqlParser.SMALLDATETIMEFROMPARTSContext) node.getChild(i)).hour.getText();
                String minute = ((TSqlParser.SMALLDATETIMEFROMPARTSContext) node.getChild(i)).minute.getText();
                text.append(visitor.visitChannel(node.getChild(i)))
                        .append("to_timestamp('").append(year).append("-").append(month).append("-").append(day).append(" ").append(hour).append(":").append(minute).append(":").append("00', 'yyyy-mm-dd hh24:mi:ss')");
            } else if (node.getChild(i) instanceof TSqlParser.SYSDATETIMEContext) {
                // replaceAll is false here, so the argument-list tokens after the name are kept
                // and only the name becomes sysdate.
                text.append(replaceFunctionName(visitor, node.getChild(i), "sysdate"));
            } else if (node.getChild(i) instanceof TSqlParser.SYSDATETIMEOFFSETContext) {
                text.append(replaceFunctionName(visitor, node.getChild(i), "current_timestamp"));
            } else if (node.getChild(i) instanceof TSqlParser.SYSUTCDATETIMEContext) {
                // This maps to the same sysdate as SYSDATETIME.
                text.append(replaceFunctionName(visitor, node.getChild(i), "sysdate"));
            } else if (node.getChild(i) instanceof TSqlParser.TODATETIMEOFFSETContext) {
                // The arguments are passed through unchanged in their original order.
                text.append(replaceFunctionName(visitor, node.getChild(i), "from_tz"));
            } else if (node.getChild(i) instanceof TSqlParser.ISJSONContext) {
                // Only the json_expr argument is emitted. Any other argument of the call is
                // dropped from the output.
                String json_expr = "";
                for (int j = 0; j < node.getChild(i).getChildCount(); j++) {
                    if (node.getChild(i).getChild(j) == ((TSqlParser.ISJSONContext) node.getChild(i)).json_expr) {
                        json_expr = visitChild(visitor, node.getChild(i).getChild(j));
                    }
                }
                text.append(visitor.visitChannel(node.getChild(i))).append("json_valid(").append(json_expr).append(")");
            } else if (node.getChild(i) instanceof TSqlParser.JSON_ARRAYContext) {
                // Only direct children that are a Json_null_clauseContext are left out; everything
                // else, including the name and parentheses, goes through visitChild.
                text.append(removeNode(visitor, node.getChild(i), n -> n instanceof TSqlParser.Json_null_clauseContext));
            } else if (node.getChild(i) instanceof TSqlParser.JSON_MODIFYContext) {
                text.append(replaceFunctionName(visitor, node.getChild(i), "json_set"));
            } else if (node.getChild(i) instanceof TSqlParser.JSON_OBJECTContext) {
                text.append(removeNode(visitor, node.getChild(i), n -> n instanceof TSqlParser.Json_null_clauseContext));
            } else if (node.getChild(i) instanceof TSqlParser.JSON_PATH_EXISTSContext) {
                // A child matching neither label, such as the name or a comma, is skipped because
                // the output is rebuilt below.
                String value_expression = "";
                String sql_json_path = "";
                for (int j = 0; j < node.getChild(i).getChildCount(); j++) {
                    if (node.getChild(i).getChild(j) == ((TSqlParser.JSON_PATH_EXISTSContext) node.getChild(i)).value_expression) {
                        value_expression = visitChild(visitor, node.getChild(i).getChild(j));
                    } else if (node.getChild(i).getChild(j) == ((TSqlParser.JSON_PATH_EXISTSContext) node.getChild(i)).sql_json_path) {
                        sql_json_path = visitChild(visitor, node.getChild(i).getChild(j));
                    }
                }
                // No space is written before the path argument, so the path's visited text
                // directly follows "'ONE',".
                text.append(visitor.visitChannel(node.getChild(i))).append("json_contains_path(").append(value_expression).append(", 'ONE',").append(sql_json_path).append(")");
            } else if (node.getChild(i) instanceof TSqlParser.ATN2Context) {
                text.append(replaceFunctionName(visitor, node.getChild(i), "atan2"));
            } else if (node.getChild(i) instanceof TSqlParser.LOGContext) {
                // base stays empty when the call has only one argument.
                String base = "";
                String float_expression = "";
                for (int j = 0; j < node.getChild(i).getChildCount(); j++) {
                    if (node.getChild(i).getChild(j) == ((TSqlParser.LOGContext) node.getChild(i)).float_expression) {
                        float_expression = visitChild(visitor, node.getChild(i).getChild(j));
                    } else if (node.getChild(i).getChild(j) == ((TSqlParser.LOGContext) node.getChild(i)).base) {
                        base = visitChild(visitor, node.getChild(i).getChild(j));
                    }
                }
                text.append(visitor.visitChannel(node.getChild(i))).append("log(");
                // The base moves to the front, so LOG(x, 2) becomes log(2, x), while LOG(x) stays
                // log(x). Only the base is trimmed.
                if (!StringUtil.isEmpty(base)) {
                    text.append(base.trim()).append(", ");
                }
                text.append(float_expression).append(")");
            } else if (node.getChild(i) instanceof TSqlParser.SQUAREContext) {
                String float_expression = "";
                for (int j = 0; j < node.getChild(i).getChildCount(); j++) {
                    if (node.getChild(i).getChild(j) == ((TSqlParser.SQUAREContext) node.getChild(i)).float_expression) {
                        float_expression = visitChild(visitor, node.getChild(i).getChild(j));
                    }
                }
                // SQUARE(x) becomes power(x, 2).
                text.append(visitor.visitChannel(node.getChild(i))).append("power(").append(float_expression).append(", 2").append(")");
            } else if (node.getChild(i) instanceof TSqlParser.IIFContext) {
                // IIF keeps its three arguments and is only renamed to if.
                text.append(replaceFunctionName(visitor, node.getChild(i), "if"));
            } else if (node.getChild(i) instanceof TSqlParser.APP_NAMEContext) {
                text.append(replaceFunctionName(visitor, node.getChild(i), "sf_get_login_app"));
            } else if (node.getChild(i) instanceof TSqlParser.DB_IDContext) {
                // Every partReplaceFunName call in this chain passes false. So DB_ID() becomes
                // current_schid(), and DB_ID with an argument is handed whole to visitChild.
                text.append(partReplaceFunName(visitor, node.getChild(i), "current_schid", false, ((TSqlParser.DB_IDContext) node.getChild(i)).database_name));
            } else if (node.getChild(i) instanceof TSqlParser.DB_NAMEContext) {
                // With no argument this emits sf_get_schema_name_by_id(current_schid()). Otherwise
                // the id's raw getText is used, so a nested expression in it is not converted.
                if (((TSqlParser.DB_NAMEContext) node.getChild(i)).database_id == null) {
                    text.append(visitor.visitChannel(node.getChild(i))).append("sf_get_schema_name_by_id(current_schid())");
                } else {
                    text.append(visitor.visitChannel(node.getChild(i))).append("sf_get_schema_name_by_id(").append(((TSqlParser.DB_NAMEContext) node.getChild(i)).database_id.getText()).append(")");
                }
            } else if (node.getChild(i) instanceof TSqlParser.SCHEMA_IDContext) {
                // SCHEMA_ID follows the same rule as DB_ID.
                text.append(partReplaceFunName(visitor, node.getChild(i), "current_schid", false, ((TSqlParser.SCHEMA_IDContext) node.getChild(i)).schema_name));
            } else if (node.getChild(i) instanceof TSqlParser.SCHEMA_NAMEContext) {
                // Unlike DB_NAME, an explicit schema_id is converted through visitChild rather
                // than copied as raw text.
                if (((TSqlParser.SCHEMA_NAMEContext) node.getChild(i)).schema_id == null) {
                    text.append(visitor.visitChannel(node.getChild(i))).append("sf_get_schema_name_by_id(current_schid())");
                } else {
                    text.append(visitor.visitChannel(node.getChild(i))).append("sf_get_schema_name_by_id(").append(visitChild(visitor, ((TSqlParser.SCHEMA_NAMEContext) node.getChild(i)).schema_id)).append(")");
                }
            } else if (node.getChild(i) instanceof TSqlParser.SUSER_IDContext) {
                // Only the no-argument form becomes uid(); a call with a login is passed through
                // visitChild.
                text.append(partReplaceFunName(visitor, node.getChild(i), "uid", false, ((TSqlParser.SUSER_IDContext) node.getChild(i)).login));
            } else if (node.getChild(i) instanceof TSqlParser.SUSER_NAMEContext) {
                // Only the no-argument form becomes user(); a call with a sid is passed through
                // visitChild.
                text.append(partReplaceFunName(visitor, node.getChild(i), "user", false, ((TSqlParser.SUSER_NAMEContext) node.getChild(i)).server_user_sid));
            } else if (node.getChild(i) instanceof TSqlParser.USER_IDContext) {
                // USER_ID follows the same no-argument rule, mapping to uid().
                text.append(partReplaceFunName(visitor, node.getChild(i), "uid", false, ((TSqlParser.USER_IDContext) node.getChild(i)).user));
            } else if (node.getChild(i) instanceof TSqlParser.USER_NAMEContext) {
                // USER_NAME follows the same no-argument rule, mapping to user().
                text.append(partReplaceFunName(visitor, node.getChild(i), "user", false, ((TSqlParser.USER_NAMEContext) node.getChild(i)).id));
            } else if (node.getChild(i) instanceof TSqlParser.CHARINDEXContext) {
                String expressionToFind = "";
                String expressionToSearch = "";
                String startLocation = "";
                for (int j = 0; j < node.getChild(i).getChildCount(); j++) {
                    if (node.getChild(i).getChild(j) == ((TSqlParser.CHARINDEXContext) node.getChild(i)).expressionToFind) {
                        expressionToFind = visitChild(visitor, node.getChild(i).getChild(j));
                    } else if (node.getChild(i).getChild(j) == ((TSqlParser.CHARINDEXContext) node.getChild(i)).expressionToSearch) {
                        expressionToSearch = visitChild(visitor, node.getChild(i).getChild(j));
                    } else if (!(node.getChild(i).getChild(j) instanceof TerminalNode)) {
                        startLocation = visitChild(visitor, node.getChild(i).getChild(j));
                    }
                }
                // Without a start position the call becomes position(find, search). With one, it
                // becomes instr, and a start below 1 searches from the beginning.
                text.append(visitor.visitChannel(node.getChild(i)));
                if (StringUtil.isEmpty(startLocation)) {
                    // This form keeps the visited text untrimmed and adds no space after the
                    // comma.
                    text.append("position(").append(expressionToFind).append(",").append(expressionToSearch).append(")");
                } else {
                    // The first two arguments are swapped, so CHARINDEX('a', s, 0) becomes
                    // instr(s, 'a', greatest(0, 1)).
                    text.append("instr(").append(expressionToSearch.trim()).append(", ").append(expressionToFind.trim()).append(", greatest(").append(startLocation.trim()).append(", 1))");
                }
            } else if (node.getChild(i) instanceof TSqlParser.STRINGAGGContext) {
                String expr = "";
                String separator = "";
                for (int j = 0; j < node.getChild(i).getChildCount(); j++) {
                    if (node.getChild(i).getChild(j) == ((TSqlParser.STRINGAGGContext) node.getChild(i)).expr) {
                        expr = visitChild(visitor, node.getChild(i).getChild(j));
                    } else if (node.getChild(i).getChild(j) == ((TSqlParser.STRINGAGGContext) node.getChild(i)).separator) {
                        separator = visitChild(visitor, node.getChild(i).getChild(j));
                    }
                }
                // Only expr and separator are written. Any other child of the call, beyond these
                // two, is not carried into the list_agg text.
                text.append(visitor.visitChannel(node.getChild(i))).append("list_agg(").append(expr).append(",").append(separator).append(")");
            } else if (node.getChild(i) instanceof TSqlParser.STUFFContext) {
                // STUFF keeps its argument list and is renamed to ins.
                text.append(replaceFunctionName(visitor, node.getChild(i), "ins"));
            } else if (node.getChild(i) instanceof TSqlParser.ERROR_MESSAGEContext) {
                // The whole call, parentheses included, becomes the bare word sqlerrm.
                text.append(replaceFunctionName(visitor, node.getChild(i), "sqlerrm",true));
            } else if (node.getChild(i) instanceof TSqlParser.ERROR_NUMBERContext) {
                // The whole call becomes the bare word sqlcode.
                text.append(replaceFunctionName(visitor, node.getChild(i), "sqlcode",true));
            } else if (node.getChild(i) instanceof TSqlParser.ERROR_STATEContext) {
                // ERROR_STATE maps to the same bare sqlcode as ERROR_NUMBER.
                text.append(replaceFunctionName(visitor, node.getChild(i), "sqlcode",true));
            } else if (node.getChild(i) instanceof TSqlParser.HOST_NAMEContext) {
                text.append(replaceFunctionName(visitor, node.getChild(i), "sf_get_login_ip"));
            } else if (node.getChild(i) instanceof TSqlParser.NEWSEQUENTIALIDContext) {
                text.append(replaceFunctionName(visitor, node.getChild(i), "newid"));
            } else if (node.getChild(i) instanceof TSqlParser.ROWCOUNT_BIGContext) {
                // The whole call becomes the bare expression sql%rowcount, with no parentheses.
                text.append(replaceFunctionName(visitor, node.getChild(i), "sql%rowcount",true));
            } else {
                // A child that matches no branch is handed to visitChild as is.
                text.append(visitChild(visitor, node.getChild(i)));
            }
        }
        return text.toString();
    }

    /**
     * This helper has three outcomes. When conNode is null, the output is replaceName(). When
     * replaceWhenConNode is true, the output is replaceName with the converted argument. Otherwise
     * the whole node is converted by visitChild.
     */
    private String partReplaceFunName(BaseParseTreeVisitor visitor, ParseTree node, String replaceName, boolean replaceWhenConNode, ParseTree conNode) {
        StringBuilder str = new StringBuilder();
        if (conNode == null) {
            // Any argument tokens in node are discarded. Only the channel text and the new empty
            // call remain.
            str.append(visitor.visitChannel(node)).append(replaceName).append("()");
        } else {
            if (replaceWhenConNode) {
                str.append(visitor.visitChannel(node)).append(replaceName).append("(").append(visitChild(visitor, conNode)).append(")");
            } else {
                str.append(visitChild(visitor, node));
            }
        }
        return str.toString();
    }

    /**
     * 根据精度解析秒和毫秒
     *
     * @param seconds   秒
     * @param fractions 毫秒
     * @param precision 精度
     * @return 解析后的秒和毫秒
     */
    private String parseSAndMsWithPrecision(String seconds, String fractions, String precision) {
        String milliseconds = "";
        try {
            // A variable or expression in any of the three inputs makes one of these parses fail.
            // The catch then returns the seconds text alone, so the fraction is dropped.
            long millsec = Long.valueOf(fractions);
            int prec = Integer.valueOf(precision);
            double sec = Double.valueOf(seconds);
            // Precision is the number of digits in fractions, so with precision 7 a fractions
            // value of 1234567 adds 0.1234567 seconds.
            double totalSeconds = ((double) millsec / Math.pow(10, prec)) + sec;
            // The value is printed with exactly prec decimals. Precision 0 with seconds 5 and
            // fractions 0 gives "%.0f" and the text "5".
            milliseconds = String.format("%." + prec + "f", totalSeconds);
        } catch (Exception e) {
            return seconds;
        }
        return milliseconds;
    }

    /**
     * Formats an offset unsigned with two digits. An offset that is not a plain integer literal (a
     * variable or expression) is kept as its raw source text, like the other arguments.
     */
    private String formatZone(String offset) {
        try {
            // The sign is removed and a minimum width of two is applied: "-8" gives "08", "5"
            // gives "05", and "130" stays "130".
            return String.format("%02d", Math.abs(Integer.valueOf(offset)));
        } catch (NumberFormatException e) {
            return offset;
        }
    }

    /**
     * This overload defaults replaceAll to false, so the argument list is kept.
     */
    private String replaceFunctionName(BaseParseTreeVisitor visitor, ParseTree node, String replaceName) {
        return replaceFunctionName(visitor, node, replaceName, false);
    }

    private String replaceFunctionName(BaseParseTreeVisitor visitor, ParseTree node, String replaceName, boolean replaceAll) {
        StringBuilder str = new StringBuilder();
        if (replaceAll) {
            // With replaceAll, no child is visited, so any arguments are dropped and only the
            // channel text and the new name remain.
            str.append(visitor.visitChannel(node)).append(replaceName);
            return str.toString();
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            // Child 0 is taken to be the function-name token: DATEDIFF_BIG(day, a, b) becomes
            // bigdatediff(day, a, b). A node with no children yields an empty string.
            if (i == 0) {
                str.append(visitor.visitChannel(node.getChild(0))).append(replaceName);
            } else {
                str.append(visitChild(visitor, node.getChild(i)));
            }
        }
        return str.toString();
    }

    /**
     * The function name and all other children are kept through visitChild. Only direct children
     * are checked, so text nested deeper is not touched.
     */
    private String convertDepart(BaseParseTreeVisitor visitor, ParseTree node) {
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < node.getChildCount(); i++) {
            // The whole child text must match, ignoring case, so DATEADD(W, 1, d) becomes
            // DATEADD(dw, 1, d), and mcs becomes us in the same way.
            if (node.getChild(i).getText().equalsIgnoreCase("w")) {
                str.append(visitor.visitChannel(node.getChild(i))).append("dw");
            } else if (node.getChild(i).getText().equalsIgnoreCase("mcs")) {
                str.append(visitor.visitChannel(node.getChild(i))).append("us");
            } else {
                str.append(visitChild(visitor, node.getChild(i)));
            }
        }
        return str.toString();
    }

    private String removeNode(BaseParseTreeVisitor visitor, ParseTree node, Function<ParseTree, Boolean> fun) {
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < node.getChildCount(); i++) {
            // A child for which the predicate returns true is dropped entirely, together with
            // whatever channel text visitChild would have emitted for it.
            if (!fun.apply(node.getChild(i))) {
                str.append(visitChild(visitor, node.getChild(i)));
            }
        }
        return str.toString();
    }

    @Override
    protected String doGetDesc() {
        // The pair passed to buildDesc labels this processor's source and target function sets.
        return buildDesc("SQLSERVER BUILD-IN FUNCTIONS", "DM BUILD-IN FUNCTIONS");
    }
}
