/*
 * Runtime-retained field annotation whose column element may be omitted, because it has a default
 * value.
 */
package com.welmerex.exmobi.mam.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ManyToOne {
	public String column() default "";
}
