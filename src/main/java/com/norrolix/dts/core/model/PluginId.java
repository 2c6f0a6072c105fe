/*
 * Maps migration directions to int ids and answers questions about them. getId turns a name into
 * an id, getName renders an id as a display label, and getSource and getDest split an id into
 * DataSourceType constants. The boolean helpers group ids by what their two ends are. Every member
 * is static and keyed on the same constants, so adding an id means updating each switch that
 * should recognise it.
 */
package com.norrolix.dts.core.model;

public class PluginId extends BaseModel {

	private static final long serialVersionUID = 2349382253120380095L;

	/**
	 * getId returns this for null or unknown names, and it is also PluginParam's default pluginId.
	 */
	public static final int NONE = -1;

	/**
	 * Ids 1 to 4 pair DM6 and DM7 in each direction.
	 */
	public static final int DM6_DM6 = 1;

	public static final int DM6_DM7 = 2;

	public static final int DM7_DM6 = 3;

	public static final int DM7_DM7 = 4;

	/**
	 * Ids 11 to 22 take another database, or a JDBC or ODBC connection, into DM7.
	 */
	public static final int ORACLE_DM7 = 11;

	public static final int SQLSERVER_DM7 = 12;

	public static final int MYSQL_DM7 = 13;

	public static final int DB2_DM7 = 14;

	public static final int POSTGRESQL_DM7 = 15;

	public static final int INFORMIX_DM7 = 16;

	public static final int KINGBASE_DM7 = 17;

	public static final int OSCAR_DM7 = 18;

	public static final int SYBASE_DM7 = 19;

	public static final int ACCESS_DM7 = 20;

	public static final int JDBC_DM7 = 21;

	public static final int ODBC_DM7 = 22;

	/**
	 * Ids 101 to 103 go from DM7 out to another database.
	 */
	public static final int DM7_ORACLE = 101;

	public static final int DM7_SQLSERVER = 102;

	public static final int DM7_MYSQL = 103;

	/**
	 * Ids 1001 to 1005, plus DM7_CSV at 10008 below, export DM7 to a file format.
	 */
	public static final int DM7_TXT = 1001;

	public static final int DM7_EXCEL = 1002;

	public static final int DM7_XML = 1003;

	public static final int DM7_SQL = 1004;

	public static final int DM7_WORD = 1005;

	/**
	 * Ids from 10001 up import a file into DM7, except ORACLE_SQL at 10006 and DM7_CSV at 10008,
	 * which write out to a file.
	 */
	public static final int TXT_DM7 = 10001;

	public static final int EXCEL_DM7 = 10002;

	public static final int XML_DM7 = 10003;

	public static final int SQL_DM7 = 10004;

	public static final int WORD_DM7 = 10005;

	public static final int ORACLE_SQL = 10006;

	public static final int CSV_DM7 = 10007;

	public static final int DM7_CSV = 10008;

	public static final int PARQUET_DM7 = 10009;

	/**
	 * Upper-cases the name before matching, so "oracle_dm" and "ORACLE_DM" both give ORACLE_DM7
	 * (11). Most keys spell DM7 as "DM", so "ORACLE_DM7" falls to the default and gives NONE,
	 * while Parquet is matched only as "PARQUET_DM7".
	 */
	public static int getId(String name) {
		if (name == null) {
			return NONE;
		}
		switch (name.toUpperCase()) {
		case "DM6_DM6":
			return DM6_DM6;
		case "DM6_DM":
			return DM6_DM7;
		case "DM_DM6":
			return DM7_DM6;
		case "DM_DM":
			return DM7_DM7;
		case "DM_ORACLE":
			return DM7_ORACLE;
		case "ORACLE_DM":
			return ORACLE_DM7;
		case "ORACLE_SQL":
			return ORACLE_SQL;
		case "SQLSERVER_DM":
			return SQLSERVER_DM7;
		case "DM_SQLSERVER":
			return DM7_SQLSERVER;
		case "MYSQL_DM":
			return MYSQL_DM7;
		case "DM_MYSQL":
			return DM7_MYSQL;
		case "DB2_DM":
			return DB2_DM7;
		case "POSTGRESQL_DM":
			return POSTGRESQL_DM7;
		case "INFORMIX_DM":
			return INFORMIX_DM7;
		case "KINGBASE_DM":
			return KINGBASE_DM7;
		// The ShenTong name maps to the OSCAR id.
		case "SHENTONG_DM":
			return OSCAR_DM7;
		case "SYBASE_DM":
			return SYBASE_DM7;
		case "ACCESS_DM":
			return ACCESS_DM7;
		case "JDBC_DM":
			return JDBC_DM7;
		case "ODBC_DM":
			return ODBC_DM7;
		case "DM_TXT":
			return DM7_TXT;
		case "TXT_DM":
			return TXT_DM7;
		case "DM_EXCEL":
			return DM7_EXCEL;
		case "EXCEL_DM":
			return EXCEL_DM7;
		case "DM_XML":
			return DM7_XML;
		case "XML_DM":
			return XML_DM7;
		case "DM_SQL":
			return DM7_SQL;
		case "SQL_DM":
			return SQL_DM7;
		case "DM_WORD":
			return DM7_WORD;
		case "WORD_DM":
			return WORD_DM7;
		case "CSV_DM":
			return CSV_DM7;
		case "DM_CSV":
			return DM7_CSV;
		case "PARQUET_DM7":
			return PARQUET_DM7;
		default:
			return NONE;
		}
	}

	/**
	 * COMPARE and ESTIMATE accept the same twelve ids, which are the database-into-DM7 ones other
	 * than JDBC_DM7 and ODBC_DM7. Any other type, including null, returns true for every id, NONE
	 * included.
	 */
	public static boolean support(PluginType type, int id) {
		if (type == PluginType.COMPARE) {
			switch (id) {
			case DM6_DM7:
			case DM7_DM7:
			case ORACLE_DM7:
			case SQLSERVER_DM7:
			case MYSQL_DM7:
			case DB2_DM7:
			case POSTGRESQL_DM7:
			case INFORMIX_DM7:
			case KINGBASE_DM7:
			case OSCAR_DM7:
			case SYBASE_DM7:
			case ACCESS_DM7:
				return true;
			default:
				return false;
			}
		}
		if (type == PluginType.ESTIMATE) {
			switch (id) {
			case DM6_DM7:
			case DM7_DM7:
			case ORACLE_DM7:
			case SQLSERVER_DM7:
			case MYSQL_DM7:
			case DB2_DM7:
			case POSTGRESQL_DM7:
			case INFORMIX_DM7:
			case KINGBASE_DM7:
			case OSCAR_DM7:
			case SYBASE_DM7:
			case ACCESS_DM7:
				return true;
			default:
				return false;
			}
		}

		return true;
	}

	/**
	 * COMPARE uses a two-way arrow and other types a one-way arrow. For example,
	 * getName(PluginType.TRANSFORM, ORACLE_DM7) yields "Oracle" padded with spaces, then "==>",
	 * three spaces and "DM". Unknown ids give an empty string.
	 */
	public static String getName(PluginType type, int id) {
		String arrow = "==>";
		if (type == PluginType.COMPARE) {
			arrow = "<==>";
		}
		switch (id) {
		case DM6_DM6:
			return "DM6          ".concat(arrow).concat("   DM6");
		case DM6_DM7:
			return "DM6          ".concat(arrow).concat("   DM");
		case DM7_DM6:
			return "DM            ".concat(arrow).concat("   DM6");
		case DM7_DM7:
			return "DM            ".concat(arrow).concat("   DM");
		case TXT_DM7:
			return "TXT           ".concat(arrow).concat("   DM");
		case EXCEL_DM7:
			return "EXCEL        ".concat(arrow).concat("   DM");
		case XML_DM7:
			return "XML          ".concat(arrow).concat("   DM");
		case SQL_DM7:
			return "SQL           ".concat(arrow).concat("   DM");
		case ORACLE_SQL:
			return "Oracle        ".concat(arrow).concat("   SQL");
		case ORACLE_DM7:
			return "Oracle        ".concat(arrow).concat("   DM");
		case DM7_ORACLE:
			return "DM            ".concat(arrow).concat("   Oracle");
		case SQLSERVER_DM7:
			return "SQLServer   ".concat(arrow).concat("   DM");
		case DM7_SQLSERVER:
			return "DM            ".concat(arrow).concat("   SQLServer");
		case MYSQL_DM7:
			return "MySQL        ".concat(arrow).concat("   DM");
		case DM7_MYSQL:
			return "DM            ".concat(arrow).concat("   MySQL");
		case DB2_DM7:
			return "DB2            ".concat(arrow).concat("   DM");
		case POSTGRESQL_DM7:
			return "PostgreSQL ".concat(arrow).concat("   DM");
		case INFORMIX_DM7:
			return "Informix      ".concat(arrow).concat("   DM");
		case KINGBASE_DM7:
			return "Kingbase     ".concat(arrow).concat("   DM");
		case OSCAR_DM7:
			return "ShenTong    ".concat(arrow).concat("   DM");
		case SYBASE_DM7:
			return "Sybase        ".concat(arrow).concat("   DM");
		case ACCESS_DM7:
			return "Access        ".concat(arrow).concat("   DM");
		case JDBC_DM7:
			return "JDBC          ".concat(arrow).concat("   DM");
		case ODBC_DM7:
			return "ODBC         ".concat(arrow).concat("   DM");
		case DM7_TXT:
			return "DM            ".concat(arrow).concat("   TXT");
		case DM7_EXCEL:
			return "DM            ".concat(arrow).concat("   EXCEL");
		case DM7_XML:
			return "DM            ".concat(arrow).concat("   XML");
		case DM7_SQL:
			return "DM            ".concat(arrow).concat("   SQL");
		case DM7_CSV:
			return "DM            ".concat(arrow).concat("   CSV");
		case CSV_DM7:
			return "CSV           ".concat(arrow).concat("   DM");
		case WORD_DM7:
			return "WORD       ".concat(arrow).concat("   DM");
		case DM7_WORD:
			return "DM            ".concat(arrow).concat("   WORD");
		case PARQUET_DM7:
			return "PARQUET   ".concat(arrow).concat("   DM");
		default:
			return "";
		}
	}

	/**
	 * Gives the DataSourceType of the side data is read from, or -1 for unlisted ids. ORACLE_SQL
	 * reads from ORACLE, and every id that starts with DM7 reads from DM7.
	 */
	public static int getSource(int id) {
		switch (id) {
		case ORACLE_DM7:
			return DataSourceType.ORACLE;
		case SQLSERVER_DM7:
			return DataSourceType.SQLSERVER;
		case MYSQL_DM7:
			return DataSourceType.MYSQL;
		case DB2_DM7:
			return DataSourceType.DB2;
		case POSTGRESQL_DM7:
			return DataSourceType.POSTGRESQL;
		case INFORMIX_DM7:
			return DataSourceType.INFORMIX;
		case KINGBASE_DM7:
			return DataSourceType.KINGBASE;
		case OSCAR_DM7:
			return DataSourceType.OSCAR;
		case SYBASE_DM7:
			return DataSourceType.SYBASE;
		case ACCESS_DM7:
			return DataSourceType.ACCESS;
		case JDBC_DM7:
			return DataSourceType.JDBC;
		case ODBC_DM7:
			return DataSourceType.ODBC;
		case ORACLE_SQL:
			return DataSourceType.ORACLE;
		case DM6_DM6:
		case DM6_DM7:
			return DataSourceType.DM6;
		case DM7_DM6:
		case DM7_DM7:
		case DM7_ORACLE:
		case DM7_SQLSERVER:
		case DM7_MYSQL:
		case DM7_TXT:
		case DM7_EXCEL:
		case DM7_XML:
		case DM7_SQL:
		case DM7_WORD:
		case DM7_CSV:
			return DataSourceType.DM7;
		case TXT_DM7:
			return DataSourceType.TXT;
		case EXCEL_DM7:
			return DataSourceType.EXCEL;
		case XML_DM7:
			return DataSourceType.XML;
		case SQL_DM7:
			return DataSourceType.SQL;
		case WORD_DM7:
			return DataSourceType.WORD;
		case CSV_DM7:
			return DataSourceType.CSV;
		case PARQUET_DM7:
			return DataSourceType.PARQUET;
		default:
			return -1;
		}
	}

	/**
	 * Gives the DataSourceType that data is written to, or -1 for unlisted ids. Every id ending in
	 * DM7 lands on DM7, and ORACLE_SQL and DM7_SQL both land on SQL.
	 */
	public static int getDest(int id) {
		switch (id) {
		case DM6_DM7:
		case DM7_DM7:
		case ORACLE_DM7:
		case SQLSERVER_DM7:
		case MYSQL_DM7:
		case DB2_DM7:
		case POSTGRESQL_DM7:
		case INFORMIX_DM7:
		case KINGBASE_DM7:
		case OSCAR_DM7:
		case SYBASE_DM7:
		case ACCESS_DM7:
		case JDBC_DM7:
		case ODBC_DM7:
		case PARQUET_DM7:
		case TXT_DM7:
		case EXCEL_DM7:
		case XML_DM7:
		case SQL_DM7:
		case WORD_DM7:
		case CSV_DM7:
			return DataSourceType.DM7;
		case DM6_DM6:
		case DM7_DM6:
			return DataSourceType.DM6;
		case DM7_TXT:
			return DataSourceType.TXT;
		case DM7_EXCEL:
			return DataSourceType.EXCEL;
		case DM7_XML:
			return DataSourceType.XML;
		case DM7_SQL:
		case ORACLE_SQL:
			return DataSourceType.SQL;
		case DM7_WORD:
			return DataSourceType.WORD;
		case DM7_ORACLE:
			return DataSourceType.ORACLE;
		case DM7_SQLSERVER:
			return DataSourceType.SQLSERVER;
		case DM7_MYSQL:
			return DataSourceType.MYSQL;
		case DM7_CSV:
			return DataSourceType.CSV;
		default:
			return -1;
		}
	}

	/**
	 * True for ids whose getDest is a file type, which are the DM7 exports plus ORACLE_SQL.
	 */
	public static boolean toFile(int id) {
		switch (id) {
		case DM7_TXT:
		case DM7_EXCEL:
		case DM7_XML:
		case DM7_SQL:
		case DM7_WORD:
		case ORACLE_SQL:
		case DM7_CSV:
			return true;
		}
		return false;
	}
	
	/**
	 * Same set as toFile without ORACLE_SQL, so only exports whose source is DM7.
	 */
	public static boolean isDmToFile(int id) {
		switch (id) {
		case DM7_TXT:
		case DM7_EXCEL:
		case DM7_XML:
		case DM7_SQL:
		case DM7_WORD:
		case DM7_CSV:
			return true;
		}
		return false;
	}

	/**
	 * True for the seven file-into-DM7 ids, Parquet included.
	 */
	public static boolean fromFile(int id) {
		switch (id) {
		case TXT_DM7:
		case EXCEL_DM7:
		case XML_DM7:
		case SQL_DM7:
		case WORD_DM7:
		case CSV_DM7:
		case PARQUET_DM7:
			return true;
		}
		return false;
	}

	/**
	 * Covers every database-to-database id and also ORACLE_SQL and DM7_SQL; the other file imports
	 * and exports return false.
	 */
	public static boolean isDbToDb(int id) {
		switch (id) {
		case DM6_DM6:
		case DM6_DM7:
		case DM7_DM6:
		case DM7_DM7:
		case ORACLE_DM7:
		case SQLSERVER_DM7:
		case MYSQL_DM7:
		case DB2_DM7:
		case POSTGRESQL_DM7:
		case INFORMIX_DM7:
		case KINGBASE_DM7:
		case OSCAR_DM7:
		case SYBASE_DM7:
		case ACCESS_DM7:
		case JDBC_DM7:
		case ODBC_DM7:
		case ORACLE_SQL:
		case DM7_ORACLE:
		case DM7_SQLSERVER:
		case DM7_MYSQL:
		case DM7_SQL:
			return true;
		}
		return false;
	}

	/**
	 * True for each id whose getDest is DM7, and also for ORACLE_SQL, DM7_XML and DM7_SQL.
	 */
	public static boolean isToDm(int id) {
		switch (id) {
		case DM6_DM7:
		case DM7_DM7:
		case ORACLE_DM7:
		case SQLSERVER_DM7:
		case MYSQL_DM7:
		case DB2_DM7:
		case POSTGRESQL_DM7:
		case INFORMIX_DM7:
		case KINGBASE_DM7:
		case OSCAR_DM7:
		case SYBASE_DM7:
		case ACCESS_DM7:
		case JDBC_DM7:
		case ODBC_DM7:
		case ORACLE_SQL:
		case DM7_XML:
		case DM7_SQL:
		case TXT_DM7:
		case EXCEL_DM7:
		case XML_DM7:
		case SQL_DM7:
		case WORD_DM7:
		case CSV_DM7:
		case PARQUET_DM7:
			return true;
		}
		return false;
	}

	/**
	 * Groups the DM6 and DM7 pairs with the XML and SQL transfers between DM7 and a file in both
	 * directions.
	 */
	public static boolean isDmToDm(int id) {
		switch (id) {
		case DM6_DM6:
		case DM6_DM7:
		case DM7_DM6:
		case DM7_DM7:
		case DM7_XML:
		case DM7_SQL:
		case XML_DM7:
		case SQL_DM7:
			return true;
		}
		return false;
	}

	/**
	 * Lists the text, Excel, Word and CSV transfers in both directions plus the Parquet import;
	 * the XML and SQL ids return false.
	 */
	public static boolean isOnlyData(int pluginId) {
		switch (pluginId) {
		case PluginId.DM7_TXT:
		case PluginId.DM7_EXCEL:
		case PluginId.DM7_WORD:
		case PluginId.TXT_DM7:
		case PluginId.EXCEL_DM7:
		case PluginId.WORD_DM7:
		case PluginId.CSV_DM7:
		case PluginId.DM7_CSV:
		case PluginId.PARQUET_DM7:
			return true;
		}
		return false;
	}

	/**
	 * Narrows isOnlyData to its four ids that start from DM7.
	 */
	public static boolean isOnlyExportData(int pluginId) {
		switch (pluginId) {
		case PluginId.DM7_TXT:
		case PluginId.DM7_EXCEL:
		case PluginId.DM7_WORD:
		case PluginId.DM7_CSV:
			return true;
		default:
			return false;
		}
	}
}
