/*
 * Prepares and releases the SQL output writers around a run of transform tasks. Before tasks
 * start, it reads the destination file from the plugin metadata, opens one shared SQLWriter when
 * the chosen layout writes into a single file, and creates the folder for per-object definition
 * files. After tasks finish, it closes both writers stored on the destination and clears them,
 * then hands over to the base executor.
 */
package com.norrolix.dts.plugin.dm7.sql.transformer;

import com.norrolix.common.task.ITask;
import com.norrolix.dts.core.model.DtsFile;
import com.norrolix.dts.core.model.SqlTransformFile;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.transformer.TransformerExecutor;
import com.norrolix.dts.core.transformer.TransformerMetaData;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class SQLTransformerExecutor extends TransformerExecutor {
	@Override
	protected void beforeTasksStarted(List<ITask> tasks) {
		super.beforeTasksStarted(tasks);

		// The cast requires the metadata's destination to be a SqlTransformFile; with no
		// destination there is nothing to open or create.
		SqlTransformFile destFile = (SqlTransformFile) ((TransformerMetaData) pluginer.getMetaData()).getDestFile();
		if (destFile == null) {
			return;
		}

		SQLWriter writer = null;
		writer = (SQLWriter) destFile.getDocument();

		// A writer already stored on the destination is reused. A new one is opened only for the
		// two single-file layouts tested below, and any other layout leaves the document null at
		// this point.
		if (writer == null) {
			// 如果目的文件为空定义，则直接创建文件
			if ((destFile.getOption() != SqlTransformFile.OPTION_DATA
					&& destFile.getDefinitionType() == SqlTransformFile.TYPE_ONE_DEFINITION_FILE)
					|| (destFile.getOption() == SqlTransformFile.OPTION_DATA
							&& destFile.getDataType() == SqlTransformFile.TYPE_SHARE_DATA_FILE)) {
				try {
					String definitionFileName = pluginer.getMetaData().getPaths()
							.getDtsFileFullPath(destFile.getDefinitionFile());
					// 创建定义文件的目录
					File tmpFile = new File(definitionFileName).getParentFile();
					if (tmpFile != null) {
						if (!tmpFile.exists()) {
							tmpFile.mkdirs();
						}
					}

					// If opening fails, the error is logged and rethrown so no task runs without a document.
					writer = new SQLWriter(definitionFileName, destFile.getEncoding(), destFile.getSplitSize(), false);
					destFile.setDocument(writer);
				} catch (Exception e1) {
					log.error(e1.getMessage(), e1);
					throw new RuntimeException(e1.getMessage(), e1);
				}
			}
		}

		// In the one-file-per-object layout, only the shared "definition" folder under the output
		// path is created here; no writer is opened.
		if (destFile.getOption() != SqlTransformFile.OPTION_DATA
				&& destFile.getDefinitionType() == SqlTransformFile.TYPE_EVERY_DEFINITION_FILE) {
			// 创建定义文件根目录
			File tmpFile = new File(
					pluginer.getMetaData().getPaths().getDtsFileFullPath(new DtsFile(null, "definition")));
			if (!tmpFile.exists()) {
				tmpFile.mkdirs();
			}
		}
	}

	@Override
	protected void afterTasksFinished(boolean isInterruptted) {
		TransformFile destFile = ((TransformerMetaData) pluginer.getMetaData()).getDestFile();
		if (destFile == null) {
			return;
		}

		SQLWriter writer = null;
		writer = (SQLWriter) destFile.getDocument();
		// Each close failure is only logged, so the data writer below is still closed and the base
		// teardown still runs.
		if (writer != null) {
			try {
				writer.close();
			} catch (IOException e) {
				log.error(e.getMessage(), e);
			}
			destFile.setDocument(null);
		}

		// The data document is a second writer slot on the same destination and is released the
		// same way.
		writer = (SQLWriter) ((SqlTransformFile) destFile).getDataDocument();
		if (writer != null) {
			try {
				writer.close();
			} catch (IOException e) {
				log.error(e.getMessage(), e);
			}
			((SqlTransformFile) destFile).setDataDocument(null);
		}

		// The base teardown runs only after both writers are closed and cleared.
		super.afterTasksFinished(isInterruptted);
	}
}
