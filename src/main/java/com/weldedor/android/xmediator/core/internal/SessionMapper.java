package com.weldedor.android.xmediator.core.internal;

import java.util.ArrayList;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.time.Duration;
import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

/**
 * Maps a waterfall response DTO to the Waterfall domain object, filling in defaults for missing
 * fields.
 */
public final class SessionMapper {
    public static Waterfall toSession(WaterfallResponseDto waterfallResponseDto, AdLifecycle lifecycle) {
        waterfallResponseDto.getClass();
        lifecycle.getClass();
        Iterable instances = waterfallResponseDto.getInstances();
        // Presizes the list from the collection size, or 10 if the size is unknown.
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(instances, 10));
        for (WaterfallAdapterConfigDto instance : (Iterable<WaterfallAdapterConfigDto>) instances) {
            arrayList.add(instance.toConfiguration());
        }
        ConfidenceDto confidence = waterfallResponseDto.getConfidence();
        // Without confidence data the threshold is -1 and the timeout is Long.MAX_VALUE.
        int threshold = confidence != null ? (int) confidence.getThreshold() : -1;
        ConfidenceDto confidence2 = waterfallResponseDto.getConfidence();
        long timeout = confidence2 != null ? confidence2.getTimeout() : Long.MAX_VALUE;
        Long autoRefresh = waterfallResponseDto.getAutoRefresh();
        // An auto-refresh of 0 counts as missing, so it gives NoTimeout below.
        Long l = (autoRefresh != null && autoRefresh.longValue() == 0) ? null : waterfallResponseDto.getAutoRefresh();
        Long autoloadDelay = waterfallResponseDto.getAutoloadDelay();
        // A missing or zero autoload delay becomes 1, for example null gives 1 and 500 stays 500.
        long longValue = ((autoloadDelay == null || autoloadDelay.longValue() != 0) && waterfallResponseDto.getAutoloadDelay() != null) ? waterfallResponseDto.getAutoloadDelay().longValue() : 1L;
        BaseRecord noTimeout = l == null ? NoTimeout.INSTANCE : new AdFormat(l.longValue(), longValue);
        String waterfallId = waterfallResponseDto.getWaterfallId();
        Map notifyParams = waterfallResponseDto.getNotifyParams();
        PhaseDto nextPhase = waterfallResponseDto.getNextPhase();
        NextPhase phaseEntity = nextPhase != null ? nextPhase.toPhaseEntity() : null;
        Boolean serverBidsInstanceCaching = waterfallResponseDto.getServerBidsInstanceCaching();
        // Instance caching is off unless the server says true.
        boolean instanceCaching = serverBidsInstanceCaching != null ? serverBidsInstanceCaching.booleanValue() : false;
        ProviderInfo providerInfo = new ProviderInfo(waterfallResponseDto.getCacheReason());
        Long resolutionExtraTime = waterfallResponseDto.getResolutionExtraTime();
        // Extra time is read as milliseconds, for example 250 gives a 250 ms Duration; a missing
        // value gives null.
        Duration resolutionDuration = resolutionExtraTime != null ? Duration.box_impl(DurationKt.toDuration(resolutionExtraTime.longValue(), DurationUnit.MILLISECONDS)) : null;
        return new Waterfall(waterfallId, lifecycle, arrayList, threshold, timeout, noTimeout, notifyParams, phaseEntity, instanceCaching, providerInfo, resolutionDuration);
    }
}
