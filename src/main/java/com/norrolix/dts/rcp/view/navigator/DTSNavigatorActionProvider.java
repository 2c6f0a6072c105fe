/*
 * Builds the context menu from the actions the selected nodes offer, and binds the copy, paste,
 * delete, rename, refresh and open keys to whichever of those actions the menu contains.
 * fillActionBars clears those keys and then calls fillContextMenu. Its addActions walks the action
 * list, recursing into submenus, and re-adds a key with a registration in actionRegistry when it
 * meets a matching action type. Only after that does it call super.fillActionBars. The menu
 * depends on the selection: one node, several nodes of one class under one parent, or the root
 * when nothing is selected.
 */
package com.norrolix.dts.rcp.view.navigator;

import com.norrolix.common.gui.action.MenuAction;
import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.gui.navigator.action.ResourceActionProvider;
import com.norrolix.common.gui.navigator.node.ResourceNode;
import com.norrolix.common.gui.tree.IActionFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.dts.rcp.view.navigator.tree.action.CopyFileAction;
import com.norrolix.dts.rcp.view.navigator.tree.action.DeleteAction;
import com.norrolix.dts.rcp.view.navigator.tree.action.OpenFileAction;
import com.norrolix.dts.rcp.view.navigator.tree.action.PasteFileAction;
import com.norrolix.dts.rcp.view.navigator.tree.action.RefreshAction;
import com.norrolix.dts.rcp.view.navigator.tree.action.RenameAction;
import com.norrolix.dts.rcp.view.navigator.tree.node.PluginNode;

import java.util.HashSet;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IActionBars;

public class DTSNavigatorActionProvider extends ResourceActionProvider
{
	/**
	 * Registered under the navigator open key in buildActions; that key is added to
	 * globalActionKeys only while a single PluginNode is selected.
	 */
	private OpenFileAction openFileAction;
	
	@Override
	protected void buildActions() 
	{
		openFileAction = new OpenFileAction();
		
		actionRegistry.registerAction("org.eclipse.ui.navigator.Open", openFileAction);
	}
	
	@Override
	protected void declareGlobalActionKeys() 
	{
		globalActionKeys.add("org.eclipse.ui.edit.copy");
		globalActionKeys.add("org.eclipse.ui.edit.paste");
		globalActionKeys.add("org.eclipse.ui.edit.delete");
		globalActionKeys.add("org.eclipse.ui.edit.rename");
		globalActionKeys.add("org.eclipse.ui.file.refresh");
	}
	
	@Override
	public void fillActionBars(IActionBars actionBars) 
	{
		// Clearing first means a key survives only if the current selection's menu re-adds it
		// below, so keys from an earlier selection do not linger.
		globalActionKeys.remove("org.eclipse.ui.navigator.Open");
		globalActionKeys.remove("org.eclipse.ui.edit.copy");
		globalActionKeys.remove("org.eclipse.ui.edit.paste");
		globalActionKeys.remove("org.eclipse.ui.edit.delete");
		globalActionKeys.remove("org.eclipse.ui.edit.rename");
		globalActionKeys.remove("org.eclipse.ui.file.refresh");
		
		fillContextMenu(actionBars.getMenuManager());
		
		super.fillActionBars(actionBars);
	}
	
	@Override
	public void fillContextMenu(IMenuManager menu) 
	{
		// The menu is rebuilt from scratch on every call.
		menu.removeAll();
		
		StructuredSelection selection = (StructuredSelection)getSelection();
		
		if (selection.size() == 1)
		{
			ResourceNode treeNode = (ResourceNode)selection.getFirstElement();
			
			IAction[] singleActions = treeNode.getSingleActions();
			
			addActions(menu, singleActions);

			//插件节点时登记打开动作键
			if (treeNode instanceof PluginNode)
			{
				if (!globalActionKeys.contains("org.eclipse.ui.navigator.Open"))
				{
					globalActionKeys.add("org.eclipse.ui.navigator.Open");
				}
			}
		}
		else if (selection.size() > 1)
		{
			IAction[] multiActions = getMultiSelectionActions(selection);
			
			addActions(menu, multiActions);
		}
		else
		{
			// With an empty selection, the menu shows the single-node actions of the viewer's
			// root.
			IAction[] rootActions = ((ResourceNode)getResourceViewer().getRoot()).getSingleActions();
			
			addActions(menu, rootActions);
		}
	}

	private void addActions(IMenuManager menu, IAction[] actions)
	{
		// A node may return null for its action list; that adds nothing.
		if (actions == null) return;
		
		for (IAction action : actions)
		{
			if (action instanceof SeparatorAction)
			{
				menu.add(((SeparatorAction)action).getSeparator());
			}
			else if (action instanceof MenuAction)
			{
				MenuManager subMenuManager = new MenuManager(action.getText());
				
				IAction[] subActionList = ((MenuAction)action).getActions();
				
				// Submenu actions go through the same pass, so a delete or copy action inside a
				// submenu also claims its key.
				addActions(subMenuManager, subActionList);
				
				menu.add(subMenuManager);
			}
			else
			{
				menu.add(action);
				
				if (action instanceof DeleteAction)
				{
					// Only the first matching action after the key was cleared is registered;
					// later actions of the same type are added to the menu but not bound to the
					// key.
					if (!globalActionKeys.contains("org.eclipse.ui.edit.delete"))
					{
						globalActionKeys.add("org.eclipse.ui.edit.delete");
						
						actionRegistry.registerAction("org.eclipse.ui.edit.delete", action);
					}
				}
				else if (action instanceof CopyFileAction)
				{
					if (!globalActionKeys.contains("org.eclipse.ui.edit.copy"))
					{
						globalActionKeys.add("org.eclipse.ui.edit.copy");
						
						actionRegistry.registerAction("org.eclipse.ui.edit.copy", action);
					}
				}
				else if (action instanceof PasteFileAction)
				{
					// checkEnable runs for every paste action added, whether or not the key was
					// already bound.
					if (!globalActionKeys.contains("org.eclipse.ui.edit.paste"))
					{
						globalActionKeys.add("org.eclipse.ui.edit.paste");
						
						actionRegistry.registerAction("org.eclipse.ui.edit.paste", action);
					}
					
					((PasteFileAction)action).checkEnable();
				}
				else if (action instanceof RenameAction)
				{
					if (!globalActionKeys.contains("org.eclipse.ui.edit.rename"))
					{
						globalActionKeys.add("org.eclipse.ui.edit.rename");
						
						actionRegistry.registerAction("org.eclipse.ui.edit.rename", action);
					}
				}
				else if (action instanceof RefreshAction)
				{
					if (!globalActionKeys.contains("org.eclipse.ui.file.refresh"))
					{
						globalActionKeys.add("org.eclipse.ui.file.refresh");
						
						actionRegistry.registerAction("org.eclipse.ui.file.refresh", action);
					}
				}
			}
		}
	}
	
	/**
	 * 获取多选模式下右键菜单Action<br>
	 * 多选下，所有类型必须相同，且Parent必须相同，否则返回空
	 * @param selection
	 * @return
	 */
	protected IAction[] getMultiSelectionActions(StructuredSelection selection) 
	{
		// Example: two FileNodes under the same folder give one class and one parent, so the first
		// node's multi actions are used; a FileNode plus a FolderNode give two classes and an
		// empty array.
		HashSet<Class<?>> classes = new HashSet<Class<?>>();
		HashSet<ITreeNode> parentNodes = new HashSet<ITreeNode>();
		
		Object[] sels = selection.toArray();
		
		for (Object sel : sels)
		{
			classes.add(sel.getClass());
			
			parentNodes.add(((ITreeNode)sel).getParent());
		}
		
		if (classes.size() > 1 || parentNodes.size() > 1)
		{
			return new Action[0];
		}
		
		// Callers reach this only with more than one element, so sels[0] exists; nodes that are
		// not IActionFactory yield no actions.
		if (sels[0] instanceof IActionFactory)
		{
			return ((IActionFactory)sels[0]).getMultiActions();
		}
		
		return new IAction[0];
	}
	
}
