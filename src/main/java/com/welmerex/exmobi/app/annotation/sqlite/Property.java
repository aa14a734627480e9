package com.welmerex.exmobi.app.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * When left out, both column and defaultValue fall back to an empty string.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Property {

	//字段名
	public String column() default "";
	
	//默认值
	public String defaultValue() default "";
	
}
