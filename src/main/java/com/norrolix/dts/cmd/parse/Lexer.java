/*
 * Defines the token codes and the scanner contract that the parser works with. yylex returns one
 * of the int constants below for each token, and getLVal gives the text of the token just
 * returned. getStartPos and getEndPos give that token's span, and yyerror receives a Location
 * built from such positions together with a message. The codes are fixed ints, so the scanner and
 * the parser tables must agree on every value, and renumbering a constant on only one side breaks
 * parsing.
 */
package com.norrolix.dts.cmd.parse;

import java.io.IOException;

public interface Lexer {
    /**
     * Code yylex returns once input is exhausted; no other token here uses 0.
     */
    int EOF = 0;

    /**
     * Named token codes start at 258 and run consecutively up to UMINUS at 444. This leaves codes
     * below 258 free, as Bison-style parsers do for single-character tokens.
     */
    int KW_SOURCE = 258;

    int KW_DEST = 259;

    int KW_NAME = 260;

    int KW_TYPE = 261;

    int KW_DESC = 262;

    int KW_ID = 263;

    int KW_SHOW_I = 264;

    int KW_CONFIG = 265;

    int KW_SOURCE_ID = 266;

    int KW_DEST_ID = 267;

    int KW_TRANSFORM = 268;

    int KW_ESTIMATE = 269;

    int KW_COMPARE = 270;

    int KW_SHOW = 271;

    int KW_TASK = 272;

    int KW_ERROR = 273;

    int KW_REPORT = 274;

    int KW_SHOW_TASK = 275;

    int KW_SHOW_ERROR_TASK = 276;

    int KW_SHOW_REPORT = 277;

    int KW_EXPORT = 278;

    int KW_LOG = 279;

    int KW_OBJECT = 280;

    int KW_DIFF = 281;

    int KW_INCOMPATIBLE = 282;

    int KW_COMPATIBLE = 283;

    int KW_DDL = 284;

    int KW_EXPORT_REPORT = 285;

    int KW_EXPORT_LOG = 286;

    int KW_EXPORT_EXCEL_REPORT = 287;

    int KW_EXPROT_LOG = 288;

    int KW_EXPORT_ERROR_LOG = 289;

    int KW_EXPORT_ERROR_SQL = 290;

    int KW_EXPORT_OBJECT = 291;

    int KW_EXPORT_ERROR_OBJECT = 292;

    int KW_EXPORT_DIFF_OBJECT = 293;

    int KW_EXPORT_INCOMPATIBLE_OBJECT = 294;

    int KW_EXPORT_COMPATIBLE_OBJECT = 295;

    int KW_EXPORT_OBJECT_DDL = 296;

    int KW_EXPORT_ESTIMATE_SQL = 297;

    int KW_EXPORT_DIR = 298;

    int KW_DM6 = 299;

    int KW_DM = 300;

    int KW_ORACLE = 301;

    int KW_O = 302;

    int KW_SQLSERVER = 303;

    int KW_MYSQL = 304;

    int KW_DB2 = 305;

    int KW_POSTGRESQL = 306;

    int KW_PG = 307;

    int KW_INFORMIX = 308;

    int KW_KINGBASE = 309;

    int KW_SHENGTONG = 310;

    int KW_SYBASE = 311;

    int KW_ACCESS = 312;

    int KW_JDBC = 313;

    int KW_ODBC = 314;

    int KW_TXT = 315;

    int KW_EXCEL = 316;

    int KW_XML = 317;

    int KW_SQL = 318;

    int KW_WORD = 319;

    int KW_SOURCE_URL = 320;

    int KW_DEST_URL = 321;

    int KW_SOURCE_DRIVER = 322;

    int KW_SOURCE_DRIVER_PATH = 323;

    int KW_DEST_DRIVER = 324;

    int KW_DEST_DRIVER_PATH = 325;

    int KW_SOURCE_DRIVER_CLASS = 326;

    int KW_DEST_DRIVER_CLASS = 327;

    int KW_SOURCE_USER = 328;

    int KW_SOURCE_PWD = 329;

    int KW_DEST_USER = 330;

    int KW_DEST_PWD = 331;

    int KW_FILE = 332;

    int KW_SCHEMA = 333;

    int KW_SCHEMAS = 334;

    int KW_OBJECTS = 335;

    int KW_OBJECT_TYPE = 336;

    int KW_CONTINUE_WHEN_ERROR = 337;

    int KW_MAX_THREAD = 338;

    int KW_AUTO_RECONNECT = 339;

    int KW_AUTO_RECONNECT_COUNT = 340;

    int KW_AUTO_RECONNECT_INTERVAL = 341;

    int KW_KEEP_OBJECT_NAME = 342;

    int KW_MULTIPLE_LEN_CHAR = 343;

    int KW_SESSION_COMPILE = 344;

    int KW_PARALLEL_CREATE_TABLE = 345;

    int KW_PARALLEL_CREATE_INDEX = 346;

    int KW_PARALLEL_CREATE_PK = 347;

    int KW_BATCH_MAX_SIZE = 348;

    int KW_LOB_BATCH_MAX_SIZE = 349;

    int KW_BATCH_MAX_WAIT_TIME = 350;

    int KW_ESTIMATE_OBJECT = 351;

    int KW_ESTIMATE_SQL = 352;

    int KW_ESTIMATE_CODE = 353;

    int KW_SQL_FROM_FILE = 354;

    int KW_DIY_SQL = 355;

    int KW_SQL_START_TIME = 356;

    int KW_SQL_END_TIME = 357;

    int KW_SQL_SCHEMA = 358;

    int KW_SQL_FILE_TYPE = 359;

    int KW_SQL_FILE_PATH = 360;

    int KW_SQL_FILE_ENCODING = 361;

    int KW_SQL_FILE_SEPARATOR = 362;

    int KW_CODE_FILE_PATH = 363;

    int KW_CODE_DRIVER_PATH = 364;

    int KW_TEXT = 365;

    int KW_MYBATIS = 366;

    int KW_IBATIS = 367;

    int KW_OBJECT_STRATEGY = 368;

    int KW_FETCH_SIZE = 369;

    int KW_BATCH_SIZE = 370;

    int KW_BUFFER_SIZE = 371;

    int KW_FETCH_LOB_SIZE = 372;

    int KW_BATCH_LOB_SIZE = 373;

    int KW_BUFFER_LOB_SIZE = 374;

    int KW_EXPORT_DATA_THREAD = 375;

    int KW_IMPORT_DATA_THREAD = 376;

    int KW_TABLE_STORAGE = 377;

    int KW_INDEX_STORAGE = 378;

    int KW_ENCODE = 379;

    int KW_COL_SEPARATOR = 380;

    int KW_COL_SEP = 381;

    int KW_TEXT_SEPARATOR = 382;

    int KW_TEXT_SEP = 383;

    int KW_NULL = 384;

    int KW_READ_EXCEL_TYPE = 385;

    int KW_ROW_SEPARATOR = 386;

    int KW_ROW_SEP = 387;

    int KW_FIRST_AS_COL = 388;

    int KW_READ_WORD_TYPE = 389;

    int KW_WRITE_EXCEL_TYPE = 390;

    int KW_WRITE_EXCEL_XLS = 391;

    int KW_XML_PASSWORD = 392;

    int KW_SQL_SEPARATOR = 393;

    int KW_SQL_SPLIT = 394;

    int KW_SQL_SPLIT_SIZE = 395;

    int KW_WRITE_SQL_TYPE = 396;

    int KW_WRITE_SQL_DATA_TYPE = 397;

    int KW_WRITE_SQL_DEFINITION_TYPE = 398;

    int KW_WRITE_ENCODE = 399;

    int KW_WRITE_NULL = 400;

    int KW_WRITE_ROW_SEPARATOR = 401;

    int KW_WRITE_ROW_SEP = 402;

    int KW_WRITE_COL = 403;

    int KW_WRITE_COL_SEPARATOR = 404;

    int KW_WRITE_COL_SEP = 405;

    int KW_WRITE_TEXT_SEPARATOR = 406;

    int KW_WRITE_TEXT_SEP = 407;

    int KW_TEXT_SPLIT = 408;

    int KW_TEXT_SPLIT_SIZE = 409;

    int KW_DATA_SAMPLE = 410;

    int KW_SOURCE_FETCH_SIZE = 411;

    int KW_DEST_FETCH_SIZE = 412;

    int KW_SOURCE_BUFFER_SIZE = 413;

    int KW_DEST_BUFFER_SIZE = 414;

    int KW_COMPARE_COLUMN_TYPE = 415;

    int KW_FLOAT_DIGIT = 416;

    int KW_NUMBER_DIGIT = 417;

    int KW_TIME_FORMAT = 418;

    int KW_DATETIME_FORMAT = 419;

    int KW_COMPARE_TYPE = 420;

    int KW_SOURCE_SORT_COLUMN = 421;

    int KW_DEST_SORT_COLUMN = 422;

    int KW_ASC = 423;

    int KW_SOURCE_SORT_DIRECTION = 424;

    int KW_DEST_SORT_DIRECTION = 425;

    int KW_MAX_DIFFERENCE = 426;

    int KW_EXPORT_SOURCE_THREAD = 427;

    int KW_EXPORT_DEST_THREAD = 428;

    int KW_DIFF_IN_TABLE = 429;

    int KW_DIFF_IN_DEST = 430;

    int KW_DIFF_SCHEMA = 431;

    int KW_DIFF_TABLE_PRE = 432;

    int KW_DROP_EXIST_DIFF_TABLE = 433;

    int KW_DEFAULT = 434;

    /**
     * The LT_ codes through LT_IP classify literal values (big and plain integers, bit strings,
     * strings, identifiers, decimals, IP addresses) rather than fixed words; the token's actual
     * text is available from getLVal.
     */
    int LT_BIGINTEGER = 435;

    int LT_BITSTRING = 436;

    int LT_STRING = 437;

    int LT_INTEGER = 438;

    int LT_IDENTIFIER = 439;

    int LT_DECIMAL = 440;

    int LT_IP = 441;

    /**
     * KW_TRUE and KW_FALSE come after the literal kinds, so the keyword codes are not one
     * contiguous block, and a range test from KW_SOURCE to KW_DEFAULT misses them.
     */
    int KW_TRUE = 442;

    int KW_FALSE = 443;

    /**
     * Highest code in the set, 444.
     */
    int UMINUS = 444;
    /**
     * Called with the span of the offending input and a message; Location.toString prints that
     * span as one position or a begin-end range, or as empty text when both ends are null.
     */
    void yyerror(Location loc, String msg);
    /**
     * Each call consumes input and returns the next token code, or EOF at the end; the declared
     * IOException lets read failures pass up to the parser.
     */
    int yylex() throws IOException;
    /**
     * Gives the text of the token from the most recent yylex call as a String; the syntax-error
     * messages that Split injects into the parser quote this text.
     */
    String getLVal();
    /**
     * Start and end of the most recent token, the two pieces a Location is made from.
     */
    Position getStartPos();
    Position getEndPos();
}
