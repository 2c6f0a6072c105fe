/*
 * Releases the Excel workbook that Transformer.fillTransformObject stored on the first source file
 * once all tasks finish, then passes control to the parent's finish handling.
 */
package com.norrolix.dts.plugin.excel.dm7.transformer;

import com.norrolix.common.excel.ExcelHandlerFactory;
import com.norrolix.common.excel.ExcelReader;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.support.transformer.ToDmTransformerExecutor;

public class ExcelTransformerExecutor extends ToDmTransformerExecutor {
    
    @Override
    protected void afterTasksFinished(boolean success) {
        TransformerMetaData metaData = (TransformerMetaData) pluginer.getMetaData();
        TransformFile transformFile = metaData.getSourceFiles()[0];
        String fileName = pluginer.getMetaData().getPaths().getDtsFileFullPath(transformFile.getFile());
        ExcelReader excelReader = ExcelHandlerFactory.getExcelReader(fileName,
        		metaData.getPrivateConfig().readExcelByOpenXml, metaData.getPrivateConfig().readExcelUseXml);
        // The reader is built from the same path and flags used to open the workbook, and the
        // file's document reference is cleared once the workbook is closed.
        excelReader.close(transformFile.getDocument());
        transformFile.setDocument(null);
        super.afterTasksFinished(success);
    }
}
