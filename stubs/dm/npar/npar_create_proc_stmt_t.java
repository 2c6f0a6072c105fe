/*
 * Small stand-in for DM's SQL parser (packages dm, dm.lexer, dm.npar), which can't be had. It
 * offers only what DTS calls on it.
 */
package dm.npar;

/**
 * CREATE PROCEDURE or FUNCTION; func_action is the body, starting at its AS or IS.
 */
public class npar_create_proc_stmt_t {

	public boolean deterministic_flag;

	public boolean pipelined_flag;

	public npar_node_t func_action;

	public boolean isDeterministic() {
		return deterministic_flag;
	}
}
