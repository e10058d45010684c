/*
 * Reads install-referrer details from the Play Install Referrer library, reached only through
 * reflection so the app still runs when the library is absent. setInstalledReferrer builds a
 * client, registers a dynamic proxy as its state listener and starts the connection. The proxy,
 * called back later, copies the click time, install-begin time and referrer string into
 * EventTracker attributes and commits them. The success path, both listener outcomes and each
 * caught reflection failure complete LifecycleManager.installReferrerSignal, which releases code
 * waiting on it.
 */
package io.jalvato.deviceinfo;

import android.content.Context;

import io.jalvato.EventTracker;
import io.jalvato.core.log.Logger;
import io.jalvato.lifecycle.LifecycleManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class InstallReferrerProvider {
    private static InstallReferrerProvider instance;
    private static Context context;

    public void setInstalledReferrer(Context context) {
        try {
            // Throws ClassNotFoundException when the library is not on the classpath, which ends
            // the attempt in the first catch below.
            final Class<?> connectionClientClass = Class.forName("com.android.installreferrer.api.InstallReferrerClient");
            // newBuilder is static, so it is invoked with a null target.
            final Object builder = connectionClientClass.getMethod("newBuilder", Context.class).invoke(null, context);
            final Object referrerClient = builder.getClass().getMethod("build").invoke(builder);
            final InvocationHandler handler = new InvocationHandler() {
                // Every listener call lands here, and it is dispatched by method name alone.
                public Object invoke(final Object proxy, final Method method, final Object[] args) {
                    if (method.getName().equals("onInstallReferrerSetupFinished")) {
                        // The response code in args is not checked. The details are requested
                        // regardless, and any exception lands in the catch, which still completes
                        // the signal.
                        try {
                            final Class<?> referrerDetailsClass = Class.forName("com.android.installreferrer.api.ReferrerDetails");

                            Object referrerDetails = connectionClientClass.getMethod("getInstallReferrer").invoke(referrerClient);
                            Method getReferrerClickTimestampSeconds = referrerDetailsClass.getMethod("getReferrerClickTimestampSeconds");
                            Method getInstallBeginTimestampSeconds = referrerDetailsClass.getMethod("getInstallBeginTimestampSeconds");
                            Method getInstallReferrer = referrerDetailsClass.getMethod("getInstallReferrer");

                            // Values go in as the objects reflection returns: boxed timestamps in
                            // seconds and the referrer string.
                            EventTracker.getInstance().putAttribute("ReferrerClickTimestampSeconds", getReferrerClickTimestampSeconds.invoke(referrerDetails));
                            EventTracker.getInstance().putAttribute("InstallBeginTimestampSeconds", getInstallBeginTimestampSeconds.invoke(referrerDetails));
                            EventTracker.getInstance().putAttribute("InstallReferrer", getInstallReferrer.invoke(referrerDetails));

                            // Committing before completing the signal means waiters released by it
                            // find the attributes already committed.
                            EventTracker.getInstance().commit();
                            LifecycleManager.installReferrerSignal.complete();
                        } catch (Exception e) {
                            Logger.debug("ReferrerDetails Remote Exception : " + e.toString());
                            LifecycleManager.installReferrerSignal.complete();
                        }
                        // The details are read once, so the connection to the service ends here.
                        try {
                            connectionClientClass.getMethod("endConnection").invoke(referrerClient);
                        } catch (Exception e) {
                            Logger.debug("endConnection Exception : " + e.toString());
                        }
                    } else if (method.getName().equals("onInstallReferrerServiceDisconnected")) {
                        Logger.debug("onInstallReferrerServiceDisonnected");
                        LifecycleManager.installReferrerSignal.complete();
                    }
                    // Null is returned for every method, which the void listener callbacks accept.
                    return null;
                }
            };
            // The proxy implements the listener interface and is defined in that interface's class
            // loader.
            Object listener = Proxy.newProxyInstance(Class.forName("com.android.installreferrer.api.InstallReferrerStateListener").getClassLoader(), new Class[]{Class.forName("com.android.installreferrer.api.InstallReferrerStateListener")}, handler);
            // Returns before any callback runs. The results arrive later through the proxy
            // handler.
            connectionClientClass.getMethod("startConnection", Class.forName("com.android.installreferrer.api.InstallReferrerStateListener")).invoke(referrerClient, listener);
        } catch (ClassNotFoundException e) {
            Logger.debug("ClassNotFoundException : " + e.toString());
            LifecycleManager.installReferrerSignal.complete();
        } catch (NoSuchMethodException e) {
            Logger.debug("NoSuchMethodException : " + e.toString());
            LifecycleManager.installReferrerSignal.complete();
        } catch (IllegalAccessException e) {
            Logger.debug("IllegalAccessException : " + e.toString());
            LifecycleManager.installReferrerSignal.complete();
        } catch (InvocationTargetException e) {
            // Wraps an exception thrown inside an invoked library method, such as startConnection.
            Logger.debug("InvocationTargetException : " + e.toString());
            LifecycleManager.installReferrerSignal.complete();
        }
    }
}
