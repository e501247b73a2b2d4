/*
 * Holds process-wide default configuration in public static fields and picks an event filter for
 * each ad type. The static initializer builds the singleton and sets defaults for retry timing,
 * cache periods, two backoff policies, init settings, ad repositories and event batching.
 * getWaterfallFor reads the sampling block of waterfallConfig. If that block exists and holds a
 * non-null list for the ad type, it returns a list-based filter; otherwise it returns a filter
 * that accepts everything. The fields are not final, so any reassignment elsewhere changes what
 * later calls see.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.api.entities.InitSettings;
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;

import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

public final class AdTypeConfigProvider implements MarkerPort {
    public static final AdTypeConfigProvider INSTANCE;
    public static List adSpaces;
    public static AdRepositoriesConfig adSettings;
    public static InstanceCachingSettings bannerSettings;
    public static StatsParams cachePolicy;
    public static RetryConfig defaultBackoff;
    public static RetryConfig fastBackoff;
    public static InitSettings initSettings;
    public static List pendingAdTypes;
    public static InitParams retryPolicy;
    public static EventsSettings waterfallConfig;

    static {
        AdTypeConfigProvider adTypeConfigProvider = new AdTypeConfigProvider();
        INSTANCE = adTypeConfigProvider;
        // Sampling starts as null, so while these defaults stand, getWaterfallFor returns the
        // accept-all filter for every ad type.
        EventsSettings settings = new EventsSettings(null, new BatchNotifierConfiguration(CollectionsKt.emptyList(), 1, 5000L, false));
        retryPolicy = new InitParams(5000L, 5000L, 10000L);
        cachePolicy = new StatsParams(24, 168);
        adSpaces = CollectionsKt.emptyList();
        // The two backoff defaults differ only in initial delay, 5000 against 2000. Both use
        // multiplier 2.0 and cap 120000.
        defaultBackoff = new RetryConfig(5000, 2.0f, 120_000);
        fastBackoff = new RetryConfig(2000, 2.0f, 120_000);
        initSettings = new InitSettings(null, null, null, null, false, false, 63, null);
        adSettings = new AdRepositoriesConfig(CollectionsKt.emptyList(), null, null, null);
        waterfallConfig = settings;
    }

    @NotNull
    public final AdMatcher getWaterfallFor(@NotNull AdType adType) {
        EventsSampling eventsSampling;
        // Throws NullPointerException on a null ad type before the sampling lookup.
        adType.getClass();
        eventsSampling = waterfallConfig.sampling;
        if (eventsSampling != null) {
            List spaces = switch (adType) {
                case APP_OPEN:
                    yield eventsSampling.appOpen;
                case BANNER:
                    yield eventsSampling.banner;
                case INTERSTITIAL:
                    yield eventsSampling.interstitial;
                case REWARDED:
                    yield eventsSampling.rewarded;
                case NATIVE:
                    yield eventsSampling.nativeAd;
                default:
                    // Reached only for an enum constant beyond the five listed.
                    throw new NoWhenBranchMatchedException();
            };
            if (spaces != null) {
                return new ListBasedFilter(spaces);
            }
        }
        return new AlwaysAcceptFilter();
    }
}
