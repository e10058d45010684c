/*
 * Holds the app's single lifecycle state, which starts at OFF. A launch is mapped onto an install,
 * deep-link install, deep-link launch or plain launch state, while foreground, background and off
 * are set directly. Each transition goes through setState, and LifecycleManager observes the
 * states one by one.
 */
package io.jalvato.lifecycle;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import io.jalvato.EventTracker;
import io.jalvato.callback.CallbackDispatcher;
import io.jalvato.core.StateMachine;
import io.jalvato.async.FutureResult;
import io.jalvato.deeplink.DeepLinkRouter;
import io.jalvato.deviceinfo.InstallReferrerProvider;
import io.jalvato.tracker.InstallStateResolver;

public class LifecycleStateMachine extends StateMachine<LifecycleState> {

    Context context;

    private static LifecycleStateMachine instance;
    public static FutureResult<String> referrerSignal = new FutureResult<>();

    /**
     * Lazily creates one shared machine; the context passed on later calls is ignored.
     */
    public static LifecycleStateMachine getInstance(Context applicationContext) {
        if (instance == null) {
            instance = new LifecycleStateMachine(applicationContext);
        }
        return instance;
    }

    private LifecycleStateMachine(Context context) {
        this.previousState = LifecycleState.OFF;
        this.currentState = LifecycleState.OFF;
        this.context = context;
    }

    /**
     * deeplink, plain start case를 분리시킨다.
     * depp link 를 활용하여 앱을 실행시킨 경우는 install, launch를 트래킹해야 한다.
     */
    public void handleLaunch(final Activity activity) {
        Log.d("LifeCycle Test","start");

        // On the first launch, callbacks are dispatched and the install referrer is recorded
        // before the state is chosen. Without a deep link, InstallStateResolver decides the state.
        if (EventTracker.getInstance().isFirstLaunch()) {
            CallbackDispatcher.dispatch(context);
            new InstallReferrerProvider().setInstalledReferrer(context);
            if (DeepLinkRouter.isDeepLinkIntent(activity)) {
                // The extra marks the intent as a handled deep link. The referrer is the intent's
                // data string, and the source is the referring host, or null when there is no
                // referrer.
                activity.getIntent().putExtra("jalvato_deeplink", true);
                DeepLinkRouter.setReferrer(activity.getIntent().getDataString());
                DeepLinkRouter.setSource(activity.getReferrer() != null ? activity.getReferrer().getHost() : null);
                setState(LifecycleState.DEEPLINKINSTALL);
            } else {
                new InstallStateResolver(activity).resolve(this);
            }
        } else {
            // Later launches skip the install work and choose only between a deep-link launch and
            // a plain launch.
            if (DeepLinkRouter.isDeepLinkIntent(activity)) {
                activity.getIntent().putExtra("jalvato_deeplink", true);
                DeepLinkRouter.setReferrer(activity.getIntent().getDataString());
                DeepLinkRouter.setSource(activity.getReferrer() != null ? activity.getReferrer().getHost() : null);
                setState(LifecycleState.DEEPLINKLAUNCH);
            } else {
                setState(LifecycleState.LAUNCH);
            }
        }
    }

    public void handleForeground(Activity activity) {
        setState(LifecycleState.FROEGROUND);
    }

    public void handleOff(Activity activity) {
        setState(LifecycleState.OFF);
    }

    public void onBackground() {
        setState(LifecycleState.BACKGROUND);
    }
}
