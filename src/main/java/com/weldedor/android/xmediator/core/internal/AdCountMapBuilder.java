/*
 * Counts how many instances the repository holds for each ad format and wraps the counts in an
 * AdRepositoryReport inside a SessionScope. createSnapshot walks a fixed list of formats and calls
 * putCount for each one. putCount writes into the shared map only when a format's count is
 * positive.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.XMediatorToggles;

import java.util.LinkedHashMap;

public final class AdCountMapBuilder {
    public final AdPromiseCache repository;

    public AdCountMapBuilder(AdPromiseCache repository) {
        // Throws a NullPointerException at once when no repository is given.
        repository.getClass();
        this.repository = repository;
    }

    public final SessionScope createSnapshot() {
        // Insertion order is kept, so entries come out in the fixed format order below.
        LinkedHashMap result = new LinkedHashMap();
        putCount(result, AdFormat2.itt);
        putCount(result, AdFormat2.rew);
        putCount(result, AdFormat2.banPhone);
        putCount(result, AdFormat2.banTablet);
        putCount(result, AdFormat2.banMrec);
        putCount(result, AdFormat2.apo);
        putCount(result, AdFormat2.nativeCompact);
        putCount(result, AdFormat2.nativeStandard);

        // The adaptive banner count is added only while this runtime toggle is on.
        if (XMediatorToggles.INSTANCE.getAdaptiveBannerEnabled()) {
            putCount(result, AdFormat2.banAdaptive);
        }

        return new SessionScope(new AdRepositoryReport(result));
    }

    // Only formats with at least one cached entry are added
    public final void putCount(LinkedHashMap countsMap, AdFormat2 format) {
        AdCacheSource countRepository = repository.getOrCreate(format);
        // The size of the format's instance list is used, keyed by the format's string form. For
        // example, three rew instances store CountValue(3), while zero instances store nothing.
        int size = countRepository.getAllInstances().size();
        Number value = size;
        if (size <= 0) {
            value = null;
        }
        if (value != null) {
            int count = value.intValue();
            countsMap.put(format.toString(), new CountValue(count));
        }
    }
}
