/*
 * Small stand-in for DM's SQL parser (packages dm, dm.lexer, dm.npar), which can't be had. It
 * offers only what DTS calls on it.
 */
package dm;

/**
 * Node of a dm_lst_t: a kind flag (a Character), the data and the next node (null at the end).
 */
public class dm_lst_node_t {

	public Object flag;

	public Object data;

	public Object next;

	public dm_lst_node_t(Object flag, Object data) {
		this.flag = flag;
		this.data = data;
	}
}
