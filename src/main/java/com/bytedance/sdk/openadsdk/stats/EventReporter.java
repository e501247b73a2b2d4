/*
 * Writes the result of one ad load as a single info-level log line under a fixed tag.
 */
package com.bytedance.sdk.openadsdk.stats;

import android.util.Log;

import com.bytedance.sdk.openadsdk.core.model.AdInfo;

/**
 * Reports the result of one ad load (LoadTimingTracker.report) to the log.
 */
public class EventReporter {

    public static void reportLoadResult(AdInfo adInfo, boolean isCache, String adType, String result,
                                        long duration, String url, String sessionId, int errorCode,
                                        String errorMessage) {
        // The fields follow the result as name=value pairs in a fixed order, and a null prints as
        // null.
        Log.i("EventReporter", "load " + result + " type=" + adType + " duration=" + duration
                + " url=" + url + " session=" + sessionId + " cache=" + isCache
                + " code=" + errorCode + " message=" + errorMessage);
    }
}
