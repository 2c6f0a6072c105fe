package com.norrolix.common.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * A node that groups children added with addChild. getChildren lists them sorted by text;
 * getChildren(false) keeps the order they were added in.
 */
public class FolderNode extends BaseTreeNode {

	private final List<ITreeNode> children = new ArrayList<ITreeNode>();

	public FolderNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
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
}
