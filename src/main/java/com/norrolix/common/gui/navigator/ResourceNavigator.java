package com.norrolix.common.gui.navigator;

import com.norrolix.common.tree.ITreeNode;

import org.eclipse.ui.navigator.CommonNavigator;

/**
 * Navigator view of a tree of resource nodes: the viewer (a ResourceViewer made by
 * createCommonViewerObject) shows the children of the root node given by getRoot.
 */
public abstract class ResourceNavigator extends CommonNavigator {

	/**
	 * The root node; its children are the top level of the view.
	 * 
	 * @return the root node
	 */
	protected abstract ITreeNode getRoot();

	@Override
	protected Object getInitialInput() {
		return getRoot();
	}
}
