/*
 * Converts a CachesState into a CachesStateDTO by mapping its instance cache and its ad cache the
 * same way. Each cache that is present keeps its size, and every CacheInstance in it is copied
 * into a CacheInstanceDTO with id, partner, ecpm, priority and placement id. A null input gives
 * null, and a missing cache gives a null slot in the DTO.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

/**
 * Maps a CachesState object to a CachesStateDTO object (the `cache` of waterfall requests).
 *
 * @see CachesStateDTO
 */
public abstract class MediationMapper {
    public static CachesStateDTO mapConfig(CachesState caches) {
        // Starts as null so it stays null when the ad cache is absent.
        CacheState2 waitingList = null;
        if (caches == null) {
            return null;
        }
        CacheState info = caches.getInstanceCacheState();
        CacheState2 instanceCount;
        if (info != null) {
            int size = info.getSize();
            Iterable instances = info.getInstances();
            // Presizes to the iterable's size when it is a collection, otherwise to 10.
            ArrayList mappedInstances = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(instances, 10));
            for (CacheInstance instance : (Iterable<CacheInstance>) instances) {
                mappedInstances.add(new CacheInstanceDTO(instance.getId(), instance.getPartner(), instance.getEcpm(),
                        instance.getPriority(), instance.getPlacementId()));
            }
            instanceCount = new CacheState2(size, mappedInstances);
        } else {
            instanceCount = null;
        }
        CacheState pending = caches.getAdCacheState();
        if (pending != null) {
            int size = pending.getSize();
            Iterable instances = pending.getInstances();
            ArrayList mappedRequests = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(instances, 10));
            for (CacheInstance instance : (Iterable<CacheInstance>) instances) {
                mappedRequests.add(new CacheInstanceDTO(instance.getId(), instance.getPartner(), instance.getEcpm(),
                        instance.getPriority(), instance.getPlacementId()));
            }
            waitingList = new CacheState2(size, mappedRequests);
        }
        // The instance cache goes in the first slot and the ad cache in the second.
        return new CachesStateDTO(instanceCount, waitingList);
    }
}
