/*
 * Reads the app's declared activities and registers them on a Router by reflection. Each path in
 * an activity's DeepLinkPaths annotation becomes a route to that class, and an activity marked
 * with RouteActivity becomes the fallback target.
 */
package io.jalvato.deeplink;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import io.jalvato.core.log.Logger;

class ActivityScanner {

    public static void registerActivities(Context context, Router router) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            for (ActivityInfo activityInfo : packageInfo.activities) {
                // Passing false loads the class without running its static initializers, since
                // only its annotations are read.
                Class<?> activityClass = Class.forName(activityInfo.name, false, context.getClassLoader());

                DeepLinkPaths deepLinks = activityClass.getAnnotation(DeepLinkPaths.class);
                if (deepLinks != null) {
                    for (String path : deepLinks.paths()) {
                        router.addRoute(path, activityClass);
                        Logger.debug("Found @DeepLink activity : %s => %s", path, activityClass.getSimpleName());
                    }
                }

                RouteActivity routeActivity = activityClass.getAnnotation(RouteActivity.class);
                if (routeActivity != null) {
                    // Each marked activity overwrites the fallback, so with several marked
                    // activities the last one scanned wins.
                    router.setFallbackTarget(activityClass);
                }
            }

        } catch (Exception e) {
            // An exception on any activity ends the whole scan, so activities after it are not
            // registered.
            Logger.debug("Failed to addRoute an activity.", e);
        }
    }
}
