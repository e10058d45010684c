/*
 * Describes a JSON HTTP request and sends it through BackgroundExecutor.runOnNetwork, delivering
 * the outcome to a ResponseCallback posted to the Android main looper. The work itself is done by
 * HttpExecutor; the callback receives the real response, OFFLINE when the host cannot be reached
 * or the connection is refused, or ERROR for any other failure.
 */
package io.jalvato.core.http;

import android.os.Handler;
import android.os.Looper;

import io.jalvato.async.BackgroundExecutor;
import io.jalvato.core.log.Logger;

import java.net.ConnectException;
import java.net.UnknownHostException;

import org.json.JSONObject;

public class HttpRequest {

    public interface ResponseCallback {
        void onResponse(HttpRequest request, HttpResponse response);
    }

    /**
     * One executor instance is shared by all requests; it holds no fields.
     */
    private static HttpExecutor executor = new HttpExecutor();
    private static Handler mainHandler;

    public String method;
    public String url;
    public JSONObject body;

    public HttpRequest(String method, String url) {
        this.method = method;
        this.url = url;
        // The body starts empty; callers fill it or replace it before send.
        this.body = new JSONObject();
    }

    public void sendWithoutCallback() {
        send(new ResponseCallback() {
            @Override
            public void onResponse(HttpRequest request, HttpResponse response) {
            }
        });
    }

    public void send(final ResponseCallback callback) {
        final HttpRequest request = this;

        BackgroundExecutor.runOnNetwork(new Runnable() {
            @Override
            public void run() {
                try {
                    // The body is stamped at send time, so each send of the same request
                    // overwrites the previous requestTimestamp.
                    request.body.put("requestTimestamp", System.currentTimeMillis());
                    Logger.debug("Request    => %s %s", request.url, request.body);
                    final HttpResponse response = executor.execute(request);
                    Logger.debug("\u2514 Response => HTTP %d, %s", response.statusCode, response.body);

                    // A 401 is turned into an exception so the callback receives ERROR instead of
                    // the 401 response.
                    if (response.statusCode == 401) {
                        throw new Exception("Wrong token. Have you checked the app name and app token?");
                    }

                    postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(request, response);
                        }
                    });

                } catch (UnknownHostException | ConnectException e) {
                    Logger.debug("Request failed - Internet not connected.");
                    postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(request, HttpResponse.OFFLINE);
                        }
                    });
                } catch (Exception e) {
                    Logger.error("Request failed - " + request.body, e);
                    postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(request, HttpResponse.ERROR);
                        }
                    });
                }
            }
        });
    }

    private void postToMainThread(Runnable runnable) {
        // The main-looper Handler is created on first use and then reused by all requests.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }
}
