package io.jalvato.tracker;

import io.jalvato.core.StateMachine;

/**
 * Whether a deep link was clicked in this process. The Jalvato activity marks the click; the
 * launch events that a link replaces read it.
 */
public class DeepLinkStore extends StateMachine<DeepLinkStore.DeepLinkState> {
    public enum DeepLinkState {
        NONE, DEEP_LINK_CLICKED
    }

    private static DeepLinkStore instance;

    public static synchronized DeepLinkStore getInstance() {
        if (instance == null) {
            instance = new DeepLinkStore();
        }
        return instance;
    }

    private DeepLinkStore() {
        setState(DeepLinkState.NONE);
    }
}
