/*
 * Builds an AdPlacementProvider for each ad type configuration it is given. Every provider shares
 * this factory's cache source, format and listener. The configuration's capping feeds a retry
 * backoff whose class a feature toggle picks.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.XMediatorToggles;

public final class AdPlacementProviderFactory {
    public final AdCacheSource cacheSource;
    public final AdFormat2 adFormat;
    public final AdPromiseListener policy;

    public AdPlacementProviderFactory(AdCacheSource cacheSource, AdFormat2 adFormat, AdPromiseListener adPromiseListener) {
        // Throws NullPointerException at once for a null format; the cache source and listener are
        // stored without a check.
        adFormat.getClass();
        this.cacheSource = cacheSource;
        this.adFormat = adFormat;
        this.policy = adPromiseListener;
    }

    public final AdPlacementProvider create(AdTypeConfiguration adTypeConfiguration) {
        AdCacheSource adCacheSource = this.cacheSource;
        AdFormat2 adFormat = this.adFormat;

        RetryBackoff backoffTimer;
        // Toggle on gives BackoffTimer2, off gives BackoffTimer; both take the same capping and
        // are wrapped with the listener in TrackingAdsStateWrapper.
        if (XMediatorToggles.INSTANCE.getRetryTimeSupplierSingleIncrementEnabled()) {
            backoffTimer = new BackoffTimer2(adTypeConfiguration.getCapping());
        } else {
            backoffTimer = new BackoffTimer(adTypeConfiguration.getCapping());
        }
        return new AdPlacementProvider(adTypeConfiguration, adCacheSource, adFormat, new TrackingAdsStateWrapper(backoffTimer, this.policy));
    }
}
