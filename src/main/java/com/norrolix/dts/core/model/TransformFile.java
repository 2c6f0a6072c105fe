/*
 * Describes a file taking part in a transfer: its DtsFile, encoding, password, null-string marker
 * and an in-memory document object. copyTo builds the new instance through the overridable
 * create(), so a subclass copies into its own type. The file is copied through DtsFile.copyTo, the
 * strings are passed over as they are, and the document is left out. getDefaultName builds a
 * relative name from catalog, schema and object name, ending with a suffix that subclasses can
 * override.
 */
package com.norrolix.dts.core.model;

import com.norrolix.common.cutil.CStringUtil;

public class TransformFile extends BaseModel implements ICopy {
	private static final long serialVersionUID = 6760928902746332908L;
	private DtsFile file;
	private String encoding;
	/**
	 * Transient, so Java serialization skips it, and copyTo does not carry it over either.
	 */
	transient private Object document;
	private String password;
	private String nullString;

	public Object getDocument() {
		return document;
	}

	public void setDocument(Object document) {
		this.document = document;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public java.lang.String getNullString() {
		return nullString;
	}

	public void setNullString(java.lang.String nullString) {
		this.nullString = nullString;
	}

	public DtsFile getFile() {
		return file;
	}

	public void setFile(DtsFile file) {
		this.file = file;
	}
	
	/**
	 * Appended by getDefaultName and empty here.
	 */
	public String getDefaultFileSuffix() {
		return "";
	}

	public TransformFile copyTo() {
		TransformFile transformFile = create();
		transformFile.setFile(getFile() == null ? null : file.copyTo());
		transformFile.setEncoding(getEncoding());
		transformFile.setNullString(getNullString());
		transformFile.setPassword(getPassword());
		return transformFile;
	}

	/**
	 * Subclasses override this so that copyTo returns their own type.
	 */
	protected TransformFile create() {
		return new TransformFile();
	}


	/**
	 * Creates the DtsFile on first use, so a name can be set before any file exists.
	 */
	public void setDtsFileName(String name) {
		if (file == null)
			file = new DtsFile();
		file.setName(name);
	}
	
	/**
	 * An empty path is ignored and the file is left as it is, possibly still null.
	 */
	public void setDtsFileFullPath(String path, boolean linux) {
		if (CStringUtil.isEmpty(path))
			return;
		if (file == null)
			file = new DtsFile();
		file.setDtsFileFullPath(path, linux);
	}
	
	public String getDtsFileName() {
		if (file == null)
			return "";
		return file.getName();
	}
	
	/**
	 * Example: catalog c, schema s and object t give "c/s/t" plus the suffix, with empty parts
	 * left out. A schema item uses its destination schema as both the schema and the object name,
	 * giving "s/s".
	 */
	public String getDefaultName(BaseItem baseItem) {
		StringBuilder name = new StringBuilder();
		String schema;
		String catalog;
		String objectName;
		if (baseItem.getItemType() == ItemType.SCHEMA) {
			catalog = null;
			schema = baseItem.getDestSchema();
			objectName = baseItem.getDestSchema();
		} else {
			TransformObject object = baseItem.getDestObject();
			catalog = object.getCatalogName();
			schema = object.getSchemaName();
			objectName = object.getName();
		}
		if (CStringUtil.isNotEmpty(catalog))
			name.append(catalog).append("/");
		if (CStringUtil.isNotEmpty(schema))
			name.append(schema).append("/");
		name.append(objectName).append(getDefaultFileSuffix());
		return name.toString();
	}
}
