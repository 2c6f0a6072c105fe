package com.norrolix.common.gui.navigator.node;

import com.norrolix.common.tree.ITreeNode;

import java.io.File;
import java.util.Arrays;

/**
 * Navigator node of a directory (its node object is the File): its children are its folders,
 * then its files, each sorted by name.
 */
public class FolderNode extends ResourceNode {

	public FolderNode(ITreeNode parent, File directory) {
		super(parent, directory);
	}

	@Override
	public String getText() {
		return ((File) getNodeObject()).getName();
	}

	@Override
	protected void loadChildren() {
		File[] files = ((File) getNodeObject()).listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File file : files) {
			if (file.isDirectory()) {
				addChild(new FolderNode(this, file));
			}
		}
		for (File file : files) {
			if (!file.isDirectory()) {
				addChild(new FileNode(this, file));
			}
		}
	}
}
