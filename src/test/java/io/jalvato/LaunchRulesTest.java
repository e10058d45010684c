/*
 * Checks that neither an activity recreated from a saved Bundle nor one of another class moves the
 * lifecycle state out of OFF or uses up the first launch. After both are destroyed, a plain launch
 * moves the state to INSTALL.
 */
package io.jalvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import io.jalvato.lifecycle.LifecycleState;
import io.jalvato.lifecycle.LifecycleStateMachine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchRulesTest {

    /**
     * A MainActivity subclass that differs only in its class.
     */
    public static class OtherActivity extends SdkHost.MainActivity {
    }

    @Test
    public void onlyAFreshFirstActivityLaunches() throws Exception {
        SdkHost host = new SdkHost().start();
        LifecycleStateMachine states = LifecycleStateMachine.getInstance(null);

        // Passing a Bundle to create makes this a recreation from saved state.
        ActivityController<SdkHost.MainActivity> restored = Robolectric.buildActivity(SdkHost.MainActivity.class).create(new Bundle());
        ActivityController<OtherActivity> second = Robolectric.buildActivity(OtherActivity.class).create();
        assertEquals(LifecycleState.OFF, states.getState());
        assertTrue(EventTracker.getInstance().isFirstLaunch());

        restored.destroy();
        second.destroy();
        host.launch();
        assertEquals(LifecycleState.INSTALL, states.getState());
    }
}
