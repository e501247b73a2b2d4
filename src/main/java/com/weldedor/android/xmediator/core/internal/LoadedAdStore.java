/*
 * Tracks loaded ad objects in a map from ad object id to a pair of ad type and partner name,
 * logging every change. addLoadedAd logs an info line, stores the pair, then logs the whole map at
 * debug level. removeLoadedAd follows the same order for removal. Messages are passed to the
 * logger as lambdas, so the text is built by the logger rather than at the call site.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;
import com.drabenex.xmediator.core.utils.logging.Category;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import java.util.LinkedHashMap;

import kotlin.TuplesKt;

import org.jetbrains.annotations.NotNull;

public final class LoadedAdStore {
    /**
     * LinkedHashMap keeps insertion order, so the debug dump lists ads in the order their ids were
     * first added.
     */
    public final LinkedHashMap<String, kotlin.Pair<AdType, String>> adObjects;

    public LoadedAdStore(@NotNull RiInitializer riInitializer) {
        this.adObjects = new LinkedHashMap<>();
    }

    public static final String describeRemoval(String str) {
        return StringConcat.concat("Removing ad object: ", str);
    }

    public final void addLoadedAd(@NotNull String adObjectId, String partnerName, @NotNull AdType adType) {
        adObjectId.getClass();
        adType.getClass();
        XMediatorLogger xMediatorLogger = XMediatorLogger.INSTANCE;
        Category.Companion companion = Category.Companion;
        String str = ObjectsRegistryCategory.registryTag;
        xMediatorLogger.info_brL6HTI(str, () -> {
            return describeAdded(adType, partnerName, adObjectId);
        });
        // A second put under the same id replaces its type and partner. partnerName is not checked
        // and may be null.
        this.adObjects.put(adObjectId, TuplesKt.to(adType, partnerName));
        xMediatorLogger.debug_brL6HTI(str, () -> {
            return describeStore(this);
        });
    }

    public static final String describeLoadedAds(LoadedAdStore loadedAdStore) {
        return "Loaded ad objects: " + loadedAdStore.adObjects;
    }

    public final void removeLoadedAd(String str) {
        str.getClass();
        XMediatorLogger xMediatorLogger = XMediatorLogger.INSTANCE;
        Category.Companion companion = Category.Companion;
        String str2 = ObjectsRegistryCategory.registryTag;
        xMediatorLogger.info_brL6HTI(str2, () -> {
            return describeRemoval(str);
        });
        // Removing an absent id leaves the map unchanged, but both log lines are still written.
        this.adObjects.remove(str);
        xMediatorLogger.debug_brL6HTI(str2, () -> {
            return describeLoadedAds(this);
        });
    }

    public static final String describeAdded(AdType adType, String str, String str2) {
        // For example, BANNER with partner P and id 42 gives "Adding loaded ad object: BANNER P:
        // 42".
        return "Adding loaded ad object: " + adType + " " + str + ": " + str2;
    }

    public static final String describeStore(LoadedAdStore loadedAdStore) {
        return "Loaded ad objects: " + loadedAdStore.adObjects;
    }
}
