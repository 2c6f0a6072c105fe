/*
 * Small stand-in for DM's SQL parser (packages dm, dm.lexer, dm.npar), which can't be had. It
 * offers only what DTS calls on it.
 */
package dm.npar;

/**
 * Result of Parser.parse(): single is the statement (an npar_stmt_t) when the text holds exactly
 * one, else null.
 */
public class npar_root_t {

	public Object single;
}
