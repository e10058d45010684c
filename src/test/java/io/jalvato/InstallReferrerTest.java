/*
 * Checks that the first launch's 9161 event carries the referrer string and both timestamps
 * returned by a bound install-referrer service. The store package and its service are installed in
 * Robolectric's package manager and bound to an IGetInstallReferrerService stub, all before the
 * SDK starts.
 */
package io.jalvato;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {

    @Test
    public void installCarriesThePlayStoreReferrer() throws Exception {
        SdkHost host = new SdkHost();
        // Robolectric's first activity in a JVM takes seconds to set up; paying that here, before
        // the SDK is started, keeps it out of the SDK's 3 s wait for the referrer.
        host.launch().destroy();
        // The same component is used in the installed package's service entry and in the bind
        // intent below, so both name one service.
        ComponentName service = new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        PackageInfo store = new PackageInfo();
        store.packageName = service.getPackageName();
        store.setLongVersionCode(80837300);
        store.services = new ServiceInfo[]{new ServiceInfo()};
        store.services[0].packageName = service.getPackageName();
        store.services[0].name = service.getClassName();
        shadowOf(host.app.getPackageManager()).installPackage(store);
        final Bundle details = new Bundle();
        details.putString("install_referrer", "utm_source=mail");
        // Given in seconds; the event is expected to carry them in milliseconds.
        details.putLong("referrer_click_timestamp_seconds", 1700000000L);
        details.putLong("install_begin_timestamp_seconds", 1700000100L);
        // Stand-in for the Play Store's install-referrer service.
        shadowOf(host.app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(service), service,
                new IGetInstallReferrerService.Stub() {
                    // Answers every request with the same bundle, whatever it asks for.
                    @Override
                    public Bundle c(Bundle request) {
                        return details;
                    }
                });
        host.start().launch();

        JSONObject install = host.await(9161).getJSONObject("eventData");
        assertEquals("utm_source=mail", install.getString("googleReferrer"));
        // 1700000000 seconds times 1000 gives 1700000000000 milliseconds.
        assertEquals(1700000000000L, install.getLong("systemInstallClickTimestamp"));
        assertEquals(1700000100000L, install.getLong("systemInstallStartTimestamp"));
    }
}
