/*
 * Holds one distribution entry, made of an expression, a range operator code and a site name;
 * copyTo returns a new instance with all three fields.
 */
package com.norrolix.dts.core.model;

public class MppDistributeEp extends BaseModel implements ICopy {

	private static final long serialVersionUID = -7465371474102417855L;

	public static final int ROPT_LESS_THAN = 0;
	public static final int ROPT_EQL_OR_LESS_THAN = 1;

	private String exp;
	/**
	 * Defaults to ROPT_LESS_THAN (0); ROPT_EQL_OR_LESS_THAN is the only other defined code.
	 */
	private int roptType;
	private String site;

	public String getExp() {
		return exp;
	}

	public void setExp(String exp) {
		this.exp = exp;
	}

	public int getRoptType() {
		return roptType;
	}

	public void setRoptType(int roptType) {
		this.roptType = roptType;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	@Override
	public ICopy copyTo() {
		MppDistributeEp ep = new MppDistributeEp();
		ep.setExp(this.exp);
		ep.setRoptType(this.roptType);
		ep.setSite(this.site);
		return ep;
	}

}
