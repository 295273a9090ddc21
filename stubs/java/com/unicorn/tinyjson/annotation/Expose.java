package com.unicorn.tinyjson.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Replacement for the tinyjson library (no jar is served): marks a field that JsonFacade fills
 * from JSON. Fields without it, or with deserialize = false, are left as they are.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Expose {
    boolean deserialize() default true;
}
