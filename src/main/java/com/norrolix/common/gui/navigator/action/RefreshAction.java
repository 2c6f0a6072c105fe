/*
 * Reloads resource nodes and refreshes the provider's navigator viewer when the refresh global
 * action runs. Each selected element is refreshed, and a selected ResourceNode is reloaded first.
 * With nothing selected, the viewer input is reloaded if it is a ResourceNode, and then the whole
 * viewer refreshes.
 */
package com.norrolix.common.gui.navigator.action;

import com.norrolix.common.gui.navigator.node.ResourceNode;
import com.norrolix.common.i18n.Messages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Reloads the selected resource nodes of a navigator (the root when nothing is selected) and
 * shows them again.
 */
public class RefreshAction extends Action {

	private ResourceActionProvider provider;

	public RefreshAction(ResourceActionProvider provider) {
		super(Messages.getMessage("common.button.refresh"));
		this.provider = provider;
		setId(ActionFactory.REFRESH.getId());
		setActionDefinitionId(ActionFactory.REFRESH.getCommandId());
	}

	@Override
	public void run() {
		StructuredViewer viewer = provider.getResourceViewer();
		// Does nothing when the provider has no ResourceViewer yet or its control is gone.
		if (viewer == null || viewer.getControl() == null || viewer.getControl().isDisposed()) {
			return;
		}
		Object[] selected = ((IStructuredSelection) viewer.getSelection()).toArray();
		if (selected.length == 0) {
			Object input = viewer.getInput();
			if (input instanceof ResourceNode) {
				((ResourceNode) input).reload();
			}
			viewer.refresh();
			return;
		}
		for (Object element : selected) {
			if (element instanceof ResourceNode) {
				((ResourceNode) element).reload();
			}
			// Elements that are not ResourceNodes are still refreshed, just not reloaded.
			viewer.refresh(element);
		}
	}
}
