/*
 * Integer codes naming the kinds of task; as interface fields, each is implicitly public, static
 * and final. The codes are grouped in ranges: -1 and 0 for OTHER and GROUP, then 1 to 59 for
 * create, drop, grant and data operations on database objects. After that come the 200s for
 * compare, the 300s for estimate, the 400s for SQL conversion, and the 500s for XML and dependency
 * work.
 */
package com.norrolix.dts.plugin.support.task;

public interface TaskType {
	/**
	 * The only negative code, so it sorts below every other task kind.
	 */
	final int OTHER = -1;
	final int GROUP = 0;
	final int ANALYZE_TABLE = 1;
	final int CREATE_SCHEMA = 2;
	final int DROP_TABLE = 3;
	final int CREATE_TABLE = 4;
	final int DROP_VIEW = 5;
	final int CREATE_VIEW = 6;
	final int DROP_SEQUENCE = 7;
	final int CREATE_SEQUENCE = 8;
	final int DROP_PROCEDURE = 9;
	final int CREATE_PROCEDURE = 10;
	final int DROP_PACKAGE = 11;
	final int CREATE_PACKAGE = 12;
	final int CREATE_INDEX = 13;
	final int CREATE_COMMENT = 14;
	final int DELETE_ROW = 15;
	/**
	 * Row copying is a data task placed among the object codes rather than in a range of its own.
	 */
	final int COPY_DATA = 16;
	final int ADD_PRIMARY_KEY = 17;
	final int ADD_FOREIGN_KEY = 18;
	final int ADD_UNIQUE = 19;
	final int ADD_CHECK = 20;
	final int CREATE_TRIGGER = 21;

	/**
	 * Privilege codes are spread out: this one is 22, while the role, system and object grant
	 * codes are 54, 55 and 58.
	 */
	final int GRARNT_PRIVILEGE = 22;

	final int CREATE_SYNONYM = 23;
	final int DROP_SYNONYM = 24;

	final int DROP_CLASS = 25;
	final int CREATE_CLASS = 26;

	final int DROP_TRIGGER = 27;
	final int DROP_MVIEW = 28;
	final int CREATE_MVIEW = 29;

	final int DROP_TYPE = 30;
	final int CREATE_TYPE = 31;
	final int DROP_DIRECTORY = 32;
	final int CREATE_DIRECTORY = 33;
	final int DROP_CONTEXT = 34;
	final int CREATE_CONTEXT = 35;
	final int DROP_JOB = 36;
	final int CREATE_JOB = 37;
	final int DROP_PROGRAM = 38;
	final int CREATE_PROGRAM = 39;
	final int DROP_SCHEDULE = 40;
	final int CREATE_SCHEDULE = 41;
	final int ADD_AUTO_INCREMENT = 42;
	final int DROP_FUNCTION = 43;
	final int CREATE_FUNCTION = 44;
	final int DROP_TABLESPACE = 45;
	final int CREATE_TABLESPACE = 46;
	final int ADD_HUGE_PATH = 47;

	final int DROP_USER = 48;
	final int CREATE_USER = 49;
	final int DROP_ROLE = 50;
	final int CREATE_ROLE = 51;
	final int DROP_PROFILE = 52;
	final int CREATE_PROFILE = 53;
	final int GRANT_ROLE_PRIVILEGE = 54;
	final int GRANT_SYSTEM_PRIVILEGE = 55;
	final int ALTER_USER_PROFILE = 56;
	final int CREATE_MVIEW_INDEX = 57;

	/**
	 * The 1–59 range ends here with no gaps, so a new object task would take 60.
	 */
	final int GRANT_OBJECT_PRIVILEGE = 58;
	final int DYNAMIC_DATA_MASK = 59;

	// Record
	final int COMPARE_DATA = 200;

	// DB
	final int COMPARE_SCHEMA = 201;

	/**
	 * Plural and singular compare codes are separate values, for example COMPARE_CONTEXTS 202 and
	 * COMPARE_CONTEXT 203; no constant takes 205.
	 */
	final int COMPARE_CONTEXTS = 202;
	final int COMPARE_CONTEXT = 203;
	final int COMPARE_DIRECTORYS = 204;
	final int COMPARE_DIRECTORY = 206;
	final int COMPARE_DMCLASS = 207;
	final int COMPARE_DMPACKAGE = 208;
	final int COMPARE_DMTYPE = 209;
	final int COMPARE_JOB = 210;
	final int COMPARE_MVIEW = 211;
	final int COMPARE_PROCEDURE = 212;
	final int COMPARE_PUB_SYNONYMS = 213;
	final int COMPARE_SCHEDULE = 214;
	final int COMPARE_SEQUENCE = 215;
	final int COMPARE_SYNONYM = 216;
	final int COMPARE_TABLE = 217;
	final int COMPARE_TRIGGER = 218;
	final int COMPARE_VIEW = 219;
	final int COMPARE_PROGRAM = 220;
	final int COMPARE_TABLE_DEFINE = 221;
	final int COMPARE_FUNCTION = 222;

	/**
	 * Codes 223 to 233 extend the compare range, and 227 to 233 are the plural forms.
	 */
	final int COMPARE_TABLE_SPACE = 223;
	final int COMPARE_USER = 224;
	final int COMPARE_ROLE = 225;
	final int COMPARE_PROFILE = 226;
	final int COMPARE_TABLE_SPACES = 227;
	final int COMPARE_USERS = 228;
	final int COMPARE_ROLES = 229;
	final int COMPARE_PROFILES = 230;
	final int COMPARE_JOBS = 231;
	final int COMPARE_PROGRAMS = 232;
	final int COMPARE_SCHEDULES = 233;

	/**
	 * Estimate codes run from 300 to 323 without gaps, with schema first.
	 */
	final int ESTIMATE_SCHEMA = 300;

	final int ESTIMATE_SEQUENCE = 301;
	final int ESTIMATE_DIRECTORY = 302;
	final int ESTIMATE_CONTEXT = 303;
	final int ESTIMATE_CLASS = 304;
	final int ESTIMATE_TABLE = 305;
	final int ESTIMATE_VIEW = 306;
	final int ESTIMATE_MVIEW = 307;
	final int ESTIMATE_TRIGGER = 308;
	final int ESTIMATE_PROCEDURE = 309;
	final int ESTIMATE_SYNONYM = 310;
	final int ESTIMATE_PACKAGE = 311;
	final int ESTIMATE_SQL = 312;
	final int ESTIMATE_TYPE = 313;
	final int ESTIMATE_JOB = 314;
	final int ESTIMATE_PROGRAM = 315;
	final int ESTIMATE_SCHEDULE = 316;
	final int ESTIMATE_CODE = 317;
	final int ESTIMATE_FUNCTION = 318;
	final int ESTIMATE_TABLESPACE = 319;
	final int ESTIMATE_ROLE = 320;
	final int ESTIMATE_USER = 321;
	final int ESTIMATE_PROFILE = 322;
	final int ESTIMATE_DB_CONFIG = 323;

	/**
	 * SQL conversion codes for a statement and for a file.
	 */
	final int CONVERT_SQL = 400;
	final int CONVERT_SQL_FILE = 401;

	/**
	 * XML handling and dependency analysis codes, which form the highest range.
	 */
	final int UPDATE_XML = 500;
	final int PARSE_XML = 501;
	final int ANALYZE_DEPEND = 502;

}
