/*
 * Abstract named property whose subclasses decide equality in doCompare, with a fallback that
 * tries alternative replacement values on either side when the direct comparison fails. Static
 * helpers pair a source array with a dest array, matching by name or, for properties that ignore
 * names, by value. The traversal then walks those pairs depth first: it reports each pair's result
 * and display elements to a callback and recurses into ObjectCompareProp values, whose value is
 * read as a nested property array.
 */
package com.norrolix.dts.core.model.compare;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.dts.core.model.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class CompareProp2<T extends Serializable> extends BaseModel {
    private static final long serialVersionUID = 4459113365254170836L;
    public static final int TYPE_STRING=1;
    public static final int TYPE_INT=2;
    public static final int TYPE_BOOL=3;

    public static final int TYPE_OBJECT=4;
    public static final int TYPE_OBJECT_ARRAY=5;
    public static final int TYPE_STRING_ARRAY=6;   
    
    
    private String name;
    
    private T value;
    
    /**
     * Defaults to true and is only stored and returned here.
     */
    private boolean stopWhenDiff=true;
    
    /**
     * When non-null, this replaces the value text in getValueStr.
     */
    private String displayValue;

    /**
     * Alternative values that are tried one at a time when the direct comparison fails.
     */
    private T[] replaceValues;
    
    /**
     * When true, getComparePropPairs matches this property to a dest by comparing values rather
     * than names.
     */
    private boolean ignoreName;
    
    public CompareProp2() {
	}
    public CompareProp2(String name,T value) {
    	this.name=name;
    	this.value=value;
	}

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
    
    
    public String getDisplayValue() {
        return displayValue;
    }
    public void setDisplayValue(String displayValue) {
        this.displayValue = displayValue;
    }

    /**
     * Subclasses override this, and the static compare treats properties of different types as
     * unequal before doCompare runs.
     */
    public int getType() {
        return TYPE_STRING;
    }

    public boolean isStopWhenDiff() {
		return stopWhenDiff;
	}
	public void setStopWhenDiff(boolean stopWhenDiff) {
		this.stopWhenDiff = stopWhenDiff;
	}

	public T[] getReplaceValues() {
        return replaceValues;
    }

    public void setReplaceValues(T[] replaceValue) {
        this.replaceValues = replaceValue;
    }

    
	public boolean isIgnoreName() {
		return ignoreName;
	}
	public void setIgnoreName(boolean ignoreName) {
		this.ignoreName = ignoreName;
	}
	// 依次用替换值代入比较，比较后恢复原值
	private boolean replaceCompare(CompareProp2<T> replaceProp, CompareProp2<T> compProp) {
		
        // Each replacement is set as replaceProp's value while its replacement list is cleared, so
        // the nested compare cannot loop back into the same list. The method returns true at the
        // first match and false when there is no list or nothing matches.
        if(replaceProp.getReplaceValues()!=null) {
        	T value = replaceProp.getValue();
        	T[] replaceValues = replaceProp.getReplaceValues();
            try {
                for (T replaceValue : replaceValues) {
                    replaceProp.setValue(replaceValue);
                    replaceProp.setReplaceValues(null);
                    boolean result = compare(replaceProp, compProp);
                    if (result) {
                        return result;
                    }
                }
            } finally {
                // The finally block puts back the original value and list even on an early return
                // or an exception, because the props are changed in place.
                replaceProp.setValue(value);
                replaceProp.setReplaceValues(replaceValues);
            }
        }
        return false;
	}
	
    /**
     * doCompare runs first. If it fails, this side's replacements are tried against dest, and then
     * dest's replacements against this side with the roles swapped. For example, value "A" with
     * replacement "B" against a dest holding "B" fails directly but matches on the first
     * replacement, if doCompare treats equal strings as equal.
     */
    private boolean compare(CompareProp2<T> dest) {
        if (!doCompare(dest)) {
        	boolean equal = replaceCompare(this, dest);
            if (equal ) {
                return true;
            }
            return replaceCompare( dest, this);
        }
        return true;
    }
    
    protected abstract boolean doCompare(CompareProp2<T> dest);
    
    public static boolean compare(ComparePropPair pair) {
        return compare(pair.getSource(), pair.getDest());
    }
	/**
	 * Two nulls are equal and exactly one null is unequal. Non-null props must also report the
	 * same getType before the instance comparison runs.
	 */
	public static boolean compare(CompareProp2 source, CompareProp2 dest) {
	    if (source == null && dest == null) return true;
        if ((source==null && dest!=null)|| (source!=null && dest==null)) return false;
        if(source.getType()!=dest.getType())return false;
		return source.compare(dest);
	}
	
	/**
	 * Returns pairs in source order, followed by leftover dests. Null arrays give one-sided pairs
	 * for the other array, and two nulls give an empty list.
	 */
	public static List<ComparePropPair> getComparePropPairs(CompareProp2[] sources,CompareProp2[] dests){
	    List<ComparePropPair> pairs = new ArrayList<ComparePropPair>();
	    if(sources==null && dests==null) return pairs;
	    if(sources==null) {
	        for (CompareProp2 dest : dests) {
	            pairs.add(new ComparePropPair(null, dest));
            }
	        return pairs;
	    }
	    if(dests==null) {
	        for (CompareProp2 source : sources) {
	            pairs.add(new ComparePropPair(source, null));
            }
	        return pairs;
	    }
	    // Dests already paired are skipped, so each dest is used at most once and each source
	    // takes the first free dest that fits.
	    List<CompareProp2> usedDests = new ArrayList<>();
	    boolean find = false;
	    for (CompareProp2 source : sources) {
	        find = false;
            for (CompareProp2 dest : dests) {
                if(usedDests.contains(dest)) continue;
                
                if(source.isIgnoreName() && source.compare(dest)) {
                    pairs.add(new ComparePropPair(source, dest));
                    usedDests.add(dest);
                    find =true;
                    break;
                }
                
                // The exact and the case-insensitive name checks run for each dest in turn, so a
                // case-insensitive match on an earlier dest wins over an exact match on a later
                // one.
                if(!source.isIgnoreName() && CStringUtil.equals(source.getName(), dest.getName())) {
                    pairs.add(new ComparePropPair(source, dest));
                    usedDests.add(dest);
                    find =true;
                    break;
                }
                    
                if(!source.isIgnoreName() && CStringUtil.equalsIgnoreCase(source.getName(), dest.getName())) {
                    pairs.add(new ComparePropPair(source, dest));
                    usedDests.add(dest);
                    find =true;
                    break;
                }
            }
            // A source with no free matching dest is paired with null.
            if(!find) {
                pairs.add(new ComparePropPair(source, null));
            }
        }
	    // Example by name: sources a, b and dests B, c give (a, null), (b, B), and then (null, c)
	    // from this loop.
	    if(dests.length>usedDests.size()) {
	        for (CompareProp2 dest : dests) {
                if(!usedDests.contains(dest)) {
                    pairs.add(new ComparePropPair(null, dest));
                }
            }
	    }
	    
	    return pairs;
	}
	
	/**
	 * Receives each pair's comparison result with the left and right display elements.
	 */
	public static interface ExFunction{
        public void apply(Boolean result,CompareDisplayElement left,CompareDisplayElement right);
    }
	
	/**
	 * Display form of one side of a pair; a null prop gives an empty name and value, and parent
	 * links to the enclosing element during traversal.
	 */
	public static class CompareDisplayElement implements Serializable{
        private static final long serialVersionUID = 969715406885384810L;
        private String name;
        private String value;
        private CompareDisplayElement parent;
        /**
         * Transient, so it is not kept when the element is serialized.
         */
        private transient Object data;
        public CompareDisplayElement() {
        }
        public CompareDisplayElement(CompareProp2 prop) {
          name = prop==null?"":prop.getName();
          value = prop==null?"":prop.getValueStr();
        }
        public String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
        }
        public String getValue() {
            return value;
        }
        public void setValue(String value) {
            this.value = value;
        }
        public CompareDisplayElement getParent() {
            return parent;
        }
        public void setParent(CompareDisplayElement parent) {
            this.parent = parent;
        }
		public Object getData() {
			return data;
		}
		public void setData(Object data) {
			this.data = data;
		}
        
    }
	
	public static void traverseComparePropPairs(List<ComparePropPair> pairs,ExFunction fun){
	    doTraverseComparePropPairs(null, null,pairs,fun);
	}
	
	/**
	 * The callback runs for a pair before its children, so a parent element is always reported
	 * before its nested elements.
	 */
	private static void doTraverseComparePropPairs(CompareDisplayElement leftParent,CompareDisplayElement rightParent,List<ComparePropPair> pairs,ExFunction fun) {
        for (ComparePropPair pair : pairs) {
            boolean result = compare(pair);
            // Recursion is decided by the source when it is present, and by the dest only when the
            // source is null.
            CompareProp2 tempProp = pair.getSource()!=null?pair.getSource():pair.getDest();
            
            CompareDisplayElement leftChild = new CompareDisplayElement(pair.getSource());
            CompareDisplayElement rightChild = new CompareDisplayElement(pair.getDest());
            
            leftChild.setParent(leftParent);
            rightChild.setParent(rightParent);
            fun.apply(result,leftChild,rightChild);
            
            if(tempProp instanceof ObjectCompareProp) {
                // A side that is not an ObjectCompareProp contributes a null array, so the other
                // side's children all come back as one-sided pairs.
                doTraverseComparePropPairs(leftChild, rightChild, getComparePropPairs((CompareProp2[])(pair.getSource() instanceof ObjectCompareProp?pair.getSource().getValue():null),(CompareProp2[])(pair.getDest() instanceof ObjectCompareProp?pair.getDest().getValue():null)),fun);
            }
            
            
        }
    }
	
	/**
	 * With no display value set, String.valueOf gives the text "null" for a null value.
	 */
	public String getValueStr() {
		if (this.displayValue!=null) {
			return this.displayValue;
		}
		return String.valueOf(this.value) ;
	}
}
