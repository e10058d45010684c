/*
 * Tracks a current and previous enum state and notifies the listeners registered for a state when
 * setState enters it. Persistent observers fire on every entry, while once listeners fire on the
 * next entry only and are then dropped; a once call for the state already current runs its
 * listener immediately. Registration and transitions share the instance lock, so listeners run on
 * the thread calling setState while that lock is held.
 */
package io.jalvato.core;

import io.jalvato.core.log.Logger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Listeners are keyed by enum value. observe, once, setState and getState are synchronized.
 */
public class StateMachine<S extends Enum> {

    public interface Listener {
        void onChange();
    }

    protected volatile S currentState;
    protected volatile S previousState;

    private Map<S, List<Listener>> observers = new HashMap<>();

    private Map<S, List<Listener>> oneTimeCallbacks = new HashMap<>();

    public synchronized void observe(S state, Listener listener) {
        List<Listener> listeners = observers.get(state);
        if (listeners == null) {
            listeners = new LinkedList<>();
            observers.put(state, listeners);
        }
        listeners.add(listener);
    }

    public synchronized void once(S state, Listener listener) {
        if (currentState == state) {
            listener.onChange();
        } else {
            List<Listener> listeners = oneTimeCallbacks.get(state);
            if (listeners == null) {
                listeners = new LinkedList<>();
                oneTimeCallbacks.put(state, listeners);
            }
            listeners.add(listener);
        }
    }

    public synchronized void setState(S state) {
        try {
            // previousState is updated before any listener runs, so a listener can read both the
            // old and the new state.
            previousState = currentState;
            currentState = state;

            if (observers.containsKey(currentState)) {
                List<Listener> listeners = observers.get(currentState);
                for (Listener listener : listeners) {
                    listener.onChange();
                }
            }

            // Persistent observers for a state fire before its one-time callbacks.
            if (oneTimeCallbacks.containsKey(currentState)) {
                List<Listener> listeners = oneTimeCallbacks.get(currentState);
                for (Listener listener : listeners) {
                    listener.onChange();
                }
                // Dropping the whole list makes each once listener fire on the first entry after
                // it was registered and never again.
                oneTimeCallbacks.remove(currentState);
            }

            if (previousState != null) {
                Logger.info("%s state : %s -> %s", getClass().getSimpleName(), previousState.name(), currentState.name());
            } else {
                Logger.info("%s state : %s -> %s", getClass().getSimpleName(), "null", currentState.name());
            }
        } catch (Exception e) {
            // Any exception, including one thrown by a listener, ends the transition early and is
            // only logged; both state fields are already updated by then.
            Logger.debug("Failed to change State", e);
        }
    }

    public synchronized S getState() {
        return currentState;
    }

    public S getPreviousState() {
        return previousState;
    }
}
