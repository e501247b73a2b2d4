/*
 * Declares the stored-impression queries: insert, duration update, pruning by age or by the oldest
 * rows of one ad type, and five aggregates (count, duration sum and average, eCPM sum and average)
 * over one session with optional date bounds and ad type and ad space filters.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.segmentation.impressions.repository.room.ImpressionEntity;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Impressions DAO: suspending calls in their compiled form, the continuation last.
 */
public interface ImpressionsDatabase {
    Object insertImpression(ImpressionEntity entity, Continuation<? super Unit> $completion);

    Object updateDuration(String impressionId, long durationMs, Continuation<? super Unit> $completion);

    /**
     * timestamp is the cutoff; rows older than it are removed.
     */
    Object deleteOlderThan(long timestamp, Continuation<? super Unit> $completion);

    Object deleteOldestByAdType(String adType, int count, Continuation<? super Unit> $completion);

    /**
     * dateFrom and dateTo are boxed Long, so either may be null, and each list filter is followed
     * by its own int argument.
     */
    Object countImpressions(String sessionId, Long dateFrom, Long dateTo, List<String> adTypes, int adTypesFilterPlaceholder, List<String> adSpaces, int adSpacesFilterPlaceholder, Continuation<? super Integer> $completion);

    Object sumDuration(String sessionId, Long dateFrom, Long dateTo, List<String> adTypes, int adTypesFilterPlaceholder, List<String> adSpaces, int adSpacesFilterPlaceholder, Continuation<? super Long> $completion);

    /**
     * The aggregates return boxed values; a sum or average over no rows may come back null, as SQL
     * SUM and AVG do on an empty set.
     */
    Object sumEcpm(String sessionId, Long dateFrom, Long dateTo, List<String> adTypes, int adTypesFilterPlaceholder, List<String> adSpaces, int adSpacesFilterPlaceholder, Continuation<? super Double> $completion);

    Object avgDuration(String sessionId, Long dateFrom, Long dateTo, List<String> adTypes, int adTypesFilterPlaceholder, List<String> adSpaces, int adSpacesFilterPlaceholder, Continuation<? super Double> $completion);

    Object avgEcpm(String sessionId, Long dateFrom, Long dateTo, List<String> adTypes, int adTypesFilterPlaceholder, List<String> adSpaces, int adSpacesFilterPlaceholder, Continuation<? super Double> $completion);
}
