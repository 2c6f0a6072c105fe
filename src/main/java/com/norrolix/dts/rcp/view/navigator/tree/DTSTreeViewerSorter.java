/*
 * Orders navigator nodes by a fixed category rank from sortNo and, within one rank, by their text.
 * Example: a StrategyTemplateNode (5) against a GroupNode (7) gives 5 - 7 = -2, so the strategy
 * template comes first.
 */
package com.norrolix.dts.rcp.view.navigator.tree;

import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.rcp.view.navigator.tree.node.DataConvertTemplateNode;
import com.norrolix.dts.rcp.view.navigator.tree.node.DataTypeMappingsNode;
import com.norrolix.dts.rcp.view.navigator.tree.node.GroupNode;
import com.norrolix.dts.rcp.view.navigator.tree.node.JobsNode;
import com.norrolix.dts.rcp.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.dts.rcp.view.navigator.tree.node.PluginsNode;
import com.norrolix.dts.rcp.view.navigator.tree.node.SchedulesNode;
import com.norrolix.dts.rcp.view.navigator.tree.node.StrategyTemplateNode;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class DTSTreeViewerSorter extends ViewerSorter
{
	@Override
	public int compare(Viewer viewer, Object e1, Object e2) 
	{
		int ret = sortNo(e1) - sortNo(e2);
		
		if (ret == 0)
		{
			// Equal ranks, including two unranked nodes at 99, fall back to comparing display
			// text, which requires both elements to be NavigatorTreeNode.
			return ((NavigatorTreeNode)e1).getText().compareTo(((NavigatorTreeNode)e2).getText());
		}
		else
		{
			return ret;
		}
	}
	
	private int sortNo(Object e)
	{
		if (e == null) return 99;
		
		if (e instanceof PluginsNode)
		{
			PluginType type = ((PluginsNode)e).getPluginType();
			
			// Plugin groups come first, in the order transform, estimate, compare, convert; any
			// other plugin type shares rank 0 with transform.
			switch (type)
			{
			case TRANSFORM:
				return 0;
			case COMPARE:
				return 2;
			case ESTIMATE:
				return 1;
			case CONVERT:
				return 3;
			default:
				return 0;
			}
			
		} if (e instanceof StrategyTemplateNode) {
			return 5;
			
		} if (e instanceof DataConvertTemplateNode) {
			return 6;
			
		} if (e instanceof GroupNode) {
			return 7;
			
		} if (e instanceof DataTypeMappingsNode) {
			return 8;
			
		} if (e instanceof SchedulesNode) {
			return 9;
			
		} if (e instanceof JobsNode) {
			return 10;
		}
		
		// Unlisted node types and null sort last.
		return 99;
	}
}
