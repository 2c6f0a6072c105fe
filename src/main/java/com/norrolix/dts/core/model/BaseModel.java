/*
 * Serializable base of the model classes, carrying a fixed serialVersionUID.
 */
package com.norrolix.dts.core.model;

import java.io.Serializable;

public class BaseModel implements Serializable {

    private static final long serialVersionUID = -8622323473876554812L;

}
