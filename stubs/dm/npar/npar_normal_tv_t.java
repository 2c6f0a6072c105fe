/*
 * Small stand-in for DM's SQL parser (packages dm, dm.lexer, dm.npar), which can't be had. It
 * offers only what DTS calls on it.
 */
package dm.npar;

/**
 * A table or view named in a FROM list; tag 0 for a plain name.
 */
public class npar_normal_tv_t {

	public int tag;

	public npar_full_tv_name_t full_tv_name;

	public npar_normal_tv_t(npar_full_tv_name_t full_tv_name) {
		this.full_tv_name = full_tv_name;
	}
}
