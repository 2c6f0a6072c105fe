/*
 * Branch node for one source database type. loadChildren asks the DataTypeMappingService singleton
 * which destination types are mapped from that source and adds one DataTypeMappingDestNode for
 * each. The label is the source type's name.
 */
package com.norrolix.dts.rcp.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.rcp.service.DataTypeMappingService;
import com.norrolix.dts.resource.image.Images;

import java.util.List;

public class DataTypeMappingSourceNode extends NavigatorTreeNode {

	private int sourceDbType;

	public DataTypeMappingSourceNode(ITreeNode parent, int sourceDbType) {
		super(parent, null);
		this.sourceDbType = sourceDbType;
	}

	@Override
	protected void loadChildren() {
		DataTypeMappingService dataTypeMappingService = DataTypeMappingService.getInstance();

		// Children appear in the order of the returned list; a null result leaves this branch with
		// no children.
		List<Integer> dataTypeMappingDestDbTypes = dataTypeMappingService.getDataTypeMappingDestDbTypes(sourceDbType);
		if (dataTypeMappingDestDbTypes == null) {
			return;
		}
		for (Integer destDbType : dataTypeMappingDestDbTypes) {
			// The source code is passed down so each leaf carries both ends of its mapping.
			DataTypeMappingDestNode dataTypeMappingDestNode = new DataTypeMappingDestNode(this, sourceDbType,
					destDbType);
			addChild(dataTypeMappingDestNode);
		}
	}

	@Override
	public String getText() {
		return DataSourceType.getTypeName(sourceDbType);
	}

	public String getCollapseImage() {
		return Images.SOURCE_DB;
	}

}
