package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.XMediatorToggles;

import java.util.LinkedHashMap;

/**
 * Builds a snapshot of per-format counts from the ad count repository.
 */
public final class AdCountMapBuilder {
    public final AdCountRepository repository;

    public AdCountMapBuilder(AdCountRepository repository) {
        // Rejects a null repository at construction time.
        repository.getClass();
        this.repository = repository;
    }

    /**
     * Insertion order fixes the order of keys in the snapshot.
     */
    public final CountsSnapshot createSnapshot() {
        LinkedHashMap result = new LinkedHashMap();
        putCount(result, ItemType.itt);
        putCount(result, ItemType.rew);
        putCount(result, ItemType.banPhone);
        putCount(result, ItemType.banTablet);
        putCount(result, ItemType.banMrec);
        putCount(result, ItemType.banner);
        putCount(result, ItemType.nativeCompact);
        putCount(result, ItemType.nativeStandard);

        // The adaptive banner key appears only while its toggle is enabled at the time the
        // snapshot is built.
        if (XMediatorToggles.INSTANCE.getAdaptiveBannerEnabled$com_weldedor_android_xmediator_core()) {
            putCount(result, ItemType.banAdaptive);
        }

        return new CountsSnapshot(new CountsMap(result));
    }

    // Only formats with at least one cached entry are added
    public final void putCount(LinkedHashMap countsMap, ItemType format) {
        AdCountSource countRepository = (AdCountSource) repository.getOrCreate(format);
        int size = countRepository.store.maxSize.size();
        Number value = size;
        // Zero or negative sizes are left out instead of being stored as 0.
        if (size <= 0) {
            value = null;
        }
        if (value != null) {
            int count = value.intValue();
            countsMap.put(format.toString(), new CountValue(count));
        }
    }
}
