/*
 * Bridges Android's activity lifecycle and component callbacks to an ActivityTracker. Create,
 * resume, pause, destroy and trim-memory calls are forwarded one to one, and the remaining
 * callbacks are left empty. Each forwarded call is wrapped so that any Throwable from the tracker
 * is logged at debug level and swallowed, which keeps tracker failures out of the host app's
 * lifecycle dispatch.
 */
package io.jalvato.lifecycle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

import io.jalvato.core.log.Logger;

@SuppressLint("NewApi")
class ActivityCallbacks implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    /**
     * Receives every forwarded callback. It is set once in the constructor and never null-checked,
     * so a null tracker would show up only as logged errors.
     */
    private ActivityTracker tracker;

    public ActivityCallbacks(ActivityTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        try {
            tracker.handleCreate(activity, bundle);
        } catch (Throwable e) {
            Logger.debug("Error occurred in onActivityCreated", e);
        }
    }


    @Override
    public void onActivityResumed(Activity activity) {
        try {
            tracker.handleResume(activity);
        } catch (Throwable e) {
            Logger.debug("Error occurred in onActivityResumed", e);
        }
    }


    @Override
    public void onActivityDestroyed(Activity activity) {
        try {
            tracker.handleDestroy(activity);
        } catch (Throwable e) {
            Logger.debug("Error occurred in onActivityDestroyed", e);
        }
    }


    @Override
    public void onActivityPaused(Activity activity) {
        try {
            tracker.handlePause(activity);
        } catch (Throwable e) {
            Logger.debug("Error occurred in onPaused", e);
        }
    }

    /**
     * Arrives through ComponentCallbacks2, so it fires only when this object is also registered
     * with registerComponentCallbacks.
     */
    @Override
    public void onTrimMemory(int level) {
        try {
            tracker.handleTrimMemory(level);
        } catch (Throwable e) {
            Logger.debug("Error occurred in onTrimMemory", e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }
}
