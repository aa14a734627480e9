/*
 * Runtime-retained marker annotation for fields; it carries no elements, so only its presence
 * matters.
 */
package com.welmerex.exmobi.mam.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Transient {

}
