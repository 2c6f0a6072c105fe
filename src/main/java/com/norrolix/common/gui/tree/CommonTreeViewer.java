package com.norrolix.common.gui.tree;

import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.tree.FolderNode;
import com.norrolix.common.tree.ITreeNode;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Tree viewer of ITreeNode nodes below a root node (not shown; an empty folder node until
 * setRoot): texts and images come from the
 * nodes (the expand image while a node is open), a double click opens or closes a node that
 * canExpand allows, and the context menu offers the selected node's actions (IActionFactory).
 */
public class CommonTreeViewer extends TreeViewer {

	public CommonTreeViewer(Composite parent, int style) {
		super(parent, style);
		setUseHashlookup(true);
		setContentProvider(new NodeContentProvider());
		setLabelProvider(new NodeLabelProvider());
		// An empty root the caller fills with addChild, then refresh; its children keep the order
		// they were added in.
		setRoot(new FolderNode(null, null) {
			@Override
			public ITreeNode[] getChildren() {
				return getChildren(false);
			}
		});
		addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				CommonTreeViewer.this.selectionChanged(event);
			}
		});
		addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
				if (element == null) {
					return;
				}
				Widget item = findItem(element);
				if (item instanceof TreeItem && canExpand((TreeItem) item)) {
					setExpandedState(element, !getExpandedState(element));
				}
			}
		});
		// Node images depend on the expanded state, so a node is shown again once it opened or
		// closed.
		addTreeListener(new ITreeViewerListener() {
			public void treeExpanded(TreeExpansionEvent event) {
				updateLater(event.getElement());
			}

			public void treeCollapsed(TreeExpansionEvent event) {
				updateLater(event.getElement());
			}
		});
		if (showPopupMenu()) {
			MenuManager menuManager = new MenuManager();
			menuManager.setRemoveAllWhenShown(true);
			menuManager.addMenuListener(new IMenuListener() {
				public void menuAboutToShow(IMenuManager manager) {
					fillContextMenu(manager);
				}
			});
			getControl().setMenu(menuManager.createContextMenu(getControl()));
		}
	}

	private void updateLater(final Object element) {
		getControl().getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (!getControl().isDisposed()) {
					update(element, null);
				}
			}
		});
	}

	/**
	 * Shows the children of the root node.
	 * 
	 * @param root the root node
	 */
	public void setRoot(ITreeNode root) {
		if (root instanceof AbstractTreeNode) {
			((AbstractTreeNode) root).setTree(this);
		}
		setInput(root);
	}

	@Override
	public ITreeNode getRoot() {
		return (ITreeNode) getInput();
	}

	/**
	 * The shown children of an element (sorted and filtered as in the tree).
	 * 
	 * @param parent the element
	 * @return the children
	 */
	public Object[] getChildren(Object parent) {
		return getSortedChildren(parent);
	}

	/**
	 * The first selected node, or null.
	 * 
	 * @return the node
	 */
	public ITreeNode getSelectionNode() {
		Object element = ((IStructuredSelection) getSelection()).getFirstElement();
		return element instanceof ITreeNode ? (ITreeNode) element : null;
	}

	/**
	 * Selects a node and shows it.
	 * 
	 * @param node the node
	 */
	public void setSelectionNode(ITreeNode node) {
		setSelection(node == null ? StructuredSelection.EMPTY : new StructuredSelection(node), true);
	}

	/**
	 * Whether a double click on the item opens (or closes) it; the base allows it for nodes with
	 * children.
	 * 
	 * @param item the tree item
	 * @return whether it expands
	 */
	public boolean canExpand(TreeItem item) {
		Object data = item.getData();
		return data instanceof ITreeNode && ((ITreeNode) data).hasChildren();
	}

	/**
	 * Whether the tree has the context menu of the selected node's actions.
	 */
	protected boolean showPopupMenu() {
		return true;
	}

	/**
	 * Called when the selection changed.
	 * 
	 * @param event the event
	 */
	protected void selectionChanged(SelectionChangedEvent event) {
	}

	private void fillContextMenu(IMenuManager manager) {
		ITreeNode node = getSelectionNode();
		if (!(node instanceof IActionFactory)) {
			return;
		}
		IAction[] actions = ((IActionFactory) node).getSingleActions();
		if (actions == null) {
			return;
		}
		for (IAction action : actions) {
			if (action instanceof SeparatorAction) {
				manager.add(((SeparatorAction) action).getSeparator());
			} else if (action != null) {
				manager.add(action);
			}
		}
	}

	/**
	 * Children of the nodes.
	 */
	private static class NodeContentProvider implements ITreeContentProvider {
		public Object[] getElements(Object inputElement) {
			return getChildren(inputElement);
		}

		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof ITreeNode) {
				Object[] children = ((ITreeNode) parentElement).getChildren();
				return children == null ? new Object[0] : children;
			}
			return new Object[0];
		}

		public Object getParent(Object element) {
			return element instanceof ITreeNode ? ((ITreeNode) element).getParent() : null;
		}

		public boolean hasChildren(Object element) {
			return element instanceof ITreeNode && ((ITreeNode) element).hasChildren();
		}
	}

	/**
	 * Texts and images of the nodes.
	 */
	private class NodeLabelProvider extends LabelProvider {
		@Override
		public String getText(Object element) {
			if (element instanceof ITreeNode) {
				String text = ((ITreeNode) element).getText();
				return text == null ? "" : text;
			}
			return super.getText(element);
		}

		@Override
		public Image getImage(Object element) {
			if (!(element instanceof ITreeNode)) {
				return null;
			}
			ITreeNode node = (ITreeNode) element;
			boolean expanded = node.hasChildren() && getExpandedState(element);
			return ImageFactory.getImage(expanded ? node.getExpandImage() : node.getCollapseImage());
		}
	}
}
