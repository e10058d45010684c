/*
 * Each level method goes through log, which takes off a trailing Throwable and formats the
 * message, and then println, which appends the stack trace. error skips formatting and also hands
 * a LogEntry to the one shared ErrorLogSender.
 */
package io.jalvato.core.log;

import android.util.Log;

/**
 * Writes to logcat under one tag. A message is formatted only when arguments are given, and a
 * Throwable given last is logged with its trace. Errors are also recorded and sent to the server.
 */
public class Logger {
    static final String TAG = "JalvaTo";

    private static final ErrorLogSender errorLogSender = new ErrorLogSender();

    public static void verbose(String message, Object... args) {
        log(Log.VERBOSE, message, args);
    }

    public static void debug(String message, Object... args) {
        log(Log.DEBUG, message, args);
    }

    public static void info(String message, Object... args) {
        log(Log.INFO, message, args);
    }

    public static void warn(String message, Object... args) {
        log(Log.WARN, message, args);
    }

    public static void error(String message) {
        // A null throwable means no stack trace in logcat and none on the entry.
        error(message, null);
    }

    public static void error(String message, Throwable throwable) {
        println(Log.ERROR, message, throwable);
        LogEntry entry = new LogEntry("error", message);
        if (throwable != null) {
            entry.withThrowable(throwable);
        }
        // Locked so that one entry's record and send don't interleave with another thread's.
        synchronized (errorLogSender) {
            errorLogSender.record(entry);
            errorLogSender.send();
        }
    }

    private static void log(int priority, String message, Object... args) {
        Throwable throwable = null;
        if (args.length > 0 && args[args.length - 1] instanceof Throwable) {
            throwable = (Throwable) args[args.length - 1];
        }
        // Formats only when arguments remain besides a trailing Throwable: debug("by %s", name) is
        // formatted, while warn("failed", e) keeps its text as given and only gets the trace.
        if (args.length > (throwable == null ? 0 : 1)) {
            message = String.format(message, args);
        }
        println(priority, message, throwable);
    }

    private static void println(int priority, String message, Throwable throwable) {
        if (throwable != null) {
            message = message + '\n' + Log.getStackTraceString(throwable);
        }
        Log.println(priority, TAG, message);
    }
}
