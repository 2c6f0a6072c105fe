/*
 * Leaf node for one destination database type under a source type in the data-type mapping branch.
 * It keeps both type codes so code holding the node can address the source-to-destination pair.
 * Its label comes from DataSourceType.getTypeName of the destination code.
 */
package com.norrolix.dts.rcp.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.rcp.view.navigator.tree.action.ExportConfigAction;
import com.norrolix.dts.rcp.view.navigator.tree.action.OpenDataTypeMapAction;
import com.norrolix.dts.resource.image.Images;

import org.eclipse.jface.action.IAction;

public class DataTypeMappingDestNode extends NavigatorTreeNode {

	private int sourceDbType;

	private int destDbType;

	private OpenDataTypeMapAction openDataTypeMapAction = new OpenDataTypeMapAction(this);

	protected ExportConfigAction exportConfigAction = new ExportConfigAction(this);

	public DataTypeMappingDestNode(ITreeNode parent, int sourceDbType, int destDbType) {
		// The destination code is autoboxed to an Integer and stored as the node object.
		super(parent, destDbType);
		this.sourceDbType = sourceDbType;
		this.destDbType = destDbType;
	}

	@Override
	public boolean hasChildren() {
		return false;
	}

	@Override
	public String getText() {
		return DataSourceType.getTypeName(destDbType);
	}

	public String getCollapseImage() {
		return Images.DEST_DB;
	}

	/**
	 * The node object holds only the destination code, so the source code is available only
	 * through this getter.
	 */
	public int getSourceDbType() {
		return sourceDbType;
	}

	public int getDestDbType() {
		return destDbType;
	}

	@Override
	public IAction[] getSingleActions() {
		// The menu has no delete entry, so multi-selection gets an empty action list from the base
		// class.
		return new IAction[] { openDataTypeMapAction, separatorAction, exportConfigAction };
	}

	@Override
	public IAction getDoubleClickAction() {
		return openDataTypeMapAction;
	}

}
