/*
 * Fans a Context, optionally with an Event, out to every registered ContextCallback through one
 * static list shared by the whole process.
 */
package io.jalvato.callback;

import android.content.Context;

import io.jalvato.tracker.Event;

import java.util.ArrayList;
import java.util.List;

public class CallbackDispatcher {
    /**
     * Callbacks run in registration order; nothing removes entries, and a callback added twice is
     * invoked twice.
     */
    static List<ContextCallback> callbacks = new ArrayList<>();

    public static void addCallback(ContextCallback callback) {
        callbacks.add(callback);
    }

    public static void dispatch(Context context) {
        for (ContextCallback callback : callbacks) {
            callback.handle(context);
        }
    }

    public static void dispatchWithEvent(Event event, Context context) {
        for (ContextCallback callback : callbacks) {
            callback.handleWithEvent(context, event);
        }
    }
}
