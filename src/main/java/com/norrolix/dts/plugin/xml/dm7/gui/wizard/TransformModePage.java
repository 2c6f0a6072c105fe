/*
 * Schema-selection page of the XML wizard. When it is shown with its refresh flag set, it parses
 * the source file through TransformFileProcessor and lists one row per schema found. An editor
 * column offers the destination schemas for each row. Leaving the page keeps the checked rows as
 * metadata items, records unchecked schema names on the XMLTransformFile for later pages, fixes
 * the mode to SELECT_OBJECT and saves. Disposal resets the XML source file.
 */
package com.norrolix.dts.plugin.xml.dm7.gui.wizard;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.TableComboBoxCellEditor;
import com.norrolix.common.gui.wizard.ILazyWizardPage;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.xml.XMLException;
import com.norrolix.dts.core.gui.wizard.AbstractPluginWizard;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.TransformMode;
import com.norrolix.dts.core.model.XMLTransformFile;
import com.norrolix.dts.core.transformer.BaseMetaData;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.support.gui.wizard.BaseCustomTransformModePage;
import com.norrolix.dts.plugin.xml.dm7.transformer.TransformFileProcessor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class TransformModePage extends BaseCustomTransformModePage {

	@Override
	public void lazyCreateControl(Composite parent) {
		super.lazyCreateControl(parent);
	}

	@Override
	protected void fetchSchemas() {
		// processFile must run first: the schemas read below come from the first source file, cast
		// to XMLTransformFile, that SourcePage put into the metadata.
		TransformFileProcessor transformFileProcessor = new TransformFileProcessor(getTransformer());
		transformFileProcessor.processFile();
		TransformerMetaData transformerMetaData = getTransformerMetaData();
		XMLTransformFile xmlFile = (XMLTransformFile) transformerMetaData.getSourceFiles()[0];
		String[] sourceSchemas = xmlFile.getSchemas();
		String[] destSchemas = transformerMetaData.getDestSchemas();
		currentDestSchema = transformerMetaData.getDestSchema();
		// Column 2 gets the destination schemas as its choices; totalItems is rebuilt here, so
		// check marks from an earlier refresh are not kept.
		TableComboBoxCellEditor destSchemaEditor = (TableComboBoxCellEditor) tableViewer.getCellEditor(2);
		destSchemaEditor.setItems(destSchemas);
		totalItems = new ArrayList<>();
		for (int i = 0, length = sourceSchemas.length; i < length; i++) {
			TransformItem transformItem = new TransformItem();
			transformItem.setSourceSchema(sourceSchemas[i]);
			// 默认情况下，目的schema为空
			transformItem.setDestSchema("");
			totalItems.add(transformItem);
		}
		tableViewer.refreshDatas();
		tableViewer.setColumnToolTip(3, Messages.getMessage("tootip.createschema"));
	}

	@Override
	protected Strategy[] getDBTransformStrategys() {
		return new Strategy[] { Strategy.TRANSFORM_SCHEMAS, Strategy.TRANSFORM_CONTEXTES,
				Strategy.TRANSFORM_DIRECTORIES };
	}

	@Override
	protected int getSchemaTableColumnWidth(int columnIndex) {
		switch (columnIndex) {
		// Column 11 is widened to 90; every other column keeps the base width.
		case 11:
			return 90;
		default:
			return super.getSchemaTableColumnWidth(columnIndex);
		}
	}

	@Override
	protected Strategy[] getObjectTransformStrategys() {
		return new Strategy[] { Strategy.CREATE, Strategy.TRANSFORM_TABLES, Strategy.TRANSFORM_VIEWS,
				Strategy.TRANSFORM_SEQUENCES, Strategy.TRANSFORM_PROCEDURE_FUNCTIONS, Strategy.TRANSFORM_PACKAGES,
				Strategy.TRANSFORM_CLASSES, Strategy.TRANSFORM_SYNONYM, Strategy.TRANSFORM_TYPES };
	}

	@Override
	public void afterCurrentPageShow() {

		// Does nothing unless an earlier page flagged a refresh. An XMLException from parsing
		// shows an error, and in every case the finally block leaves the page incomplete.
		if (!isNeedRefresh()) {
			return;
		}

		try {
			tableViewer.selectedChange(0);
			fetchSchemas();
		} catch (XMLException e) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.xmlformat"));
			return;
		} finally {
			setPageComplete(false);
		}
	}

	@Override
	public void createPageMetadata() {
		// 向导不是AbstractPluginWizard时不处理
		if (!(this.getWizard() instanceof AbstractPluginWizard)) {
			return;
		}
		super.createPageMetadata();
		BaseMetaData metaData = getMetaData();
		List<TransformItem> selectedItems = new ArrayList<TransformItem>(3);
		TransformItem transformItem;

		// 维护没有被选中的模式数据，然后将该信息保存到XMLTransformFile当中，然后向导的后续页面就可以从XML文件相应的信息中得到没有被选中的模式
		List<String> unselectedSchemas = new ArrayList<String>();
		// 当构架的转换策略中含有TRANSFORM_SCHEMAS转换对象
		if (metaData.getTransformDBStrategies().contains(Strategy.TRANSFORM_SCHEMAS)) {
			for (int i = 0; i < totalItems.size(); i++) {
				transformItem = (TransformItem) totalItems.get(i);
				if (transformItem.isChecked()) {
					selectedItems.add(transformItem);
				} else {
					unselectedSchemas.add(transformItem.getSourceSchema());
				}
			}
		}

		metaData.setItems(selectedItems);
		XMLTransformFile xmlFile = (XMLTransformFile) this.getTransformerMetaData().getSourceFiles()[0];
		xmlFile.setUnselectedSchemas(unselectedSchemas.toArray(new String[unselectedSchemas.size()]));

		((TransformerMetaData) metaData).setTransformMode(TransformMode.SELECT_OBJECT);
	}

	@Override
	public boolean beforeNextPageShow() {
		// 向导不是AbstractPluginWizard时不处理
		if (!(this.getWizard() instanceof AbstractPluginWizard)) {
			return true;
		}
		// Flags the next page to reload, then rebuilds and saves the metadata that page will read.
		ILazyWizardPage wizardPage = (ILazyWizardPage) getNextPage();
		wizardPage.setNeedRefresh(true);

		createPageMetadata();
		// The target schemas and their create choice reach the saved task only here.
		savePageMetadata();
		return true;
	}

	@Override
	public void dispose() {
		// After the superclass teardown, reset is called on the first source file when the
		// metadata still has one.
		super.dispose();
		// The transformer's teardown may have run first and left no source files.
		TransformFile[] sourceFiles = this.getTransformerMetaData().getSourceFiles();
		XMLTransformFile xmlFile = sourceFiles == null ? null : (XMLTransformFile) sourceFiles[0];
		if (xmlFile != null) {
			xmlFile.reset();
			xmlFile = null;
		}
	}
}
