/*
 * Runtime-retained annotation for types, with a required name element that has no default.
 */
package com.welmerex.exmobi.mam.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Table {
	public String name();
}
