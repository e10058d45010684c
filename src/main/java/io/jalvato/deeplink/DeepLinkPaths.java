/*
 * A class annotation kept at runtime so ActivityScanner can read, by reflection, the route paths
 * it registers for the activity.
 */
package io.jalvato.deeplink;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DeepLinkPaths {
    String[] paths();
}
