/*
 * Runtime-retained field annotation whose manyColumn element has no default, so every use must
 * supply it.
 */
package com.welmerex.exmobi.mam.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface OneToMany {
	public String manyColumn();
}
