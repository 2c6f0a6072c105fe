package com.norrolix.dts.core.model;

import com.norrolix.dts.core.util.DmVersionShowUtil;

import java.io.Serializable;

/**
 * The switches below use literal numbers, not these constants, so renumbering a constant means
 * editing every case in getTypeName, isDb and isFile.
 */
public class DataSourceType implements Serializable {
    private static final long serialVersionUID = -1139322832685944692L;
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

    public static String getTypeName(int type) {
        switch (type) {
            // DM7's label comes from DmVersionShowUtil instead of a fixed string, and OSCAR is
            // shown as "ShenTong". Unknown codes return "".
            case 1:
                return DmVersionShowUtil.getShowDmVersionStr(true);
            case 2:
                return "DM6";
            case 3:
                return "MySQL";
            case 4:
                return "Oracle";
            case 5:
                return "SQLServer";
            case 6:
                return "Informix";
            case 7:
                return "ShenTong";
            case 8:
                return "Kingbase";
            case 9:
                return "Access";
            case 10:
                return "DB2";
            case 11:
                return "Sybase";
            case 12:
                return "PostgreSQL";
            case 13:
                return "JDBC";
            case 14:
                return "ODBC";
            case 15:
                return "EXCEL";
            case 16:
                return "XML";
            case 17:
                return "TXT";
            case 18:
                return "WORD";
            case 19:
                return "SQL";
            case 20:
                return "CSV";
            case 21:
                return "Parquet";
            default:
                return "";
        }
    }

    /**
     * Codes 1 to 12 are databases. JDBC (13) and ODBC (14) are neither databases nor files.
     */
    public static boolean isDb(int type) {
        switch (type) {
            case 1:
                return true;
            case 2:
                return true;
            case 3:
                return true;
            case 4:
                return true;
            case 5:
                return true;
            case 6:
                return true;
            case 7:
                return true;
            case 8:
                return true;
            case 9:
                return true;
            case 10:
                return true;
            case 11:
                return true;
            case 12:
                return true;
            default:
                return false;
        }
    }

    /**
     * Codes 15 to 21 are file formats; anything else returns false.
     */
    public static boolean isFile(int type) {
        switch (type) {
            case 15:
                return true;
            case 16:
                return true;
            case 17:
                return true;
            case 18:
                return true;
            case 19:
                return true;
            case 20:
                return true;
            case 21:
                return true;
            default:
                return false;
        }
    }

}
