package com.norrolix.dts.core.model;

/**
 * An encryption algorithm the DM server offers (one row of its cipher catalog). Column encryption,
 * table space and user settings choose one by name.
 */
public class Cipher extends BaseModel {

	private static final long serialVersionUID = -4217690433417786350L;

	private int id;

	private String name;

	/**
	 * Algorithm type: block cipher, stream cipher or hash, as the server numbers them.
	 */
	private int type;

	private int crypto_id;

	private int inner_id;

	private int block_size;

	private int key_size;

	private int hash_size;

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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCrypto_id() {
		return crypto_id;
	}

	public void setCrypto_id(int crypto_id) {
		this.crypto_id = crypto_id;
	}

	public int getInner_id() {
		return inner_id;
	}

	public void setInner_id(int inner_id) {
		this.inner_id = inner_id;
	}

	public int getBlock_size() {
		return block_size;
	}

	public void setBlock_size(int block_size) {
		this.block_size = block_size;
	}

	public int getKey_size() {
		return key_size;
	}

	public void setKey_size(int key_size) {
		this.key_size = key_size;
	}

	public int getHash_size() {
		return hash_size;
	}

	public void setHash_size(int hash_size) {
		this.hash_size = hash_size;
	}

	@Override
	public String toString() {
		return name;
	}
}
