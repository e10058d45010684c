/*
 * Wires automatic lifecycle tracking into event reporting. Construction builds the shared state
 * machine and ActivityTracker, registers the tracker with the Application when auto-tracking is
 * on, and attaches one listener per lifecycle state. Each listener chooses which event to record,
 * mostly by checking whether the session has expired, and posts the actual tracking to
 * BackgroundExecutor. The install listeners wait on the static referrer and deep-link signals
 * before recording install events. The listeners for deep-link launch, launch, foreground,
 * background and off use eventSender, so setEventSender must be called before those states are
 * entered.
 */
package io.jalvato.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import io.jalvato.JalvatoConfig;
import io.jalvato.EventTracker;
import io.jalvato.core.StateMachine;
import io.jalvato.async.BackgroundExecutor;
import io.jalvato.async.FutureResult;
import io.jalvato.core.log.Logger;
import io.jalvato.deeplink.DeepLinkRouter;
import io.jalvato.deviceinfo.DeviceInfo;
import io.jalvato.tracker.Event;
import io.jalvato.tracker.EventSender;
import io.jalvato.tracker.event.BackgroundEvent;
import io.jalvato.tracker.event.DeepLinkEvent;
import io.jalvato.tracker.event.DeepLinkReopenEvent;
import io.jalvato.tracker.event.DeepLinkWaitEvent;
import io.jalvato.tracker.event.ForegroundEvent;
import io.jalvato.tracker.event.HeartbeatEvent;
import io.jalvato.tracker.event.InstallDeepLinkEvent;
import io.jalvato.tracker.event.InstallReferrerEvent;
import io.jalvato.tracker.event.ResumeEvent;
import io.jalvato.tracker.event.SessionStartEvent;

import java.util.HashMap;

public class LifecycleManager {

    private static LifecycleManager instance;
    /**
     * The INSTALL and DEEPLINKINSTALL listeners block on these signals for at most 3000 ms each
     * before building install events.
     */
    public static FutureResult<String> installReferrerSignal = new FutureResult<>();
    public static FutureResult<String> deeplinkSignal = new FutureResult<>();

    private boolean initialized = false;

    /**
     * Read only in the constructor, so a change must be made before the first getInstance call to
     * take effect.
     */
    static boolean autoTrackEnabled = true;
    private ActivityTracker tracker;


    LifecycleStateMachine stateMachine;
    ActivityCallbacks activityCallbacks;
    private EventSender eventSender;
    private ActivityStore activityStore;

    private int createCount = 0;
    private int resumeCount = 0;

    private boolean firstLaunch = true;

    private boolean trackingEnabled = true;

    private boolean deeplinkHandled = false;



    /**
     * Lazily creates one shared manager; the context and store passed on later calls are ignored,
     * and the tracker and state machine it builds are singletons too.
     */
    public static LifecycleManager getInstance(Context context, ActivityStore activityStore) {
        if (instance == null) {
            instance = new LifecycleManager(context, activityStore);
        }
        return instance;
    }

    public LifecycleManager(final Context context, final ActivityStore activityStore) {
        this.activityStore = activityStore;
        stateMachine = LifecycleStateMachine.getInstance(context);
        // Built with the same store and state machine, so the tracker's transitions reach the
        // listeners registered below.
        tracker = ActivityTracker.getInstance(context, activityStore, stateMachine);
        if (autoTrackEnabled) {
            registerCallbacks(context, tracker);
        }
        observeStates(context);
    }

    private void registerCallbacks(final Context context, final ActivityTracker tracker) {
        // Activity lifecycle callbacks need API 14. Below that level nothing is registered, and
        // activities must be reported by hand, for example through trackActivityCreated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            activityCallbacks = new ActivityCallbacks(tracker);
            Application application = (Application) context.getApplicationContext();
            // Also registered for component callbacks, because trim-memory events are how the
            // tracker detects the app going to the background.
            application.registerComponentCallbacks(activityCallbacks);
            application.registerActivityLifecycleCallbacks(activityCallbacks);
        } else {
            Logger.warn("You're running lower than Android 4.0; but automatic lifecycle tracking is enabled. you need to disable it and do it manually.\nFor details, see https://docs.example/ko/advance/2-5-3.html");
        }
    }

    private void observeStates(final Context context) {
        // Both awaits run one after another on a background thread, so a missing referrer and a
        // missing deep link delay the install event by up to about 6 seconds.
        stateMachine.observe(LifecycleState.INSTALL, new StateMachine.Listener() {
            @Override
            public void onChange() {
                BackgroundExecutor.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        installReferrerSignal.await(3000);
                        String deeplink = deeplinkSignal.await(3000);
                        InstallReferrerEvent installreferrerEvent = new InstallReferrerEvent(deeplink);
                        JalvatoConfig.getInstance().trackEvent(installreferrerEvent);
                        // The app is marked installed only after the install event is handed to
                        // trackEvent, and then the device install info is sent.
                        EventTracker.getInstance().setInstalled();
                        sendInstallInfo(context);
                    }
                });
            }
        });

        stateMachine.observe(LifecycleState.DEEPLINKINSTALL, new StateMachine.Listener() {
            @Override
            public void onChange() {
                BackgroundExecutor.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        installReferrerSignal.await(3000);
                        // The deep-link callback is optional; the install deep-link event is
                        // tracked whether or not a callback is registered.
                        if (DeepLinkRouter.deepLinkCallback != null) {
                            DeepLinkRouter.deepLinkCallback.onDeeplinkReceived(DeepLinkRouter.getReferrer(), parseDeeplinkParams(DeepLinkRouter.getReferrer()));
                        }
                        JalvatoConfig.getInstance().trackEvent(new InstallDeepLinkEvent(DeepLinkRouter.getReferrer()));
                        EventTracker.getInstance().setInstalled();
                        sendInstallInfo(context);
                    }
                });
            }
        });

        stateMachine.observe(LifecycleState.DEEPLINKLAUNCH, new StateMachine.Listener() {
            @Override
            public void onChange() {
                // Skips reporting when the sender is already active and the deep link came from
                // this app's own package.
                if (eventSender.isActive() && (DeepLinkRouter.getSource() != null && DeepLinkRouter.getSource().equals(context.getPackageName()))) {
                    return;
                }
                // An expired session reports the deep link as a reopen, and a live session reports
                // a plain deep-link event. Both paths notify the unhandled-deep-link listener
                // first.
                if (isSessionExpired()) {
                    BackgroundExecutor.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            if (DeepLinkRouter.unhandledListener != null) {
                                DeepLinkRouter.unhandledListener.onDeeplinkReceived(DeepLinkRouter.getReferrer(), parseDeeplinkParams(DeepLinkRouter.getReferrer()));
                            }
                            eventSender.track(new DeepLinkReopenEvent(DeepLinkRouter.getReferrer()));
                        }
                    });
                } else {
                    BackgroundExecutor.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            if (DeepLinkRouter.unhandledListener != null) {
                                DeepLinkRouter.unhandledListener.onDeeplinkReceived(DeepLinkRouter.getReferrer(), parseDeeplinkParams(DeepLinkRouter.getReferrer()));
                            }
                            eventSender.track(new DeepLinkEvent(DeepLinkRouter.getReferrer()));
                        }
                    });
                }
            }
        });

        stateMachine.observe(LifecycleState.LAUNCH, new StateMachine.Listener() {
            @Override
            public void onChange() {
                // Nothing is tracked while the sender reports itself active.
                if (eventSender.isActive()) {
                    return;
                }
                // An expired session records a session start; otherwise a deep-link wait event is
                // recorded.
                if (isSessionExpired()) {
                    BackgroundExecutor.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            eventSender.track(new SessionStartEvent());
                        }
                    });
                } else {
                    BackgroundExecutor.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            eventSender.track(new DeepLinkWaitEvent());
                        }
                    });
                }
            }
        });

        stateMachine.observe(LifecycleState.FROEGROUND, new StateMachine.Listener() {
            @Override
            public void onChange() {
                // Uses the same expiry split as launch: a resume after the timeout, a heartbeat
                // within it.
                if (isSessionExpired()) {
                    BackgroundExecutor.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            eventSender.track(new ResumeEvent());
                        }
                    });
                } else {
                    BackgroundExecutor.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            eventSender.track(new HeartbeatEvent());
                        }
                    });
                }
            }
        });

        stateMachine.observe(LifecycleState.BACKGROUND, new StateMachine.Listener() {
            @Override
            public void onChange() {
                BackgroundExecutor.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        // The background state always records a background event, with no expiry
                        // check.
                        eventSender.track(new BackgroundEvent());
                    }
                });
            }
        });

        stateMachine.observe(LifecycleState.OFF, new StateMachine.Listener() {
            @Override
            public void onChange() {
                BackgroundExecutor.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        // Pending events are flushed before the off-path event is queued. A set
                        // skipOffEvent flag suppresses that one event and is then reset, so only
                        // one event is skipped.
                        eventSender.flush();
                        if(JalvatoConfig.getInstance().skipOffEvent){
                            JalvatoConfig.getInstance().skipOffEvent = false;
                        } else {
                            eventSender.track(new ForegroundEvent());
                        }
                    }
                });
            }
        });
    }

    /**
     * Manual entry point into the same create handling that the automatic callbacks use.
     */
    public void trackActivityCreated(Activity activity, Bundle savedInstance) {
        tracker.handleCreate(activity, savedInstance);
    }

    public void setEventSender(EventSender eventSender) {
        this.eventSender = eventSender;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Returns the numeric priority of the state before the current one, for example 2 when that
     * state was BACKGROUND.
     */
    public int getPreviousPriority(){
        return stateMachine.getPreviousState().priority;
    }

    /**
     * The session counts as expired when the last session time lies before now minus the timeout.
     * Example: with a timeout of 1,800,000 ms, now at 10,000,000 and the last session at
     * 8,000,000, the check 8,000,000 < 8,200,000 holds, so the session is expired.
     */
    public boolean isSessionExpired() {
        return JalvatoConfig.getLastSessionTime() < System.currentTimeMillis() - EventTracker.getInstance().getSessionTimeout();
    }

    static void sendInstallInfo(final Context context) {
        final Event event = new Event();
        event.prepare();
        // If device info has not been fetched yet, sending waits for a single FETCHED
        // notification; otherwise the event goes out immediately.
        if (DeviceInfo.getInstance().getState() == DeviceInfo.State.NONE) {
            DeviceInfo.getInstance().once(DeviceInfo.State.FETCHED, new StateMachine.Listener() {
                @Override
                public void onChange() {
                    event.send(context);
                }
            });

        } else {
            event.send(context);
        }
    }

    private HashMap<String, String> parseDeeplinkParams(String deeplink) {
        HashMap<String, String> deeplinkdata = new HashMap<>();
        try {
            if (deeplink.contains("?")) {
                deeplink = deeplink.substring(deeplink.indexOf("?") + 1);
                if (deeplink.contains("&")) {
                    String[] pairs = deeplink.split("&");
                    if (pairs.length > 0) {
                        for (String pair : pairs) {
                            String[] keyValue = pair.split("=", 2);
                            deeplinkdata.put(keyValue[0], keyValue[1]);
                        }
                    } else {
                        throw new Exception("There ins no key,even There is '&' query : " + deeplink);
                    }
                } else if (deeplink.contains("=")) {
                    String[] keyValue = deeplink.split("=", 2);
                    deeplinkdata.put(keyValue[0], keyValue[1]);
                } else {
                    throw new Exception("There is no key, even There is '?' query : " + deeplink);
                }
            }
        } catch (Exception e) {
            Logger.warn("DeferrerdLink is not matched with Format.", e);
        }
        return deeplinkdata;
    }
}
