package io.jalvato.user;

import io.jalvato.JalvatoConfig;
import io.jalvato.tracker.event.CustomEvent;

/**
 * Sign-up event. Like sign-in, its setters write the user fields into the shared JalvatoConfig
 * singleton instead of this event.
 */
public class SignUpRequest extends CustomEvent {
    public SignUpRequest() {
        super("jalvato.user.signup");
    }

    /**
     * Set user id
     * @param userId the user id corresponding to signed up user
     * @return the SignUpRequest instance set with user id
     */
    public SignUpRequest setUserId(String userId) {
        // Global state: it stays set for later events until SignOutRequest clears the user.
        JalvatoConfig.getInstance().setUserId(userId);
        return this;
    }

    /**
     * Set user email
     * @param userEmail the user email corresponding to signed up user
     * @return the SignUpRequest instance set with user email
     */
    public SignUpRequest setUserEmail(String userEmail) {
        JalvatoConfig.getInstance().setUserEmail(userEmail);
        return this;
    }

    /**
     * Set user phone number
     * @param userPhone the user phone number corresponding to signed up user
     * @return the SignUpRequest instance set with user phone number
     */
    public SignUpRequest setUserPhone(String userPhone) {
        JalvatoConfig.getInstance().setUserPhone(userPhone);
        return this;
    }
}
