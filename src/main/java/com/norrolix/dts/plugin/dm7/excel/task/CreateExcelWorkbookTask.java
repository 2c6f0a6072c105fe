/*
 * Creates a workbook for the transformer's destination file and keeps it as that file's document,
 * where copy tasks writing into the shared file and SaveExcelWorkbookTask look it up.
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

import java.io.File;

/**
 * 根据目标文件信息创建EXCEL工作簿
 */
public class CreateExcelWorkbookTask extends BaseTransformTask {

	public CreateExcelWorkbookTask(ITransformer transformer) {
		super(transformer);
		TransformFile tranformFile = ((TransformerMetaData) transformer.getMetaData()).getDestFile();
		setTaskName(createTaskName(Messages.getMessage("task.name.createexcel", new Object[] { tranformFile
				.getDtsFileName() })));
	}

	@Override
	public int getTaskType() {
		return TaskType.OTHER;
	}

	@Override
	protected void doRun() throws Throwable {
		// 是否使用ＸＭＬ文件类型
		boolean useXml = transformer.getMetaData().getPrivateConfig().writeExcelUseXml;
		ExcelTransformFile tranformFile = (ExcelTransformFile) ((TransformerMetaData) transformer
				.getMetaData()).getDestFile();
		String fullFilePath = transformer.getMetaData().getPaths().getDtsFileFullPath(
				tranformFile.getFile());
		// The writer is chosen from the full path and the XML-mode setting, the same inputs the
		// save task uses for this file.
		ExcelWriter excelWriter = ExcelHandlerFactory.getExcelWriter(fullFilePath, useXml);
		File excelFile = new File(fullFilePath);
		File parentFile = excelFile.getParentFile();
		// Missing parent directories of the target path are made before the workbook is created.
		if (parentFile != null && !parentFile.exists()) {
			parentFile.mkdirs();
		}
		Object workbook = excelWriter.createWorkbook(fullFilePath);

		// The workbook is stored on the destination file object, not returned, so later tasks
		// reach it only through getDocument.
		tranformFile.setDocument(workbook);
	}
}
