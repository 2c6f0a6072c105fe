/*
 * Root of the data-type mapping branch, with no model object of its own. loadChildren adds one
 * DataTypeMappingSourceNode for each source type that the mapping service reports. The node has no
 * menu entries.
 */
package com.norrolix.dts.rcp.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.dts.rcp.service.DataTypeMappingService;

import java.util.Set;

import org.eclipse.jface.action.IAction;

public class DataTypeMappingsNode extends NavigatorTreeNode {

	public DataTypeMappingsNode(ITreeNode parent) {
		super(parent, null);
	}

	@Override
	protected void loadChildren() {
		DataTypeMappingService dataTypeMappingService = DataTypeMappingService.getInstance();
		Set<Integer> dataTypeMappingSourceDbTypes = dataTypeMappingService.getDataTypeMappingSourceDbTypes();
		if (dataTypeMappingSourceDbTypes == null) {
			return;
		}

		// Children follow the returned set's iteration order; a null set means no children at all.
		for (Integer sourceDbType : dataTypeMappingSourceDbTypes) {
			DataTypeMappingSourceNode dataTypeMappingSourceNode = new DataTypeMappingSourceNode(this, sourceDbType);
			addChild(dataTypeMappingSourceNode);
		}
	}

	@Override
	public IAction[] getSingleActions() {
		// With an empty list the inherited getMultiActions finds no DeleteAction and also returns
		// an empty array.
		return new IAction[0];
	}

	@Override
	public String getText() {
		return Messages.getMessage("editor.datatype.title");
	}

}
