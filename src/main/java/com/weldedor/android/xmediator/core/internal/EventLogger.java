/*
 * Contract for recording ad-repository events per cache request (visibility, show, fill, hide,
 * results and outcomes) and for reading them back as an AdRepoFormatMetricsSnapshot.
 */
package com.weldedor.android.xmediator.core.internal;

public interface EventLogger {
    void recordVisible();
    void recordShow(CacheRequest request, CacheEvent event);
    ResultListener resultListener();
    void recordOutcome(String format, CacheOutcome outcome);
    void recordRequest(String requestId);
    void recordFill(CacheRequest request);
    AdRepoFormatMetricsSnapshot snapshot();
    void onAdClosed();
    void recordHide();
    void recordResult(boolean success);
    void onAdHidden();
    void recordShowStart(long startedNs);
}
