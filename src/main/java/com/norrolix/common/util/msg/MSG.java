package com.norrolix.common.util.msg;

import java.io.Serializable;

/**
 * Base of the messages exchanged with a DTS service over HTTP. The message travels in Java
 * serialized form, so the data must be serializable.
 */
public class MSG implements Serializable {

	private static final long serialVersionUID = 4327081453436853224L;

	/**
	 * The payload.
	 */
	public Object data;

	public MSG(Object data) {
		this.data = data;
	}
}
