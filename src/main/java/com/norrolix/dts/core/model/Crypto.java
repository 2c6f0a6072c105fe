package com.norrolix.dts.core.model;

/**
 * An encryption engine installed on the DM server (one row of its crypto catalog).
 */
public class Crypto extends BaseModel {

	private static final long serialVersionUID = 4459112708236190921L;

	private int id;

	private String name;

	/**
	 * Path of the engine library on the server.
	 */
	private String path;

	private byte[] hash;

	private String desc;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public byte[] getHash() {
		return hash;
	}

	public void setHash(byte[] hash) {
		this.hash = hash;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	@Override
	public String toString() {
		return name;
	}
}
