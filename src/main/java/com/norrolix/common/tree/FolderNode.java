package com.norrolix.common.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A node that groups children added with addChild. getChildren lists them sorted by text;
 * getChildren(false) keeps the order they were added in.
 */
public class FolderNode implements ITreeNode {

	private final ITreeNode parent;

	private Object nodeObject;

	private final List<ITreeNode> children = new ArrayList<ITreeNode>();

	private Map<String, Object> data;

	public FolderNode(ITreeNode parent, Object nodeObject) {
		this.parent = parent;
		this.nodeObject = nodeObject;
	}

	@Override
	public ITreeNode getParent() {
		return parent;
	}

	/**
	 * The children sorted by their text, ignoring case.
	 */
	@Override
	public ITreeNode[] getChildren() {
		return getChildren(true);
	}

	/**
	 * The children, sorted by their text when sort is set, else in the order they were added.
	 */
	public ITreeNode[] getChildren(boolean sort) {
		ITreeNode[] nodes = children.toArray(new ITreeNode[children.size()]);
		if (sort) {
			Arrays.sort(nodes, Comparator.comparing(node -> String.valueOf(node.getText()), String.CASE_INSENSITIVE_ORDER));
		}
		return nodes;
	}

	@Override
	public void addChild(ITreeNode child) {
		children.add(child);
	}

	/**
	 * A folder can always be opened, even while it is still empty.
	 */
	@Override
	public boolean hasChildren() {
		return true;
	}

	@Override
	public Object getNodeObject() {
		return nodeObject;
	}

	@Override
	public void setNodeObject(Object nodeObject) {
		this.nodeObject = nodeObject;
	}

	/**
	 * The node object's text.
	 */
	@Override
	public String getText() {
		return nodeObject == null ? "" : nodeObject.toString();
	}

	@Override
	public String getCollapseImage() {
		return null;
	}

	@Override
	public String getExpandImage() {
		return getCollapseImage();
	}

	@Override
	public ITreeNode getRoot() {
		return parent == null ? this : parent.getRoot();
	}

	@Override
	public Object getTree() {
		return parent == null ? null : getRoot().getTree();
	}

	@Override
	public Object getData(String key) {
		return data == null ? null : data.get(key);
	}

	@Override
	public void setData(String key, Object value) {
		if (data == null) {
			data = new HashMap<String, Object>();
		}
		data.put(key, value);
	}
}
