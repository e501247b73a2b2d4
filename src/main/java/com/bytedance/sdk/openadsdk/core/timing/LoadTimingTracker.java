/*
 * Measures how long one load takes and whether it succeeded, then hands the result to
 * EventReporter. notifyMessage records the session and start time, reportEvent (failure) or log
 * (success) records the end time and outcome, and report must come after both so the duration is
 * meaningful; the later of reportEvent and log decides the outcome.
 */
package com.bytedance.sdk.openadsdk.core.timing;

import android.os.SystemClock;

import com.bytedance.sdk.openadsdk.core.load.callback.LoadStateListener;
import com.bytedance.sdk.openadsdk.core.model.AdInfo;
import com.bytedance.sdk.openadsdk.stats.EventReporter;

import java.util.concurrent.atomic.AtomicBoolean;

public class LoadTimingTracker implements LoadStateListener {
    private String sessionId;
    private long startTime = 0;
    //失败 || 成功
    private long endTime = 0 ;
    // 失败的情况下的errorCode
    private int errorCode = 0;
    // 失败的情况下的errorMessage
    private String errorMessage = null;
    private String url = null;

    /**
     * Starts false, so a report before any outcome callback is sent as "fail" with error code 0.
     */
    private final AtomicBoolean succeeded = new AtomicBoolean(false);

    @Override
    public void notifyMessage(String sessionId) {
        this.sessionId = sessionId;
        this.startTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void reportEvent(int errorCode, String errorMessage, String url) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.url = url;
        this.endTime = SystemClock.elapsedRealtime();
        succeeded.set(false);
    }

    @Override
    public void log(String url) {
        this.url = url;
        this.endTime = SystemClock.elapsedRealtime();
        succeeded.set(true);
    }

    /**
     * Duration is end minus start on the elapsed-realtime clock, e.g. 1350 - 1000 = 350 ms.
     */
    public void report(AdInfo adInfo, String adType) {
        if (succeeded.get()) {
            // Error fields left from an earlier failure are not cleared, but success always sends
            // 0 and null instead.
            EventReporter.reportLoadResult(adInfo, false, adType, "success", endTime - startTime, this.url, sessionId, 0, null);
        } else {
            EventReporter.reportLoadResult(adInfo, false, adType, "fail", endTime - startTime,  this.url, sessionId, errorCode, errorMessage);
        }
    }
}
