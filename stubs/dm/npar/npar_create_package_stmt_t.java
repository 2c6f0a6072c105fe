/*
 * Small stand-in for DM's SQL parser (packages dm, dm.lexer, dm.npar), which can't be had. It
 * offers only what DTS calls on it.
 */
package dm.npar;

import java.util.ArrayList;
import java.util.List;

/**
 * CREATE PACKAGE [BODY]; its functions in the order of the text.
 */
public class npar_create_package_stmt_t {

	public final List<npar_cpkg_def_proc_t> fun_list = new ArrayList<npar_cpkg_def_proc_t>();

	public List<npar_cpkg_def_proc_t> getFunList() {
		return fun_list;
	}
}
