/*
 * Builds AdLifecycle objects, each with a random UUID string as its id, a per-placement sequence
 * number taken from a shared concurrent map of AtomicInteger counters, and the uptime clock set up
 * in the constructor.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class AdLifecycleFactory {
    public final UuidGenerator uuidGenerator;
    public final Clock clock;
    public final ConcurrentMapHolder counters;

    public AdLifecycleFactory() {
        PlaceholderHandler placeholderHandler = new PlaceholderHandler();
        UptimeClock placeholderFamily = new UptimeClock();
        ConcurrentMapHolder concurrentMapHolder = new ConcurrentMapHolder();

        this.uuidGenerator = placeholderHandler;
        this.clock = placeholderFamily;
        this.counters = concurrentMapHolder;
    }


    public final AdLifecycle create(String placementKey) {
        String lifecycleId = UUID.randomUUID().toString();

        // One counter per placement key, created on first use
        ConcurrentHashMap countersByKey = this.counters.entries;
        Object counter = countersByKey.get(placementKey);
        if (counter == null) {
            counter = new AtomicInteger(0);
            // putIfAbsent settles a race: if another thread stored a counter for this key first,
            // that one is used, so both calls draw from one sequence.
            Object existing = countersByKey.putIfAbsent(placementKey, counter);
            if (existing != null) {
                counter = existing;
            }
        }
        // The counter is incremented before it is read, so the first lifecycle of a key gets index
        // 1, the next 2, and so on.
        int lifecycleIndex = ((AtomicInteger) counter).incrementAndGet();

        return new AdLifecycle(lifecycleId, lifecycleIndex, this.clock, null);
    }
}
