/*
 * Turns raw activity callbacks into launch, foreground, background and off transitions on a
 * LifecycleStateMachine. The handlers share counters of created and resumed activities plus
 * paused, destroyed and trim-memory flags, so each decision depends on the order in which
 * callbacks arrive. Activities the ActivityStore reports as untrackable are recorded but otherwise
 * skipped, except that pausing one suppresses the next trim-memory callback and resuming one
 * clears the trim flag. A UI-hidden trim marks the background, and the next tracked resume after
 * it yields a foreground or, for a deep-link intent, a launch.
 */
package io.jalvato.lifecycle;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.os.Bundle;

import io.jalvato.JalvatoConfig;
import io.jalvato.EventTracker;
import io.jalvato.core.log.Logger;
import io.jalvato.deeplink.DeepLinkRouter;

/**
 * Tracks activity lifecycle callbacks and drives the lifecycle state machine.
 */
class ActivityTracker {

    private static ActivityTracker instance;
    Context context;
    ActivityStore activityStore;

    boolean deeplinkPending = false;
    boolean sessionStarted = false;

    private int createCounter = 0;
    private int resumeCounter = 0;

    /**
     * Both start true so that the very first tracked create with no saved state counts as a fresh
     * launch.
     */
    private boolean paused = true;
    private boolean destroyed = true;
    /**
     * Set by a UI-hidden trim and cleared on launch or on the next resume, so it means the app
     * went to the background since the last resume.
     */
    private boolean trimMemory = false;
    private boolean skipNextTrim = false;

    private LifecycleStateMachine stateMachine;


    /**
     * Lazily creates one shared tracker; arguments passed on later calls are ignored.
     */
    public static ActivityTracker getInstance(Context context, ActivityStore activityStore, LifecycleStateMachine stateMachine) {
        if (instance == null) {
            instance = new ActivityTracker(context, activityStore, stateMachine);
        }
        return instance;
    }

    public ActivityTracker(final Context context, final ActivityStore activityStore, final LifecycleStateMachine stateMachine) {
        this.context = context;
        this.activityStore = activityStore;
        this.stateMachine = stateMachine;
    }

    public void handleCreate(Activity activity, Bundle savedInstance) {

        // Recording must come first, because isTrackable looks the class up in the store and
        // reports false for a class that was never recorded.
        activityStore.recordActivity(activity);
        if (!activityStore.isTrackable(activity)) {
            return;
        }
        createCounter++;
        if (savedInstance != null) {
//            shutdown is canceled before..
            Logger.debug("AppShutDown is cancled : " + JalvatoConfig.getInstance().getShutdownStatus());
        }
        // Example: the first tracked activity of a cold start gives createCounter 1 and
        // resumeCounter 0, with destroyed and paused still true and no bundle, so a launch fires.
        // A recreation with a saved bundle does not fire one.
        if (createCounter == 1 && resumeCounter == 0) {
            if (destroyed && paused && savedInstance == null) {
                stateMachine.handleLaunch(activity);
                trimMemory = false;
            }
        }
        destroyed = false;
        Logger.debug(activity.getClass().getName() + " onCreate - "
                + "onCreateCounter : " + createCounter + " onResumeCounter : " + resumeCounter
                + " isDestroyed : " + destroyed
                + " isPaused : " + paused
                + " isTrimMemory : " + trimMemory);
    }

    public void handleResume(Activity activity) {
        if (!activityStore.isTrackable(activity)) {
//            an untracked activity came to the front; clear the trim flag
            if (trimMemory) {
                trimMemory = false;
            }
            return;
        }
        // Counts a resume only after a pause, so two resumes in a row without a pause between them
        // add one.
        if (paused) {
            resumeCounter++;
        } else {
            Logger.debug("isPaused is false");
        }
        // Coming back after a UI-hidden trim, a deep-link intent restarts the launch path;
        // otherwise the return is reported as foreground.
        if (trimMemory) {
            if (DeepLinkRouter.isDeepLinkIntent(activity)) {
                stateMachine.handleLaunch(activity);

            } else {
                stateMachine.handleForeground(activity);
            }
            trimMemory = false;
        } else {

            Logger.debug("can't generate foreground Event onResume - "
                    + "onCreateCounter : " + createCounter + " onResumeCounter : " + resumeCounter
                    + " isDestroyed : " + destroyed
                    + " isPaused : " + paused
                    + " isTrimMemory : " + trimMemory);
        }
        paused = false;
        Logger.debug(activity.getClass().getName() + " onResume - "
                + "onCreateCounter : " + createCounter + " onResumeCounter : " + resumeCounter
                + " isDestroyed : " + destroyed
                + " isPaused : " + paused
                + " isTrimMemory : " + trimMemory);

        // After the first launch, deep-link intents are tagged with the jalvato_deeplink extra.
        if (DeepLinkRouter.isDeepLinkIntent(activity) && !EventTracker.getInstance().isFirstLaunch()) {
            activity.getIntent().putExtra("jalvato_deeplink", true);
        }
    }


    /**
     * Pausing an untracked activity makes the next trim-memory callback be ignored.
     */
    public void handlePause(Activity activity) {
        if (!activityStore.isTrackable(activity)) {
            skipNextTrim = true;
            return;
        }
        resumeCounter--;
        paused = true;
        Logger.debug(activity.getClass().getName() + " onPaused - "
                + "onCreateCounter : " + createCounter + " onResumeCounter : " + resumeCounter
                + " isDestroyed : " + destroyed
                + " isPaused : " + paused
                + " isTrimMemory : " + trimMemory);
    }

    public void handleDestroy(Activity activity) {

        if (!activityStore.isTrackable(activity)) {
            return;
        }

        createCounter--;
        // Off fires only when no tracked activity remains created or resumed, for example when the
        // last activity finishes after its pause has brought both counters to 0.
        if (createCounter == 0 && resumeCounter == 0) {
            stateMachine.handleOff(activity);
        }
        
        destroyed = true;
        Logger.debug(activity.getClass().getName() + " onDestroy - "
                + "onCreateCounter : " + createCounter + " onResumeCounter : " + resumeCounter
                + " isDestroyed : " + destroyed
                + " isPaused : " + paused
                + " isTrimMemory : " + trimMemory);
    }

    /**
     * A UI-hidden trim level marks the app going to the background.
     */
    public void handleTrimMemory(int level) {
        // Consumes the one-shot flag set when an untracked activity paused, so this trim is not
        // treated as the app going to the background.
        if (skipNextTrim) {
            skipNextTrim = false;
            return;
        }
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            EventTracker.getInstance().setLastBackgroundTime(System.currentTimeMillis());
            // The background state is entered only while a tracked activity is paused but not
            // destroyed. The trim flag is set regardless, so the next resume still reports
            // foreground.
            if (paused && !destroyed) {
                stateMachine.onBackground();
            }
            trimMemory = true;
            Logger.debug("onTrimMemory - onCreateCounter : " + createCounter + " onResumeCounter : " + resumeCounter
                    + " isDestroyed : " + destroyed
                    + " isPaused : " + paused
                    + " isTrimMemory : " + trimMemory);

        }
    }
}
