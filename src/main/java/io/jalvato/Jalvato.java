/*
 * Sets up the SDK once per process and serves as the activity that opens deep links. start fills
 * JalvatoConfig and wires the persisted state, device info, tracker, lifecycle manager and event
 * store together. onCreate later passes a link URL to the router that DeepLinkRouter.init set up.
 */
package io.jalvato;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import io.jalvato.deeplink.DeepLinkRouter;
import io.jalvato.deeplink.Router;
import io.jalvato.deviceinfo.DeviceInfo;
import io.jalvato.lifecycle.ActivityStore;
import io.jalvato.lifecycle.LifecycleManager;
import io.jalvato.tracker.EventSender;
import io.jalvato.tracker.EventStore;
import io.jalvato.tracker.DeepLinkStore;

/**
 * The SDK's start, and the activity an app declares with its deep-link intent filters: it hands
 * the link to the router and finishes.
 */
public class Jalvato extends Activity {

    /**
     * Call once, from Application.onCreate.
     */
    public static void start(Context context, String appName, String appToken) {
        Context application = context.getApplicationContext();
        JalvatoConfig.appName = appName;
        // The app id is the same text as the app name.
        JalvatoConfig.appId = appName;
        JalvatoConfig.appToken = appToken;

        // Runs before the steps that read the persisted state, since its prefs stay unset until
        // init.
        EventTracker.getInstance().init(application);
        DeviceInfo.getInstance().fetch(application);
        ActivityStore activityStore = new ActivityStore();
        io.jalvato.tracker.EventTracker tracker = new io.jalvato.tracker.EventTracker(application, activityStore, DeviceInfo.getInstance());
        JalvatoConfig.tracker = tracker;

        LifecycleManager lifecycleManager = LifecycleManager.getInstance(application, activityStore);
        tracker.setLifecycleManager(lifecycleManager);
        lifecycleManager.setEventSender(new EventSender(tracker, EventStore.getInstance(application)));

        DeepLinkRouter.init(application);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getDataString();
        Router router = DeepLinkRouter.getRouter();
        // With no link data, or before start has set up a router, nothing is routed.
        if (url != null && router != null) {
            DeepLinkStore.getInstance().setState(DeepLinkStore.DeepLinkState.DEEP_LINK_CLICKED);
            router.navigate(new DeepLinkRouter(url), this);
        }
        // Finishes in every case, so this activity never stays on screen.
        finish();
    }
}
