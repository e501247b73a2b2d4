/*
 * Builds a promise observer for one ad type after choosing which cached instance backs it.
 * findBestPromise scans the instance cache of every ad type, takes each cache's best entry, and
 * keeps the entry whose InstanceValue of ecpm and priority compares highest. When no cache holds
 * an entry, it falls back to the caller's instance and ad type. createPromise reports the chosen
 * cache type to the listener and then builds a BetterAdObserver2. That observer shares the
 * factory's maps, scope and settings and also gets a fresh random UUID string and a rule selector
 * tied to the force-require-target-value toggle.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.XMediatorToggles;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import kotlin.Pair;
import kotlin.TuplesKt;

import kotlinx.coroutines.CoroutineScope;

public final class IafAdPromiseFactory {
    public final AdFormat2 adType;
    public final LinkedHashMap instanceCache;
    public final AdPromiseListener promiseFactory;
    public final ViewabilityConfigurationService promiseDependencies;
    public final DispatcherHolder promiseSettings;
    public final CoroutineScope scope;
    public final LinkedHashMap callbackInstances;

    /**
     * The two maps are stored as given, so every observer created later works on the same map
     * instances this factory holds.
     */
    public IafAdPromiseFactory(AdFormat2 adType, LinkedHashMap instanceCache, LinkedHashMap callbackInstances, CoroutineScope scope, PlaceholderHandler placeholderHandler, ViewabilityConfigurationService promiseDependencies, DispatcherHolder promiseSettings, AdPromiseListener promiseFactory) {
        this.adType = adType;
        this.instanceCache = instanceCache;
        this.callbackInstances = callbackInstances;
        this.scope = scope;
        this.promiseDependencies = promiseDependencies;
        this.promiseSettings = promiseSettings;
        this.promiseFactory = promiseFactory;
    }

    public final BetterAdObserver2 createPromise(PlacementInstancePair bestInstance, List adImpressionSuppliers, AdFormat2 fallbackAdType, AdTypeSelectedListener onAdTypePromiseSelected) {
        ResolvedAd bestPromise = findBestPromise(bestInstance, fallbackAdType);
        // The listener hears the selected type before the observer is constructed, so it is
        // notified even if construction then throws.
        onAdTypePromiseSelected.invoke(bestPromise.adCacheType);
        return new BetterAdObserver2(this.adType, this.instanceCache, this.callbackInstances, adImpressionSuppliers, this.scope,
                bestPromise.information.getPlacement(), new RuleSelector(IafAdPromiseFactory::isForceRequireTargetValueEnabled),
                Objects.requireNonNull(UUID.randomUUID().toString()), this.promiseDependencies, this.promiseSettings, this.promiseFactory);
    }

    public static final boolean isForceRequireTargetValueEnabled() {
        return XMediatorToggles.INSTANCE.isIAFForceRequireTargetValueEnabled();
    }

    /**
     * Picks the cached instance with the highest value across ad types, falling back to the callback value.
     */
    public final ResolvedAd findBestPromise(PlacementInstancePair bestInstance, AdFormat2 fallbackAdType) {
        // Collects (ad type, best instance) pairs and skips caches whose best entry is null.
        ArrayList candidates = new ArrayList<>();
        Iterator iterator = this.instanceCache.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            AdFormat2 cachedAdType = (AdFormat2) entry.getKey();
            PlacementInstancePair cached = ((AdInstanceCache) entry.getValue()).getBest();
            if (cached != null) {
                candidates.add(TuplesKt.to(cachedAdType, cached));
            }
        }
        Iterator candidateIterator = candidates.iterator();
        Object best = null;
        // Runs a linear maximum search: the first candidate is kept, and a later one replaces it
        // only when it compares strictly greater, so ties keep the earlier entry in the map's
        // insertion order.
        if (candidateIterator.hasNext()) {
            best = candidateIterator.next();
            // With exactly one candidate, no InstanceValue is built and that candidate wins
            // directly.
            if (candidateIterator.hasNext()) {
                PlacementInstancePair bestPair = (PlacementInstancePair) ((Pair) best).getSecond();
                // Ecpm and priority are combined into one comparable value, so the ordering rule
                // lives in InstanceValue.compareTo.
                InstanceValue bestValue = new InstanceValue(bestPair.getInstance().getEcpm(), bestPair.getInstance().getInformation().getPriority());
                do {
                    Object candidate = candidateIterator.next();
                    PlacementInstancePair candidatePair = (PlacementInstancePair) ((Pair) candidate).getSecond();
                    InstanceValue candidateValue = new InstanceValue(candidatePair.getInstance().getEcpm(), candidatePair.getInstance().getInformation().getPriority());
                    if (bestValue.compareTo(candidateValue) < 0) {
                        best = candidate;
                        bestValue = candidateValue;
                    }
                } while (candidateIterator.hasNext());
            }
        }
        final Pair pair = (Pair) best;
        ResolvedAd resolvedAd = pair != null ? new ResolvedAd((AdFormat2) pair.component1(), (PlacementInstancePair) pair.component2()) : null;
        if (resolvedAd != null) {
            final ResolvedAd found = resolvedAd;
            AdRepoLogger.logDebug("IAFAdPromiseFactory", () -> bestInstanceCacheMessage(found));
            return resolvedAd;
        }
        // This line is reached only when every cache's best entry was null; that case is logged at
        // error level, and the caller's instance is used with fallbackAdType.
        AdRepoLogger.logError("IAFAdPromiseFactory", () -> callbackValueMessage(bestInstance));
        return new ResolvedAd(fallbackAdType, bestInstance);
    }

    public static final String bestInstanceCacheMessage(ResolvedAd resolvedAd) {
        return "create promise from best instance cache = " + resolvedAd.information;
    }

    public static final String callbackValueMessage(PlacementInstancePair placementInstancePair) {
        return "create promise from callback value = " + placementInstancePair;
    }
}
