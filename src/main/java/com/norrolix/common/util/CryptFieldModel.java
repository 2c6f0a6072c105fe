package com.norrolix.common.util;

import java.io.Serializable;

/**
 * Holds a secret field, such as a password, of a model in encrypted form only, so the plain
 * text is neither kept in the object nor written when the model is serialized. The plain value
 * goes in through setFieldStr and comes back from getFieldStr.
 */
public class CryptFieldModel implements Serializable {

	private static final long serialVersionUID = -1785460293858163425L;

	/** the value encrypted by StringUtil.encrypt; null for a null value */
	private String cryptFieldStr;

	/**
	 * The plain value.
	 */
	public String getFieldStr() {
		return StringUtil.decrypt(cryptFieldStr);
	}

	/**
	 * Stores the plain value encrypted.
	 */
	public void setFieldStr(String fieldStr) {
		this.cryptFieldStr = StringUtil.encrypt(fieldStr);
	}
}
