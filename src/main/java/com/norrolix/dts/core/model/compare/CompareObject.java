/*
 * Holds one value used for comparison together with the row's identity and a list of encoded
 * detail strings, and turns them into a readable line. getDisplayValue starts with an optional
 * "ROWID:" segment and then decodes each detail string through CompareValueDetail.toDetail,
 * joining the segments with "|". Raw records show their raw value, and any other record type shows
 * the reason there is no record. toString shows only the compared value.
 */
package com.norrolix.dts.core.model.compare;

import com.norrolix.common.cutil.CStringUtil;

import java.io.Serializable;

/**
 * 
 * CompareObject
 * 
 */
public class CompareObject implements Serializable {

	private static final long serialVersionUID = -196153262417291189L;

	private Serializable compareValue;
	private String[] details;
	
	private String id;

	private String rowid;
	private long detailPos;

	public Serializable getCompareValue() {
		return compareValue;
	}

	public void setCompareValue(Serializable compareValue) {
		this.compareValue = compareValue;
	}

	public String getId() {
		return id;
	}

	public String[] getDetails() {
		return details;
	}

	public void setDetails(String[] details) {
		this.details = details;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		// A null compared value prints as the four-letter text "null", not as an empty string.
		return this.compareValue==null?"null":this.compareValue.toString();
	}

	public String getRowid() {
		return rowid;
	}

	public void setRowid(String rowid) {
		this.rowid = rowid;
	}

	public long getDetailPos() {
		return detailPos;
	}

	public void setDetailPos(long detailPos) {
		this.detailPos = detailPos;
	}
	
	public String getDisplayValue(){
	    StringBuffer raw = new StringBuffer();
	    // The rowid segment is added only when CStringUtil.isNotEmpty accepts the rowid, so a
	    // blank rowid leaves no prefix.
	    if (CStringUtil.isNotEmpty(getRowid())) {
	        raw.append("ROWID:").append(getRowid());
        }
	    if (this.getDetails()!=null) {
	    	for (String str : this.getDetails()) {
	            if (str!=null) {
	                // Null strings are skipped, and so are strings that toDetail turns into null,
	                // and neither adds a separator.
	                CompareValueDetail detail = CompareValueDetail.toDetail(str);
	                if (detail!=null) {
	                    // A separator goes in only after existing text, so the result never starts
	                    // with "|"; for example, rowid "R1" with two raw details "a" and "b" gives
	                    // "ROWID:R1|a|b".
	                    if (raw.length()>0) {
	                        raw.append("|");
	                    }
	                    // 非数据记录时显示无记录的原因
	                    if (detail.getRecordType() != CompareValueDetail.RECORD_RAW) {
	                        raw.append(detail.getNoRecordReasonStr());
	                    }else {
	                        raw.append(detail.getRawValue());
	                    }
	                }
	            }
	    	}
		}
	      
	    return raw.toString();
	}
}
