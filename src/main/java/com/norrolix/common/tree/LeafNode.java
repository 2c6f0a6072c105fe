package com.norrolix.common.tree;

/**
 * A node that never has children.
 */
public class LeafNode extends BaseTreeNode {

	private static final ITreeNode[] NO_CHILDREN = new ITreeNode[0];

	public LeafNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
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
}
