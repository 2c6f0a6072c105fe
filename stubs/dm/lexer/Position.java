/*
 * Small stand-in for DM's SQL parser (packages dm, dm.lexer, dm.npar), which can't be had. It
 * offers only what DTS calls on it.
 */
package dm.lexer;

/**
 * A place in the parsed text: character offset (from 0), line and column (from 1) and the token
 * text found there.
 */
public class Position {

	private final int offset;

	private final int line_no;

	private final int col_no;

	private final String p_yytext;

	public Position(int offset, int line_no, int col_no, String p_yytext) {
		this.offset = offset;
		this.line_no = line_no;
		this.col_no = col_no;
		this.p_yytext = p_yytext;
	}

	public int getOffset() {
		return offset;
	}

	public int getLine_no() {
		return line_no;
	}

	public int getCol_no() {
		return col_no;
	}

	public String getP_yytext() {
		return p_yytext;
	}
}
