/*
 * Holds the definition of an MView as a TransformObject: its column text, subquery, build, query
 * and refresh option codes, refresh flags, sexp and nexp values, compression settings, comment,
 * storage options and unique and non-unique index arrays. The integer option fields take the
 * class's BUILD_OPT_, QUERY_OPT_, REFRESH_OPT_ and COMPRESS_OPTION_ codes. mappingDestObject
 * builds a new MView from a subset of these fields, while copyPropertyTo copies all of them onto
 * an existing MView and deep-copies storage options and indexes. isFilled depends only on whether
 * a subquery is set.
 */
package com.norrolix.dts.core.model;

public class MView extends TransformObject {

	private static final long serialVersionUID = 4869243968286146426L;

	/**
	 * Codes for buildOpt, queryOpt and refreshOpt; 0 is the DEFAULT in each group and matches the
	 * field initializers, and getBuildOptStr turns only the three build codes into text.
	 */
	public static final int BUILD_OPT_DEFAULT = 0;
	public static final int BUILD_OPT_IMMEDIATE = 1;
	public static final int BUILD_OPT_DEFERRED = 2;

	public static final int QUERY_OPT_DEFAULT = 0;
	public static final int QUERY_OPT_ENABLE_QRW = 1;
	public static final int QUERY_OPT_DISABLE_QRW = 2;

	public static final int REFRESH_OPT_DEFAULT = 0;
	public static final int REFRESH_OPT_REFRESH = 1;
	public static final int REFRESH_OPT_NEVER_REFRESH = 2;

	/**
	 * Codes for compressOption, which starts at COMPRESS_OPTION_DEFAULT; the class stores the code
	 * and compressColumnList side by side without checking one against the other.
	 */
	public static final int COMPRESS_OPTION_DEFAULT = 0;
	public static final int COMPRESS_OPTION_COMPRESS = 1;
	public static final int COMPRESS_OPTION_COMPRESS_COLUMN = 2;
	public static final int COMPRESS_OPTION_COMPRESS_OTHER_COLUMN = 3;

	private int compressOption = COMPRESS_OPTION_DEFAULT;
	private String compressColumnList;

	private String column;
	private String subquery;

	private int buildOpt = BUILD_OPT_DEFAULT;
	private int queryOpt = QUERY_OPT_DEFAULT;

	private int refreshOpt = REFRESH_OPT_DEFAULT;
	/**
	 * These refresh flags are independent booleans stored beside refreshOpt; nothing here keeps
	 * fast, complete and force, or demand and commit, mutually exclusive.
	 */
	private boolean refreshDemand;
	private boolean refreshCommit;
	private boolean refreshWithPrimarykey;
	private boolean refreshWithRowid;

	private boolean refreshFast;
	private boolean refreshComplete;
	private boolean refreshForce;

	private String sexp;
	private String nexp;

	private boolean canSexp;
	private boolean canNexp;

	protected String comment;

	/**
	 * Starts as an empty StorageOption, whereas indexStorageOption and both index arrays start
	 * null; copyPropertyTo copies each of them only when it is non-null.
	 */
	private StorageOption mviewStorageOption = new StorageOption();
	private Index[] nouniqueIndicies;
	private Index[] uniqueIndicies;
	private StorageOption indexStorageOption = null;

	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	public String getSubquery() {
		return subquery;
	}

	public void setSubquery(String subquery) {
		this.subquery = subquery;
	}

	public int getCompressOption() {
		return compressOption;
	}

	public void setCompressOption(int compressOption) {
		this.compressOption = compressOption;
	}

	public String getCompressColumnList() {
		return compressColumnList;
	}

	public void setCompressColumnList(String compressColumnList) {
		this.compressColumnList = compressColumnList;
	}

	/**
	 * Maps buildOpt to its keyword, e.g. BUILD_OPT_DEFERRED (2) gives "DEFERRED"; any code outside
	 * 0 to 2 gives an empty string rather than an error.
	 */
	public String getBuildOptStr() {
		switch (buildOpt) {
		case BUILD_OPT_DEFAULT:
			return "DEFAULT";
		case BUILD_OPT_IMMEDIATE:
			return "IMMEDIATE";
		case BUILD_OPT_DEFERRED:
			return "DEFERRED";
		default:
			return "";
		}
	}

	public int getBuildOpt() {
		return buildOpt;
	}

	public void setBuildOpt(int buildOpt) {
		this.buildOpt = buildOpt;
	}

	public int getQueryOpt() {
		return queryOpt;
	}

	public void setQueryOpt(int queryOpt) {
		this.queryOpt = queryOpt;
	}

	public int getRefreshOpt() {
		return refreshOpt;
	}

	public void setRefreshOpt(int refreshOpt) {
		this.refreshOpt = refreshOpt;
	}

	public boolean isRefreshDemand() {
		return refreshDemand;
	}

	public void setRefreshDemand(boolean refreshDemand) {
		this.refreshDemand = refreshDemand;
	}

	public boolean isRefreshCommit() {
		return refreshCommit;
	}

	public void setRefreshCommit(boolean refreshCommit) {
		this.refreshCommit = refreshCommit;
	}

	public boolean isRefreshWithPrimarykey() {
		return refreshWithPrimarykey;
	}

	public void setRefreshWithPrimarykey(boolean refreshWithPrimarykey) {
		this.refreshWithPrimarykey = refreshWithPrimarykey;
	}

	public boolean isRefreshWithRowid() {
		return refreshWithRowid;
	}

	public void setRefreshWithRowid(boolean refreshWithRowid) {
		this.refreshWithRowid = refreshWithRowid;
	}

	public boolean isRefreshFast() {
		return refreshFast;
	}

	public void setRefreshFast(boolean refreshFast) {
		this.refreshFast = refreshFast;
	}

	public boolean isRefreshComplete() {
		return refreshComplete;
	}

	public void setRefreshComplete(boolean refreshComplete) {
		this.refreshComplete = refreshComplete;
	}

	public boolean isRefreshForce() {
		return refreshForce;
	}

	public void setRefreshForce(boolean refreshForce) {
		this.refreshForce = refreshForce;
	}

	public String getSexp() {
		return sexp;
	}

	public void setSexp(String sexp) {
		this.sexp = sexp;
	}

	public String getNexp() {
		return nexp;
	}

	public boolean isCanSexp() {
		return canSexp;
	}

	public void setCanSexp(boolean canSexp) {
		this.canSexp = canSexp;
	}

	public boolean isCanNexp() {
		return canNexp;
	}

	public void setCanNexp(boolean canNexp) {
		this.canNexp = canNexp;
	}

	public void setNexp(String nexp) {
		this.nexp = nexp;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public StorageOption getMviewStorageOption() {
		return mviewStorageOption;
	}

	public void setMviewStorageOption(StorageOption mviewStorageOption) {
		this.mviewStorageOption = mviewStorageOption;
	}

	public Index[] getNouniqueIndicies() {
		return nouniqueIndicies;
	}

	public void setNouniqueIndicies(Index[] nouniqueIndicies) {
		this.nouniqueIndicies = nouniqueIndicies;
	}

	public Index[] getUniqueIndicies() {
		return uniqueIndicies;
	}

	public void setUniqueIndicies(Index[] uniqueIndicies) {
		this.uniqueIndicies = uniqueIndicies;
	}

	public StorageOption getIndexStorageOption() {
		return indexStorageOption;
	}

	public void setIndexStorageOption(StorageOption indexStorageOption) {
		this.indexStorageOption = indexStorageOption;
	}

	/**
	 * Copies the name parts, column, subquery, the three option codes, every refresh flag and sexp
	 * and nexp with their can flags; compress settings, comment and indexes are not set, and the
	 * storage option stays the new instance's own empty StorageOption.
	 */
	@Override
	public TransformObject mappingDestObject() {
		MView destMView = new MView();
		destMView.setCatalogName(catalogName);
		destMView.setSchemaName(schemaName);
		destMView.setName(name);
		destMView.setColumn(column);
		destMView.setSubquery(subquery);

		destMView.setBuildOpt(buildOpt);
		destMView.setQueryOpt(queryOpt);
		destMView.setRefreshOpt(refreshOpt);

		destMView.setRefreshDemand(refreshDemand);
		destMView.setRefreshCommit(refreshCommit);
		destMView.setRefreshWithPrimarykey(refreshWithPrimarykey);
		destMView.setRefreshWithRowid(refreshWithRowid);
		destMView.setRefreshFast(refreshFast);
		destMView.setRefreshComplete(refreshComplete);
		destMView.setRefreshForce(refreshForce);

		destMView.setSexp(sexp);
		destMView.setNexp(nexp);
		destMView.setCanSexp(canSexp);
		destMView.setCanNexp(canNexp);

		return destMView;
	}

	@Override
	public void clear() {
		// Resets the inherited state first, then nulls column, subquery, sexp and nexp; option
		// codes and refresh flags keep their values, and with subquery null isFilled now returns
		// false.
		super.clear();
		setColumn(null);
		setSubquery(null);
		setSexp(null);
		setNexp(null);
	}

	@Override
	public boolean isFilled() {
		// Only null is tested, so an empty subquery string still counts as filled.
		if (subquery != null) {
			return true;
		}
		return false;
	}

	/**
	 * @see TransformObject#getType()
	 */

	@Override
	public int getType() {
		return ItemType.MVIEW;
	}

	/**
	 * @see TransformObject#create()
	 */

	@Override
	protected TransformObject create() {
		return new MView();
	}

	/**
	 * @see TransformObject#copyPropertyTo(TransformObject)
	 */

	@Override
	public void copyPropertyTo(TransformObject to) {
		// Inherited properties are copied before the MView fields; the cast throws
		// ClassCastException when the target is not an MView.
		super.copyPropertyTo(to);
		MView mView = (MView) to;
		mView.setCompressOption(compressOption);
		mView.setCompressColumnList(compressColumnList);
		mView.setColumn(column);
		mView.setSubquery(subquery);

		mView.setBuildOpt(buildOpt);
		mView.setQueryOpt(queryOpt);
		mView.setRefreshOpt(refreshOpt);

		mView.setRefreshDemand(refreshDemand);
		mView.setRefreshCommit(refreshCommit);
		mView.setRefreshWithPrimarykey(refreshWithPrimarykey);
		mView.setRefreshWithRowid(refreshWithRowid);
		mView.setRefreshFast(refreshFast);
		mView.setRefreshComplete(refreshComplete);
		mView.setRefreshForce(refreshForce);

		mView.setSexp(sexp);
		mView.setNexp(nexp);
		mView.setCanSexp(canSexp);
		mView.setCanNexp(canNexp);

		mView.setComment(comment);

		// Storage options and indexes go through copyTo so the target shares none of them with
		// this object; when a source value is null, the target's existing value is left in place
		// rather than cleared.
		if (mviewStorageOption != null) {
			mView.setMviewStorageOption(mviewStorageOption.copyTo());
		}

		if (nouniqueIndicies != null) {
			Index[] nouniqueIndicies2 = new Index[nouniqueIndicies.length];
			for (int i = 0; i < nouniqueIndicies.length; i++) {
				// Each element must be non-null because copyTo is called on it; the result is cast
				// back to Index.
				nouniqueIndicies2[i] = (Index) nouniqueIndicies[i].copyTo();
			}
			mView.setNouniqueIndicies(nouniqueIndicies2);
		}

		if (uniqueIndicies != null) {
			Index[] uniqueIndicies2 = new Index[uniqueIndicies.length];
			for (int i = 0; i < uniqueIndicies.length; i++) {
				uniqueIndicies2[i] = (Index) uniqueIndicies[i].copyTo();
			}
			mView.setUniqueIndicies(uniqueIndicies2);
		}

		if (indexStorageOption != null) {
			mView.setIndexStorageOption(indexStorageOption.copyTo());
		}
	}
}
