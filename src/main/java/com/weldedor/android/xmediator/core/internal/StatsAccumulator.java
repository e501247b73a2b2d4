/*
 * Holds running counters and sums for one network and turns them into a NetworkStatsReport.
 * toReport copies the counts, the last timestamp and the min and max values. It derives an average
 * only when samples exist, and each average is null when its sample count is zero.
 */
package com.weldedor.android.xmediator.core.internal;

import kotlin.math.MathKt;

public final class StatsAccumulator {
    public long impressions = 0;
    public long clicks = 0;
    public long requests = 0;
    public long fills = 0;
    public long totalLatency = 0;
    public long latencySamples = 0;
    public Long lastTimestamp = null;
    public double totalValue = 0.0d;
    public long valueSamples = 0;
    public Double minValue = null;
    public Double maxValue = null;

    public final NetworkStatsReport toReport(String networkKey) {
        Long roundToLong;
        Double valueOf2;
        long j = this.impressions;
        long j2 = this.clicks;
        long j3 = this.requests;
        long j4 = this.fills;
        long j5 = this.latencySamples;
        if (j5 > 0) {
            Long l = this.totalLatency;
            // Dividing as a double avoids integer truncation before rounding, so a total latency
            // of 250 over 3 samples gives 83.33, which rounds to 83.
            roundToLong = Long.valueOf(MathKt.roundToLong(l.longValue() / ((double) j5)));
        } else {
            roundToLong = null;
        }
        Long l2 = this.lastTimestamp;
        long j6 = this.valueSamples;
        if (j6 > 0) {
            Double d = this.totalValue;
            // For example, a total value of 1.5 over 2 samples averages to 0.75, kept unrounded.
            valueOf2 = Double.valueOf(d.doubleValue() / ((double) j6));
        } else {
            valueOf2 = null;
        }
        return new NetworkStatsReport(networkKey, j, j2, j3, j4, roundToLong, l2, valueOf2, this.minValue, this.maxValue);
    }
}
