/*
 * Supplies default methods for tasks that write SQL to a script rather than execute it: the outer
 * writeFile finds the output file in the transformer metadata, picks the shared writer or opens a
 * per-item one, and hands off to the inner writeFile, which terminates and writes each statement.
 */
package com.norrolix.dts.plugin.dm7.sql.task;

import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.DtsFile;
import com.norrolix.dts.core.model.SqlTransformFile;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.Paths;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.dm7.sql.transformer.SQLWriter;

public interface IToSqlTask {

	default SqlTransformFile getSqlTransformFile(IPluginer transformer) {
		// Casts the metadata to TransformerMetaData and its destination file to SqlTransformFile,
		// so any other type fails with ClassCastException.
		return (SqlTransformFile) ((TransformerMetaData) transformer.getMetaData()).getDestFile();
	}

	default void writeFile(IPluginer transformer, BaseItem item, String[] sqls, boolean flush) throws Throwable {
		SqlTransformFile file = getSqlTransformFile(transformer);
		SQLWriter writer = null;
		try {
			// definition type 0 writes into the shared document; otherwise each item gets its own file
			if (file.getDefinitionType() == SqlTransformFile.TYPE_ONE_DEFINITION_FILE) {
				// The finally block leaves this shared writer open; only the per-item writers
				// opened below get closed.
				writer = (SQLWriter) file.getDocument();
				writeFile(file, writer, sqls, flush);
			} else {
				String fileName = file.getDefaultName(item);
				String filePath = transformer.getMetaData().getPaths()
						.getDtsFileFullPath(new DtsFile(null,
								new StringBuilder("definition").append(SystemUtil.FILE_SEPARATOR).append(fileName).toString()));
				// Parent folders are ensured before the writer opens the path.
				Paths.ensureFileParentExists(filePath);
				writer = new SQLWriter(filePath, file.getEncoding(), file.getSplitSize(), true);
				writeFile(file, writer, sqls, flush);
			}
		} finally {
			if (file.getDefinitionType() != SqlTransformFile.TYPE_ONE_DEFINITION_FILE && writer != null) {
				writer.close();
			}
		}
	}

	default void writeFile(SqlTransformFile file, SQLWriter writer, String[] sqls, boolean flush) throws Throwable {
		for (String sql : sqls) {
			if (!StringUtil.isEmpty(sql)) {
				// Example: "DROP TABLE T" becomes "DROP TABLE T;", and with isDefineExed it also
				// gets " \r\n/\r\n", putting a slash on its own line.
				if (!sql.trim().endsWith(";")) {
					sql += ";";
				}
				if (file.isDefineExed()) {
					sql += " \r\n/\r\n";
				}
				writer.write(sql);
				writer.write(StringUtil.LINE_SEPARATOR);
			}
		}
		// Both branches pass the file's split flag; without flush, a separator line is written
		// instead.
		if (flush) {
			writer.flush(file.isSplit());
		} else {
			writer.write(StringUtil.LINE_SEPARATOR, file.isSplit());
		}
	}
}
