/*
 * Small stand-in for DM's SQL parser (packages dm, dm.lexer, dm.npar), which can't be had. It
 * offers only what DTS calls on it.
 */
package dm.npar;

import dm.lexer.Position;

/**
 * Part of a statement with its place in the text: startPosition is its first token, endPosition
 * the offset just after its last one.
 */
public class npar_node_t {

	public Position startPosition;

	public Position endPosition;
}
