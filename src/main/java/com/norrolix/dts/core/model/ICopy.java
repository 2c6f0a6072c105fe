/*
 * Declares one method, copyTo, whose result is itself an ICopy.
 */
package com.norrolix.dts.core.model;

public interface ICopy {
    ICopy copyTo();

}
