/*
 * Describes one table column: name and type, size, default value, nullability, identity settings,
 * expression and masking settings, encryption and hash settings, and several flags. equals
 * compares only the column name. copyTo builds a new Column by passing every field through its
 * setter. setExpressionInfo pulls only the expression and masking settings from another column.
 * encColStoragePwd is read and written only as a string through its CryptFieldModel.
 */
package com.norrolix.dts.core.model;

import com.norrolix.common.util.CryptFieldModel;

import java.io.Serializable;

public class Column implements Serializable, ICopy {

	private static final long serialVersionUID = 5972336474797786727L;

	private String columnName;
	private String columnTypeName;
	private int columnType;
	private int precision;
	private int scale;
	private String defaultValue;
	private boolean nullable;
	private boolean isIdentity;
	/**
	 * Both default to Long.MIN_VALUE until set. The getters unbox them to long, and the setters
	 * box the value again.
	 */
	private Long seed = Long.MIN_VALUE;
	private Long increment = Long.MIN_VALUE;
	private boolean isDesc = false;
	private String expression;
	private boolean databaseExpr;

	private boolean isDynDataMask;

	private String loadFunJarName;

	private String policyFun;

	private String dynMaskFun;

	/**
	 * Encryption settings: crypto and cipher ids, their names and a type char. Until set they are
	 * 0, null or the zero char.
	 */
	private int enc_crypto_id;

	private int enc_cipher_id;

	private String enc_crypto_name;

	private String enc_cipher_name;

	private char enc_type;

	/**
	 * Hash settings with the same shape and defaults as the encryption group above.
	 */
	private int hash_crypto_id;

	private int hash_cipher_id;

	private String hash_crypto_name;

	private String hash_cipher_name;

	private char hash_type;

	/**
	 * Kept as a plain String and copied as is, unlike encColStoragePwd, which goes through
	 * CryptFieldModel.
	 */
	private String password;

	/**
	 * -1 until setColumnIndex is called.
	 */
	private int columnIndex = -1;

	private boolean compressed = false;

	private boolean invisible = false;

	private boolean virtual = false;

	/**
	 * Values for geoColumnType, which stays -1 until set.
	 */
	public static final int GEO_WKB = 1;
	public static final int GEO_SRID = 2;
	private int geoColumnType = -1;
	private String geoColumnTypeName;

	private String encUserLst;

	/**
	 * The getter reads getFieldStr(), and copyTo hands getFieldStr() to the copy's setter.
	 */
	private CryptFieldModel encColStoragePwd = new CryptFieldModel();
	private boolean wrappedEncColStoragePwd;

	private boolean isChar;
	private boolean isAutoIncrement = false;
	private boolean isCompareColumn = false;
	private boolean forceJsonCheck = false;
	private boolean isPk;
	private String extra;
	private boolean onUpdateNow = false;

	public boolean isAutoIncrement() {
		return isAutoIncrement;
	}

	public void setAutoIncrement(boolean isAutoIncrement) {
		this.isAutoIncrement = isAutoIncrement;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getColumnTypeName() {
		return columnTypeName;
	}

	public void setColumnTypeName(String columnTypeName) {
		this.columnTypeName = columnTypeName;
	}

	public int getColumnType() {
		return columnType;
	}

	public void setColumnType(int columnType) {
		this.columnType = columnType;
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * Leading and trailing whitespace is trimmed, so " 0 " is stored as "0"; null is stored as
	 * null.
	 */
	public void setDefaultValue(String defaultValue) {
		if (defaultValue != null) {
			this.defaultValue = defaultValue.trim();
		} else {
			this.defaultValue = defaultValue;
		}
	}

	public boolean isNullable() {
		return nullable;
	}

	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}

	public boolean isIdentity() {
		return isIdentity;
	}

	public void setIdentity(boolean isIdentity) {
		this.isIdentity = isIdentity;
	}

	public long getSeed() {
		return seed;
	}

	public void setSeed(long seed) {
		this.seed = seed;
	}

	public long getIncrement() {
		return increment;
	}

	public void setIncrement(long increment) {
		this.increment = increment;
	}

	public boolean isDesc() {
		return isDesc;
	}

	public void setDesc(boolean isDesc) {
		this.isDesc = isDesc;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public boolean isDatabaseExpr() {
		return databaseExpr;
	}

	public void setDatabaseExpr(boolean databaseExpr) {
		this.databaseExpr = databaseExpr;
	}

	public int getEnc_cipher_id() {
		return enc_cipher_id;
	}

	public void setEnc_cipher_id(int enc_cipher_id) {
		this.enc_cipher_id = enc_cipher_id;
	}

	public String getEnc_cipher_name() {
		return enc_cipher_name;
	}

	public void setEnc_cipher_name(String enc_cipher_name) {
		this.enc_cipher_name = enc_cipher_name;
	}

	public int getEnc_crypto_id() {
		return enc_crypto_id;
	}

	public void setEnc_crypto_id(int enc_crypto_id) {
		this.enc_crypto_id = enc_crypto_id;
	}

	public String getEnc_crypto_name() {
		return enc_crypto_name;
	}

	public void setEnc_crypto_name(String enc_crypto_name) {
		this.enc_crypto_name = enc_crypto_name;
	}

	public char getEnc_type() {
		return enc_type;
	}

	public void setEnc_type(char enc_type) {
		this.enc_type = enc_type;
	}

	public int getHash_cipher_id() {
		return hash_cipher_id;
	}

	public void setHash_cipher_id(int hash_cipher_id) {
		this.hash_cipher_id = hash_cipher_id;
	}

	public String getHash_cipher_name() {
		return hash_cipher_name;
	}

	public void setHash_cipher_name(String hash_cipher_name) {
		this.hash_cipher_name = hash_cipher_name;
	}

	public int getHash_crypto_id() {
		return hash_crypto_id;
	}

	public void setHash_crypto_id(int hash_crypto_id) {
		this.hash_crypto_id = hash_crypto_id;
	}

	public String getHash_crypto_name() {
		return hash_crypto_name;
	}

	public void setHash_crypto_name(String hash_crypto_name) {
		this.hash_crypto_name = hash_crypto_name;
	}

	public char getHash_type() {
		return hash_type;
	}

	public void setHash_type(char hash_type) {
		this.hash_type = hash_type;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	public boolean isCompressed() {
		return compressed;
	}

	public void setCompressed(boolean compressed) {
		this.compressed = compressed;
	}

	public boolean isInvisible() {
		return invisible;
	}

	public void setInvisible(boolean invisible) {
		this.invisible = invisible;
	}

	public boolean isVirtual() {
		return virtual;
	}

	public void setVirtual(boolean virtual) {
		this.virtual = virtual;
	}

	public int getGeoColumnType() {
		return geoColumnType;
	}

	public void setGeoColumnType(int geoColumnType) {
		this.geoColumnType = geoColumnType;
	}

	public String getGeoColumnTypeName() {
		return geoColumnTypeName;
	}

	public void setGeoColumnTypeName(String geoColumnTypeName) {
		this.geoColumnTypeName = geoColumnTypeName;
	}

	public String getEncUserLst() {
		return encUserLst;
	}

	public void setEncUserLst(String encUserLst) {
		this.encUserLst = encUserLst;
	}

	/**
	 * Reads the stored string from the CryptFieldModel rather than returning the model itself.
	 */
	public String getEncColStoragePwd() {
		return encColStoragePwd.getFieldStr();
	}

	/**
	 * Writes into the existing CryptFieldModel instead of replacing it.
	 */
	public void setEncColStoragePwd(String encColStoragePwd) {
		this.encColStoragePwd.setFieldStr(encColStoragePwd);
	}

	public boolean isWrappedEncColStoragePwd() {
		return wrappedEncColStoragePwd;
	}

	public void setWrappedEncColStoragePwd(boolean wrappedEncColStoragePwd) {
		this.wrappedEncColStoragePwd = wrappedEncColStoragePwd;
	}

	/**
	 * Two columns are equal when their names are equal, with two null names counting as equal.
	 * Type, size, flags and every other field are ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class match, so an instance of a subclass never equals a plain Column with the
		// same name.
		if (getClass() != obj.getClass()) {
			return false;
		}
		Column other = (Column) obj;
		if (columnName == null) {
			if (other.columnName != null) {
				return false;
			}
		} else if (!columnName.equals(other.columnName)) {
			return false;
		}
		return true;
	}

	/**
	 * Copies each field through its setter. Strings and boxed values are shared, since they are
	 * immutable, while the copy keeps its own CryptFieldModel.
	 */
	@Override
	public Column copyTo() {
		Column column = new Column();
		column.setColumnName(columnName);
		column.setColumnTypeName(columnTypeName);
		column.setColumnType(columnType);
		column.setPrecision(precision);
		column.setScale(scale);
		// Passing through setDefaultValue trims again, which leaves an already trimmed value
		// unchanged.
		column.setDefaultValue(defaultValue);
		column.setNullable(nullable);
		column.setIdentity(isIdentity);
		// seed and increment are unboxed here; they start at Long.MIN_VALUE and only setters that
		// take a long assign them, so neither is null.
		column.setSeed(seed);
		column.setIncrement(increment);
		column.setDesc(isDesc);
		column.setExpression(expression);
		column.setDatabaseExpr(databaseExpr);
		column.setDynDataMask(isDynDataMask);
		column.setPolicyFun(policyFun);
		column.setDynMaskFun(dynMaskFun);
		column.setLoadFunJarName(loadFunJarName);
		column.setEnc_crypto_id(enc_crypto_id);
		column.setEnc_cipher_id(enc_cipher_id);
		column.setEnc_crypto_name(enc_crypto_name);
		column.setEnc_cipher_name(enc_cipher_name);
		column.setEnc_type(enc_type);
		column.setHash_crypto_id(hash_crypto_id);
		column.setHash_cipher_id(hash_cipher_id);
		column.setHash_crypto_name(hash_crypto_name);
		column.setHash_cipher_name(hash_cipher_name);
		column.setHash_type(hash_type);
		column.setPassword(password);
		column.setColumnIndex(columnIndex);
		column.setCompressed(compressed);
		column.setInvisible(invisible);
		column.setVirtual(virtual);
		column.setGeoColumnType(geoColumnType);
		column.setGeoColumnTypeName(geoColumnTypeName);
		column.setEncUserLst(encUserLst);
		// Hands over only the stored string, so later changes to either column's CryptFieldModel
		// do not reach the other.
		column.setEncColStoragePwd(encColStoragePwd.getFieldStr());
		column.setWrappedEncColStoragePwd(wrappedEncColStoragePwd);
		column.setChar(isChar);
		column.setColumnType(columnType);
		column.setAutoIncrement(isAutoIncrement);
		column.setExtra(extra);
		column.setOnUpdateNow(onUpdateNow);
		column.setPk(isPk);
		column.setCompareColumn(isCompareColumn);
		column.setForceJsonCheck(forceJsonCheck);
		return column;
	}

	public boolean isChar() {
		return isChar;
	}

	public void setChar(boolean isChar) {
		this.isChar = isChar;
	}

	public boolean isCompareColumn() {
		return isCompareColumn;
	}

	public void setCompareColumn(boolean isCompareColumn) {
		this.isCompareColumn = isCompareColumn;
	}

	public boolean isForceJsonCheck() {
		return forceJsonCheck;
	}

	public void setForceJsonCheck(boolean forceJsonCheck) {
		this.forceJsonCheck = forceJsonCheck;
	}

	public boolean isPk() {
		return isPk;
	}

	public void setPk(boolean isPk) {
		this.isPk = isPk;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public boolean isOnUpdateNow() {
		return onUpdateNow;
	}

	public void setOnUpdateNow(boolean onUpdateNow) {
		this.onUpdateNow = onUpdateNow;
	}

	public boolean isDynDataMask() {
		return isDynDataMask;
	}

	public void setDynDataMask(boolean isDynDataMask) {
		this.isDynDataMask = isDynDataMask;
	}

	public String getPolicyFun() {
		return policyFun;
	}

	public void setPolicyFun(String policyFun) {
		this.policyFun = policyFun;
	}

	public String getDynMaskFun() {
		return dynMaskFun;
	}

	public void setDynMaskFun(String dynMaskFun) {
		this.dynMaskFun = dynMaskFun;
	}

	public String getLoadFunJarName() {
		return loadFunJarName;
	}

	public void setLoadFunJarName(String loadFunJarName) {
		this.loadFunJarName = loadFunJarName;
	}

	/**
	 * Overwrites this column's expression, database-expression flag and masking settings with
	 * those of destColumn. Name, type and encryption fields are left alone. destColumn must not be
	 * null.
	 */
	public void setExpressionInfo(Column destColumn) {
		this.setExpression(destColumn.getExpression());
		this.setDatabaseExpr(destColumn.isDatabaseExpr());
		this.setDynDataMask(destColumn.isDynDataMask());
		this.setPolicyFun(destColumn.getPolicyFun());
		this.setDynMaskFun(destColumn.getDynMaskFun());
		this.setLoadFunJarName(destColumn.getLoadFunJarName());
	}

}
