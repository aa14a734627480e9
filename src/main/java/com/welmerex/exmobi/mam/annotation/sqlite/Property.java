/*
 * Runtime-retained field annotation with two optional string elements, column and defaultValue,
 * readable through reflection while the app runs.
 */
package com.welmerex.exmobi.mam.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Property {
	public String column() default "";
	public String defaultValue() default "";
}
