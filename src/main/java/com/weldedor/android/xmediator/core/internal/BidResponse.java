/*
 * Holds behavioral stats reports as one map, plus the last session's reports keyed by string. Its
 * toString names it a time series.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.LinkedHashMap;
import java.util.Map;

public final class BidResponse {
    public final LinkedHashMap<String, BehavioralStatsReport> lastSessionReports;
    public final Map reports;

    public BidResponse(Map map, LinkedHashMap<String, BehavioralStatsReport> linkedHashMap) {
        // Only reports is null-checked; lastSessionReports may be null.
        map.getClass();
        this.reports = map;
        this.lastSessionReports = linkedHashMap;
    }

    public final String toString() {
        return "BehavioralStatsReportTimeSeries(reports=" + this.reports + ", lastSessionReports=" + this.lastSessionReports + ')';
    }
}
