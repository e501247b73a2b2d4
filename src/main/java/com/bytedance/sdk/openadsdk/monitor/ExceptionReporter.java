/*
 * Passes all five report arguments as given to the same-named reporter in the report package,
 * which writes a warning log.
 */
package com.bytedance.sdk.openadsdk.monitor;

/**
 * The monitor's name for report.ExceptionReporter (used by the video player).
 */
public class ExceptionReporter {

    public static void report(Throwable error, String tag, String method, String detail, int line) {
        com.bytedance.sdk.openadsdk.report.ExceptionReporter.report(error, tag, method, detail, line);
    }
}
