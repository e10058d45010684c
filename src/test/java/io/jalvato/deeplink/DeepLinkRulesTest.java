/*
 * Unit checks of link matching and parsing: Router.Route matching segment by segment, query
 * parameters from DeepLinkRouter.getParams, LifecycleManager's parseDeeplinkParams reached by
 * reflection, and which activity intents count as deep links.
 */
package io.jalvato.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import io.jalvato.lifecycle.ActivityStore;
import io.jalvato.lifecycle.LifecycleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkRulesTest {

    /**
     * A route with target "target" returns that target on a match and null otherwise, as the
     * assertions below expect.
     */
    private static Object match(String path, String link) {
        return new Router.Route(path, "target").match(new DeepLinkRouter(link));
    }

    @Test
    public void routesMatchSegmentByCountWithPlaceholdersAndWildcards() {
        DeepLinkRouter data = new DeepLinkRouter("app://host/Shop/ABC?id=query");
        // The trailing slash in the pattern is ignored, the placeholder name "Id" is stored as
        // "id", and its value "ABC" is lowercased to "abc" and replaces the query's id=query.
        assertEquals("target", new Router.Route("Shop/{{Id}}/", "target").match(data));
        assertEquals("abc", data.getParams().getString("id"));
        assertEquals("target", match("promo/*", "app://host/promo/x"));
        // A pattern matches only the same number of segments: "*" takes one segment, not two,
        // "{{id}}" needs a segment to be present, and a literal segment must be equal.
        assertNull(match("promo/*", "app://host/promo/x/y"));
        assertNull(match("shop/{{id}}", "app://host/shop"));
        assertNull(match("shop/{{id}}", "app://host/cart/1"));
    }

    @Test
    public void queryParamsTakeTheFirstValueAndDecodeNames() {
        // Of a repeated name the first value wins, a name without "=" gives an empty string, and
        // "%20" in a name decodes to a space.
        Bundle params = new DeepLinkRouter("app://host/p?a=1&a=2&flag&b%20c=d").getParams();
        assertEquals("1", params.getString("a"));
        assertEquals("", params.getString("flag"));
        assertEquals("d", params.getString("b c"));
        assertTrue(new DeepLinkRouter("app://host/p").getParams().isEmpty());
    }

    @Test
    public void malformedDeferredLinksKeepWhatParsed() {
        LifecycleManager manager = new LifecycleManager(RuntimeEnvironment.getApplication(), new ActivityStore());
        // Unlike getParams, a pair without "=" is dropped here, so "a=1&b" gives only a=1 and
        // "plain" gives an empty map.
        assertEquals("{a=1}", parse(manager, "app://x?a=1&b").toString());
        assertEquals("{}", parse(manager, "app://x?plain").toString());
        assertEquals("{k=v}", parse(manager, "app://x?k=v").toString());
        assertEquals("{}", parse(manager, "app://x").toString());
    }

    private static Object parse(LifecycleManager manager, String link) {
        // The method is found by name at run time, so renaming it breaks this test only when it
        // runs.
        return ReflectionHelpers.callInstanceMethod(manager, "parseDeeplinkParams", ClassParameter.from(String.class, link));
    }

    @Test
    public void onlyAFreshViewIntentWithDataIsADeepLink() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("app://host/a"));
        assertTrue(isDeepLink(new Intent(view)));
        assertFalse(isDeepLink(new Intent(Intent.ACTION_MAIN, Uri.parse("app://host/a"))));
        assertFalse(isDeepLink(new Intent(Intent.ACTION_VIEW)));
        // A view intent is refused when it was relaunched from history or already carries the
        // jalvato_deeplink extra set to true.
        assertFalse(isDeepLink(new Intent(view).addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)));
        assertFalse(isDeepLink(new Intent(view).putExtra("jalvato_deeplink", true)));
    }

    private static boolean isDeepLink(Intent intent) {
        // The activity is built but not set up; isDeepLinkIntent is given it only to read its
        // intent.
        return DeepLinkRouter.isDeepLinkIntent(Robolectric.buildActivity(Activity.class, intent).get());
    }
}
