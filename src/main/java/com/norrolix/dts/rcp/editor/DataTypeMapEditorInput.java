/*
 * Identifies a mapping between a source and a destination database type code and points to
 * "datatype.xml" in the project's directory. The name and the tooltip both join the two type names
 * with "——". Equality and hash code use only that name, so inputs for the same pair of type names
 * are equal even when they come from different projects. The input reports that it does not exist,
 * has no image and no persistable element.
 */
package com.norrolix.dts.rcp.editor;

import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.rcp.model.Project;

import java.io.File;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class DataTypeMapEditorInput implements IEditorInput {

	private int sourceDbType, destDbType;
	private File file;

	public DataTypeMapEditorInput(Project project, int sourceDbType, int destDbType) {
		// Only the project's path is used, for the file; the project itself is not kept.
		this.file = new File(project.getPath(), "datatype.xml");
		this.sourceDbType = sourceDbType;
		this.destDbType = destDbType;

	}

	@SuppressWarnings("rawtypes")
	public Object getAdapter(Class adapter) {
		return null;
	}

	public boolean exists() {
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		return DataSourceType.getTypeName(sourceDbType) + "——" + DataSourceType.getTypeName(destDbType);
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return DataSourceType.getTypeName(sourceDbType) + "——" + DataSourceType.getTypeName(destDbType);
	}

	// 源类型
	public int getSourceDbType() {
		return sourceDbType;
	}

	public int getDestDbType() {
		return destDbType;
	}

	public File getFile() {
		return file;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;

		// Compares the joined type names only, not the file or the raw type codes.
		if (obj instanceof DataTypeMapEditorInput) {
			DataTypeMapEditorInput input = (DataTypeMapEditorInput) obj;
			String thisName = getName();
			if (thisName.equals(input.getName()))
				return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Matches equals by hashing the same joined name.
		return getName().hashCode();
	}
}
