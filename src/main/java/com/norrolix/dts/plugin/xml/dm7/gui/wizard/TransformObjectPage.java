/*
 * Object-selection page of the XML wizard. It supplies one mapping dialog per object kind, an
 * XML-specific one for tables and shared ones for the rest, and a preview of the XML data behind a
 * selected row. Leaving the page turns each checked row into a destination object with default
 * strategies. It also stores the unchecked tables on the XMLTransformFile so later processing
 * knows them.
 */
package com.norrolix.dts.plugin.xml.dm7.gui.wizard;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.XMLTransformFile;
import com.norrolix.dts.plugin.support.gui.dialog.DmClassMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.DmProcedureMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.DmSequenceMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.DmTypeMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.DmViewMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.MappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.PackageMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.SynonymMappingDialog;
import com.norrolix.dts.plugin.support.gui.wizard.ToDm7TransformObjectPage;
import com.norrolix.dts.plugin.xml.dm7.gui.dialog.PreviewXMLDataDialog;
import com.norrolix.dts.plugin.xml.dm7.gui.dialog.XMLDmTableMappingDialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;

public class TransformObjectPage extends ToDm7TransformObjectPage {

	@Override
	public void lazyCreateControl(Composite parent) {
		super.lazyCreateControl(parent);
	}

	@Override
	protected MappingDialog createTableMappingDialog(TransformItem transformItem) {
		// Tables get the XML-specific mapping dialog; none of these factory methods uses the
		// transformItem argument.
		return new XMLDmTableMappingDialog(getShell());
	}

	@Override
	protected MappingDialog createViewMappingDialog(TransformItem transformItem) {
		return new DmViewMappingDialog(getShell());
	}

	@Override
	protected MappingDialog createSynonymMappingDialog(TransformItem transformItem) {
		return new SynonymMappingDialog(getShell());
	}

	@Override
	protected MappingDialog createSequenceMappingDialog(TransformItem transformItem) {
		return new DmSequenceMappingDialog(getShell());
	}

	@Override
	protected MappingDialog createProcedureMappingDialog(TransformItem transformItem) {
		return new DmProcedureMappingDialog(getShell());
	}

	@Override
	protected MappingDialog createPackageMappingDialog(TransformItem transformItem) {
		return new PackageMappingDialog(getShell());
	}

	@Override
	protected MappingDialog createClassMappingDialog(TransformItem transformItem) {
		return new DmClassMappingDialog(getShell());
	}

	@Override
	protected MappingDialog createTypeMappingDialog(TransformItem transformItem) {
		return new DmTypeMappingDialog(getShell());
	}

	@Override
	public void createPageMetadata() {
		List<BaseItem> tramsformItemList = new ArrayList<BaseItem>();
		List<Table> unselectedTables = new ArrayList<Table>();
		TransformItem transformItem = null;
		// Walks every row in display order. A checked row builds its destination object in the
		// destination catalog, upper-casing names when the metadata asks, and gets default
		// strategies. An unchecked row is recorded only when it is a table, so unchecked views,
		// sequences and other kinds are simply dropped.
		for (Item item : tableViewer.getItems()) {
			transformItem = (TransformItem) item.getData();
			if (tableViewer.isChecked(item)) {
				transformItem.createDestObject(getTransformerMetaData().getDestCatalog(),
																			getTransformerMetaData().isDestObjectNameToUpperCase());
				setDefaultStrategies(transformItem);
				tramsformItemList.add(transformItem);
			}
			// 表示当前对象没有被选中
			else {
				// 判断对象的类型，1 表示表
				if (transformItem.getItemType() == ItemType.TABLE)
					unselectedTables.add(transformItem.getSourceTable());
			}
		}
		// Only the first source file receives the unselected tables.
		XMLTransformFile xmlFile = (XMLTransformFile) getTransformerMetaData().getSourceFiles()[0];
		xmlFile.setUnselectedTables(unselectedTables.toArray(new Table[unselectedTables.size()]));
		setMetaDataItems(tramsformItemList);
	}

	@Override
	protected void preview() {

		// At least one row must be selected, and when several are, only the first is previewed.
		// Errors while the dialog is open are shown as a warning instead of escaping.
		Object[] elements = tableViewer.getSelectionElements();
		if (elements.length == 0) {
			SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("error.selectobject"));
			return;
		}
		PreviewXMLDataDialog dlg = new PreviewXMLDataDialog(getShell());
		dlg.setTransformer(getTransformer());
		TransformItem transforItem = (TransformItem) elements[0];
		dlg.setTransformItem(transforItem);
		try {
			dlg.open();
		} catch (Exception e) {
			e.printStackTrace();
			SimpleMessageDialog.openWarning(getShell(), e.toString());
		}

	}

	@Override
	public boolean beforeNextPageShow() {
		// Rebuilds the metadata and flags this page itself, not the next one, for refresh; it
		// never blocks navigation.
		createPageMetadata();
		setNeedRefresh(true);
		return true;
	}

}
