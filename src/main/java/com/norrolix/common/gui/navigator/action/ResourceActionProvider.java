package com.norrolix.common.gui.navigator.action;

import com.norrolix.common.gui.navigator.ResourceViewer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;

/**
 * Action provider of a resource navigator: the actions it builds are kept in actionRegistry by
 * global action id, and fillActionBars binds the ids listed in globalActionKeys (copy, paste,
 * delete, rename, refresh...) to them. The base builds a refresh action.
 */
public class ResourceActionProvider extends CommonActionProvider {

	/**
	 * The actions by global action id.
	 */
	protected ActionRegistry actionRegistry = new ActionRegistry();

	/**
	 * The global action ids bound by fillActionBars.
	 */
	protected List<String> globalActionKeys = new ArrayList<String>();

	private StructuredViewer viewer;

	private IViewSite viewSite;

	@Override
	public void init(ICommonActionExtensionSite site) {
		super.init(site);
		viewer = site.getStructuredViewer();
		buildActions();
		declareGlobalActionKeys();
	}

	/**
	 * Sets the provider up for a view directly and binds its global actions in the view's action
	 * bars.
	 * 
	 * @param site the view site
	 */
	public void init(IViewSite site) {
		viewSite = site;
		buildActions();
		declareGlobalActionKeys();
		fillActionBars(site.getActionBars());
	}

	/**
	 * Builds the actions and registers them in actionRegistry.
	 */
	protected void buildActions() {
		actionRegistry.registerAction(ActionFactory.REFRESH.getId(), new RefreshAction(this));
	}

	/**
	 * Lists the global action ids bound by fillActionBars.
	 */
	protected void declareGlobalActionKeys() {
		globalActionKeys.add(ActionFactory.REFRESH.getId());
	}

	@Override
	public void fillActionBars(IActionBars actionBars) {
		for (String key : globalActionKeys) {
			IAction action = actionRegistry.getAction(key);
			if (action != null) {
				actionBars.setGlobalActionHandler(key, action);
			}
		}
		actionBars.updateActionBars();
	}

	/**
	 * The selection of the viewer (or of the action context).
	 * 
	 * @return the selection
	 */
	protected ISelection getSelection() {
		if (getContext() != null && getContext().getSelection() != null) {
			return getContext().getSelection();
		}
		if (getResourceViewer() != null) {
			return viewer.getSelection();
		}
		if (viewSite != null && viewSite.getSelectionProvider() != null) {
			return viewSite.getSelectionProvider().getSelection();
		}
		return StructuredSelection.EMPTY;
	}

	/**
	 * The viewer of the navigator.
	 * 
	 * @return the viewer, or null
	 */
	protected ResourceViewer getResourceViewer() {
		if (viewer == null && viewSite != null && viewSite.getPart() != null) {
			// The view's viewer may not exist yet when the provider is set up.
			Object adapter = viewSite.getPart().getAdapter(CommonViewer.class);
			if (adapter instanceof StructuredViewer) {
				viewer = (StructuredViewer) adapter;
			}
		}
		return viewer instanceof ResourceViewer ? (ResourceViewer) viewer : null;
	}

	/**
	 * Actions by global action id.
	 */
	public static class ActionRegistry {

		private Map<String, IAction> actions = new HashMap<String, IAction>();

		/**
		 * Keeps an action for a global action id, replacing the one kept before.
		 * 
		 * @param id global action id
		 * @param action the action
		 */
		public void registerAction(String id, IAction action) {
			actions.put(id, action);
		}

		/**
		 * The action kept for the id, or null.
		 * 
		 * @param id global action id
		 * @return the action
		 */
		public IAction getAction(String id) {
			return actions.get(id);
		}
	}
}
