package io.jalvato.core.log;

import android.util.Log;

import io.jalvato.ApiHost;
import io.jalvato.JalvatoConfig;
import io.jalvato.core.JsonBuilder;
import io.jalvato.core.http.HttpRequest;
import io.jalvato.core.http.HttpResponse;
import io.jalvato.deviceinfo.DeviceInfo;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;

/**
 * Collects log entries and posts them to the server in one batch.
 */
class ErrorLogSender {
    private List<LogEntry> pending;
    // Set while a batch is on its way, so an error from that request does not post again.
    private volatile boolean sending;

    ErrorLogSender() {
        pending = new LinkedList<>();
    }

    public void record(LogEntry entry) {
        try {
            pending.add(entry);
        } catch (Exception e) {
            Logger.error("err is occur when record log ");
        }
    }

    /**
     * Each send carries everything recorded since the last one; the batch takes its entries out of
     * pending.
     */
    public void send() {
        if (sending) {
            return;
        }
        try {
            JSONArray logs = new JSONArray();

            for (LogEntry entry : pending) {
                logs.put(entry.toJson());
            }
            pending.clear();

            DeviceInfo deviceInfo = DeviceInfo.getInstance();
            JsonBuilder bodyBuilder = new JsonBuilder()
                .put("logs", logs)
                .put("logTimestamp", System.currentTimeMillis())
                .put("sdkVersion", "M_A_1.6.6")
                .putJson("device", deviceInfo.serialize())
                .putJson("app", new JsonBuilder()
                    .put("version", deviceInfo.appVersion)
                    .put("versionCode", deviceInfo.appVersionCode)
                    .put("packageName", deviceInfo.packageName)
                );

            // The endpoint depends on JalvatoConfig.appName, which must be set before sending.
            String url = ApiHost.getBaseUrl() + "/api/v2/apps/" + JalvatoConfig.appName + "/logs/mobile-app";
            HttpRequest request = new HttpRequest("POST", url);
            request.body = bodyBuilder.toJson();
            // The server's response is ignored; it only ends the sending state.
            sending = true;
            request.send(new HttpRequest.ResponseCallback() {
                @Override
                public void onResponse(HttpRequest request, HttpResponse response) {
                    sending = false;
                }
            });

        } catch (Throwable t) {
            // This goes to logcat directly so a failure here does not loop through Logger. The
            // failure is then recorded so the next send reports it.
            Log.e(Logger.TAG, "Error occurred while sending error logs to server.", t);
            LogEntry errorEntry = new LogEntry("critical", "Error").withThrowable(t);
            record(errorEntry);
        }
    }
}
