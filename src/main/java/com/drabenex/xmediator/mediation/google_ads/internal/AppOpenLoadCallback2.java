/*
 * Receives app-open load results from the Google SDK and forwards them to the owning adapter. The
 * adapter is found through an AdapterRef that may hold it strongly or weakly. When the adapter
 * cannot be resolved, the event goes no further.
 */
package com.drabenex.xmediator.mediation.google_ads.internal;

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

public final class AppOpenLoadCallback2 extends AppOpenAd.AppOpenAdLoadCallback {
    public final AdapterRef adapterRef;
    public final GoogleLoadParams config;
    public final AdapterLogger logger;

    public AppOpenLoadCallback2(AdapterRef adapterRef, GoogleLoadParams config, AdapterLogger logger) {
        this.adapterRef = adapterRef;
        this.config = config;
        this.logger = logger;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        // The adapter is resolved on each callback because the reference may have been cleared
        // after the load started.
        GoogleAppOpenAdapter adapter = (GoogleAppOpenAdapter) AdapterResolver.resolve(adapterRef, logger, "onAdFailedToLoad");
        if (adapter == null) {
            return;
        }
        logger.info(() -> AdapterEventsKt.describeLoadFailure(error, config));
        AdapterEventsKt.notifyFailedToLoad(
                adapter,
                new AdapterLoadError.RequestFailed(Integer.valueOf(error.getCode()), null, error.getMessage()),
                logger
        );
    }

    @Override
    public void onAdLoaded(AppOpenAd ad) {
        GoogleAppOpenAdapter adapter = (GoogleAppOpenAdapter) AdapterResolver.resolve(adapterRef, logger, "onAdLoaded");
        if (adapter == null) {
            return;
        }
        // The ad is stored before notifyLoaded, so the adapter already holds it when the loaded
        // notification goes out.
        adapter.appOpenAd = ad;
        logger.info(() -> AdapterEventsKt.describeLoadedResponse(ad.getResponseInfo()));
        AdapterEventsKt.notifyLoaded(adapter, ad.getResponseInfo(), logger, null);
    }
}
