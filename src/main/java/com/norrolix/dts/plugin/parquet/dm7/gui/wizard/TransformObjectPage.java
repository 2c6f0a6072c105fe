/*
 * Supplies the Parquet-specific preview and table mapping dialogs for the object selection page.
 * Both factory methods resolve the full path of the first source file, get a
 * DefaultParquetFileHandler for that path and pass it, with the item's source table name, to the
 * dialog.
 */
package com.norrolix.dts.plugin.parquet.dm7.gui.wizard;

import com.norrolix.dts.core.model.ParquetTransformFile;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.parquet.dm7.gui.dialog.ParquetDmTableMappingDialog;
import com.norrolix.dts.plugin.parquet.dm7.gui.dialog.PreviewParquetDataDialog;
import com.norrolix.dts.plugin.support.gui.dialog.MappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.PreviewDataDialog;
import com.norrolix.dts.plugin.support.gui.wizard.ToDm7TransformObjectPage;
import com.norrolix.parquet.handler.impl.DefaultParquetFileHandler;

import org.eclipse.swt.widgets.Shell;

public class TransformObjectPage extends ToDm7TransformObjectPage {

	@Override
	protected PreviewDataDialog createPreviewDataDialog(Shell shell) {
		// Only the first selected item is previewed, so at least one row must be selected.
		TransformItem transforItem = (TransformItem) tableViewer.getSelectionElements()[0];
		TransformerMetaData metaData = (TransformerMetaData) getMetaData();
		TransformFile transformFile = metaData.getSourceFiles()[0];
		// The stored file name is turned into a full path through the metadata's paths before the
		// handler is fetched.
		String filePath = getMetaData().getPaths().getDtsFileFullPath(transformFile.getFile());	
		DefaultParquetFileHandler parquetHandler=DefaultParquetFileHandler.getInstance(filePath);
		return new PreviewParquetDataDialog(shell, transforItem.getSourceTable().getName(),parquetHandler);
	}
	
	
	 @Override
	 protected MappingDialog createTableMappingDialog(TransformItem transformItem) {
		TransformerMetaData metaData = (TransformerMetaData) getMetaData();
        // The first source file must be a ParquetTransformFile; otherwise this cast throws
        // ClassCastException.
        ParquetTransformFile transformFile = (ParquetTransformFile) metaData.getSourceFiles()[0];
        String filePath = metaData.getPaths().getDtsFileFullPath(transformFile.getFile());
        DefaultParquetFileHandler parquetHandler=DefaultParquetFileHandler.getInstance(filePath);
		return new ParquetDmTableMappingDialog(getShell(), transformItem,transformFile,parquetHandler);
	}
}
