package io.jalvato.user;

import io.jalvato.JalvatoConfig;
import io.jalvato.tracker.event.CustomEvent;

/**
 * Sign-in event. The setters store the user fields in the shared JalvatoConfig singleton, not on
 * this event, so later events also see them until a sign-out clears them.
 */
public class SignInRequest extends CustomEvent {
    public SignInRequest() {
        super("jalvato.user.signin");
    }

    /**
     * Set user id
     *
     * @param userId the user id corresponding to logged in user
     * @return the SignInRequest instance set with user id
     */
    public SignInRequest setUserId(String userId) {
        // Goes to global config, so calling this on any request instance changes the current user.
        JalvatoConfig.getInstance().setUserId(userId);
        return this;
    }

    /**
     * Set user email
     *
     * @param userEmail the user email corresponding to logged in user
     * @return the SignInRequest instance set with user email
     */
    public SignInRequest setUserEmail(String userEmail) {
        JalvatoConfig.getInstance().setUserEmail(userEmail);
        return this;
    }

    /**
     * Set user phone number
     *
     * @param userPhone the user phone number corresponding to logged in user
     * @return the SignInRequest instance set with user phone number
     */
    public SignInRequest setUserPhone(String userPhone) {
        JalvatoConfig.getInstance().setUserPhone(userPhone);
        return this;
    }
}
