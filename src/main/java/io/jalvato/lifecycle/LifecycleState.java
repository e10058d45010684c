/*
 * Lists lifecycle states with a priority each: 1 for most, 2 for INACTIVE and BACKGROUND, and 3
 * for OFF.
 */
package io.jalvato.lifecycle;

public enum LifecycleState {
    SESSIONSTART(1),
    SESSIONACTIVE(1),
    START(1),
    ACTIVE(1),
    INACTIVE(2),
    OFF_CANCELLED(1),
    DEEPLINKINSTALL(1),
    INSTALL(1),
    DEEPLINKLAUNCH(1),
    LAUNCH(1),
    FROEGROUND(1),
    BACKGROUND(2),
    OFF(3);


    /**
     * Priority of Lifecycle State
     */
    int priority;

    LifecycleState(int priority) {
        this.priority = priority;
    }
}
