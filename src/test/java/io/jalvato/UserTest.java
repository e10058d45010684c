/*
 * Signs a user in and checks that the user block in event 9360 is hashed, that it survives an SDK
 * restart, that the sign-out event still carries it, and that later events, also after another
 * restart, have no user block.
 */
package io.jalvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import io.jalvato.deviceinfo.DeviceInfo;
import io.jalvato.tracker.event.CustomEvent;
import io.jalvato.user.SignInRequest;
import io.jalvato.user.SignOutRequest;
import io.jalvato.user.SignUpRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserTest {
    /**
     * The SHA-256 hex digest of the ASCII string "abc", a well-known test vector of 64 hex
     * characters.
     */
    static final String SHA256_OF_ABC = "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad";

    /**
     * The server keeps every request, so count is the running total of 9360 events in this test,
     * and await returns the last once that many exist.
     */
    private JSONObject send(SdkHost host, CustomEvent event, int count) throws Exception {
        SdkHost.idleUntil(() -> DeviceInfo.getInstance().getState() == DeviceInfo.State.FETCHED);
        event.send();
        return host.await(9360, count);
    }

    @Test
    public void signedInUserIsHashedKeptAcrossRestartsAndClearedBySignOut() throws Exception {
        SdkHost host = new SdkHost().start();
        JSONObject user = send(host, new SignInRequest().setUserId("abc").setUserEmail("a@b.c").setUserPhone("+100"), 1).getJSONObject("user");
        assertEquals(SHA256_OF_ABC, user.getString("externalUserID"));
        // Email and phone are checked only for length, the 64 hex characters a SHA-256 digest
        // gives.
        assertEquals(64, user.getString("externalUserEmail").length());
        assertEquals(64, user.getString("externalUserPhone").length());

        // Waits until the store holds no 9360 events before restarting, so the next count starts
        // from sent events only.
        SdkHost.settle(9360);
        host.start();
        assertEquals(user.toString(), send(host, new CustomEvent("after restart"), 2).getJSONObject("user").toString());
        // The sign-out event itself still carries the user; only the next event drops it.
        assertEquals(user.toString(), send(host, new SignOutRequest(), 3).getJSONObject("user").toString());
        assertFalse(send(host, new CustomEvent("signed out"), 4).has("user"));

        SdkHost.settle(9360);
        host.start();
        // This sign-up request is built with "null" and an empty string but never sent, and the
        // next event still has no user.
        new SignUpRequest().setUserEmail("null").setUserPhone("");
        assertFalse(send(host, new CustomEvent("restarted signed out"), 5).has("user"));
    }
}
