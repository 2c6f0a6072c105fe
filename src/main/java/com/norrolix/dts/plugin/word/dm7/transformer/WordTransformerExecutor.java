/*
 * Once all tasks finish, successful or not, closes the Word document cached on the first source
 * file and clears the cache before the base class's own finishing steps run.
 */
package com.norrolix.dts.plugin.word.dm7.transformer;

import com.norrolix.common.word.WordHandlerFactory;
import com.norrolix.common.word.WordReader;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.support.transformer.ToDmTransformerExecutor;

/**
 * Word文件到DM的迁移执行器.
 */
public class WordTransformerExecutor extends ToDmTransformerExecutor {
	@Override
	protected void afterTasksFinished(boolean successful) {
		TransformerMetaData metaData = (TransformerMetaData) pluginer.getMetaData();
		TransformFile transformFile = metaData.getSourceFiles()[0];
		String fileName = metaData.getPaths().getDtsFileFullPath(transformFile.getFile());
		WordReader wordReader = WordHandlerFactory.getWordReader(fileName);
		wordReader.close(transformFile.getDocument());
		// A later run then loads the file again rather than reusing a closed document.
		transformFile.setDocument(null);
		super.afterTasksFinished(successful);
	}
}
