/*
 * Logs a handled exception and its stack trace as a warning: tag, method, detail, then at and the
 * line.
 */
package com.bytedance.sdk.openadsdk.report;

import android.util.Log;

/**
 * Reports an exception a widget caught and handled; the three tags are passed on as they come.
 */
public class ExceptionReporter {

    public static void report(Throwable error, String tag, String method, String detail, int line) {
        Log.w("ExceptionReporter", tag + " " + method + " " + detail + " at " + line, error);
    }
}
