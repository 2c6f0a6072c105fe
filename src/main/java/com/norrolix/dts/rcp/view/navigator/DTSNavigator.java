/*
 * Shows a tree of projects, backed by one root node shared through Globals, and adds a toolbar and
 * double-click handling to that tree. createCommonViewerObject builds the DTSTreeViewer, hands it
 * to the root node and adds toolbar actions bound to that root. createPartControl then restores
 * the expansion and selection saved in the Globals maps, and a dispose listener writes them back
 * when the parent composite goes away. Every Globals map here is read and written under the same
 * key, "com.norrolix.dts", which ties saving and restoring together.
 */
package com.norrolix.dts.rcp.view.navigator;

import com.norrolix.common.gui.navigator.ResourceNavigator;
import com.norrolix.common.gui.navigator.action.ResourceActionProvider;
import com.norrolix.common.gui.navigator.node.ResourceNode;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.dts.rcp.view.navigator.tree.DTSTreeViewer;
import com.norrolix.dts.rcp.view.navigator.tree.action.ExpProjectAction;
import com.norrolix.dts.rcp.view.navigator.tree.action.ImpProjectAction;
import com.norrolix.dts.rcp.view.navigator.tree.action.NewProjectAction;
import com.norrolix.dts.rcp.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.dts.rcp.view.navigator.tree.node.ProjectsNode;
import com.norrolix.tool.Globals;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.navigator.CommonViewer;

/**
 * 视图：逻辑资源管理器
 */
public class DTSNavigator extends ResourceNavigator 
{
	public static final String ID = "com.norrolix.dts.rcp.view.navigator.DTSNavigator";
	
	/**
	 * Assigned once in the static block below, so all view instances share it.
	 */
	private final static ProjectsNode rootNode;
	
	/**
	 * The root node is created once and kept in Globals.rooNodeMap under "com.norrolix.dts", so
	 * every instance of this view shows the same node objects. The expanded and selected elements
	 * saved at dispose can therefore be matched again when the view reopens.
	 */
	static
	{
		// The put happens only when nothing is stored under this key yet, so an existing node is
		// kept rather than replaced.
		if (Globals.rooNodeMap.get("com.norrolix.dts") == null)
		{
			Globals.rooNodeMap.put("com.norrolix.dts", 
					new ProjectsNode(null, com.norrolix.dts.Globals.getProjectRootDirPath()));
		}
		
		rootNode = (ProjectsNode)Globals.rooNodeMap.get("com.norrolix.dts");
	}
	
	@Override
	protected ITreeNode getRoot() 
	{
		return rootNode;
	}

	/**
	 * The actions reached by their keys (open, configure, delete) find the tree through
	 * getAdapter(Viewer.class).
	 */
	@Override
	public <T> T getAdapter(Class<T> adapter)
	{
		if (adapter == Viewer.class)
		{
			return adapter.cast(getCommonViewer());
		}
		return super.getAdapter(adapter);
	}

	@Override
	protected CommonViewer createCommonViewerObject(Composite aParent) 
	{
		final DTSTreeViewer treeViewer = new DTSTreeViewer(getViewSite().getId(), aParent, 
                SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		
        // Each new viewer replaces the tree held by the shared root node, so the root refers to
        // the tree of the most recently created view.
        rootNode.setTree(treeViewer);
        
		//树上下文菜单
        ResourceActionProvider actionProvider = new ResourceActionProvider();
		actionProvider.init((IViewSite) getSite());
		
		IActionBars actionBars = ((IViewSite)getSite()).getActionBars();
        IToolBarManager toolbar = actionBars.getToolBarManager();
        
        // The new, import and export actions all receive the shared root node, with the separator
        // between new and the import/export pair.
        toolbar.add(new NewProjectAction(rootNode));
        toolbar.add(new Separator());
        toolbar.add(new ImpProjectAction(rootNode));
        toolbar.add(new ExpProjectAction(rootNode));
        
		//双击树节点
		treeViewer.addDoubleClickListener(new IDoubleClickListener()
		{
			@Override
			public void doubleClick(DoubleClickEvent event) 
			{
				// Only the first selected element is acted on, and an empty selection does
				// nothing. The cast to ResourceNode comes before the type check, so elements are
				// expected to be resource nodes.
				StructuredSelection selection = (StructuredSelection)treeViewer.getSelection();
				
				if (selection.size() > 0)
				{
					ResourceNode treeNode = (ResourceNode)selection.getFirstElement();
					
					// Nodes that are not NavigatorTreeNode, or that return no double-click action,
					// are ignored.
					if (treeNode instanceof NavigatorTreeNode)
					{
						IAction doubleClickAction = ((NavigatorTreeNode)treeNode).getDoubleClickAction();
						
						if (doubleClickAction != null)
						{
							doubleClickAction.run();
						}
					}
				}
			}
		});
		
		return treeViewer;
	}
	
	@Override
	public void createPartControl(Composite aParent) 
	{
		super.createPartControl(aParent);
		
		// Runs after super.createPartControl because the common viewer must exist before elements
		// can be expanded or selected.
		restoreState();
		
		aParent.addDisposeListener(new DisposeListener()
		{
			@Override
			public void widgetDisposed(DisposeEvent e) 
			{
				// The value under this key in restoreCountMap is reset to 0 whenever the parent is
				// disposed.
				Globals.restoreCountMap.put("com.norrolix.dts", 0);
				
				// If the viewer is missing at dispose time, nothing is saved and the earlier saved
				// state stays in the maps.
				if (DTSNavigator.this.getCommonViewer() != null)
				{
					Globals.expandElementsMap.put("com.norrolix.dts", 
							DTSNavigator.this.getCommonViewer().getExpandedElements());
					
					Globals.selectElementsMap.put("com.norrolix.dts", 
						((IStructuredSelection)DTSNavigator.this.getCommonViewer().getSelection()).toArray());
				}
			}
		});
	}

	/**
	 * 恢复树展开/选定树节点
	 */
	private void restoreState()
	{
		// Each part is restored only if something was saved under the key, so the first opening
		// leaves the tree in its default state.
		if (Globals.expandElementsMap.get("com.norrolix.dts") != null)
		{
			getCommonViewer().setExpandedElements(
					(Object[])Globals.expandElementsMap.get("com.norrolix.dts"));
		}
		
		if (Globals.selectElementsMap.get("com.norrolix.dts") != null)
		{
			getCommonViewer().setSelection(
					new StructuredSelection((Object[])Globals.selectElementsMap.get("com.norrolix.dts")));
		}
	}
}
