/*
 * Converts a map of behavioral stats reports into a list of PlacementConfigDto, one element per
 * map entry, in the map's iteration order. For each entry it truncates session times to whole
 * seconds and re-keys the per-ad-type stats by each ad type's string value. It converts those
 * stats to ImpressionMetricsDto and maps purchase stats to SkuPriceDTO. A null map yields null,
 * not an empty list.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public abstract class CacheEntryMapper {

    public static ArrayList<PlacementConfigDto> toEntries(LinkedHashMap<String, BehavioralStatsReport> aReport) {
        if (aReport != null) {
            ArrayList<PlacementConfigDto> szBehavioralResults = new ArrayList<>(aReport.size());
            for (Map.Entry<String, BehavioralStatsReport> szReportEntry : aReport.entrySet()) {
                String key = szReportEntry.getKey();
                BehavioralStatsReport value = szReportEntry.getValue();
                SessionStatsReport sessionSttatsReport = value.sessionReport;

                // Integer division truncates toward zero before the int cast, so 90500 ms becomes
                // 90 seconds and 999 ms becomes 0.
                int sessionTime = (int) (sessionSttatsReport.activeTime / 1000);
                int totalTime = (int) (sessionSttatsReport.totalTime / 1000);

                Map<AdType, AdTypeStats> _source = (Map) sessionSttatsReport.adTypeStats;
                // mapCapacity presizes the map for the expected entry count; LinkedHashMap keeps
                // the ad types in source order.
                LinkedHashMap<String, AdTypeStats> sessionAdTypeStats = new LinkedHashMap<>(MapsKt.mapCapacity(_source.size()));
                for (Map.Entry<AdType, AdTypeStats> _item : _source.entrySet()) {
                    // If two ad types give the same string value, the later entry replaces the
                    // earlier one.
                    sessionAdTypeStats.put(_item.getKey().getValue(), _item.getValue());
                }
                // Convert to ImpressionMetricsDto
                LinkedHashMap<String, ImpressionMetricsDto> sessionAdTypeStatsConverted = new LinkedHashMap<>(MapsKt.mapCapacity(sessionAdTypeStats.size()));
                for (Map.Entry<String, AdTypeStats> _sessionItem : sessionAdTypeStats.entrySet()) {
                    AdTypeStats stats = _sessionItem.getValue();
                    sessionAdTypeStatsConverted.put(_sessionItem.getKey(), new ImpressionMetricsDto(stats.impressions, stats.sumEcpm, stats.closes, stats.sumDuration));
                }

                Iterable<PurchasesStats> purchasesStats = value.purchasesReport.purchases;
                // The initial capacity is the real size when the iterable is a collection, and 10
                // otherwise.
                ArrayList<SkuPriceDTO> purchases = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(purchasesStats, 10));
                for (PurchasesStats stats : purchasesStats) {
                    int unconvertedCount = stats.unconvertedCount;
                    // A non-positive unconverted count is sent as absent.
                    purchases.add(new SkuPriceDTO(stats.sku, stats.purchaseCount, stats.totalAmount, unconvertedCount > 0 ? Integer.valueOf(unconvertedCount) : null));
                }

                // Arguments are the report key, active seconds, total seconds, the per-ad-type
                // metrics and the purchase list.
                szBehavioralResults.add(new PlacementConfigDto(
                        key,
                        sessionTime,
                        totalTime,
                        sessionAdTypeStatsConverted,
                        purchases
                ));
            }
            return szBehavioralResults;
        }
        return null;
    }
}
