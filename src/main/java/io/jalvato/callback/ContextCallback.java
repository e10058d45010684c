/*
 * Callback contract that CallbackDispatcher invokes with a Context, optionally with an Event.
 */
package io.jalvato.callback;

import android.content.Context;

import io.jalvato.tracker.Event;

public interface ContextCallback {
    void handle(Context context);
    void handleWithEvent(Context context, final Event event);
}
