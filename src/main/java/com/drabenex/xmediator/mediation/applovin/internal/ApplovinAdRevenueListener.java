/*
 * Handles MAX revenue-paid callbacks for a native adapter: it resolves the adapter from the
 * registry and key, logs the paid ad's description, converts the ad to impression info and
 * forwards it to the adapter's show listener as a network impression.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

public final class ApplovinAdRevenueListener implements MaxAdRevenueListener {
    public final AdRegistry registry;
    public final String key;

    /**
     * The key must be non-null, because key.getClass() throws NullPointerException on null; a null
     * registry is not checked here.
     */
    public ApplovinAdRevenueListener(AdRegistry adRegistry, String key) {
        key.getClass();
        this.registry = adRegistry;
        this.key = key;
    }

    @Override
    public final void onAdRevenuePaid(MaxAd maxAd) {
        maxAd.getClass();
        // If the lookup yields null, the callback returns without logging or notifying anyone.
        MaxNativeAdapter adapter = (MaxNativeAdapter) AdLookup.find(this.registry, this.key, "onAdRevenuePaid");
        if (adapter != null) {
            XMediatorLogger.INSTANCE.info_brL6HTI(adapter.getLogTag(), () -> revenuePaidMessage(adapter, maxAd));
            // The impression info is built even when no show listener is attached; it is then
            // simply not delivered.
            AdapterImpressionInfo impressionInfo = MaxAdHelpers.toImpressionInfo(maxAd);
            AdapterShowListener adapterShowListener = adapter.getShowListener();
            if (adapterShowListener != null) {
                adapterShowListener.onNetworkImpression(impressionInfo);
            }
        }
    }

    public static final String revenuePaidMessage(MaxNativeAdapter maxNativeAdapter, MaxAd maxAd) {
        return maxNativeAdapter.formatLog("Revenue Paid. {" + MaxAdHelpers.describeAd(maxAd) + "}");
    }
}
