package com.weldedor.android.xmediator.core.internal;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * Shared instance; current is one process-wide reference that starts as null.
 */
public final class PendingRequestHolder implements MetricStore {
    public static final PendingRequestHolder instance = new PendingRequestHolder();
    public static final AtomicReference current = new AtomicReference(null);

    /**
     * Empties the slot, so a metric is sent once; the header is the JSON object the interceptor
     * also logs, e.g. {"rtt":120,"tt":250,"p":"waterfall"}.
     */
    @Override
    public String consumeAndConvertToHeader() {
        RoundTripMetric metric = (RoundTripMetric) current.getAndSet(null);
        if (metric == null) {
            return null;
        }
        return "{\"rtt\":" + metric.getRoundTripTime() + ",\"tt\":" + metric.getTotalTime()
                + ",\"p\":" + JSONObject.quote(metric.getPathSuffix()) + "}";
    }

    /** A newer metric replaces one not sent yet. */
    @Override
    public void put(RoundTripMetric metric) {
        current.set(metric);
    }
}
