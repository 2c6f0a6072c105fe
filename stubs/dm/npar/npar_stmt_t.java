/*
 * Small stand-in for DM's SQL parser (packages dm, dm.lexer, dm.npar), which can't be had. It
 * offers only what DTS calls on it.
 */
package dm.npar;

/**
 * A statement: its type and, for the types that have them, its parts in info.
 */
public class npar_stmt_t {

	/** Any statement without parts of its own (DML, DDL, GRANT, a procedure call...). */
	public static final int STMT_OTHER = 0;
	/** info.select_stmt */
	public static final int STMT_SELECT = 2;
	/** info.create_view_stmt, also for a materialized view */
	public static final int STMT_CREATE_VIEW = 10;
	/** info.create_proc_stmt */
	public static final int STMT_CREATE_PROCEDURE = 11;
	/** info.create_proc_stmt */
	public static final int STMT_CREATE_FUNCTION = 12;
	/** info.create_package_stmt, for a package and a package body */
	public static final int STMT_CREATE_PACKAGE = 13;
	/** Trigger, type body, class or anonymous block */
	public static final int STMT_PL = 14;

	public int stmt_type;

	public final npar_stmt_info_t info = new npar_stmt_info_t();

	public npar_stmt_t(int stmt_type) {
		this.stmt_type = stmt_type;
	}

	public static class npar_stmt_info_t {

		public npar_select_stmt_t select_stmt;

		public npar_create_view_stmt_t create_view_stmt;

		public npar_create_proc_stmt_t create_proc_stmt;

		public npar_create_package_stmt_t create_package_stmt;
	}

	public static class npar_select_stmt_t {

		public npar_subquery_t subquery;

		public npar_select_stmt_t(npar_subquery_t subquery) {
			this.subquery = subquery;
		}
	}
}
