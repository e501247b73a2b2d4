/*
 * Capping resolver that never blocks: checkBlocking always returns a decision with an empty rule
 * list and, when the capping toggle is on, logs a warning that the engine is not initialized.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;
import com.drabenex.xmediator.core.utils.XMediatorToggles;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class NoOpCapping implements AdSpaceResolver {
    public static final NoOpCapping INSTANCE = new NoOpCapping();

    @Override
    public final CappingDecision checkBlocking(AdType type, String adSpace) {
        if (XMediatorToggles.INSTANCE.isCappingEnabled$com_weldedor_android_xmediator_core()) {
            XMediatorLogger.INSTANCE.warning_brL6HTI(CappingLogTags.cappingTag, () -> describeNotInitialized(type, adSpace));
        }
        // An empty list of blocking rules means the ad is not blocked, as in CappingManager.
        List emptyList = CollectionsKt.emptyList();
        return new CappingDecision(emptyList);
    }

    public static final String describeNotInitialized(AdType type, String adSpace) {
        return "Engine not initialized, but trying to check capping of " + type + ", adSpace " + adSpace;
    }
}
