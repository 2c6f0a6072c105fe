/*
 * Small stand-in for DM's SQL parser (packages dm, dm.lexer, dm.npar), which can't be had. It
 * offers only what DTS calls on it.
 */
package dm.npar;

import dm.dm_lst_t;

/**
 * A query: type 0 for one query expression, 1 when several are joined by UNION, INTERSECT, MINUS
 * or EXCEPT (query_exp is then the first).
 */
public class npar_subquery_t {

	public int type;

	public npar_query_exp_t query_exp;

	public static class npar_query_exp_t {

		/**
		 * The FROM list, null without FROM. Its nodes are flagged 'N' (a named table or view, data
		 * an npar_normal_tv_t), 'S' (a subquery, data an npar_subquery_t), 'J' (a join, data a
		 * dm_lst_t of its two sides) or 'F' (TABLE(function call), no data).
		 */
		public dm_lst_t from_clause_null;
	}
}
