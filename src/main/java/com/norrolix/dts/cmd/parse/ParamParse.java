package com.norrolix.dts.cmd.parse;

import static com.norrolix.dts.cmd.parse.Lexer.EOF;
import static com.norrolix.dts.cmd.parse.Lexer.KW_ASC;
import static com.norrolix.dts.cmd.parse.Lexer.KW_DEFAULT;
import static com.norrolix.dts.cmd.parse.Lexer.KW_DESC;
import static com.norrolix.dts.cmd.parse.Lexer.KW_FALSE;
import static com.norrolix.dts.cmd.parse.Lexer.KW_FILE;
import static com.norrolix.dts.cmd.parse.Lexer.KW_IBATIS;
import static com.norrolix.dts.cmd.parse.Lexer.KW_MYBATIS;
import static com.norrolix.dts.cmd.parse.Lexer.KW_SOURCE;
import static com.norrolix.dts.cmd.parse.Lexer.KW_TEXT;
import static com.norrolix.dts.cmd.parse.Lexer.KW_TRUE;
import static com.norrolix.dts.cmd.parse.Lexer.KW_TXT;
import static com.norrolix.dts.cmd.parse.Lexer.LT_BIGINTEGER;
import static com.norrolix.dts.cmd.parse.Lexer.LT_DECIMAL;
import static com.norrolix.dts.cmd.parse.Lexer.LT_IDENTIFIER;
import static com.norrolix.dts.cmd.parse.Lexer.LT_INTEGER;
import static com.norrolix.dts.cmd.parse.Lexer.LT_IP;
import static com.norrolix.dts.cmd.parse.Lexer.LT_STRING;

import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.StrategyConfigs;
import com.norrolix.dts.core.model.estimate.EstimaterConfigMode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

// @formatter:off
/**
 * Parser of the command line read by Params.parse. The line is a series of KEY=VALUE pairs; each
 * KEY is a name of Params (any case) or the name of a global strategy, and each value goes into
 * its Param through setParamValue. Values by key:
 *
 * <pre>
 * text keys               word | "quoted" | 'quoted'      (a word runs to the next blank)
 * numbers                 [-]digits                       SHOW_I is in seconds
 * TRUE/FALSE keys         TRUE | FALSE
 * TYPE                    TRANSFORM | COMPARE | ESTIMATE | SHOW_* | EXPORT_*
 * SOURCE_SORT_DIRECTION   ASC | DESC
 * COMPARE_COLUMN_TYPE     1..3 | DEFAULT
 * SQL_FILE_TYPE           TEXT | MYBATIS | IBATIS | number
 * MAX_DIFFERENCE          number[%]
 * lists (OBJECT_TYPE,     item,item...  or  (item,item...)
 *   SQL_SCHEMA, ...)
 * SOURCE_ID, DEST_ID      user/pwd@host:port[:db][?name=value&amp;...]  |  FILE:path
 * SCHEMA                  name[:name],...                 or in ( )
 * OBJECT                  [type-]object[:object],...;[type-]...  |  @path
 *                         object = [[db.]schema.]name
 * OBJECT_STRATEGY         [type-]strategy=value,...;[type-]...
 * GLOBAL_STRATEGY         strategy=value,...              or in ( )
 * a global strategy       strategy=value, e.g. lengthInChar=2 globalFldr=true
 * dataTypeMapping         [sName,sPrec,sScale,dName,dPrec,dPrecTimes,dIsChar,dScale];[...]
 *                         or ["path",@file]
 * </pre>
 *
 * A strategy value is a word, a quoted string, or JSON in { } or [ ] kept as written. The driver
 * paths may list several jars separated by ";", and the separator keys understand \r, \n, \t and
 * \\. An error stops the parse through yyerror with the location of the token in error.
 */
// @formatter:on
public class ParamParse extends BaseParamParse {

	private static final List<Param<?>> LONG_PARAMS = Arrays.<Param<?>> asList(Params.batchSize,
			Params.sourceFetchSize, Params.destFetchSize, Params.sourceBufferSize, Params.destBufferSize,
			Params.floatDigit, Params.numberDigit, Params.compareType, Params.exportSourceThread,
			Params.exportDestThread, Params.readExcelType, Params.readWordType, Params.writeExcelType,
			Params.textSplitSize, Params.sqlSplitSize, Params.writeSqlType, Params.writeSqlDataType,
			Params.writeSqlDefinitionType, Params.agentPort);

	private static final List<Param<?>> BOOLEAN_PARAMS = Arrays.<Param<?>> asList(Params.estimateObject,
			Params.estimateSql, Params.estimateCode, Params.sqlFromFile, Params.diffInTable, Params.diffInDest,
			Params.dropExistDiffTable, Params.firstAsCol, Params.writeCol, Params.writeExcelXls,
			Params.sqlSeparator, Params.textSplit, Params.sqlSplit);

	private static final List<Param<?>> LIST_PARAMS = Arrays.<Param<?>> asList(Params.sqlSchema,
			Params.sqlFilePath, Params.codeFilePath, Params.codeDriverPath, Params.sourceSortColumn,
			Params.destSortColumn);

	private static final List<Param<?>> SEPARATOR_PARAMS = Arrays.<Param<?>> asList(Params.colSeparator,
			Params.textSeparator, Params.rowSeparator, Params.writeColSeparator, Params.writeTextSeparator,
			Params.writeRowSeparator);

	/**
	 * Stops a strategy value (besides a blank).
	 */
	private static final String STRATEGY_STOPS = ",;)";

	private final ParamFlex yylexer;

	private int yydebug = 0;

	// the lookahead token and its text
	private int yychar;

	private String yylval;

	public ParamParse(ParamFlex yylexer) {
		this.yylexer = yylexer;
	}

	/**
	 * Above 0, every value set is printed.
	 */
	public void setDebugLevel(int level) {
		yydebug = level;
	}

	/**
	 * Reads the whole line into Params. Returns true; an error throws from yyerror (or from
	 * setting a value out of range).
	 */
	public boolean parse() throws IOException {
		next();
		while (yychar != EOF) {
			pair();
		}
		return true;
	}

	@Override
	public void yyerror(Location loc, String msg) {
		yylexer.yyerror(loc, msg);
	}

	private void pair() throws IOException {
		hasEqual = false;
		currentKey = null;
		if (!isName(yychar)) {
			throw syntaxError();
		}
		String key = yylval;
		Param<?> param = Params.paramMap.get(key.toLowerCase());
		if (param == null && StrategyConfigs.getStrategyConfig(key) == null) {
			throw syntaxError();
		}
		currentKey = key;
		next();
		expect('=');
		hasEqual = true;
		if (param == null) {
			globalStrategy(key);
		} else {
			paramValue(key, param);
		}
		hasEqual = false;
		currentKey = null;
	}

	/**
	 * The current token is the "=" after key. A single-token value is set before the next token
	 * is read, so an error names the value.
	 */
	private void paramValue(String key, Param<?> param) throws IOException {
		if (param == Params.type) {
			next();
			String text = word();
			set(key, processValueConvert(v -> Type.valueOf(text.toUpperCase(Locale.ENGLISH))));
		} else if (param == Params.showInterval) {
			next();
			set(key, number() * 1000L);
		} else if (LONG_PARAMS.contains(param)) {
			next();
			set(key, number());
		} else if (BOOLEAN_PARAMS.contains(param)) {
			next();
			set(key, bool());
		} else if (param == Params.sourceSortDirection || param == Params.destSortDirection) {
			next();
			if (yychar != KW_ASC && yychar != KW_DESC) {
				throw syntaxError();
			}
			set(key, yychar == KW_DESC);
		} else if (param == Params.compareColumnType) {
			next();
			set(key, yychar == KW_DEFAULT ? null : integer());
		} else if (param == Params.sqlFileType) {
			next();
			set(key, sqlFileType());
		} else if (param == Params.maxDiffrence) {
			next();
			Long value = number();
			Params.checkParamRange(Params.maxDiffrence, value);
			next();
			String percent = null;
			if (yychar == '%') {
				percent = yylval;
				next();
			}
			setParamValue(key, createMaxDifference(value, percent), false);
			return;
		} else if (LIST_PARAMS.contains(param)) {
			set(key, list());
			return;
		} else if (param == Params.objectTypes) {
			set(key, getObjectTypes(list()));
			return;
		} else if (param == Params.source || param == Params.dest) {
			set(key, id());
			return;
		} else if (param == Params.schemaMap) {
			clearCurMapObjs();
			next();
			pairs(null);
			set(key, getCurMapObjs());
			return;
		} else if (param == Params.objectMap) {
			set(key, objects());
			return;
		} else if (param == Params.objectStrategyMap) {
			set(key, objectStrategys());
			return;
		} else if (param == Params.globalStrategys) {
			globalStrategys();
			set(key, Params.globalStrategys.value);
			return;
		} else {
			value("", false);
			if (yychar != LT_STRING) {
				throw syntaxError();
			}
			String value = yylval;
			if (param == Params.sourceDriverPath || param == Params.destDriverPath) {
				value = processFilesSplit(value);
			}
			if (SEPARATOR_PARAMS.contains(param)) {
				value = unescape(value);
			}
			set(key, value);
		}
		next();
	}

	private void set(String key, Object value) {
		if (yydebug > 0) {
			log(key + "=" + value);
		}
		setParamValue(key, value);
	}

	/**
	 * A whole number, with an optional sign, from the current token on. Its last token stays the
	 * current one.
	 */
	private Long number() throws IOException {
		String sign = "";
		if (yychar == '-' || yychar == '+') {
			sign = yychar == '-' ? "-" : "";
			next();
		}
		if (yychar != LT_INTEGER && yychar != LT_BIGINTEGER && yychar != LT_STRING) {
			throw syntaxError();
		}
		String text = sign + yylval.trim();
		return processValueConvert(v -> Long.valueOf(text));
	}

	private Integer integer() throws IOException {
		Long value = number();
		return processValueConvert(v -> Math.toIntExact(value));
	}

	private Boolean bool() {
		if (yychar == KW_TRUE || (yychar == LT_STRING && "true".equalsIgnoreCase(yylval))) {
			return Boolean.TRUE;
		}
		if (yychar == KW_FALSE || (yychar == LT_STRING && "false".equalsIgnoreCase(yylval))) {
			return Boolean.FALSE;
		}
		throw syntaxError();
	}

	private Integer sqlFileType() throws IOException {
		if (yychar == KW_TEXT || yychar == KW_TXT) {
			return EstimaterConfigMode.SQL_FILE_TYPE_TXT;
		}
		if (yychar == KW_MYBATIS) {
			return EstimaterConfigMode.SQL_FILE_TYPE_MYBATIS;
		}
		if (yychar == KW_IBATIS) {
			return EstimaterConfigMode.SQL_FILE_TYPE_IBATIS;
		}
		return integer();
	}

	/**
	 * item,item... or (item,item...); an item is a word (to the next blank, comma or bracket) or
	 * a quoted string.
	 */
	private List<String> list() throws IOException {
		value(",()", false);
		boolean paren = yychar == '(';
		if (paren) {
			value(",()", false);
		}
		while (true) {
			if (yychar != LT_STRING) {
				throw syntaxError();
			}
			addId(yylval);
			next();
			if (yychar != ',') {
				break;
			}
			value(",()", false);
		}
		if (paren) {
			expect(')');
			next();
		}
		return getIds();
	}

	/**
	 * FILE:path gives the path, user/pwd@host:port[:db][?name=value&...] a session.
	 */
	private Object id() throws IOException {
		next();
		String user = word();
		boolean file = yychar == KW_FILE;
		next();
		if (file && yychar == ':') {
			value("", false);
			if (yychar != LT_STRING) {
				throw syntaxError();
			}
			String path = yylval;
			next();
			return path;
		}
		Userid userid = new Userid();
		userid.user = user;
		expect('/');
		next();
		userid.pwd = word();
		next();
		expect('@');
		next();
		userid.host = host();
		expect(':');
		next();
		if (yychar != LT_INTEGER) {
			throw syntaxError();
		}
		userid.port = yylval;
		long port = Long.parseLong(yylval);
		next();
		if (yychar == ':') {
			next();
			userid.dbName = word();
			next();
		}
		if (yychar == '?') {
			StringBuilder urlParams = new StringBuilder();
			do {
				next();
				String name = word();
				next();
				expect('=');
				value("&", false);
				if (yychar != LT_STRING) {
					throw syntaxError();
				}
				addUrlParam(name, yylval);
				if (urlParams.length() > 0) {
					urlParams.append('&');
				}
				urlParams.append(name).append('=').append(yylval);
				next();
			} while (yychar == '&');
			userid.urlParams = urlParams.toString();
		}
		if (yydebug > 0) {
			log(userid);
		}
		return createSession(userid.user, userid.pwd, userid.host, port, userid.dbName, null, null);
	}

	/**
	 * A name or address; parts joined by "." or "-" (db-host.example.com) are taken together.
	 */
	private String host() throws IOException {
		StringBuilder host = new StringBuilder(word());
		next();
		while (yychar == '.' || yychar == '-') {
			host.append(yylval);
			next();
			host.append(word());
			next();
		}
		return host.toString();
	}

	/**
	 * source[:dest],... or the same in brackets, each pair added by addObj. first is the first
	 * part of the first name when it was read already.
	 */
	private void pairs(String first) throws IOException {
		boolean paren = first == null && yychar == '(';
		if (paren) {
			next();
		}
		while (true) {
			ObjectName source = objectName(first);
			first = null;
			ObjectName dest = null;
			if (yychar == ':') {
				next();
				dest = objectName(null);
			}
			addObj(source, dest);
			if (yychar != ',') {
				break;
			}
			next();
		}
		if (paren) {
			expect(')');
			next();
		}
	}

	/**
	 * [[db.]schema.]name
	 */
	private ObjectName objectName(String first) throws IOException {
		List<String> parts = new ArrayList<String>();
		if (first == null) {
			parts.add(word());
			next();
		} else {
			parts.add(first);
		}
		while (yychar == '.') {
			if (parts.size() == 3) {
				throw syntaxError();
			}
			next();
			parts.add(word());
			next();
		}
		int count = parts.size();
		return creatObjectName(count > 2 ? parts.get(count - 3) : null, count > 1 ? parts.get(count - 2) : null,
				parts.get(count - 1));
	}

	/**
	 * @path, or groups [type-]pairs separated by ";" (no type means tables).
	 */
	private Map<Integer, Object> objects() throws IOException {
		clearCurTypeMapObjs();
		next();
		if (yychar == '@') {
			value("", false);
			if (yychar != LT_STRING) {
				throw syntaxError();
			}
			addObjectFileMap(yylval);
			next();
		} else {
			while (true) {
				String type = null;
				String first = null;
				if (isName(yychar)) {
					first = yylval;
					next();
					if (yychar == '-') {
						type = first;
						first = null;
						next();
					}
				}
				pairs(first);
				addObjectMap(type, getCurMapObjs());
				if (yychar != ';') {
					break;
				}
				next();
			}
		}
		Map<Integer, Object> objects = curTypeMapObjs;
		curTypeMapObjs = null;
		return objects;
	}

	/**
	 * Groups [type-]strategy=value,... (or the strategies in brackets) separated by ";".
	 */
	private Map<Integer, List<StrategyConfig>> objectStrategys() throws IOException {
		curTypeStrategysMap = null;
		next();
		while (true) {
			String type = null;
			String first = null;
			if (isName(yychar)) {
				first = yylval;
				next();
				if (yychar == '-') {
					type = first;
					first = null;
					next();
				}
			}
			boolean paren = first == null && yychar == '(';
			if (paren) {
				next();
			}
			while (true) {
				String name = first;
				if (name == null) {
					name = name();
					next();
				}
				first = null;
				expect('=');
				addStrategy(name, strategyValue());
				next();
				if (yychar != ',') {
					break;
				}
				next();
			}
			if (paren) {
				expect(')');
				next();
			}
			addObjectStrategy(type, curStrategys);
			curStrategys = null;
			if (yychar != ';') {
				break;
			}
			next();
		}
		Map<Integer, List<StrategyConfig>> strategys = curTypeStrategysMap;
		curTypeStrategysMap = null;
		return strategys;
	}

	/**
	 * strategy=value,... or the same in brackets, each set as a global strategy.
	 */
	private void globalStrategys() throws IOException {
		next();
		boolean paren = yychar == '(';
		if (paren) {
			next();
		}
		while (true) {
			String name = name();
			next();
			expect('=');
			globalStrategy(name);
			if (yychar != ',') {
				break;
			}
			next();
		}
		if (paren) {
			expect(')');
			next();
		}
	}

	/**
	 * The current token is the "=" after the strategy name.
	 */
	private void globalStrategy(String name) throws IOException {
		if (GlobalStrategyConfigs.dataTypeMappings.getName().equals(name)) {
			dataTypeMappings(name);
			return;
		}
		String value = strategyValue();
		if (yydebug > 0) {
			log(name + "=" + value);
		}
		setGlobalStrategy(name, value);
		next();
	}

	/**
	 * Reads a strategy value, which stays the current token.
	 */
	private String strategyValue() throws IOException {
		value(STRATEGY_STOPS, true);
		if (yychar != LT_STRING) {
			throw syntaxError();
		}
		return yylval;
	}

	/**
	 * [sName,sPrec,sScale,dName,dPrec,dPrecTimes,dIsChar,dScale];... where empty fields may be
	 * left out, or [path,@file] for a file of such lines.
	 */
	private void dataTypeMappings(String name) throws IOException {
		clearDataTypeMappings();
		next();
		while (true) {
			expect('[');
			next();
			Object[] fields = new Object[8];
			int count = 0;
			while (true) {
				if (count == fields.length) {
					throw syntaxError();
				}
				fields[count++] = mappingField();
				if (yychar != ',') {
					break;
				}
				next();
			}
			expect(']');
			if (count < 2 || fields[0] == null) {
				throw syntaxError();
			}
			if (yydebug > 0) {
				log(name + "=" + Arrays.toString(fields));
			}
			addDataTypeMapping(fields[0], fields[1], fields[2], fields[3], fields[4], fields[5], fields[6],
					fields[7]);
			next();
			if (yychar != ';') {
				break;
			}
			next();
		}
		setGlobalStrategy(name, null);
		dataTypeMappings = null;
	}

	private Object mappingField() throws IOException {
		if (yychar == ',' || yychar == ']') {
			return null;
		}
		if (yychar == '@') {
			next();
			String text = "@" + name();
			next();
			return text;
		}
		if (yychar == KW_TRUE || yychar == KW_FALSE) {
			Boolean value = yychar == KW_TRUE;
			next();
			return value;
		}
		if (yychar == '-' || yychar == '+') {
			String sign = yychar == '-' ? "-" : "";
			next();
			if (yychar != LT_INTEGER && yychar != LT_DECIMAL) {
				throw syntaxError();
			}
			String text = sign + yylval;
			next();
			return text;
		}
		String text = word();
		next();
		return text;
	}

	private String name() {
		if (!isName(yychar)) {
			throw syntaxError();
		}
		return yylval;
	}

	private String word() {
		if (!isName(yychar) && yychar != LT_STRING && yychar != LT_INTEGER && yychar != LT_BIGINTEGER
				&& yychar != LT_DECIMAL && yychar != LT_IP) {
			throw syntaxError();
		}
		return yylval;
	}

	private static boolean isName(int token) {
		return token == LT_IDENTIFIER || (token >= KW_SOURCE && token <= KW_DEFAULT) || token == KW_TRUE
				|| token == KW_FALSE;
	}

	private void expect(int token) {
		if (yychar != token) {
			throw syntaxError();
		}
	}

	private void next() throws IOException {
		yychar = yylexer.yylex();
		yylval = yylexer.getLVal();
	}

	private void value(String stops, boolean json) throws IOException {
		yychar = yylexer.yylexValue(stops, json);
		yylval = yylexer.getLVal();
	}

	/**
	 * Reports the current token: as the invalid value of currentKey, or as an invalid key.
	 * yyerror throws; the returned exception only lets callers write "throw syntaxError()".
	 */
	private RuntimeException syntaxError() {
		String msg;
		if (currentKey != null) {
			msg = currentKey + "的值(" + yylexer.getLVal() + ")无效!";
		} else {
			msg = "无效的配置项(" + yylexer.getLVal() + ")!";
		}
		yyerror(new Location(yylexer.getStartPos(), yylexer.getEndPos()), msg);
		return new IllegalStateException(msg);
	}

	/**
	 * \r, \n, \t and \\ in a separator; any other backslash stays as it is.
	 */
	private static String unescape(String text) {
		StringBuilder str = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c != '\\' || i + 1 == text.length()) {
				str.append(c);
				continue;
			}
			char escaped = text.charAt(++i);
			switch (escaped) {
			case 'r':
				str.append('\r');
				break;
			case 'n':
				str.append('\n');
				break;
			case 't':
				str.append('\t');
				break;
			case '\\':
				str.append('\\');
				break;
			default:
				str.append(c).append(escaped);
				break;
			}
		}
		return str.toString();
	}
}
