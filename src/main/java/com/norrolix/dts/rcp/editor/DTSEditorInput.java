/*
 * Identifies one plugin of a project by the file "<plugin id>.xml" in the project's directory and
 * exposes its model, project and type-based icon. Equality and hash code use only that file's
 * absolute path, so two inputs for the same directory and plugin id count as the same editor
 * input. The tooltip is an explicitly set text if there is one, otherwise the file path.
 */
package com.norrolix.dts.rcp.editor;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.rcp.model.Plugin;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.resource.image.Images;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IPersistableElement;

public class DTSEditorInput implements IPathEditorInput {
	private Project project;
	private Plugin model;
	private File file;
	private IPath path;
	private String tooltip;

	public DTSEditorInput(Project project, Plugin model) {
		this.project = project;
		this.model = model;
		// The file and path are fixed at construction; later changes to the project's path or the
		// plugin's id do not move them.
		this.file = new File(project.getPath(), model.getId() + ".xml");
		path = new Path(file.getAbsolutePath());
	}

	/**
	 * Always reports that the input exists, whether or not the file is on disk.
	 */
	public boolean exists() {
		return true;
	}

	public ImageDescriptor getImageDescriptor() {
		if (model.getType() == PluginType.COMPARE) {
			return ImageFactory.getImageDescriptor(Images.COMPARE);
		} else if (model.getType() == PluginType.ESTIMATE) {
			return ImageFactory.getImageDescriptor(Images.ESTIMATE);
		} else if (model.getType() == PluginType.CONVERT) {
			return ImageFactory.getImageDescriptor(Images.CONVERT);
		}
		// Any type other than the three above falls back to the transform icon.
		return ImageFactory.getImageDescriptor(Images.TRANSFORM);

	}

	public String getName() {
		return model.getName();
	}

	// 插件 Id
	public long getPluginId() {
		return model.getId();
	}

	// 项目 名称
	public String getProjectName() {
		return project.getName();
	}

	// 项目Id
	public long getProjectId() {
		return project.getId();
	}

	// 最大保存记录
	public int getMaxSaveHistoryCount() {
		return model.getMaxSaveHistoryCount();
	}

	public Plugin getModel() {
		return model;
	}

	public String getToolTipText() {
		// A tooltip set through setToolTipText takes precedence; setting it back to null restores
		// the path-based tooltip.
		if (tooltip != null)
			return tooltip;
		try {
			return file.getCanonicalPath();
		} catch (IOException e) {
			// getCanonicalPath can throw an IOException while resolving the path; in that case the
			// absolute path is used instead.
			return file.getAbsolutePath();
		}
	}

	public void setToolTipText(String tooltip) {
		this.tooltip = tooltip;
	}

	public IPersistableElement getPersistable() {
		// Returning null means the workbench cannot persist this input, so the editor is not
		// restored on restart.
		return null;
	}

	@SuppressWarnings("rawtypes")
	public Object getAdapter(Class adapter) {
		if (adapter == File.class)
			return file;
		if (adapter == Plugin.class)
			return model;
		if (adapter == Project.class)
			return project;
		// Requests for other types are passed to the platform's adapter manager.
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	public IPath getPath() {
		return path;
	}

	@Override
	public int hashCode() {
		// Uses the same path as equals, so equal inputs get equal hash codes.
		return path.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;

		if (!(obj instanceof DTSEditorInput))
			return false;

		DTSEditorInput other = (DTSEditorInput) obj;
		return path.equals(other.path);
	}
}
