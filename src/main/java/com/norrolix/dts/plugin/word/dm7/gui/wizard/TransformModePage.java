/*
 * Mode page for the Word import: it offers two object strategies and opens the chosen Word
 * document before the base class lists schemas. fetchSchemasFromFile resolves the first source
 * file's full path and loads it through the reader from WordHandlerFactory. It then stores the
 * document on that source file and hands over to the base implementation.
 */
package com.norrolix.dts.plugin.word.dm7.gui.wizard;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.word.WordHandlerFactory;
import com.norrolix.common.word.WordReader;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.support.gui.wizard.BaseCustomTransformModePage;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Composite;

public class TransformModePage extends BaseCustomTransformModePage {

	public TransformModePage() {
		setTitle(Messages.getMessage("page.title.importword"));
		setDescription(Messages.getMessage("page.description.importword"));
	}
	
	@Override
	public void lazyCreateControl(Composite parent) {
		super.lazyCreateControl(parent);
	}

    @Override
    protected Strategy[] getObjectTransformStrategys() {
    	return new Strategy[] {Strategy.CREATE, Strategy.TRANSFORM_TABLES};
    }

    //具体实现 抽取文件表
    @Override
    protected void fetchSchemasFromFile() {
		TransformerMetaData transformerMetaData = getTransformerMetaData();
		String filePath = transformerMetaData.getPaths().getDtsFileFullPath(transformerMetaData.getSourceFiles()[0].getFile());
		WordReader wordReader = WordHandlerFactory.getWordReader(filePath);
		// Reset before loading, so a failed read does not keep items from an earlier file.
		totalItems = new ArrayList<>();
		Object document = null;
		try {
			document = wordReader.getDocument(filePath);
			transformerMetaData.getSourceFiles()[0].setDocument(document);
		}catch (Exception e) {
			e.printStackTrace();
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.readword.empty"));
			return;
		}
		
		super.fetchSchemasFromFile();
    }
	
}
