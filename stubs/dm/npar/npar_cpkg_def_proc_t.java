/*
 * Small stand-in for DM's SQL parser (packages dm, dm.lexer, dm.npar), which can't be had. It
 * offers only what DTS calls on it.
 */
package dm.npar;

/**
 * A function of a package, from its FUNCTION keyword to just after its closing ";".
 */
public class npar_cpkg_def_proc_t extends npar_node_t {

	public boolean deterministic_flag;

	public boolean pipelined_flag;
}
