/*
 * Sends the sign-out event and only afterwards clears the user stored in JalvatoConfig.
 */
package io.jalvato.user;

import io.jalvato.JalvatoConfig;
import io.jalvato.tracker.event.CustomEvent;

public class SignOutRequest extends CustomEvent {
    public SignOutRequest() {
        super("jalvato.user.signout");
    }

    @Override
    public void send() {
        super.send();
        JalvatoConfig.getInstance().clearUser();
    }
}
