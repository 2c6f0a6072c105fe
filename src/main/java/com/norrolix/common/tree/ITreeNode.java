package com.norrolix.common.tree;

/**
 * A node of a tree shown in a tree viewer: its place in the tree, the object it stands for, and
 * how it is shown (text and image names). The root node keeps the viewer showing the tree.
 */
public interface ITreeNode {

	/**
	 * The parent, or null for the root.
	 */
	ITreeNode getParent();

	/**
	 * The children in display order; empty, never null, for none.
	 */
	ITreeNode[] getChildren();

	/**
	 * Adds a child after the existing ones.
	 */
	void addChild(ITreeNode child);

	/**
	 * Whether the node can be expanded.
	 */
	boolean hasChildren();

	/**
	 * The object the node stands for.
	 */
	Object getNodeObject();

	void setNodeObject(Object nodeObject);

	/**
	 * The text shown for the node.
	 */
	String getText();

	/**
	 * The image name of the closed node, or null for none.
	 */
	String getCollapseImage();

	/**
	 * The image name of the open node, or null for none.
	 */
	String getExpandImage();

	/**
	 * The top node of the tree, this node when it has no parent.
	 */
	ITreeNode getRoot();

	/**
	 * The viewer showing the tree, kept by the root node; null when not shown.
	 */
	Object getTree();

	/**
	 * A value stored on the node under the key, or null.
	 */
	Object getData(String key);

	void setData(String key, Object value);
}
