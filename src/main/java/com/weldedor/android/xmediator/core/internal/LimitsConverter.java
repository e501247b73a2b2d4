/*
 * Turns a lifetime stats report into a DTO holding the elapsed times, the session count and two
 * per-ad-type maps keyed by the ad type's value string. The time since first activity is always
 * set. The time since last activity, the first eCPMs and the last-ad-viewed times stay null when
 * the report lacks them. The last-viewed times pass through LifetimeSeconds.of after re-keying.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.MapsKt;

public abstract class LimitsConverter {
    public static AdStatsDto convertConfig(LifetimeStatsReport report) {
        long totalTime = LifetimeSeconds.sinceFirstActivity(report);
        Long lastActiveTime = LifetimeSeconds.sinceLastActivity(report);
        Integer sessionCount = report.getSessionCount();
        Map firstEcpms = report.getFirstEcpms();
        LinkedHashMap typedFirstEcpms = null;
        if (firstEcpms != null) {
            typedFirstEcpms = new LinkedHashMap(MapsKt.mapCapacity(firstEcpms.size()));

            for (Object entry : firstEcpms.entrySet()) {
                // Ad types that share a value string collapse into one key, and the later one
                // wins.
                typedFirstEcpms.put(((AdType) ((Map.Entry) entry).getKey()).getValue(), ((Map.Entry) entry).getValue());
            }
        }

        Map lastAdViewedTimes = report.getLastAdViewedTimes();
        LinkedHashMap timeSinceLastAdView = null;
        if (lastAdViewedTimes != null) {
            LinkedHashMap value = new LinkedHashMap(MapsKt.mapCapacity(lastAdViewedTimes.size()));

            for (Object entry : lastAdViewedTimes.entrySet()) {
                value.put(((AdType) ((Map.Entry) entry).getKey()).getValue(), ((Map.Entry) entry).getValue());
            }

            // The second pass keeps the keys and order from the first and converts only the
            // values.
            timeSinceLastAdView = new LinkedHashMap(MapsKt.mapCapacity(value.size()));

            for (Object entry : value.entrySet()) {
                timeSinceLastAdView.put(((Map.Entry) entry).getKey(), LifetimeSeconds.of(((Map.Entry) entry).getValue()));
            }
        }

        return new AdStatsDto(totalTime, lastActiveTime, sessionCount, typedFirstEcpms, timeSinceLastAdView);
    }
}
