package io.jalvato.lifecycle;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * you can annotate the activity with this annotation that indicating customized activity name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CustomActivityName {
    /**
     * When present, this text replaces the activity title as the tracked activity name.
     */
    String value();
}
