package com.norrolix.common.tree;

import java.util.HashMap;
import java.util.Map;

/**
 * What every node of a plain tree keeps: its parent, the object it stands for and the values
 * stored on it. Subclasses say how the node holds children.
 */
public abstract class BaseTreeNode implements ITreeNode {

	private final ITreeNode parent;

	private Object nodeObject;

	private Map<String, Object> data;

	public BaseTreeNode(ITreeNode parent, Object nodeObject) {
		this.parent = parent;
		this.nodeObject = nodeObject;
	}

	@Override
	public ITreeNode getParent() {
		return parent;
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
	 * The closed image; a node with another image when open overrides this.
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
