/*
 * Holds comment text keyed by its table and optional column, so a table comment and the comments
 * on each of its columns stay distinct objects.
 */
package com.norrolix.dts.core.model;

/**
 * Comment on a table, or on one of its columns when columnName is set.
 */
public class Comment extends TransformObject {

	private static final long serialVersionUID = -6125838790476531265L;

	private String tableName;

	/**
	 * null for a comment on the table itself.
	 */
	private String columnName;

	private String content;

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public int getType() {
		return ItemType.COMMENT;
	}

	@Override
	public long doGetKey() {
		// The key starts afresh instead of from the inherited key, and it leaves out content. Two
		// comments on the same column with different text therefore get the same key. A table
		// comment differs from a column comment only through the column term, which is 0 when
		// columnName is null.
		long result = 1;
		result = 31 * result + (catalogName == null ? 0 : catalogName.hashCode());
		result = 31 * result + (schemaName == null ? 0 : schemaName.hashCode());
		result = 31 * result + (tableName == null ? 0 : tableName.hashCode());
		result = 31 * result + (columnName == null ? 0 : columnName.hashCode());
		return result;
	}

	@Override
	protected TransformObject create() {
		return new Comment();
	}

	@Override
	public void copyPropertyTo(TransformObject to) {
		super.copyPropertyTo(to);
		Comment comment = (Comment) to;
		comment.tableName = tableName;
		comment.columnName = columnName;
		comment.content = content;
	}
}
