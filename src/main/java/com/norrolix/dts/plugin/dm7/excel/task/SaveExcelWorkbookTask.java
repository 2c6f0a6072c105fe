/*
 * Saves the workbook kept on the transformer's destination file, after the data tasks it depends
 * on, and then closes it. In XML mode for names ending in xls it only closes the workbook;
 * otherwise it makes sure at least one sheet exists, writes and closes. Any failure is rethrown as
 * its innermost cause.
 */
package com.norrolix.dts.plugin.dm7.excel.task;

import com.norrolix.common.excel.ExcelHandlerFactory;
import com.norrolix.common.excel.ExcelWriter;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.ExcelTransformFile;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.support.task.BaseTransformTask;
import com.norrolix.dts.plugin.support.task.TaskType;

/**
 * 所有数据传输完毕后存储excel文件的任务
 */
public class SaveExcelWorkbookTask extends BaseTransformTask {

	public SaveExcelWorkbookTask(ITransformer transformer) {
		super(transformer);
		setTaskName(Messages.getMessage("task.name.saveexcel"));
	}

	@Override
	public int getTaskType() {
		return TaskType.OTHER;
	}

	@Override
	public void doRun() throws Throwable {
		// 是否使用ＸＭＬ文件类型
		boolean useXml = transformer.getMetaData().getPrivateConfig().writeExcelUseXml;
		TransformFile tranformFile = ((TransformerMetaData) transformer.getMetaData()).getDestFile();
		Object workbook = tranformFile.getDocument();
		String fullFilePath = transformer.getMetaData().getPaths().getDtsFileFullPath(
				tranformFile.getFile());
		ExcelWriter excelWriter = ExcelHandlerFactory.getExcelWriter(fullFilePath, useXml);
		// A null document means no workbook was stored for the destination file, so the task fails
		// with a localized error.
		if (workbook == null) {
			throw new Exception(Messages.getMessage("dts.error.saveExcelWorkboolTask.document.null"));
		}
		try {
			if (useXml && ((ExcelTransformFile) tranformFile).getDtsFileName().endsWith("xls")) {
				excelWriter.close(workbook);
			} else {
				// A workbook with no sheets gets an empty Sheet1 before writing.
				if (excelWriter.getSheetCount(workbook) < 1) {
					excelWriter.createSheet(workbook, "Sheet1", 0);
				}
				try {
					excelWriter.write(workbook);
				} finally {
					excelWriter.close(workbook);
				}
			}
		} catch (Throwable e) {
			// 抛出最底层的异常
			Throwable e1 = e;
			// The cause chain is followed to its end, so a wrapper around an IOException rethrows
			// the IOException itself.
			while (e1.getCause() != null) {
				e1 = e1.getCause();
			}
			throw e1;
		}
	}
}
