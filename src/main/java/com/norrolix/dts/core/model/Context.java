/*
 * Describes a context as a transform object that also records a target object's schema and name.
 * mappingDestObject builds the destination counterpart from the same name, object name and schema.
 * clear resets these, and isFilled reports the context ready once an object name is set.
 */
package com.norrolix.dts.core.model;

public class Context extends TransformObject {

	private static final long serialVersionUID = 5991984033202971300L;

	private String objSchemaName;

	private String objName;

	public String getObjSchemaName() {
		return objSchemaName;
	}

	public void setObjSchemaName(String objSchemaName) {
		this.objSchemaName = objSchemaName;
	}

	public String getObjName() {
		return objName;
	}

	public void setObjName(String objName) {
		this.objName = objName;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public TransformObject mappingDestObject() {
		Context destContext = new Context();
		destContext.setName(name);
		destContext.setObjName(objName);
		destContext.setObjSchemaName(objSchemaName);
		return destContext;
	}

	@Override
	public void clear() {
		super.clear();
		setObjName(null);
		setObjSchemaName(null);
	}

	@Override
	public boolean isFilled() {
		if (objName != null) {
			return true;
		}
		return false;
	}

	@Override
	public int getType() {
		return ItemType.CONTEXT;
	}

	@Override
	protected TransformObject create() {
		return new Context();
	}

	@Override
	public void copyPropertyTo(TransformObject to) {
		super.copyPropertyTo(to);
		// The cast expects a Context; any other TransformObject throws ClassCastException.
		Context context = (Context) to;
		context.setObjSchemaName(objSchemaName);
		context.setObjName(objName);
	}
}
