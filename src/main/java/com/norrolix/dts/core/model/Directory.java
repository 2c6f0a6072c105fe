/*
 * Models a directory object by its name and path, and treats a known path as the sign that its
 * details have been loaded.
 */
package com.norrolix.dts.core.model;

/**
 * 目录对象：名称及其对应的操作系统路径
 */
public class Directory extends TransformObject {

	private static final long serialVersionUID = -1750447913342097755L;

	private String path;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public int getType() {
		return ItemType.DIRECTORY;
	}

	/**
	 * Only the name and path are carried over.
	 */
	@Override
	public TransformObject mappingDestObject() {
		Directory directory = new Directory();
		directory.setName(name);
		directory.setPath(path);
		return directory;
	}

	@Override
	public void clear() {
		// Clearing the path makes isFilled false again until the path is reloaded.
		super.clear();
		setPath(null);
	}

	/**
	 * A directory counts as loaded once its path is known.
	 */
	@Override
	public boolean isFilled() {
		return path != null;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	protected TransformObject create() {
		return new Directory();
	}

	@Override
	public void copyPropertyTo(TransformObject to) {
		// Copies the path on top of what the base class copies, into a target that must be a
		// Directory.
		super.copyPropertyTo(to);
		((Directory) to).setPath(path);
	}
}
