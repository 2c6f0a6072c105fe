/*
 * Holds four option values, and copyTo produces an independent copy of them.
 */
package com.norrolix.dts.core.model;

public class FldrOption extends BaseModel implements ICopy {

	private static final long serialVersionUID = 6756761656077471590L;
	private boolean multi;
	private String fldrPara;
	private boolean java;
	private String fldrCtrl;

	public boolean isMulti() {
		return multi;
	}

	public void setMulti(boolean multi) {
		this.multi = multi;
	}

	public String getFldrPara() {
		return fldrPara;
	}

	public void setFldrPara(String fldrPara) {
		this.fldrPara = fldrPara;
	}

	public boolean isJava() {
		return java;
	}

	public void setJava(boolean java) {
		this.java = java;
	}

	public String getFldrCtrl() {
		return fldrCtrl;
	}

	public void setFldrCtrl(String fldrCtrl) {
		this.fldrCtrl = fldrCtrl;
	}

	/**
	 * Builds a new instance field by field; the strings are shared but immutable, so later setter
	 * calls on either object leave the other unchanged.
	 */
	@Override
	public FldrOption copyTo() {
		FldrOption fo = new FldrOption();
		fo.setFldrPara(this.fldrPara);
		fo.setMulti(this.multi);
		fo.setJava(this.java);
		fo.setFldrCtrl(this.fldrCtrl);
		return fo;
	}

}
