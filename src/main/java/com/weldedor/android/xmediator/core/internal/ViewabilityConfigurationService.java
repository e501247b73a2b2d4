/*
 * Picks the viewability settings for an ad from a shared map of dotted string keys, which
 * updateConfigurations fills. findConfiguration first tries an optional early exact key, then
 * walks keys from most to least specific, and falls back to ViewabilityConfiguration.DEFAULT. It
 * then decides whether to return a copy with the fourth constructor argument forced to true. That
 * forcing is on unless the network is X3M or a disabling toggle is set, in which case a rule for
 * the ad format decides. findDefaultConfiguration consults only the two default keys.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;
import com.drabenex.xmediator.core.utils.XMediatorToggles;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import java.util.Iterator;
import java.util.Map;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;

public final class ViewabilityConfigurationService {

    public ViewabilityConfigurationService() {
        // Touches the shared store so it is initialized together with the service.
        Map configurations = ViewabilityConfigStore.configurations;
    }

    /**
     * Replaces the whole map instead of merging it, so any key missing from the new map stops
     * matching.
     */
    public static void updateConfigurations(Map configurations) {
        XMediatorLogger.INSTANCE.debug_brL6HTI(InitLogCategory.CATEGORY,
                () -> updateConfigurationsMessage(configurations));
        ViewabilityConfigStore.configurations = configurations;
    }

    public static final String updateConfigurationsMessage(Map configurations) {
        return "ViewabilityConfigurationService#updateConfigurations: " + configurations;
    }

    public ViewabilityConfiguration findConfiguration(AdType adType, MediationKey networkKey,
            String subKey, String placementId) {
        XMediatorToggles toggles = XMediatorToggles.INSTANCE;
        ViewabilityConfiguration fullKeyMatch;
        // The early exact-key check depends on a toggle. A hit returns the stored object as it is
        // and skips all the forcing logic below.
        if (!toggles.getViewabilityEarlyFullKeysMatch()) {
            fullKeyMatch = null;
        } else {
            String fullKey = networkKey.getKey() + "." + subKey + "." + adType.getValue();
            fullKeyMatch = (ViewabilityConfiguration) ViewabilityConfigStore.configurations.get(fullKey);
        }
        if (fullKeyMatch != null) {
            return fullKeyMatch;
        }
        // Most specific key first, falling back to the defaults.
        Iterator iterator = CollectionsKt.listOf(new String[]{networkKey.getKey() + "." + subKey + "." + adType.getValue(),
                networkKey.getKey() + "." + subKey, "default.".concat(subKey), networkKey.getKey(),
                "default." + adType.getValue(), "default"}).iterator();
        // With network key n, subKey s and ad type value t, the keys tried in order are n.s.t,
        // n.s, default.s, n, default.t and default. This means default.s outranks the bare network
        // key.
        ViewabilityConfiguration configuration;
        do {
            if (!iterator.hasNext()) {
                // No key matched, so the built-in DEFAULT is used, and it is still subject to
                // forcing below.
                configuration = ViewabilityConfiguration.DEFAULT;
                break;
            }
            String key = (String) iterator.next();
            configuration = (ViewabilityConfiguration) ViewabilityConfigStore.configurations.get(key);
        } while (configuration == null);
        boolean forceMediationSdkImpression = true;
        // Forcing stays on unless the network is X3M, the global skip toggle is on, or the toggle
        // force_mediation_<key>_sdk_impression_disabled is on. Only in those cases does the format
        // rule below get a say.
        if (MediationKey.Companion.getX3M().equals(networkKey)
                || toggles.isEnabled$com_weldedor_android_xmediator_core("skip_force_mediation_sdk_impression")
                || toggles.isEnabled$com_weldedor_android_xmediator_core("force_mediation_" + networkKey.getKey()
                + "_sdk_impression_disabled")) {
            boolean forcedForFormat;
            switch (adType) {
                case BANNER:
                    // For a banner, the banner toggle rule for this placement id decides; if that
                    // rule returns false, forcing is switched off.
                    forcedForFormat = ViewabilityToggles.isForcedFor(toggles, placementId, "banner");
                    break;
                case INTERSTITIAL:
                case REWARDED:
                case APP_OPEN:
                    // Interstitial, rewarded and app-open ads all share the fullscreen toggle
                    // rule.
                    forcedForFormat = ViewabilityToggles.isForcedFor(toggles, placementId, "fullscreen");
                    break;
                case NATIVE:
                    // Native ads stay forced even when the network or the toggles would otherwise
                    // turn forcing off.
                    forcedForFormat = true;
                    break;
                default:
                    // Any AdType value not listed above throws here instead of taking a default.
                    throw new NoWhenBranchMatchedException();
            }
            if (!forcedForFormat) {
                forceMediationSdkImpression = false;
            }
        }
        if (forceMediationSdkImpression) {
            // Builds a copy of the matched configuration with only the fourth argument set to
            // true, leaving the stored object unchanged.
            return new ViewabilityConfiguration(configuration.getTime(), configuration.getInterval(),
                    configuration.getMinVisibleArea(), true, configuration.getViewErrorThreshold(),
                    configuration.getCloseErrorThreshold(), configuration.getIafDelayBetweenAds());
        }
        return configuration;
    }

    public ViewabilityConfiguration findDefaultConfiguration(AdType adType) {
        // Tries default.<ad type value> and then default. Unlike findConfiguration, it applies no
        // forcing and ignores the early-match toggle.
        for (String key : CollectionsKt.listOf(new String[]{"default." + adType.getValue(), "default"})) {
            ViewabilityConfiguration configuration = (ViewabilityConfiguration) ViewabilityConfigStore.configurations.get(key);
            if (configuration != null) {
                return configuration;
            }
        }
        return ViewabilityConfiguration.DEFAULT;
    }
}
