package com.norrolix.common.script.api;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public method of a {@link ClassAnnotation} class as a data conversion function.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface FunctionAnnotation {

	/**
	 * The function's category (math, string, datetime, ifnull, equals, other, sta_mask); its shown
	 * name is the message commons_script.systemfunction.category.&lt;category&gt;.
	 */
	String category();

	/**
	 * What the function does.
	 */
	String desc() default "";

}
