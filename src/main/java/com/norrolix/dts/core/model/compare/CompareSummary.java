/*
 * Reads per-object-type comparison counts from the status counts in BaseSummary. Statuses 3, 1, 0
 * and 2 are read as same, diff, only-source and only-dest, and 100 and 101 hold the per-side
 * totals. Unknown counts, progress and ratios are derived from these values.
 */
package com.norrolix.dts.core.model.compare;

import com.norrolix.dts.core.model.BaseSummary;

import java.math.BigDecimal;

/**
 * 
 * CompareSummary
 * 
 */
public class CompareSummary extends BaseSummary{
    private static final long serialVersionUID = 4344088077668798763L;

	private int objectType;
	
	public static final int STATUS_SOURCE_TOTAL=100;
	public static final int STATUS_DEST_TOTAL=101;
	
    /**
	 * @return the objectType
	 */
	public int getObjectType() {
		return objectType;
	}

	/**
	 * @param objectType the objectType to set
	 */
	public void setObjectType(int objectType) {
		this.objectType = objectType;
	}


	public long getSame() {
        return getCount(3);
    }

    public long getDiff() {
        return getCount(1);
    }

    public long getOnlySource() {
        return getCount(0);
    }

    public long getOnlyDest() {
        return getCount(2);
    }

    public long getUnknown() {
        // Unknown is whatever the total does not account for; for example, total 10 with diff 2,
        // same 5, only-source 1 and only-dest 1 leaves 1.
        return getTotal() - getDiff() - getSame() - getOnlySource() - getOnlyDest();
    }
    public long getSourceUnknown() {
        // Each side-specific unknown subtracts only that side's one-sided count.
        return getSourceTotal() - getDiff() - getSame() - getOnlySource() ;
    }
    public long getDestUnknown() {
        return getDestTotal() - getDiff() - getSame() - getOnlyDest();
    }
    
    

    @Override
	public long getTotal() {
		return getCount(STATUS_TOTAL);
	}
	public long getSourceTotal() {
		return getCount(STATUS_SOURCE_TOTAL);
	}
	public long getDestTotal() {
		return getCount(STATUS_DEST_TOTAL);
	}

    @Override
    public int getKey() {
        return this.objectType;
    }

    public double getProcess(){
    	if (getTotal()==0) {
    		return 0;
		}
		// Gives the share of items that are not unknown as a percentage, rounded half-up to two
		// places; for example, total 3 with unknown 1 gives 66.67.
		return new BigDecimal((float)(getTotal()-getUnknown())*100.0/getTotal()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
    
    
    
    public boolean isFullSame() {
    	// Both side totals must equal the same count, so a summary whose counts are all zero also
    	// counts as fully the same.
    	if(getSame()==getSourceTotal() && getSame()== getDestTotal()) {
    		return true;
    	}
    	return false;
    }
	
	@Override
	public double getStatusSumRatio(int status) {
		// For status 3 the denominator is same plus diff plus unknown, leaving out one-sided rows,
		// and a zero denominator returns 0; every other status uses the BaseSummary calculation.
		if (status == 3) {
			long total = getSame()+getDiff()+getUnknown();
			return total==0?0:getCount(status)*100.0/total;
		}
		return super.getStatusSumRatio(status);
	}
	


	@Override
	public Double getRatio() {
		return getStatusSumRatio(3);
	}
    
}
