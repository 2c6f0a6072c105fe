/*
 * Enumerates the labels used to group SQL statements in an estimate report: four summary
 * categories, statement kinds, length ranges, complexity levels, specific syntax and the parts of
 * complex statements, each with a display name. getEstimateSqlInfoList maps a summary or parent
 * category to its child constants in a fixed order, for MySQL sources only, and
 * getEstimateSqlInfoStrList turns that list into display names. getAllSummaryTypes gives the four
 * top-level categories that can be passed in. newByIndex rebuilds a constant from its declaration
 * position, and isComplex and isSpec test membership in two fixed groups.
 */
package com.norrolix.dts.core.model.estimate;

import com.norrolix.dts.core.model.DataSourceType;

import java.util.ArrayList;
import java.util.List;

public enum EstimateSqlType {
    /* SQL长度Summary */
    SQL_TYPE_LENGTH("SQL LENGTH"),

    /* Statement Category （DDL,DML,...）Summary */
    SQL_TYPE_STATEMENT("SQL TYPE"),

    /* sql语句复杂性Summary */
    SQL_TYPE_COMPLEX("SQL COMPLEXITY"),

    /* 特定语法Summary */
    SQL_TYPE_SPEC("SPECIFIC SQL"),

    /* DDL具体类型 */
    DDL_STATEMENT("DDL"),
    CREATE_STATEMENT("CREATE"),
    ALTER_STATEMENT("ALTER"),
    DROP_STATEMENT("DROP"),
    TRUNCATE_TABLE("TRUNCATE TABLE"),

    /* DML,Transactions,Replication,Prepared Statements,Administration,Utility具体类型 */
    DML_STATEMENT("DML"),
    SELECT_STATEMENT("SELECT"),
    INSERT_STATEMENT("INSERT"),
    UPDATE_STATEMENT("UPDATE"),
    DELETE_STATEMENT("DELETE"),
    REPLACE_STATEMENT("REPLACE"),
    CALL_STATEMENT("CALL"),
    LOAD_DATA_STATEMENT("LOAD DATA"),
    LOAD_XML_STATEMENT("LOAD XML"),
    DO_STATEMENT("DO"),
    HANDLER_STATEMENT("HANDLER"),
    TRANSACTION_STATEMTENT("TRANSACTION"),
    REPLICATION_STATEMENT("REPLICATION"),
    PREPARED_STATEMENT("PREPARED"),
    ADMINISTRATION_USER("ADMINISTRATION"),
    UTILITY_STATEMENT("UTILITY"),

    /* 具体SQL长度区间 */
    SQL_LENGTH_100("(0,100]"),
    SQL_LENGTH_500("(100,500]"),
    SQL_LENGTH_1000("(500,1000]"),
    SQL_LENGTH_2000("(1000,2000]"),
    SQL_LENGTH_MAX(">2000"),

    /* sql语句复杂性Specific sql */
    SIMPLE_SQL("SIMPLE SQL"),
    NORMAL_SQL("GENERAL SQL"),
    MIDDLE_SQL("MIDDLE SQL"),
    COMPLEX_SQL("COMPLEX SQL"),

    /* 特定语法Specific sql */
    REPLACE("REPLACE"),
    SELECT_INTO("SELECT INTO"),
    FOR_UPDATE("FOR UPDATE"),
    OUTER_JOIN("OUTER JOIN"),

    /* 复杂语句的组成部分 */
    ORDER_BY("ORDER BY"),
    GROUP_BY("GROUP BY"),
    JOIN("JOIN"),
    FUNCTION("FUNCTION");
    /**
     * Display name shown in reports; it is not unique, since REPLACE and REPLACE_STATEMENT both
     * use "REPLACE", so it cannot be used to look a constant back up.
     */
    private String name;

    EstimateSqlType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the children of a category in report order. Any dbType other than
     * DataSourceType.MYSQL yields null, while a MySQL call with a leaf type such as
     * SELECT_STATEMENT matches no branch and yields an empty list, so callers must handle both
     * null and empty.
     */
    public static List<EstimateSqlType> getEstimateSqlInfoList(int dbType, EstimateSqlType sqlType) {
        if (dbType != DataSourceType.MYSQL) {
            return null;
        }
        List<EstimateSqlType> sqlTypes = new ArrayList<EstimateSqlType>();
        if (sqlType == EstimateSqlType.SQL_TYPE_LENGTH) {
            sqlTypes.add(EstimateSqlType.SQL_LENGTH_100);
            sqlTypes.add(EstimateSqlType.SQL_LENGTH_500);
            sqlTypes.add(EstimateSqlType.SQL_LENGTH_1000);
            sqlTypes.add(EstimateSqlType.SQL_LENGTH_2000);
            sqlTypes.add(EstimateSqlType.SQL_LENGTH_MAX);
        } else if (sqlType == EstimateSqlType.SQL_TYPE_STATEMENT) {
            sqlTypes.add(EstimateSqlType.DDL_STATEMENT);
            sqlTypes.add(EstimateSqlType.DML_STATEMENT);
            sqlTypes.add(EstimateSqlType.TRANSACTION_STATEMTENT);
            sqlTypes.add(EstimateSqlType.REPLICATION_STATEMENT);
            sqlTypes.add(EstimateSqlType.PREPARED_STATEMENT);
            sqlTypes.add(EstimateSqlType.ADMINISTRATION_USER);
            sqlTypes.add(EstimateSqlType.UTILITY_STATEMENT);
        } else if (sqlType == EstimateSqlType.SQL_TYPE_COMPLEX) {
            sqlTypes.add(EstimateSqlType.SIMPLE_SQL);
            sqlTypes.add(EstimateSqlType.NORMAL_SQL);
            sqlTypes.add(EstimateSqlType.MIDDLE_SQL);
            sqlTypes.add(EstimateSqlType.COMPLEX_SQL);
        } else if (sqlType == EstimateSqlType.SQL_TYPE_SPEC) {
            sqlTypes.add(EstimateSqlType.REPLACE);
            sqlTypes.add(EstimateSqlType.SELECT_INTO);
            sqlTypes.add(EstimateSqlType.FOR_UPDATE);
            sqlTypes.add(EstimateSqlType.OUTER_JOIN);
        } else if (sqlType == EstimateSqlType.DDL_STATEMENT) {
            sqlTypes.add(EstimateSqlType.CREATE_STATEMENT);
            sqlTypes.add(EstimateSqlType.ALTER_STATEMENT);
            sqlTypes.add(EstimateSqlType.DROP_STATEMENT);
            sqlTypes.add(EstimateSqlType.TRUNCATE_TABLE);
        } else if (sqlType == EstimateSqlType.DML_STATEMENT) {
            sqlTypes.add(EstimateSqlType.SELECT_STATEMENT);
            sqlTypes.add(EstimateSqlType.INSERT_STATEMENT);
            sqlTypes.add(EstimateSqlType.UPDATE_STATEMENT);
            sqlTypes.add(EstimateSqlType.DELETE_STATEMENT);
            sqlTypes.add(EstimateSqlType.REPLACE_STATEMENT);
            sqlTypes.add(EstimateSqlType.CALL_STATEMENT);
            sqlTypes.add(EstimateSqlType.LOAD_DATA_STATEMENT);
            sqlTypes.add(EstimateSqlType.LOAD_XML_STATEMENT);
            sqlTypes.add(EstimateSqlType.DO_STATEMENT);
            sqlTypes.add(EstimateSqlType.HANDLER_STATEMENT);
        }
        return sqlTypes;
    }

    /**
     * Folds both the null and the empty result of getEstimateSqlInfoList into null; otherwise the
     * names keep the same order, e.g. SQL_TYPE_COMPLEX gives SIMPLE SQL, GENERAL SQL, MIDDLE SQL,
     * COMPLEX SQL.
     */
    public static List<String> getEstimateSqlInfoStrList(int dbType, EstimateSqlType sqlType) {
        List<EstimateSqlType> estimateSqlTypes = getEstimateSqlInfoList(dbType, sqlType);
        if (estimateSqlTypes == null || estimateSqlTypes.size() == 0) {
            return null;
        }
        List<String> sqlInfoStrList = new ArrayList<String>();
        for (EstimateSqlType estimateSqlType : estimateSqlTypes) {
            sqlInfoStrList.add(estimateSqlType.getName());
        }
        return sqlInfoStrList;
    }

    public static List<EstimateSqlType> getAllSummaryTypes() {
        List<EstimateSqlType> sqlTypes = new ArrayList<EstimateSqlType>();
        sqlTypes.add(SQL_TYPE_LENGTH);
        sqlTypes.add(SQL_TYPE_STATEMENT);
        sqlTypes.add(SQL_TYPE_COMPLEX);
        sqlTypes.add(SQL_TYPE_SPEC);
        return sqlTypes;
    }

    /**
     * The index is the declaration position, so 0 is SQL_TYPE_LENGTH and 4 is DDL_STATEMENT;
     * inserting or reordering constants shifts every later index. Out-of-range values, negatives
     * included, give null instead of throwing.
     */
    public static EstimateSqlType newByIndex(int index) {
        EstimateSqlType[] estimateSqlTypes = EstimateSqlType.class.getEnumConstants();
        if (index < 0 || index >= estimateSqlTypes.length) {
            return null;
        }
        return estimateSqlTypes[index];
    }

    /**
     * A null type throws NullPointerException here, because a switch on an enum dereferences its
     * argument.
     */
    public static boolean isComplex(EstimateSqlType type) {
        switch (type) {
            case ORDER_BY:
            case GROUP_BY:
            case JOIN:
            case FUNCTION:
                return true;
            default:
                return false;
        }
    }

    /**
     * Same null rule as isComplex; REPLACE here is the specific-syntax constant, so passing
     * REPLACE_STATEMENT returns false even though both share a name.
     */
    public static boolean isSpec(EstimateSqlType type) {
        switch (type) {
            case REPLACE:
            case SELECT_INTO:
            case FOR_UPDATE:
            case OUTER_JOIN:
                return true;
            default:
                return false;
        }
    }
}
