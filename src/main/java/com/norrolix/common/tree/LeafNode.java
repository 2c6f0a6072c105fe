package com.norrolix.common.tree;

import java.util.HashMap;
import java.util.Map;

/**
 * A node that never has children.
 */
public class LeafNode implements ITreeNode {

	private static final ITreeNode[] NO_CHILDREN = new ITreeNode[0];

	private final ITreeNode parent;

	private Object nodeObject;

	private Map<String, Object> data;

	public LeafNode(ITreeNode parent, Object nodeObject) {
		this.parent = parent;
		this.nodeObject = nodeObject;
	}

	@Override
	public ITreeNode getParent() {
		return parent;
	}

	@Override
	public ITreeNode[] getChildren() {
		return NO_CHILDREN;
	}

	/**
	 * A leaf takes no children.
	 */
	@Override
	public void addChild(ITreeNode child) {
		throw new UnsupportedOperationException("A leaf node has no children");
	}

	@Override
	public boolean hasChildren() {
		return false;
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

	/**
	 * A leaf is never open, so it shows its closed image.
	 */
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
