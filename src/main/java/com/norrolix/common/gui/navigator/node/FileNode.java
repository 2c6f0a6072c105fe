package com.norrolix.common.gui.navigator.node;

import com.norrolix.common.tree.ITreeNode;

import java.io.File;

/**
 * Navigator node of a file (its node object is the File).
 */
public class FileNode extends ResourceNode {

	public FileNode(ITreeNode parent, File file) {
		super(parent, file);
		setNeedLoad(false);
	}

	@Override
	public boolean hasChildren() {
		return false;
	}

	@Override
	public String getText() {
		return ((File) getNodeObject()).getName();
	}
}
