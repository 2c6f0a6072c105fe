/*
 * Small stand-in for DM's SQL parser (packages dm, dm.lexer, dm.npar), which can't be had. It
 * offers only what DTS calls on it.
 */
package dm;

/**
 * Linked list of the parse tree: count nodes from start.
 */
public class dm_lst_t {

	public int count;

	public dm_lst_node_t start;

	private dm_lst_node_t last;

	public void add(dm_lst_node_t node) {
		if (last == null) {
			start = node;
		} else {
			last.next = node;
		}
		last = node;
		count++;
	}
}
