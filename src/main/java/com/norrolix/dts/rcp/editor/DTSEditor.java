/*
 * Runs a two-page workbench editor for one plugin: the first page is a PluginEditor, whose tab
 * label and title image depend on the plugin type of the DTSEditorInput, and the second is a
 * read-only XMLEditor. Each switch to the XML page first writes the plugin editor's current page
 * into the pluginer's configuration and then copies the plugin editor's current text into the XML
 * view. Dirty state and saving are delegated to the PluginEditor, but a pluginer flagged as
 * running also counts as dirty, so closing the editor asks for confirmation. Disposal destroys the
 * pluginer before disposing the page editor.
 */
package com.norrolix.dts.rcp.editor;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.gui.wizard.AbstractPluginWizardPage;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.gui.ConvertComposite;
import com.norrolix.dts.resource.image.Images;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.editor.xml.XMLEditor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.MultiPageEditorPart;

public class DTSEditor extends MultiPageEditorPart implements ISaveablePart2 {

	public static final String ID = "com.norrolix.dts.rcp.editor.DTSEditor";

	private static final Log log = LogFactory.getLog(DTSEditor.class);

	private PluginEditor pluginEditor;

	@Override
	public void setPartName(String partName) {
		super.setPartName(partName);
	}

	/**
	 * The same value is passed to the constructors of both page editors.
	 */
	private static final int MAX_LEN = 10000;

	/**
	 * Page order matters: the plugin editor is added first and the XML page second, and the page
	 * listener identifies the XML page by the index 1.
	 */
	protected void createPages() {
		try {
			int index;
			{
				pluginEditor = new PluginEditor(MAX_LEN);
				index = addPage(pluginEditor, getEditorInput());
				// Requires the editor to have been opened with a DTSEditorInput; any other input
				// type fails this cast.
				PluginType pluginType = ((DTSEditorInput) getEditorInput()).getModel().getType();
				if (pluginType == PluginType.COMPARE) {
					setPageText(index, Messages.getMessage("dts.editor.page.comparator"));
					setTitleImage(ImageFactory.getImage(Images.COMPARE));
				} else if (pluginType == PluginType.ESTIMATE) {
					setPageText(index, Messages.getMessage("dts.editor.page.estimater"));
					setTitleImage(ImageFactory.getImage(Images.ESTIMATE));
				} else if (pluginType == PluginType.CONVERT) {
					setPageText(index, Messages.getMessage("dts.editor.page.convert"));
					setTitleImage(ImageFactory.getImage(Images.CONVERT));
				} else {
					setPageText(index, Messages.getMessage("editor.page.transform"));
				}

			}
			final XMLEditor xmlEditor;
			{
				xmlEditor = new XMLEditor(MAX_LEN);
				index = addPage(xmlEditor, getEditorInput());
				setPageText(index, Messages.getMessage("editor.page.xml"));
				// The XML page only displays text, and that text is replaced each time the page
				// becomes active.
				xmlEditor.getTextViewer().setEditable(false);
			}

			addPageChangedListener(new IPageChangedListener() {

				public void pageChanged(PageChangedEvent event) {
					// Acts only when the XML page becomes the active page.
					if (getActivePage() == 1) {
						IPluginer pluginer = pluginEditor.getPluginer();
						// Without a pluginer nothing is written, and the XML view keeps its
						// previous text.
						if (pluginer == null)
							return;
						IWizardPage wizardPage = pluginEditor.getCurrentPage();
						if (wizardPage != null && (wizardPage instanceof AbstractPluginWizardPage)) {
							AbstractPluginWizardPage transformWizardPage = (AbstractPluginWizardPage) wizardPage;
							// Metadata is built and written under the wizard page's name only when
							// that page allows it.
							if (transformWizardPage.canSavePageMetadata()) {
								transformWizardPage.createPageMetadata();
								pluginer.getConfiguration().writePage(pluginer,
										pluginEditor.getCurrentPage().getName());
							}
						}
						Control control = pluginEditor.getControl();
						// This check is separate from the wizard page branch, so both writes can
						// happen on the same switch; this one always uses the fixed page name
						// "CONVERT".
						if (control != null && control instanceof ConvertComposite) {
							pluginer.getConfiguration().writePage(pluginer, "CONVERT");
						}
						// Replaces the whole XML view text on every switch to that page.
						xmlEditor.getTextViewer().getTextWidget().setText(pluginEditor.getCurrentText());
					}
				}
			});
		} catch (PartInitException e) {
			// A failed page is only logged, and the part name and tooltip are still set below.
			log.error(e.getMessage(), e);
		}

		setPartName(doGetTitle());
		setTitleToolTip(doGetTitleToolTip());
	}

	/**
	 * Falls back to the inherited title when there is no input yet.
	 */
	private String doGetTitle() {
		if (getEditorInput() == null)
			return super.getTitle();
		else
			return getEditorInput().getName();
	}

	private String doGetTitleToolTip() {
		if (getEditorInput() == null)
			return super.getTitleToolTip();
		else
			return getEditorInput().getToolTipText();
	}

	public PluginEditor getTransformEditor() {
		return pluginEditor;
	}

	/**
	 * Closes without saving and without prompting.
	 */
	public void close() {
		WorkbenchManager.getActivePage().closeEditor(this, false);
	}
	
	/**
	 * A running plugin reports dirty even with no unsaved changes, so that closing goes through
	 * promptToSaveOnClose.
	 */
	public boolean isDirty() {
		if (pluginEditor != null && isRunning())
			return true;
		if ((pluginEditor != null) && pluginEditor.isDirty())
			return true;
		return false;
	}
	
	/**
	 * Reads the data key "runing" as spelled; the plugin counts as running only when that value is
	 * present and is Boolean true.
	 */
	private boolean isRunning(){
		IPluginer transformer = pluginEditor.getPluginer();
		if (transformer != null && transformer.getData("runing") != null && (Boolean) transformer.getData("runing")) {
			return true;
		}
		return false;		
	}

	/**
	 * Uses pluginEditor without a null check, so it only works before dispose clears that field.
	 */
	public void doSave(IProgressMonitor monitor) {
		pluginEditor.doSave(monitor);
	}

	public void doSaveAs() {
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * Traced outcomes: running and the user declines gives CANCEL, which keeps the editor open;
	 * running, confirmed, and a nested page is dirty (super.isDirty, not the override above) gives
	 * DEFAULT, which shows the normal save prompt; running and confirmed but clean gives NO, which
	 * closes without saving; not running gives DEFAULT.
	 */
	public int promptToSaveOnClose() {
		if (pluginEditor != null && isRunning()) {
			String type = Globals.getPluginTypeName(((DTSEditorInput) getEditorInput()).getModel().getType());
			boolean confirm = SimpleMessageDialog.openConfirm(pluginEditor.getControl().getShell(), Messages.getMessage("dts.dtseditor.onclose.prompt", new Object[] { getTitle(), type }));
			if (!confirm) {
				return ISaveablePart2.CANCEL;
			}else if (super.isDirty()){
				return ISaveablePart2.DEFAULT;
			}
			return ISaveablePart2.NO;
		}
		return ISaveablePart2.DEFAULT;
	}

	@Override
	public void dispose() {
		
		if (pluginEditor != null) {
			IPluginer transformer = pluginEditor.getPluginer();
			if (transformer != null) {
				transformer.destroy();
			}
			pluginEditor.dispose();
			pluginEditor = null;
		}		
		super.dispose();
	}

}
