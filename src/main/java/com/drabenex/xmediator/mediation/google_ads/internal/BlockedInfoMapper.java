/*
 * Stateless conversion of an ad-quality block notice into AdapterExpirationInfo with a
 * BlockedByAdQuality reason, used by the banner listener's onAdBlocked.
 */
package com.drabenex.xmediator.mediation.google_ads.internal;

import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdBlockedInfo;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.ExpirationReason;

import java.util.Map;

import kotlin.collections.MapsKt;

public abstract class BlockedInfoMapper {
    public static AdapterExpirationInfo toExpirationInfo(AdQualityAdBlockedInfo info) {
        final ExpirationReason reason = new ExpirationReason.BlockedByAdQuality(info.getReason());
        final Map<String, Object> extras = info.getExtras();
        // Kotlin toMap copies the extras into a new read-only map, so the result does not change
        // with the source; null extras stay null.
        final Map<String, Object> data = extras != null ? MapsKt.toMap(extras) : null;
        return new AdapterExpirationInfo(reason, data);
    }
}
