/*
 * Gathers a one-shot AdInfo2 snapshot of app state. It holds the keys currently loading in the
 * cache repository, plus app visibility and memory figures read from the merged properties of four
 * providers. It can also carry a key for a past application exit. A missing visibility becomes an
 * empty string, missing memory figures become null, and an empty key set becomes null.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.XMediatorToggles;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

public final class AppSnapshotProvider implements AdInfoProvider {
    public final EmptyListener exitListener;
    public final AdRepositoryHolder repositoryHolder;

    /**
     * The repository must be a CacheRepositoryImpl, because collectSnapshot reads its cache
     * directly. A null exit listener turns off exit reporting.
     */
    public AppSnapshotProvider(CacheRepositoryImpl networkStateManager, EmptyListener emptyListener) {
        networkStateManager.getClass();
        this.repositoryHolder = networkStateManager;
        this.exitListener = emptyListener;
    }

    public final AdInfo2 collectSnapshot() {
        // Casts back to CacheRepositoryImpl to reach the loading map; toList copies the keys, so
        // later map changes do not alter the snapshot.
        Set keys = ((AbstractMap) ((CacheRepositoryImpl) this.repositoryHolder).cache.loadingByKey).keySet();
        keys.getClass();
        List keyList = CollectionsKt.toList(keys);
        SettingsMap settingsMap = SettingsRegistry.settings;

        // Asks with Priority.UNSET so each provider applies its own default; SettingsMap, for
        // example, treats UNSET as LOW.
        LinkedHashMap attributes = SettingsRegistry.collectProperties(CollectionsKt.listOf(new KClass[]{Reflection.getOrCreateKotlinClass(LifecycleAttributesProvider.class), Reflection.getOrCreateKotlinClass(MemoryInfoProvider.class), Reflection.getOrCreateKotlinClass(SettingsMap.class), Reflection.getOrCreateKotlinClass(WebViewInfoProvider.class)}), Priority.UNSET);

        NetworkInfoKey networkInfoKey = NetworkInfoKey.LIFECYCLE_APP_VISIBILITY;
        // Attributes are looked up by the enum key's string form; a missing visibility becomes an
        // empty string.
        String visibility = (String) (attributes.containsKey(networkInfoKey.toString()) ? attributes.get(networkInfoKey.toString()) : "");

        List loadedKeys = keyList.isEmpty() ? null : keyList;

        NetworkInfoKey networkInfoKey2 = NetworkInfoKey.MEMORY_APP_USAGE;
        Integer memoryUsage = (Integer) (attributes.containsKey(networkInfoKey2.toString()) ? attributes.get(networkInfoKey2.toString()) : null);

        NetworkInfoKey networkInfoKey3 = NetworkInfoKey.MEMORY_APP_FREE_PERCENTAGE;
        Integer memoryFreePercentage = (Integer) (attributes.containsKey(networkInfoKey3.toString()) ? attributes.get(networkInfoKey3.toString()) : null);

        NetworkInfoKey networkInfoKey4 = NetworkInfoKey.MEMORY_APP_MAX;
        Integer memoryMax = (Integer) (attributes.containsKey(networkInfoKey4.toString()) ? attributes.get(networkInfoKey4.toString()) : null);

        XMediatorToggles xMediatorToggles = XMediatorToggles.INSTANCE;
        String exitKey = null;
        if (xMediatorToggles.isApplicationExitTrackingEnabled()) {
            EmptyListener emptyListener = this.exitListener;
            // Reason set precedence: crash reasons come before user exit reasons, which come
            // before system exit reasons, and the default set applies when none of those toggles
            // is on.
            ApplicationExitInfo2 selectedExit = emptyListener != null ? ((AppExitReporter) emptyListener).selectExit(xMediatorToggles.isApplicationExitTrackingCrashReasonsEnabled() ? ExitReasonSets.crashReasons : xMediatorToggles.isApplicationExitTrackingUserExitReasonsEnabled() ? ExitReasonSets.userExitReasons : xMediatorToggles.isApplicationExitTrackingSystemExitReasonsEnabled() ? ExitReasonSets.systemExitReasons : ExitReasonSets.defaultReasons) : null;
            // If no exit matches, exitKey stays null.
            if (selectedExit != null) {
                exitKey = selectedExit.buildKey();
            }
        }
        return new AdInfo2(visibility, loadedKeys, memoryUsage, memoryFreePercentage, memoryMax, exitKey);
    }
}
