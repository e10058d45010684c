/*
 * Sends links through the Jalvato activity and reads which activity it starts next: annotated path
 * patterns, the @RouteActivity fallback, added handlers and routes, a cleared fallback and an
 * interceptor.
 */
package io.jalvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import io.jalvato.deeplink.DeepLinkPaths;
import io.jalvato.deeplink.DeepLinkRouter;
import io.jalvato.deeplink.RouteActivity;
import io.jalvato.tracker.event.SessionStartEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RoutingTest {

    /**
     * "{{id}}" captures one path segment into an extra named id, and "*" stands for any one
     * segment.
     */
    @DeepLinkPaths(paths = {"shop/{{id}}", "promo/*"})
    public static class ShopActivity extends Activity {
    }

    @RouteActivity
    public static class FallbackActivity extends Activity {
    }

    /**
     * The Jalvato activity must finish itself after handling the link; the result is the next
     * activity started on the application, or null when the link started none.
     */
    private Intent open(SdkHost host, String link) {
        Activity jalvato = Robolectric.buildActivity(Jalvato.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        assertTrue(jalvato.isFinishing());
        return shadowOf(host.app).getNextStartedActivity();
    }

    @Test
    public void linksReachTheirActivitiesThroughInterceptorsAndHandlers() throws Exception {
        // declare adds the activities to the package manager so that Jalvato can be resolved and
        // the targets can be started.
        SdkHost host = new SdkHost().declare(Jalvato.class, ShopActivity.class, FallbackActivity.class).start();

        Intent shop = open(host, "app://host/shop/42?ref=mail");
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        // For "shop/42?ref=mail" the id comes from the path segment and ref from the query, and a
        // boolean extra named jalvato is set to true.
        assertEquals("42", shop.getStringExtra("id"));
        assertEquals("mail", shop.getStringExtra("ref"));
        assertTrue(shop.getBooleanExtra("jalvato", false));
        // Once a link has been routed, the test expects a new SessionStartEvent to report itself
        // as not sendable.
        assertFalse(new SessionStartEvent().isSendable());

        assertEquals(ShopActivity.class.getName(), open(host, "app://host/promo/summer").getComponent().getClassName());
        assertEquals(FallbackActivity.class.getName(), open(host, "app://host/unknown").getComponent().getClassName());

        final List<String> handled = new ArrayList<>();
        DeepLinkRouter.getRouter().addHandler((context, data) -> handled.add(data.toString()));
        // The cast picks the addRoute overload that takes a handler rather than a target; for
        // "handled/7" the general handler runs first, then the route handler, and no activity is
        // started.
        DeepLinkRouter.getRouter().addRoute("handled/{{x}}", (DeepLinkRouter.DeepLinkHandler) (context, data) -> handled.add("route " + data.getParams().getString("x")));
        assertNull(open(host, "app://host/handled/7"));
        assertEquals("[app://host/handled/7, route 7]", handled.toString());

        DeepLinkRouter.getRouter().setFallbackTarget(null);
        // With the fallback cleared, a link that matches no pattern starts nothing.
        assertNull(open(host, "app://host/unknown"));
        DeepLinkRouter.getRouter().addInterceptor((context, data) -> true);
        assertNull(open(host, "app://host/shop/1"));
        // The list grows from two entries to three over the last two links, so only one of them
        // reached a handler.
        assertEquals(3, handled.size());
    }
}
