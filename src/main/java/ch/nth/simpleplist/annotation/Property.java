package ch.nth.simpleplist.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Fills a String field from the plist dictionary entry of the given name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Property {

    String name();

    /**
     * When true, DdReader throws on an absent entry. When false, the field keeps the value the new
     * instance gave it.
     */
    boolean required() default true;
}
