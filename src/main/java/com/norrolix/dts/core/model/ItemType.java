/*
 * Assigns fixed integer codes to kinds of database object and converts between those codes and
 * Strategy values. getItemType turns a strategy into the array of codes it covers, getStrategy
 * goes the other way, and isDbObject picks out a fixed subset of codes. The two mappings are not
 * exact inverses: QUERY and TABLE both lead to TRANSFORM_TABLES, but TRANSFORM_TABLES yields only
 * TABLE, and SCHEMA leads to CREATE, for which getItemType answers NONE.
 */
package com.norrolix.dts.core.model;

public class ItemType extends BaseModel {

	private static final long serialVersionUID = 6427247108305132161L;


    /**
     * NONE is -1, below every other code, and is the fallback that getItemType returns for a
     * strategy it does not list.
     */
    public final static int NONE = -1;

    /**
     * These codes serve as case labels in the switches below, so each must stay a compile-time
     * constant, and two constants with the same value cannot both appear in one switch.
     */
    public	final static	int QUERY		    = 0;
    public	final static	int TABLE		    = 1;
    public	final static	int VIEW		    = 2;
    public	final static	int SCHEMA		    = 3;
    public	final static	int SEQUENCE		= 4;
    public	final static	int PROCEDURE		= 5;
    public	final static	int FUNCTION		= 6;

    /**
     * The numbering has gaps (10, 13, 16 and 18 are not assigned, and SQL_FILE jumps to 50), so
     * code must not treat these values as array indexes or as a dense range.
     */
    public	final static	int PACKAGE		    = 7;
    public 	final static	int SYNONYM_PRIVATE = 8;
    public	final static	int SYNONYM_PUBLIC  = 11;
    public	final static	int CLASS		    = 9;
    public	final static	int TRIGGER		    = 12;
    public	final static	int MVIEW			= 14;
    public	final static	int TYPE			= 15;
    public	final static	int DIRECTORY		= 17;
    public	final static	int CONTEXT			= 19;
    public	final static	int JOB				= 20;
    public	final static	int PROGRAM			= 21;
    public	final static	int SCHEDULE		    = 22;
    public	final static	int SQL			    = 23;
    public	final static	int CODE				= 24;
	public	final static	int DIRECTORYS 	    = 25;
	public	final static	int CONTEXTS		= 26;
	public	final static	int PUB_SYNONYMS	= 27;
	public static final int SQL_FILE		= 50;
    public static final int TABLE_SAPCE     = 28;//表空间
    public static final int USER            = 29;//用户
    public static final int ROLE            = 30;//角色
    public static final int PROFILE         = 31;//描述文件

    /**
     * No code from here down appears in getStrategy or isDbObject, so for each of them getStrategy
     * returns null and isDbObject returns false.
     */
    public static final int PRIMARY         = 40;//主键
    public static final int CHECK           = 41;//检查
    public static final int COMMENT         = 42;//注释
    public static final int FOREIGN         = 43;//外键
    public static final int INDEX           = 44;//索引
    public static final int UNIQUE          = 45;//唯一
    public static final int PRIVILEGE       = 46;//权限
    /**
     * 慢sql
     */
    public	final static	int SLOW_SQL		= 47;//慢SQL
    /**
     * 参数同步
     */
    public	final static	int DB_PARAM	    = 48;//数据库参数同步

    /**
     * 更新方案所对应的对象类型
     */
    public static int[] getItemType(Strategy strategy) {
        // A null strategy makes this switch throw NullPointerException. A strategy with no case
        // here, such as CREATE, falls through and gets {NONE}. Every branch builds a new array, so
        // callers may change the result.
        switch (strategy) {
            case TRANSFORM_TABLES:
                return new int[]{TABLE};

            case TRANSFORM_VIEWS:
                return new int[]{VIEW};

            case TRANSFORM_MVIEWS:
                return new int[]{MVIEW};

            case TRANSFORM_SEQUENCES:
                return new int[]{SEQUENCE};


            // This is the only strategy that covers two codes: TRANSFORM_PROCEDURE_FUNCTIONS gives
            // {5, 6}, and getStrategy sends both 5 and 6 back to it.
            case TRANSFORM_PROCEDURE_FUNCTIONS:
                return new int[]{PROCEDURE,FUNCTION};

            case TRANSFORM_DATABASE_AND_SCHEMA_TRIGGERS:
                return new int[]{TRIGGER};

            case TRANSFORM_PACKAGES:
                return new int[]{PACKAGE};

            case TRANSFORM_CLASSES:
                return new int[]{CLASS};

            case TRANSFORM_SYNONYM:
                return new int[]{SYNONYM_PRIVATE};

            case TRANSFORM_TYPES:
                return new int[]{TYPE};

			case TRANSFORM_DIRECTORIES:
				return new int[]{DIRECTORY};

			case TRANSFORM_SYNONYM_PUBLICS:
				return new int[]{SYNONYM_PUBLIC};

			case TRANSFORM_CONTEXTES:
				return new int[]{CONTEXT};

			case TRANSFORM_JOBS:
                return new int[]{JOB};

            case TRANSFORM_PROGRAMS:
                return new int[]{PROGRAM};
            case TRANSFORM_SCHEDULES:
                return new int[]{SCHEDULE};
            case TRANSFORM_TABLESPACES:
                return new int[]{TABLE_SAPCE};

            case TRANSFORM_USERS:
                return new int[]{USER};

            case TRANSFORM_ROLES:
                return new int[]{ROLE};

            case TRANSFORM_PROFILES:
                return new int[]{PROFILE};

        }
		return new int[]{NONE};
    }

    /**
     * 对象类型所对应的更新方案
     */
    public static Strategy getStrategy(int itemType) {
        // Any code not listed returns null, for example NONE, SQL or PRIMARY, so callers must
        // check the result before use.
        switch (itemType) {
            case TABLE:
            // QUERY shares the table strategy, but getItemType(TRANSFORM_TABLES) returns only
            // {TABLE}, so a QUERY code does not survive a round trip.
            case QUERY:
                return Strategy.TRANSFORM_TABLES;

            case VIEW:
                return Strategy.TRANSFORM_VIEWS;

            case MVIEW:
                return Strategy.TRANSFORM_MVIEWS;

            case SEQUENCE:
                return Strategy.TRANSFORM_SEQUENCES;

            case PROCEDURE:
            case FUNCTION:
                return Strategy.TRANSFORM_PROCEDURE_FUNCTIONS;

            case TRIGGER:
                return Strategy.TRANSFORM_DATABASE_AND_SCHEMA_TRIGGERS;

            case PACKAGE:
                return Strategy.TRANSFORM_PACKAGES;

            case CLASS:
                return Strategy.TRANSFORM_CLASSES;

            case SYNONYM_PRIVATE:
                return Strategy.TRANSFORM_SYNONYM;

            case TYPE:
                return Strategy.TRANSFORM_TYPES;

			case DIRECTORY:
				return Strategy.TRANSFORM_DIRECTORIES;

			case SYNONYM_PUBLIC:
				return Strategy.TRANSFORM_SYNONYM_PUBLICS;

			case CONTEXT:
				return Strategy.TRANSFORM_CONTEXTES;

			case JOB:
				return Strategy.TRANSFORM_JOBS;

            case PROGRAM:
                return Strategy.TRANSFORM_PROGRAMS;

            case SCHEDULE:
                return Strategy.TRANSFORM_SCHEDULES;

            case TABLE_SAPCE:
                return Strategy.TRANSFORM_TABLESPACES;
            case USER:
                return Strategy.TRANSFORM_USERS;

            case ROLE:
                return Strategy.TRANSFORM_ROLES;

            case PROFILE:
                return Strategy.TRANSFORM_PROFILES;

            // SCHEMA maps to CREATE rather than to a transform strategy, and getItemType has no
            // CREATE case, so the reverse lookup gives {NONE}.
            case SCHEMA:
                return Strategy.CREATE;

            default:
                return null;
        }
    }

    /**
     * 是否为数据库对象
     */
    public static boolean isDbObject(int type){
	    // Returns true for exactly ten codes: public synonyms, directories, contexts, jobs,
	    // programs, schedules, tablespaces, users, roles and profiles. Every other code, including
	    // TABLE and SYNONYM_PRIVATE, falls through to false.
	    switch (type){
            case SYNONYM_PUBLIC:
            case DIRECTORY:
            case CONTEXT:
            case JOB:
            case PROGRAM:
            case SCHEDULE:
            case TABLE_SAPCE:
            case USER:
            case ROLE:
            case PROFILE:
            	return true;
        }
        return false;
    }
}
