/*
 * Maps integer data source codes to display names and classifies each code as a database source, a
 * file source or neither. The codes are plain int constants, so any int can be passed. Unknown
 * codes get an empty name and are neither database nor file.
 */
package com.norrolix.dts.core.model;

import com.norrolix.dts.core.util.DmVersionShowUtil;

import java.io.Serializable;

public class DataSourceType implements Serializable {
    private static final long serialVersionUID = -1139322832685944692L;
    /**
     * Codes run from 1 to 21 without gaps, and the switch statements below depend on these exact
     * values.
     */
    public static final int DM7 = 1;
    public static final int DM6 = 2;
    public static final int MYSQL = 3;
    public static final int ORACLE = 4;
    public static final int SQLSERVER = 5;
    public static final int INFORMIX = 6;
    public static final int OSCAR = 7;
    public static final int KINGBASE = 8;
    public static final int ACCESS = 9;
    public static final int DB2 = 10;
    public static final int SYBASE = 11;
    public static final int POSTGRESQL = 12;
    public static final int JDBC = 13;
    public static final int ODBC = 14;
    public static final int EXCEL = 15;
    public static final int XML = 16;
    public static final int TXT = 17;
    public static final int WORD = 18;
    public static final int SQL = 19;
    public static final int CSV = 20;
    public static final int PARQUET = 21;

    /**
     * The DM7 name is not fixed text: it comes from DmVersionShowUtil. OSCAR's display name
     * differs from its constant name. Any code outside 1 to 21 returns an empty string.
     */
    public static String getTypeName(int type) {
        switch (type) {
            case DM7:
                return DmVersionShowUtil.getShowDmVersionStr(true);
            case DM6:
                return "DM6";
            case MYSQL:
                return "MySQL";
            case ORACLE:
                return "Oracle";
            case SQLSERVER:
                return "SQLServer";
            case INFORMIX:
                return "Informix";
            case OSCAR:
                return "ShenTong";
            case KINGBASE:
                return "Kingbase";
            case ACCESS:
                return "Access";
            case DB2:
                return "DB2";
            case SYBASE:
                return "Sybase";
            case POSTGRESQL:
                return "PostgreSQL";
            case JDBC:
                return "JDBC";
            case ODBC:
                return "ODBC";
            case EXCEL:
                return "EXCEL";
            case XML:
                return "XML";
            case TXT:
                return "TXT";
            case WORD:
                return "WORD";
            case SQL:
                return "SQL";
            case CSV:
                return "CSV";
            case PARQUET:
                return "Parquet";
            default:
                return "";
        }
    }

    /**
     * True exactly for codes 1 to 12, from DM7 through POSTGRESQL. JDBC and ODBC (13 and 14) are
     * neither databases nor files here, so code that branches on isDb and isFile needs a third
     * path for them.
     */
    public static boolean isDb(int type) {
        switch (type) {
            case DM7:
                return true;
            case DM6:
                return true;
            case MYSQL:
                return true;
            case ORACLE:
                return true;
            case SQLSERVER:
                return true;
            case INFORMIX:
                return true;
            case OSCAR:
                return true;
            case KINGBASE:
                return true;
            case ACCESS:
                return true;
            case DB2:
                return true;
            case SYBASE:
                return true;
            case POSTGRESQL:
                return true;
            default:
                return false;
        }
    }

    /**
     * True exactly for codes 15 to 21, from EXCEL through PARQUET.
     */
    public static boolean isFile(int type) {
        switch (type) {
            case EXCEL:
                return true;
            case XML:
                return true;
            case TXT:
                return true;
            case WORD:
                return true;
            case SQL:
                return true;
            case CSV:
                return true;
            case PARQUET:
                return true;
            default:
                return false;
        }
    }

}
