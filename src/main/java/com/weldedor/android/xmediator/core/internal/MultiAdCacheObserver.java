/*
 * Watches ad caches and, on every addition, scans all caches of the repository for an instance it
 * can show, then hands a promise for it to the callback. The first instance in the repository's
 * config cache wins; otherwise the first format of the rule chosen by callbackQueue supplies the
 * first instance. The notified flag lets this happen at most once: the winning call builds the
 * promise through loadCoordinator, detaches the observer from every cache in caches, then invokes
 * the callback. If nothing can be resolved, the observer stays attached and tries again on the
 * next addition.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;

public final class MultiAdCacheObserver implements EntryListener {

    public final IafFullscreenAdRepository repository;
    /**
     * Caches this observer is attached to; only their values are used, to detach the observer
     * after delivery, while the scan itself reads repository.instances.
     */
    public final LinkedHashMap caches;
    public final ResultListener resultListener;
    /**
     * Receives the BetterAdObserver2 promise built for the resolved ad.
     */
    public final Function1 callback;

    /** Guards against invoking the callback more than once. */
    public final AtomicBoolean notified = new AtomicBoolean(false);

    public MultiAdCacheObserver(IafFullscreenAdRepository repository, LinkedHashMap caches, ResultListener resultListener, Function1 callback) {
        this.repository = repository;
        this.caches = caches;
        this.resultListener = resultListener;
        this.callback = callback;
    }

    @Override
    public void onAdded(PlacementInstancePair info) {
        // Early exit once a result has been delivered; the compareAndSet further down is what
        // decides which call wins.
        if (notified.get()) return;

        IafFullscreenAdRepository repo = repository;

        // Collect the instances of every cache in the repository.
        LinkedHashMap allCaches = repo.instances;
        // Presized with mapCapacity for the repository's cache count, and keys keep the order in
        // which repository.instances iterates them.
        LinkedHashMap allInstances = new LinkedHashMap(MapsKt.mapCapacity(allCaches.size()));
        Iterator iterator = allCaches.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            Object key = entry.getKey();
            // Every value in repository.instances must be an AdInstanceCache, because the cast
            // throws for any other type.
            List pairs = ((AdInstanceCache) (AdCacheSource) entry.getValue()).getAllInstances();
            allInstances.put(key, pairs);
        }

        // Filter out entries with no instances.
        LinkedHashMap withInstances = new LinkedHashMap();
        Iterator iterator2 = allInstances.entrySet().iterator();
        while (iterator2.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator2.next();
            List pairs = (List) entry.getValue();
            if (!pairs.isEmpty()) {
                withInstances.put(entry.getKey(), entry.getValue());
            }
        }

        // Resolve which instance to show: config instance takes precedence, then rule-based.
        ResolvedAd resolved = null;

        // 1. Check config-specific instance first.
        List configInstances = (List) withInstances.get(repo.config);
        // Only the first instance under the config key is used; empty lists were already dropped,
        // so a null here means that key has no instances.
        PlacementInstancePair configInstance = (configInstances != null) ? (PlacementInstancePair) CollectionsKt.firstOrNull(configInstances) : null;
        if (configInstance != null) {
            resolved = new ResolvedAd(repo.config, configInstance);
        } else {
            // 2. Check rule-based instances.
            RuleConfig2 rule = repo.callbackQueue.selectFirst(repo.placements, null, withInstances);
            if (rule != null) {
                // Only the first format in the rule's sequence is tried; if it has no instances,
                // later formats are not consulted and nothing is resolved.
                AdFormat2 firstFormat = (AdFormat2) CollectionsKt.firstOrNull(rule.sequence);
                if (firstFormat != null) {
                    List pairs = (List) withInstances.get(firstFormat);
                    if (pairs != null) {
                        PlacementInstancePair pair = (PlacementInstancePair) CollectionsKt.firstOrNull(pairs);
                        if (pair != null) {
                            resolved = new ResolvedAd(firstFormat, pair);
                        }
                    }
                }
            }
        }
        // Without a resolvable ad the observer stays registered and waits for the next addition.
        if (resolved == null) return;

        // Only the call that flips notified from false to true goes on, so two concurrent
        // additions that both resolve an ad still produce one promise and one callback.
        if (!notified.compareAndSet(false, true)) return;
        BetterAdObserver2 promise = repo.loadCoordinator.createPromise(resolved.information, repo.placements, resolved.adCacheType, new ResultListenerWrapper(resultListener));
        // Detaching comes before the callback, so it has already happened if the callback throws.
        Iterator removeIterator = caches.values().iterator();
        while (removeIterator.hasNext()) {
            ((AdInstanceCache) (AdCacheSource) removeIterator.next()).removeObserver(this);
        }
        callback.invoke(promise);
    }

    @Override
    public String toString() {
        return "MultiAdCacheObserver";
    }
}
