package ch.nth.simpleplist.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Fills a field of the field's own type from the nested plist dictionary of the given name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Dictionary {

    String name();

    /**
     * When true, DdReader throws on an absent entry. When false, the field keeps the value the new
     * instance gave it.
     */
    boolean required() default true;
}
