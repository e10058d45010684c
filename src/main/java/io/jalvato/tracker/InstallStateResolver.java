package io.jalvato.tracker;

import android.app.Activity;

import io.jalvato.core.log.Logger;
import io.jalvato.lifecycle.LifecycleManager;
import io.jalvato.lifecycle.LifecycleState;
import io.jalvato.lifecycle.LifecycleStateMachine;

/**
 * Decides the state of a first launch that came without a deep link.
 */
public class InstallStateResolver {
    private final Activity activity;

    public InstallStateResolver(Activity activity) {
        this.activity = activity;
    }

    /**
     * A plain first launch is an install. No link came with it, so the install observer's wait
     * for one ends with none.
     */
    public void resolve(LifecycleStateMachine stateMachine) {
        Logger.debug("Plain first launch by %s", activity.getClass().getName());
        LifecycleManager.deeplinkSignal.complete();
        stateMachine.setState(LifecycleState.INSTALL);
    }
}
