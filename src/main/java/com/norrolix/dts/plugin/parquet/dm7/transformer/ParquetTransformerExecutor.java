/*
 * Releases the Parquet source file once all tasks have finished. It looks up the handler by the
 * first source file's full path, closes it and removes it under that path, and only then lets the
 * base executor finish with the success flag.
 */
package com.norrolix.dts.plugin.parquet.dm7.transformer;

import com.norrolix.dts.core.model.ParquetTransformFile;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.support.transformer.ToDmTransformerExecutor;
import com.norrolix.parquet.handler.impl.DefaultParquetFileHandler;

public class ParquetTransformerExecutor extends ToDmTransformerExecutor {

    @Override
    protected void afterTasksFinished(boolean successful) {

        TransformerMetaData metaData = (TransformerMetaData) pluginer.getMetaData();
        ParquetTransformFile transformFile = (ParquetTransformFile) metaData.getSourceFiles()[0];
        String filePath = metaData.getPaths().getDtsFileFullPath(transformFile.getFile());
        DefaultParquetFileHandler handler = DefaultParquetFileHandler.getInstance(filePath);
        handler.close();
        DefaultParquetFileHandler.remove(filePath);

        super.afterTasksFinished(successful);
    }

}
