/*
 * Receives MAX load, display and revenue events for an app-open ad and relays them to the matching
 * AppLovinAppOpenAd. Each callback first resolves that object through AdLookup with the registry,
 * the stored tag and the callback name, and does nothing when the lookup returns null. Load
 * outcomes first release the object's pending-load claim and then go to the load listener of the
 * adapter held in its loadHolder; display, display failure, click, hide and revenue events go to
 * the object's own show listener.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class MaxAdEventListener2 implements MaxAdListener, MaxAdRevenueListener {
    /**
     * Holds the ad object either strongly or weakly, as chosen when the ad built this listener.
     */
    public final AdRegistry adRegistry;
    /**
     * Passed to AdLookup on each lookup; the ad supplies its log tag here.
     */
    public final String bidId;

    public MaxAdEventListener2(AdRegistry adRegistry, String bidId) {
        this.adRegistry = adRegistry;
        this.bidId = bidId;
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        AppLovinAppOpenAd instance = (AppLovinAppOpenAd) AdLookup.find(adRegistry, bidId, "onAdLoaded");
        if (instance != null) {
            // The claim is released before the result is checked, so an invalid load frees the ad
            // unit just like a valid one; registered turns false so destroy does not release
            // again.
            if (instance.registered) {
                AppLovinAppOpenAd.pendingLoads.release(instance.adUnitId, instance);
                instance.registered = false;
            }
            // An ad that the helper reports as having no waterfall counts as a failed load with
            // code 100301 and reason invalid_ad, not as a success.
            if (MaxAdHelpers.hasNoWaterfall(ad)) {
                XMediatorLogger.INSTANCE.error_brL6HTI(instance.logTag, () -> {
                    return instance.describeBid() + " - onAdLoaded but ad is invalid. AdUnitId " + instance.adUnitId + " - Waterfall " + ad.getWaterfall() + " - Ad Info " + MaxAdHelpers.describeAd(ad);
                });
                // With no load holder the result is logged but reported to nobody.
                AdapterRef ref = instance.loadHolder;
                if (ref != null) {
                    AdapterLoadError.RequestFailed error = new AdapterLoadError.RequestFailed(100301, "invalid_ad", null);
                    LoadableListener listener = ref.appOpenAdapter.getLoadListener();
                    if (listener != null) {
                        listener.onFailedToLoad(error);
                    }
                }
            } else  {
                XMediatorLogger.INSTANCE.info_brL6HTI(instance.logTag, () -> {
                    return instance.describeBid() + " - Loaded  with bidInfo: " + MaxAdHelpers.describeAd(ad);
                });
                // A second log line under the MAX warning tag records the waterfall of every
                // successful load.
                XMediatorLogger.INSTANCE.info_brL6HTI(LogTags.maxWarningTag, () -> {
                    return "Load: " + ad.getWaterfall();
                });
                AdapterRef ref = instance.loadHolder;
                if (ref != null) {
                    LoadableListener listener = ref.appOpenAdapter.getLoadListener();
                    if (listener != null) {
                        // Load info carries creative id, network name and the helper's eCPM as a
                        // Float under reported_ecpm.
                        AdapterLoadInfo info = new AdapterLoadInfo(ad.getCreativeId(), ad.getNetworkName(), MapsKt.mapOf(TuplesKt.to("reported_ecpm", Float.valueOf(MaxAdHelpers.getEcpm(ad)))));
                        listener.onLoaded(info);
                    }
                }
            }
        }
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        AppLovinAppOpenAd instance = (AppLovinAppOpenAd) AdLookup.find(adRegistry, bidId, "onAdLoadFailed");
        if (instance != null) {
            // Failures free the claim as well, so after either load result another instance may
            // claim the same ad unit.
            if (instance.registered) {
                AppLovinAppOpenAd.pendingLoads.release(instance.adUnitId, instance);
                instance.registered = false;
            }
            XMediatorLogger.INSTANCE.info_brL6HTI(instance.logTag, () -> {
                return instance.describeBid() + " onAdLoadFailed with error: " + MaxAdHelpers.describeError(error);
            });
            XMediatorLogger.INSTANCE.info_brL6HTI(LogTags.maxWarningTag, () -> {
                return "Failed: " + error.getWaterfall();
            });
            AdapterRef ref = instance.loadHolder;
            if (ref != null) {
                // The MAX code, message and mediated-network message are copied into RequestFailed
                // unchanged.
                AdapterLoadError.RequestFailed failed = new AdapterLoadError.RequestFailed(error.getCode(), error.getMessage(), error.getMediatedNetworkErrorMessage());
                LoadableListener listener = ref.appOpenAdapter.getLoadListener();
                if (listener != null) {
                    listener.onFailedToLoad(failed);
                }
            }
        }
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        AppLovinAppOpenAd instance = (AppLovinAppOpenAd) AdLookup.find(adRegistry, bidId, "onAdDisplayed");
        if (instance != null) {
            XMediatorLogger.INSTANCE.debug_brL6HTI(instance.logTag, () -> {
                return instance.describeBid() + " onAdDisplayed";
            });
            // Show events use the ad's own show listener; the adapter's getter and setter forward
            // to that same field.
            AdapterShowListener listener = instance.getShowListener();
            if (listener != null) {
                listener.onShowed();
            }
        }
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        AppLovinAppOpenAd instance = (AppLovinAppOpenAd) AdLookup.find(adRegistry, bidId, "onAdDisplayFailed");
        if (instance != null) {
            XMediatorLogger.INSTANCE.error_brL6HTI(instance.logTag, () -> {
                return instance.describeBid() + " onAdDisplayFailed with error: " + MaxAdHelpers.describeError(error);
            });
            AdapterShowListener listener = instance.getShowListener();
            if (listener != null) {
                // Display failures carry the MAX code and message into ShowFailed.
                listener.onFailedToShow(new AdapterShowError.ShowFailed(error.getCode(), error.getMessage()));
            }
        }
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        AppLovinAppOpenAd instance = (AppLovinAppOpenAd) AdLookup.find(adRegistry, bidId, "onAdClicked");
        if (instance != null) {
            XMediatorLogger.INSTANCE.debug_brL6HTI(instance.logTag, () -> {
                return instance.describeBid() + " onAdClicked";
            });
            AdapterShowListener listener = instance.getShowListener();
            if (listener != null) {
                listener.onClicked();
            }
        }
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        AppLovinAppOpenAd instance = (AppLovinAppOpenAd) AdLookup.find(adRegistry, bidId, "onAdHidden");
        if (instance != null) {
            XMediatorLogger.INSTANCE.debug_brL6HTI(instance.logTag, () -> {
                return instance.describeBid() + " onAdHidden";
            });
            AdapterShowListener listener = instance.getShowListener();
            if (listener != null) {
                // Hiding the ad is reported as a dismissal.
                listener.onDismissed();
            }
        }
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        AppLovinAppOpenAd instance = (AppLovinAppOpenAd) AdLookup.find(adRegistry, bidId, "onAdRevenuePaid");
        if (instance != null) {
            XMediatorLogger.INSTANCE.info_brL6HTI(instance.logTag, () -> {
                return instance.describeBid() + " - onAdRevenuePaid " + " with bidInfo: " + MaxAdHelpers.describeAd(ad);
            });
            AdapterShowListener listener = instance.getShowListener();
            if (listener != null) {
                // Each revenue event is reported as a network impression built from the MAX ad by
                // the helper.
                listener.onNetworkImpression(MaxAdHelpers.toImpressionInfo(ad));
            }
        }
    }
}
