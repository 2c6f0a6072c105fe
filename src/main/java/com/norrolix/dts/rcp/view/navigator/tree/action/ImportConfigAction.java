/*
 * Imports a plugin configuration XML chosen by the user into the selected plugin's file inside its
 * project, then reopens that plugin's editor. doRun asks for a source file, climbs the tree to the
 * enclosing ProjectNode and builds the target as the project path plus the plugin id and ".xml".
 * doImport copies the file unchanged when the plugin types match. Otherwise it carries the source
 * and destination sessions into a pluginer of the selected plugin's type and writes that instead.
 * The import's outcome is only reported, so an open editor on the plugin is closed and reopened
 * either way.
 */
package com.norrolix.dts.rcp.view.navigator.tree.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.FileUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.config.ConfigurationHandler;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.TransformerRegistry;
import com.norrolix.dts.rcp.editor.DTSEditor;
import com.norrolix.dts.rcp.editor.DTSEditorInput;
import com.norrolix.dts.rcp.model.Plugin;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.rcp.view.navigator.tree.node.ProjectNode;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.io.File;
import java.io.FileOutputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PartInitException;

public class ImportConfigAction extends TreeNodeAction {
	public ImportConfigAction(ITreeNode treeNode) {
		super(Messages.getMessage("dts.action.importConfig"), treeNode);
	}

	@Override
	protected void doRun() throws Exception {
		FileDialog dlg = new FileDialog(getShell(), SWT.OPEN);
		dlg.setFilterNames(new String[] { Messages.getMessage("file.filter.xml"), Messages.getMessage("file.filter.all") });
		// The second filter lists both "*.*" and "*" so that the "all files" choice also shows
		// files with no extension.
		dlg.setFilterExtensions(new String[] { "*.xml", "*.*;*" });
		String path = dlg.open();
		// A null path means the dialog was cancelled, and the action ends without touching any
		// file or editor.
		if (path == null) {
			return;
		}
		File fromFile = new File(dlg.getFilterPath(), dlg.getFileName());
		ITreeNode selectedNode = this.treeNode;
		ITreeNode node;
		// The loop has an empty body and climbs parents until it reaches a ProjectNode, so the
		// selected node must have one above it.
		for (node = selectedNode.getParent(); !(node instanceof ProjectNode); node = node.getParent())
			;
		Project project = (Project) node.getNodeObject();
		Plugin plugin = (Plugin) selectedNode.getNodeObject();
		// For example, a project path of /work/p1 and a plugin id of 42 give /work/p1/42.xml.
		File toFile = new File(project.getPath(), plugin.getId() + ".xml");
		try {
			doImport(fromFile, toFile, plugin);
			SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("dts.action.importCofig.success"));
		} catch (Exception e) {
			ExceptionDialog.showCommonException(getShell(), Messages.getMessage("dts.action.importCofig.fail"), e);
		}
		IEditorReference[] editorReferences = WorkbenchManager.getActivePage().getEditorReferences();
		IEditorReference[] references;
		int length = (references = editorReferences).length;
		for (int i = 0; i < length; i++) {
			IEditorReference editorReference = references[i];

			IEditorPart editorPart = editorReference.getEditor(false);
			// Matches by identity, so the editor's input must adapt to this very Plugin object;
			// getEditor(false) returns null for editors not yet restored, and those are skipped.
			if (editorPart != null && plugin == editorPart.getEditorInput().getAdapter(Plugin.class)) {
				((DTSEditor) editorPart).close();
				break;
			}
		}

		// A fresh editor input is opened so the editor reads the plugin's current file.
		DTSEditorInput fileEditorInput = new DTSEditorInput(project, plugin);
		try {
			WorkbenchManager.openEditor(fileEditorInput, "com.norrolix.dts.rcp.editor.DTSEditor", true);
		} catch (PartInitException e) {
			SimpleMessageDialog.openError(WorkbenchManager.getActiveShell(), Messages.getMessage("error.openfile"), e);
		}
	}

	protected void doImport(File fromFile, File toFile, Plugin plugin) throws Exception {
		try {
			IPluginer fromPluginer = null;
			try {
				// Any parse failure leaves fromPluginer null, which is then reported as an invalid
				// source file.
				fromPluginer = ConfigurationHandler.parse(fromFile);
			} catch (Exception e) {
				// an unparseable file is reported as invalid below
			}
			if (fromPluginer == null) {
				throw new Exception(Messages.getMessage("dts.action.importCofig.fromxml_is_not_valid"));
			}
			// A parsed configuration whose id is -1 is rejected with the same message as an
			// unparseable one.
			if (fromPluginer.getId() == -1L) {
				throw new Exception(Messages.getMessage("dts.action.importCofig.fromxml_is_not_valid"));
			}

			IPluginer toPluginer = null;
			// An existing target is parsed so that its own settings survive; if it fails to parse,
			// the registry supplies a pluginer below.
			if (toFile.exists()) {
				try {
					toPluginer = ConfigurationHandler.parse(toFile);
				} catch (Exception e) {
					// an unparseable target is treated as missing
				}
			}
			// Creates the project directory if needed, before both the converted write and the
			// plain copy.
			toFile.getParentFile().mkdirs();

			// When the source's plugin type differs from the selected plugin's type, the file is
			// converted rather than copied.
			if (fromPluginer.getPluginType() != plugin.getType()) {
				if (toPluginer == null) {
					// The registry is asked for a pluginer by the selected plugin's type and the
					// source's id.
					toPluginer = TransformerRegistry.getInstance().getPluginer(plugin.getType(), fromPluginer.getId());
				}
				if (toPluginer == null) {
					throw new Exception(Messages.getMessage("dts.action.importCofig.noToPluginer",
							new Object[] { Globals.getPluginTypeName(plugin.getType()) }));
				}
				// Both pages of the source are filled before its sessions are read on the next
				// lines.
				fromPluginer.getConfiguration().fillPage(fromPluginer, "Source");
				fromPluginer.getConfiguration().fillPage(fromPluginer, "Destination");

				toPluginer.getMetaData().setSourceSession(fromPluginer.getMetaData().getSourceSession());
				toPluginer.getMetaData().setDestSession(fromPluginer.getMetaData().getDestSession());

				// Only sessions that are non-null are written to the target's pages.
				if (toPluginer.getMetaData().getSourceSession() != null) {
					toPluginer.getConfiguration().writePage(toPluginer, "Source");
				}
				if (toPluginer.getMetaData().getDestSession() != null) {
					toPluginer.getConfiguration().writePage(toPluginer, "Destination");
				}
				// The whole target configuration is written to toFile, replacing what was there.
				toPluginer.getConfiguration().write(toPluginer, new FileOutputStream(toFile));
			} else {
				FileUtil.copy(fromFile, toFile);
			}
		} catch (Exception e) {
			throw e;
		}
	}
}
