/*
 * Base class for navigator tree actions bound to one tree node. run calls the subclass's doRun and
 * turns any exception into an exception dialog, so subclasses report validation failures simply by
 * throwing with a message. refreshEditor lets subclasses update open editors after their node's
 * object changes.
 */
package com.norrolix.dts.rcp.view.navigator.tree.action;

import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.dts.rcp.editor.DTSEditor;
import com.norrolix.dts.rcp.editor.JobEditor;
import com.norrolix.dts.rcp.model.Job;
import com.norrolix.dts.rcp.model.Plugin;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.action.ActionBase;
import com.norrolix.tool.dialog.ExceptionDialog;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;

/**
 * RCP中TreeNode节点的Action抽象类
 */
public abstract class TreeNodeAction extends ActionBase {
	
	/** 当前Action对应的TreeNode */
	protected ITreeNode treeNode;
	
	public TreeNodeAction(String text) {
		super(text);
	}

	public TreeNodeAction(String text, ITreeNode treeNode) {
		super(text);
		this.treeNode = treeNode;
	}

	@Override
	public void run() {
		try {
            doRun();
        } catch (Exception e) {
            ExceptionDialog.showException(getShell(), e.getMessage(), e, false);
            // Restores the normal cursor in case doRun left a busy cursor on the shell.
            SWTUtility.showNormalCursor(getShell());
        }
	}
	
	protected abstract void doRun() throws Exception;
	
	protected void refreshEditor(Object nodeObject) {
		try {
			IEditorReference[] editorReferences = WorkbenchManager.getActivePage().getEditorReferences();
			for (IEditorReference editorReference : editorReferences) {
				// Passing false does not restore editors that were never created; those return
				// null and are skipped.
				IEditorPart editorPart = editorReference.getEditor(false);
				if (editorPart == null) {
					continue;
				}
				// The editor input's adapter for the object's class selects the editors that show
				// that kind of object.
				Object adapter = editorPart.getEditorInput().getAdapter(nodeObject.getClass());
				if (adapter != null) {
					if (editorPart instanceof DTSEditor) {
						// A DTSEditor is renamed only for a Plugin with the same id; for example,
						// renaming plugin 7 leaves the editor of plugin 8 unchanged.
						if (!(nodeObject instanceof Plugin) || ((Plugin)nodeObject).getId() != ((Plugin)adapter).getId()) {
							continue;
						}
						((DTSEditor) editorPart).setPartName(editorPart.getEditorInput().getName());
					}
					if (editorPart instanceof JobEditor) {
						((JobEditor)editorPart).getJobTabEditor().refresh();
						if (((Job)nodeObject).getId() == ((Job)adapter).getId()) {
							((JobEditor) editorPart).setPartName(editorPart.getEditorInput().getName());
							break;
						}
					} else {
						// Any other matching editor, including a matched DTSEditor, ends the whole
						// scan here.
						return;
					}
				}
			}
		} catch(Exception e) {
			ExceptionDialog.showException(getShell(), e.getMessage(), e, false);
		}
	}
}
