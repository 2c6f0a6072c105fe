/*
 * Supplies tree icons: file nodes get an image chosen for their File, folder nodes one shared
 * folder image, and any other node the image ResourceViewer would give.
 */
package com.norrolix.dts.rcp.view.navigator.tree;

import com.norrolix.common.gui.navigator.ResourceViewer;
import com.norrolix.common.gui.navigator.node.FileNode;
import com.norrolix.common.gui.navigator.node.FolderNode;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.tree.ITreeNode;

import java.io.File;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class DTSTreeViewer extends ResourceViewer 
{
	public DTSTreeViewer(String viewerId, Composite parent, int style) 
	{
		super(viewerId, parent, style);
	}
	
	@Override
	/**
	 * 获取树节点图片
	 * @param treeNode 树节点
	 * @param expand 展开标识
	 * @return
	 */
	public Image getNodeImage(ITreeNode treeNode, boolean expand) 
	{
		// The node object of a FileNode is cast to File, and the expand flag is ignored for both
		// files and folders.
		if (treeNode instanceof FileNode) 
		{
			 //返回文件节点图片
			return ImageFactory.getFileImage((File)treeNode.getNodeObject());
		}
		else if (treeNode instanceof FolderNode)
		{
			 //返回文件夹节点图片
			return ImageFactory.getFolderImage();
		}
         
		return super.getNodeImage(treeNode, expand);
	}

}
