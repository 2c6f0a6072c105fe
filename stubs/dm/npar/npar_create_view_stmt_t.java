/*
 * Small stand-in for DM's SQL parser (packages dm, dm.lexer, dm.npar), which can't be had. It
 * offers only what DTS calls on it.
 */
package dm.npar;

/**
 * CREATE [MATERIALIZED] VIEW; start_exp and next_exp are the texts of a materialized view's
 * REFRESH ... START WITH and NEXT expressions.
 */
public class npar_create_view_stmt_t {

	public String start_exp;

	public String next_exp;

	/**
	 * {START WITH text, NEXT text}, either may be null; null when the view has neither.
	 */
	public String[] getStartAndNext() {
		if (start_exp == null && next_exp == null) {
			return null;
		}
		return new String[] { start_exp, next_exp };
	}
}
