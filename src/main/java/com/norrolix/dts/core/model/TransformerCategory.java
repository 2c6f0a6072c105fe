/*
 * A named category with an export flag, both fixed at construction; toString returns the name,
 * which is null after the no-argument constructor.
 */
package com.norrolix.dts.core.model;

public class TransformerCategory extends BaseModel {
	private String name;
	private boolean export;

	public TransformerCategory() {
	}

	public TransformerCategory(String name, boolean export) {
		this.name = name;
		this.export = export;
	}

	public boolean isExport() {
		return export;
	}

	public String getName() {
		return name;
	}

	 @Override
	public String toString() {
		return getName();
	}

	 

}
