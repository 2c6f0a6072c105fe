/*
 * Small stand-in for DM's SQL parser (packages dm, dm.lexer, dm.npar), which can't be had. It
 * offers only what DTS calls on it.
 */
package dm.npar;

import dm.dm_lst_t;

/**
 * Name of a table or view: qualified_name holds its parts (Strings, quotes kept), schema first.
 */
public class npar_full_tv_name_t {

	public final dm_lst_t qualified_name = new dm_lst_t();
}
