/*
 * Starts eager loading of fullscreen ads. The constructor maps the app-open, interstitial and
 * rewarded config singletons to one placement callback each. loadEagerAds keeps only the
 * fullscreen entries of the repository's ad type configurations and looks up the callback for each
 * entry's fullscreen type. It then hands every eager placement id to that callback, logging each
 * one at debug level.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import java.util.ArrayList;
import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;

public final class EagerFullscreenLoader {
    public final Map loaders;
    public final Function0 isEnabled;

    public EagerFullscreenLoader(Function0 isEnabled, StringCallback loadAppOpen, StringCallback loadInterstitial, StringCallback loadRewarded) {
        this.isEnabled = isEnabled;
        this.loaders = MapsKt.mapOf(TuplesKt.to(AppOpenConfig.INSTANCE, loadAppOpen), TuplesKt.to(InterstitialConfig.INSTANCE, loadInterstitial), TuplesKt.to(RewardedConfig.INSTANCE, loadRewarded));
    }

    public final void loadEagerAds(AdRepositoryConfig adRepositoryConfig) {
        // The isEnabled supplier is read on every call, so the toggle can change between calls; a
        // null config or null list makes this a no-op.
        if ((Boolean) this.isEnabled.invoke() && adRepositoryConfig != null) {
            Iterable adTypeConfigs = adRepositoryConfig.getAdTypeConfigs();
            if (adTypeConfigs != null) {
                ArrayList fullscreenConfigs = new ArrayList<>();
                for (Object config : adTypeConfigs) {
                    // Only fullscreen ad types can map to a fullscreen loader; other types are
                    // skipped.
                    if (((AdTypeConfiguration) config).getAdType() instanceof AdFormat2.FullScreen) {
                        fullscreenConfigs.add(config);
                    }
                }
                int size = fullscreenConfigs.size();
                int i = 0;
                while (i < size) {
                    AdTypeConfiguration adTypeConfiguration = (AdTypeConfiguration) fullscreenConfigs.get(i);
                    // The index is advanced before the lookup, so the continue below cannot repeat
                    // the same entry forever.
                    i++;
                    // A fullscreen type that is not one of the three mapped keys has no callback,
                    // and its placements are skipped.
                    StringCallback stringCallback = (StringCallback) this.loaders.get(((AdFormat2.FullScreen) adTypeConfiguration.getAdType()).getType());
                    if (stringCallback == null) {
                        continue;
                    }
                    for (String placementId : adTypeConfiguration.getEagerPlacements()) {
                        // The message is built inside a lambda that captures the configuration and
                        // the placement id for this iteration.
                        XMediatorLogger.INSTANCE.debug_brL6HTI(InitLogCategory.CATEGORY, () -> eagerLoadMessage(adTypeConfiguration, placementId));
                        stringCallback.accept(placementId);
                    }
                }
            }
        }
    }

    public static final String eagerLoadMessage(AdTypeConfiguration adTypeConfiguration, String placementId) {
        return "Loading eager fullscreen ad: " + adTypeConfiguration.getAdType() + " placementId=" + placementId;
    }
}
