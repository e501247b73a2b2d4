package com.weldedor.android.xmediator.core.internal;

import java.util.ArrayList;

/**
 * The cache of one format's ad repository: ranked loaded ads, best first, and the observers told
 * when one is added, removed or expires.
 */
public interface AdCacheSource {
    PlacementInstancePair getBest();

    /** Takes the best ad out of the cache; null when empty. */
    RankedBid pop();

    ArrayList<PlacementInstancePair> getAllInstances();

    boolean addInstance(RankedBid rankedBid);

    void notifyExpired(RankedBid rankedBid);

    void addObserver(EntryListener listener);

    void removeObserver(EntryListener listener);
}
