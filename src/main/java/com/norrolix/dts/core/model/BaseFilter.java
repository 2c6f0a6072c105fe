/*
 * Base filter: isEmpty is always true, isUnFilterd is always false, and isFiltered returns true
 * for every object, null included.
 */
package com.norrolix.dts.core.model;

public class BaseFilter extends BaseModel {

  private static final long serialVersionUID = 2182214059041868183L;

  public boolean isUnFilterd() {
    return false;
  }

  public boolean isEmpty() {
    return true;
  }

  public boolean isFiltered(Object object) {
    return true;
  }
}
