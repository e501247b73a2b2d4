/*
 * Implements a cache repository that never serves anything: find always returns null and getAll
 * always returns an empty list. When instance caching is enabled, replaceAll queues the resolution
 * info of offered configurations that were not already loaded. setThreshold later drains that
 * queue and reports each entry as discarded at the given eCPM through the callback. Every entry
 * point logs its own tag first. The static String methods serve as lazy message suppliers for the
 * logger.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.XMediatorToggles;
import com.drabenex.xmediator.core.utils.logging.Category;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import kotlin.collections.CollectionsKt;

public final class NeverConfigurationCacheService implements ItemRepository {

    /**
     * Receives the discarded-instance reports. setThreshold casts it to
     * DiscardedInstancesReporter, so the callback passed in must be one.
     */
    public final Callback cacheStore;
    /**
     * Holds PriceInfo2 resolution infos, not the configurations themselves. A concurrent queue
     * lets adds and drains run on different threads without locking.
     */
    public final ConcurrentLinkedQueue instances;

    public NeverConfigurationCacheService(final Callback cacheStore) {
        cacheStore.getClass();
        this.cacheStore = cacheStore;
        this.instances = new ConcurrentLinkedQueue<>();
    }

    /**
     * Each of these static methods returns a fixed message and is passed by method reference, so
     * the logger builds the text only when it decides to log.
     */
    public static final String discardedOffMessage() {
        return "Won't add discarded instances, toggle is off.";
    }

    public static final String getAllTag() {
        return "NeverConfigurationCacheService.getAll";
    }

    public static final String popBestTag() {
        return "NeverConfigurationCacheService.popBest";
    }

    public static final String reportDiscardedTag() {
        return "NeverConfigurationCacheService.reportDiscardedInstances";
    }

    public static final String reportDiscardedOffMessage() {
        return "Won't report discarded instances, toggle is off.";
    }

    public static final String reportDiscardedNullEcpmMessage() {
        return "Won't report discarded instances, success ecpm is null.";
    }

    /**
     * Logs under the popBest tag and returns null for any score, even when the queue holds
     * entries.
     */
    @Override
    public final CacheableConfiguration find(final Score instanceValue) {
        XMediatorLogger logger = XMediatorLogger.INSTANCE;
        Category.Companion companion = Category.Companion;
        String tag = InstanceCacheLogTags.TAG;
        companion.getClass();
        logger.debug_brL6HTI(InstanceCacheLogTags.TAG, NeverConfigurationCacheService::popBestTag);
        return null;
    }

    /**
     * Returns an empty list regardless of what replaceAll has queued.
     */
    @Override
    public final List getAll() {
        XMediatorLogger logger = XMediatorLogger.INSTANCE;
        Category.Companion companion = Category.Companion;
        companion.getClass();
        logger.debug_brL6HTI(InstanceCacheLogTags.TAG, NeverConfigurationCacheService::getAllTag);
        return CollectionsKt.emptyList();
    }

    /**
     * Appends to the queue without clearing earlier entries. It returns false when the toggle is
     * off, and also when every offered instance was already loaded, because adding an empty list
     * changes nothing. Otherwise it returns true.
     */
    @Override
    public final boolean replaceAll(final ArrayList instances) {
        XMediatorLogger logger = XMediatorLogger.INSTANCE;
        Category.Companion companion = Category.Companion;
        companion.getClass();
        logger.debug_brL6HTI(InstanceCacheLogTags.TAG, NeverConfigurationCacheService::addTag);
        if (!XMediatorToggles.INSTANCE.isInstanceCachingEnabled()) {
            logger.debug_brL6HTI(InstanceCacheLogTags.TAG, NeverConfigurationCacheService::discardedOffMessage);
            return false;
        } else {
            // Maps each CacheableConfiguration to its resolution info first.
            // collectionSizeOrDefault presizes the list to the input's size.
            ArrayList resolutionInfos = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(instances, 10));
            for (Object item : instances) {
                resolutionInfos.add(((CacheableConfiguration) item).getResolutionInfo());
            }

            // Instances that were already loaded are not kept.
            ArrayList notAlreadyLoaded = new ArrayList<>();
            // A null origin counts as not already loaded. Given three infos whose origins are
            // ALREADY_LOADED, null and any other type, only the last two are queued.
            for (Object element : resolutionInfos) {
                InstanceWaterfallOrigin origin = ((PriceInfo2) element).getOrigin();
                if ((origin != null ? origin.getType() : null) == OriginType.ALREADY_LOADED) {
                    continue;
                }
                notAlreadyLoaded.add(element);
            }

            // Entries are never removed here. setThreshold drains the queue as it reports them.
            return this.instances.addAll(notAlreadyLoaded);
        }
    }

    public static final String addTag() {
        return "NeverConfigurationCacheService.add";
    }

    /**
     * Acts only when caching is enabled and successEcpm is non-null. Otherwise it logs why and
     * leaves the queue untouched, so its entries wait for a later call.
     */
    @Override
    public final void setThreshold(final Float successEcpm) {
        XMediatorLogger logger = XMediatorLogger.INSTANCE;
        Category.Companion companion = Category.Companion;
        companion.getClass();
        logger.debug_brL6HTI(InstanceCacheLogTags.TAG, NeverConfigurationCacheService::reportDiscardedTag);
        if (!XMediatorToggles.INSTANCE.isInstanceCachingEnabled()) {
            logger.debug_brL6HTI(InstanceCacheLogTags.TAG, NeverConfigurationCacheService::reportDiscardedOffMessage);
        } else if (successEcpm == null) {
            logger.debug_brL6HTI(InstanceCacheLogTags.TAG, NeverConfigurationCacheService::reportDiscardedNullEcpmMessage);
        } else {
            // The presize comes from the queue's size at this moment. That size is only a hint
            // while other threads add or drain at the same time.
            ArrayList discarded = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(this.instances, 10));
            Object item;
            // poll removes entries one at a time until it returns null, so the queue ends empty,
            // and entries added by other threads during the drain are picked up too. report is
            // then called even if the list is empty.
            while ((item = this.instances.poll()) != null) {
                float ecpm = successEcpm;
                WaterfallAdapterConfiguration instanceInfo = ((PriceInfo2) item).getAdapterConfiguration();
                // Every drained entry gets the same successEcpm. With two queued instances and
                // successEcpm 1.5, the report holds two entries, each with 1.5 and its own id and
                // notify params.
                discarded.add(new DiscardedCachedInstance(instanceInfo.getId(), ecpm, instanceInfo.getNotifyParams()));
            }
            ((DiscardedInstancesReporter) this.cacheStore).report(discarded);
        }
    }
}
