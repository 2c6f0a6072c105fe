/*
 * Models a procedure or function: its type code, SQL and function names, external-routine details,
 * parameters, encryption flag and a compatibility script. mappingDestObject builds a target
 * Procedure from a subset of these fields. copyPropertyTo copies all of them after the inherited
 * ones and deep-copies the parameter array, and isFilled reports whether a definition is present.
 */
package com.norrolix.dts.core.model;

public final class Procedure extends TransformObject {

	private static final long serialVersionUID = 5372616340549822122L;

	/**
	 * Codes stored in externalType.
	 */
	public final static int EXTERNAL_TYPE_SHLIB = 1;

	public final static int EXTERNAL_TYPE_JAVA = 2;

	public final static int EXTERNAL_TYPE_DNET = 3;

	public final static int EXTERNAL_TYPE_C = 4;

	/**
	 * 过程类型
	 */
	private int type = ItemType.PROCEDURE;

	private String sqlName;

	private String funName;

	private boolean external;

	private int externalType;

	private String location;

	private Parameter[] params;

	private boolean encrypt;

	private String autoCompatilityTransformScript;

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public boolean isExternal() {
		return external;
	}

	public void setExternal(boolean external) {
		this.external = external;
	}

	public String getSqlName() {
		return sqlName;
	}

	public void setSqlName(String sqlName) {
		this.sqlName = sqlName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getFunName() {
		return funName;
	}

	public void setFunName(String funName) {
		this.funName = funName;
	}

	public Parameter[] getParams() {
		return params;
	}

	public void setParams(Parameter[] params) {
		this.params = params;
	}

	public int getExternalType() {
		return externalType;
	}

	public void setExternalType(int externalType) {
		this.externalType = externalType;
	}

	public boolean isEncrypt() {
		return encrypt;
	}

	public void setEncrypt(boolean encrypt) {
		this.encrypt = encrypt;
	}

	public String getAutoCompatilityTransformScript() {
		return autoCompatilityTransformScript;
	}

	public void setAutoCompatilityTransformScript(String autoCompatilityTransformScript) {
		this.autoCompatilityTransformScript = autoCompatilityTransformScript;
	}

	@Override
	public TransformObject mappingDestObject() {
		// The result carries name, schema, catalog, type, SQL and function names, external
		// settings and location; params, encrypt and the script are left at their defaults.
		Procedure descProc = new Procedure();
		descProc.setName(name);
		descProc.setExternal(external);
		descProc.setFunName(funName);
		descProc.setSqlName(sqlName);
		descProc.setType(type);
		descProc.setExternalType(externalType);
		descProc.setCatalogName(catalogName);
		descProc.setSchemaName(schemaName);
		descProc.setLocation(location);
		return descProc;
	}

	@Override
	public void clear() {
		// Runs the inherited reset first, then drops the function name, SQL name and location; the
		// other fields keep their values.
		super.clear();
		setFunName(null);
		setSqlName(null);
		setLocation(null);
	}

	@Override
	public boolean isFilled() {
		// Filled means getDefinition returned non-null; none of this class's own fields are
		// checked.
		if (getDefinition() != null) {
			return true;
		}
		return false;
	}

	@Override
	protected TransformObject create() {
		return new Procedure();
	}

	@Override
	public void copyPropertyTo(TransformObject to) {
		super.copyPropertyTo(to);
		Procedure procedure = (Procedure) to;
		procedure.setType(type);
		procedure.setSqlName(sqlName);
		procedure.setFunName(funName);
		procedure.setExternal(external);
		procedure.setExternalType(externalType);
		procedure.setLocation(location);
		// Each Parameter is copied by its copyTo into a new array of the same length; when params
		// is null the target's params is left untouched.
		if (params != null) {
			Parameter[] params2 = new Parameter[params.length];
			for (int i = 0; i < params.length; i++) {
				params2[i] = params[i].copyTo();
			}
			procedure.setParams(params2);
		}
		procedure.setEncrypt(encrypt);
		procedure.setAutoCompatilityTransformScript(autoCompatilityTransformScript);
	}
}
