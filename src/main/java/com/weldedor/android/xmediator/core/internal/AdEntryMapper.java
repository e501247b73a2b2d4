/*
 * Converts a bid response's map of behavioral reports into a list of init-stats DTOs, one DTO per
 * map entry, in the map's iteration order. For each report it copies the session count and turns
 * active and total times into whole seconds. It re-keys the per-ad-type stats by the ad type's
 * value string and turns them into impression metrics. Each purchase becomes a SKU price entry. A
 * null response, or one without a report map, yields null rather than an empty list.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public abstract class AdEntryMapper {

    public static ArrayList<InitStatsDto> toAdEntries(BidResponse adSeries) {
        Map statsMap = adSeries != null ? adSeries.reports : null;

        if (statsMap == null) {
            return null;
        }

        // Sized to the report count, since exactly one DTO is added for each entry.
        ArrayList result = new ArrayList(statsMap.size());

        for (Object element : statsMap.entrySet()) {
            Map.Entry statsEntry = (Map.Entry) element;
            // Keys may be any Number; they are widened to long.
            long key = ((Number) statsEntry.getKey()).longValue();
            BehavioralStatsReport report = (BehavioralStatsReport) statsEntry.getValue();
            // Each report is expected to carry a session report and a purchases report, and both
            // are read with no null check.
            SessionStatsReport sessionReport = report.sessionReport;
            int sessionCount = sessionReport.sessionCount;
            // Times are kept in milliseconds and reported in seconds
            int activeSeconds = (int) (sessionReport.activeTime / (long) 1000);
            // Integer division truncates, so 1999 ms becomes 1 second and 2000 ms becomes 2.
            int totalSeconds = (int) (sessionReport.totalTime / (long) 1000);

            Map adTypeStats = sessionReport.adTypeStats;
            // Two ad types whose value strings are equal collapse into one entry here, and the
            // later one in iteration order wins.
            LinkedHashMap statsByTypeName = new LinkedHashMap(MapsKt.mapCapacity(adTypeStats.size()));

            for (Object typeElement : adTypeStats.entrySet()) {
                Map.Entry typeEntry = (Map.Entry) typeElement;
                statsByTypeName.put(((AdType) typeEntry.getKey()).getValue(), typeEntry.getValue());
            }

            LinkedHashMap impressionMetrics = new LinkedHashMap(MapsKt.mapCapacity(statsByTypeName.size()));

            for (Object typeElement : statsByTypeName.entrySet()) {
                Map.Entry typeEntry = (Map.Entry) typeElement;
                Object typeName = typeEntry.getKey();
                AdTypeStats stats = (AdTypeStats) typeEntry.getValue();
                // getClass() throws NullPointerException on a null stats value, so a null entry
                // stops the whole mapping.
                stats.getClass();
                impressionMetrics.put(typeName, new ImpressionMetricsDto(stats.impressions, stats.sumEcpm, stats.closes, stats.sumDuration));
            }

            Iterable purchases = report.purchasesReport.purchases;
            // Uses the real size when purchases is a Collection, otherwise a capacity of 10.
            ArrayList skuPrices = new ArrayList(CollectionsKt.collectionSizeOrDefault(purchases, 10));

            for (Object purchaseElement : purchases) {
                PurchasesStats purchase = (PurchasesStats) purchaseElement;
                purchase.getClass();
                int unconvertedCount = purchase.unconvertedCount;
                // Only a positive unconverted count is kept: 3 is passed as 3, while 0 or a
                // negative value is passed as null.
                skuPrices.add(new SkuPriceDTO(purchase.sku,
                        purchase.purchaseCount,
                        purchase.totalAmount,
                        unconvertedCount > 0 ? Integer.valueOf(unconvertedCount) : null));
            }

            result.add(new InitStatsDto(key, sessionCount, activeSeconds, totalSeconds, impressionMetrics, skuPrices));
        }

        return result;
    }
}
