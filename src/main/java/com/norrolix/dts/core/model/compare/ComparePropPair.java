/*
 * Holds one source/dest pairing produced by CompareProp2.getComparePropPairs, where either side
 * may be null. CompareProp2.compare treats a pair with exactly one null side as unequal and a pair
 * with two null sides as equal.
 */
package com.norrolix.dts.core.model.compare;

import com.norrolix.dts.core.model.BaseModel;

public class ComparePropPair extends BaseModel{
    private static final long serialVersionUID = -3711294101540499544L;
    private CompareProp2 source;
    private CompareProp2 dest;
    
    public ComparePropPair() {
    }
    public ComparePropPair(CompareProp2 source,CompareProp2 dest) {
        this.source=source;
        this.dest=dest;
    }
    public CompareProp2 getSource() {
        return source;
    }
    public void setSource(CompareProp2 source) {
        this.source = source;
    }
    public CompareProp2 getDest() {
        return dest;
    }
    public void setDest(CompareProp2 dest) {
        this.dest = dest;
    }
}
