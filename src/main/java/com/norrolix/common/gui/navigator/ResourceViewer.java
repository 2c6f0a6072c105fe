package com.norrolix.common.gui.navigator;

import com.norrolix.common.gui.tree.AbstractTreeNode;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.tree.ITreeNode;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.navigator.CommonViewer;

/**
 * Viewer of a resource navigator: shows ITreeNode nodes (text of the node, image of
 * getNodeImage) below the input node, and adds nodes to the shown tree.
 */
public class ResourceViewer extends CommonViewer {

	public ResourceViewer(String viewerId, Composite parent, int style) {
		super(viewerId, parent, style);
	}

	/**
	 * Shows the nodes through their own children, texts and images.
	 */
	@Override
	protected void init() {
		super.init();
		setContentProvider(new NodeContentProvider());
		setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return element instanceof ITreeNode ? ((ITreeNode) element).getText() : super.getText(element);
			}

			@Override
			public Image getImage(Object element) {
				if (!(element instanceof ITreeNode)) {
					return null;
				}
				return getNodeImage((ITreeNode) element, getExpandedState(element));
			}
		});
	}

	/**
	 * The image of a node: its expand image while open, else its collapse image.
	 * 
	 * @param treeNode the node
	 * @param expand whether it is open
	 * @return the image, or null
	 */
	public Image getNodeImage(ITreeNode treeNode, boolean expand) {
		return ImageFactory.getImage(expand ? treeNode.getExpandImage() : treeNode.getCollapseImage());
	}

	/**
	 * The root node (the input).
	 */
	@Override
	public Object getRoot() {
		return getInput();
	}

	/**
	 * Adds a new node under its parent node, then opens the parent and selects the node. A parent
	 * whose children are not loaded yet reads them, the new one with them, as it opens.
	 * 
	 * @param node a node whose parent is already set
	 */
	public void addNode(ITreeNode node) {
		ITreeNode parent = node.getParent();
		if (parent != null) {
			// Children not loaded yet are read with the new node among them.
			if (!(parent instanceof AbstractTreeNode) || !((AbstractTreeNode) parent).isNeedLoad()) {
				parent.addChild(node);
			}
			refresh(parent);
			setExpandedState(parent, true);
		} else {
			refresh();
		}
		setSelection(new StructuredSelection(node), true);
	}

	/**
	 * The selected nodes.
	 * 
	 * @return the nodes
	 */
	public ITreeNode[] getSelectionNodes() {
		List<ITreeNode> nodes = new ArrayList<ITreeNode>();
		for (Object element : ((IStructuredSelection) getSelection()).toArray()) {
			if (element instanceof ITreeNode) {
				nodes.add((ITreeNode) element);
			}
		}
		return nodes.toArray(new ITreeNode[nodes.size()]);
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
}
