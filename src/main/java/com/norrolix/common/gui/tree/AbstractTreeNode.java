package com.norrolix.common.gui.tree;

import com.norrolix.common.tree.ITreeNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.TreeViewer;

/**
 * Tree node whose children are loaded lazily: the first time they are asked for, loadChildren
 * adds them (with addChild); reload drops them so they are loaded again. The root node keeps the
 * viewer showing the tree (setTree), which every node finds through getOwnerTreeViewer.
 */
public abstract class AbstractTreeNode implements ITreeNode {

	protected ITreeNode parent;

	protected Object nodeObject;

	private List<ITreeNode> children = new ArrayList<ITreeNode>();

	private boolean needLoad = true;

	private Object tree;

	private Map<String, Object> data;

	public AbstractTreeNode(ITreeNode parent) {
		this(parent, null);
	}

	public AbstractTreeNode(ITreeNode parent, Object nodeObject) {
		this.parent = parent;
		this.nodeObject = nodeObject;
	}

	public ITreeNode getParent() {
		return parent;
	}

	public Object getNodeObject() {
		return nodeObject;
	}

	public void setNodeObject(Object nodeObject) {
		this.nodeObject = nodeObject;
	}

	/**
	 * The children, loaded by loadChildren the first time.
	 */
	public ITreeNode[] getChildren() {
		if (needLoad) {
			needLoad = false;
			loadChildren();
		}
		return children.toArray(new ITreeNode[children.size()]);
	}

	public boolean hasChildren() {
		return getChildren().length > 0;
	}

	public void addChild(ITreeNode child) {
		children.add(child);
	}

	/**
	 * Adds the children; called the first time they are asked for (and after reload).
	 */
	protected void loadChildren() {
	}

	/**
	 * Whether the children are (re)loaded the next time they are asked for.
	 * 
	 * @param needLoad whether to load
	 */
	public void setNeedLoad(boolean needLoad) {
		this.needLoad = needLoad;
	}

	/**
	 * Whether the children are loaded the next time they are asked for.
	 */
	public boolean isNeedLoad() {
		return needLoad;
	}

	/**
	 * Drops the children; they are loaded again the next time they are asked for.
	 */
	public void reload() {
		children.clear();
		needLoad = true;
	}

	/**
	 * The text shown for the node; the base shows the node object.
	 */
	public String getText() {
		return nodeObject == null ? "" : nodeObject.toString();
	}

	/**
	 * The image path of the closed node, or null.
	 */
	public String getCollapseImage() {
		return null;
	}

	/**
	 * The image path of the open node; the base uses the closed image.
	 */
	public String getExpandImage() {
		return getCollapseImage();
	}

	public ITreeNode getRoot() {
		ITreeNode node = this;
		while (node.getParent() != null) {
			node = node.getParent();
		}
		return node;
	}

	/**
	 * The viewer showing the tree, kept by the root node.
	 */
	public Object getTree() {
		return parent == null ? tree : getRoot().getTree();
	}

	/**
	 * Sets the viewer showing the tree (on the root node).
	 */
	public void setTree(Object tree) {
		this.tree = tree;
	}

	/**
	 * The viewer showing the tree this node belongs to (kept by the root), or null.
	 */
	public TreeViewer getOwnerTreeViewer() {
		Object owner = getRoot().getTree();
		return owner instanceof TreeViewer ? (TreeViewer) owner : null;
	}

	public Object getData(String key) {
		return data == null ? null : data.get(key);
	}

	public void setData(String key, Object value) {
		if (data == null) {
			data = new HashMap<String, Object>();
		}
		data.put(key, value);
	}
}
