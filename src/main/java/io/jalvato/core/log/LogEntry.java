/*
 * Holds one log record with its level, message, creation time and an optional stack trace, and
 * serializes it as a JSON object.
 */
package io.jalvato.core.log;

import io.jalvato.core.JsonBuilder;
import io.jalvato.core.JsonSerializable;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONObject;

class LogEntry implements JsonSerializable {

    String message;
    long timestamp;
    String level;
    String stackTrace;

    public LogEntry(String level, String msg) {
        timestamp = System.currentTimeMillis();
        this.level = level;
        message = msg;
    }

    public LogEntry withThrowable(Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        // The stack trace is captured as the full text printStackTrace prints, including causes.
        throwable.printStackTrace(new PrintWriter(stringWriter));
        stackTrace = stringWriter.toString();
        return this;
    }

    @Override
    public JSONObject toJson() {
        return new JsonBuilder()
                .put("at", timestamp)
                .put("level", level)
                .put("message", message)
                .putIfNotNull("stacktrace", stackTrace)
                .toJson();
    }
}
