package com.norrolix.tool.editor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

/**
 * Base of the tools' editors and of the pages of their multi-page editors. It takes any input,
 * gives the focus to the main control and is never dirty unless a subclass says otherwise.
 */
public abstract class EditorPartBase extends EditorPart {

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
		if (input != null) {
			setPartName(input.getName());
			setTitleToolTip(input.getToolTipText());
		}
	}

	/**
	 * The control that gets the focus; null when the editor has none of its own.
	 */
	protected abstract Control getControl();

	@Override
	public void setFocus() {
		Control control = getControl();
		if (control != null && !control.isDisposed()) {
			control.setFocus();
		}
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}
}
