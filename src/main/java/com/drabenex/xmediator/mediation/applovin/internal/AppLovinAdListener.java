/*
 * Receives MAX banner view, revenue and ad-quality callbacks for one instance key and forwards
 * them to the banner adapter found for that key. Each callback that does work first resolves the
 * adapter through AdLookup.find with the registry, the key and its own callback name, then logs
 * and relays to the listener on the adapter that fits. Load results go to adEventListener. Clicks,
 * display failures and revenue go to showListener. Ad-quality blocks go to the expiration holder.
 * The static message builders at the end format the log lines, which reach the logger as lambdas.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdBlockedInfo;
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo;
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitorListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.ExpirationReason;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import java.util.Map;

import kotlin.collections.MapsKt;

public final class AppLovinAdListener implements MaxAdViewAdListener, MaxAdRevenueListener, AdQualityAdMonitorListener {
    /**
     * Only the registry and the key are kept, and the adapter is looked up again in every
     * callback, so a null lookup result makes that callback do nothing.
     */
    public final AdRegistry registry;
    public final String instanceKey;

    public AppLovinAdListener(AdRegistry registry, String instanceKey) {
        this.registry = registry;
        this.instanceKey = instanceKey;
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        // The cast requires the object found under this key to be an AppLovinBannerAdapter; any
        // other type throws ClassCastException.
        AppLovinBannerAdapter applovinBannerAdapter = (AppLovinBannerAdapter) AdLookup.find(registry, instanceKey, "onAdLoaded");
        if (applovinBannerAdapter != null) {
            // A loaded ad for which hasNoWaterfall is true is reported as a load failure with code
            // 100301 and message "invalid_ad", with no mediated network message, instead of as a
            // success.
            if (MaxAdHelpers.hasNoWaterfall(ad)) {
                XMediatorLogger.INSTANCE.error_brL6HTI(applovinBannerAdapter.getLogTag(), () -> invalidAdMessage(applovinBannerAdapter, ad));
                AdLoadCallback2 eventListener = applovinBannerAdapter.adEventListener;
                // Both branches return, so the success path below never runs for such an ad; with
                // no event listener the failure is only logged.
                if (eventListener != null) {
                    eventListener.onLoadFailed(new AdapterLoadError.RequestFailed(Integer.valueOf(100301), "invalid_ad", null));
                    return;
                }
                return;
            }
            XMediatorLogger.INSTANCE.info_brL6HTI(applovinBannerAdapter.getLogTag(), () -> loadedMessage(applovinBannerAdapter, ad));
            // A second line with the ad's waterfall goes to the shared MAX warning tag, separate
            // from the adapter's own tag.
            XMediatorLogger.INSTANCE.info_brL6HTI(LogTags.maxWarningTag, () -> loadWaterfallMessage(ad));
            AdLoadCallback2 eventListener2 = applovinBannerAdapter.adEventListener;
            if (eventListener2 != null) {
                // The raw MaxAd is passed on, and turning it into a load result is left to the
                // listener.
                eventListener2.onAdLoaded(ad);
            }
        }
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        AppLovinBannerAdapter applovinBannerAdapter = (AppLovinBannerAdapter) AdLookup.find(registry, instanceKey, "onAdLoadFailed");
        if (applovinBannerAdapter != null) {
            XMediatorLogger.INSTANCE.info_brL6HTI(applovinBannerAdapter.getLogTag(), () -> loadFailedMessage(applovinBannerAdapter, error));
            XMediatorLogger.INSTANCE.info_brL6HTI(LogTags.maxWarningTag, () -> failedWaterfallMessage(error));
            AdLoadCallback2 eventListener = applovinBannerAdapter.adEventListener;
            if (eventListener != null) {
                // The MAX error's code, message and mediated network message map one to one onto
                // RequestFailed, with the code boxed as an Integer.
                eventListener.onLoadFailed(new AdapterLoadError.RequestFailed(Integer.valueOf(error.getCode()), error.getMessage(), error.getMediatedNetworkErrorMessage()));
            }
        }
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        AppLovinBannerAdapter applovinBannerAdapter = (AppLovinBannerAdapter) AdLookup.find(registry, instanceKey, "onAdClicked");
        if (applovinBannerAdapter != null) {
            XMediatorLogger.INSTANCE.debug_brL6HTI(applovinBannerAdapter.getLogTag(), () -> clickedMessage(applovinBannerAdapter));
            AdapterShowListener showListener = applovinBannerAdapter.showListener;
            if (showListener != null) {
                // Clicks carry no ad data; only the event is forwarded.
                showListener.onClicked();
            }
        }
    }

    /**
     * Display and hide events are ignored here; the network impression reaches the show listener
     * from onAdRevenuePaid instead.
     */
    @Override
    public void onAdDisplayed(MaxAd ad) {
    }

    @Override
    public void onAdHidden(MaxAd ad) {
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        AppLovinBannerAdapter applovinBannerAdapter = (AppLovinBannerAdapter) AdLookup.find(registry, instanceKey, "onAdDisplayFailed");
        if (applovinBannerAdapter != null) {
            XMediatorLogger.INSTANCE.error_brL6HTI(applovinBannerAdapter.getLogTag(), () -> displayFailedMessage(applovinBannerAdapter, error));
            AdapterShowListener showListener = applovinBannerAdapter.showListener;
            if (showListener != null) {
                // Display failures keep the MAX code and message but, unlike load failures, carry
                // no mediated network message.
                showListener.onFailedToShow(new AdapterShowError.ShowFailed(Integer.valueOf(error.getCode()), error.getMessage()));
            }
        }
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        AppLovinBannerAdapter applovinBannerAdapter = (AppLovinBannerAdapter) AdLookup.find(registry, instanceKey, "onAdRevenuePaid");
        if (applovinBannerAdapter != null) {
            XMediatorLogger.INSTANCE.info_brL6HTI(applovinBannerAdapter.getLogTag(), () -> revenuePaidMessage(applovinBannerAdapter, ad));
            AdapterShowListener showListener = applovinBannerAdapter.showListener;
            if (showListener != null) {
                // Revenue paid is the point where a network impression is reported, with the ad
                // converted by MaxAdHelpers.toImpressionInfo.
                showListener.onNetworkImpression(MaxAdHelpers.toImpressionInfo(ad));
            }
        }
    }

    @Override
    public void onAdExpanded(MaxAd ad) {
        // Expand and collapse are only logged at debug level; no listener is told.
        AppLovinBannerAdapter applovinBannerAdapter = (AppLovinBannerAdapter) AdLookup.find(registry, instanceKey, "onAdExpanded");
        if (applovinBannerAdapter != null) {
            XMediatorLogger.INSTANCE.debug_brL6HTI(applovinBannerAdapter.getLogTag(), () -> expandedMessage(applovinBannerAdapter));
        }
    }

    @Override
    public void onAdCollapsed(MaxAd ad) {
        AppLovinBannerAdapter applovinBannerAdapter = (AppLovinBannerAdapter) AdLookup.find(registry, instanceKey, "onAdCollapsed");
        if (applovinBannerAdapter != null) {
            XMediatorLogger.INSTANCE.debug_brL6HTI(applovinBannerAdapter.getLogTag(), () -> collapsedMessage(applovinBannerAdapter));
        }
    }

    @Override
    public void onAdBlocked(AdQualityAdInfo adInfo, AdQualityAdBlockedInfo info) {
        // An ad-quality block becomes an expiration with reason BlockedByAdQuality plus the
        // block's extras.
        AppLovinBannerAdapter applovinBannerAdapter = (AppLovinBannerAdapter) AdLookup.find(registry, instanceKey, "onAdBlocked");
        if (applovinBannerAdapter != null) {
            XMediatorLogger.INSTANCE.info_brL6HTI(applovinBannerAdapter.getLogTag(), () -> blockedMessage(applovinBannerAdapter, adInfo, info));
            BufferedExpirationListener expirationHolder = applovinBannerAdapter.expirationHolder;
            Map<String, Object> extras = info.getExtras();
            AdapterExpirationInfo expirationInfo = new AdapterExpirationInfo(new ExpirationReason.BlockedByAdQuality(info.getReason()),
                    extras != null ? MapsKt.toMap(extras) : null);
            AdapterExpirationListener expirationListener = expirationHolder.listener;
            if (expirationListener == null) {
                // No listener yet: keep the info on the holder.
                expirationHolder.pendingInfo = expirationInfo;
                return;
            }
            // When a listener exists, the expiration is delivered at once and pendingInfo is left
            // untouched.
            expirationListener.onExpired(expirationInfo);
        }
    }

    /**
     * Each builder below starts with the adapter's log prefix; being static, the logging lambdas
     * capture only the arguments they need.
     */
    public static final String clickedMessage(AppLovinBannerAdapter adapter) {
        return adapter.getLogPrefix().concat(" onAdClicked");
    }

    public static final String collapsedMessage(AppLovinBannerAdapter adapter) {
        return adapter.getLogPrefix().concat(" onAdCollapsed");
    }

    public static final String expandedMessage(AppLovinBannerAdapter adapter) {
        return adapter.getLogPrefix().concat(" onAdExpanded");
    }

    /**
     * The ad unit id and waterfall are included so an invalid ad can be traced in the logs.
     */
    public static final String invalidAdMessage(AppLovinBannerAdapter adapter, MaxAd ad) {
        return adapter.getLogPrefix() + " - onAdLoaded but ad is invalid. AdUnitId " + adapter.adUnitId + " - Waterfall " + ad.getWaterfall()
                + " - Ad Info " + MaxAdHelpers.describeAd(ad);
    }

    public static final String loadedMessage(AppLovinBannerAdapter adapter, MaxAd ad) {
        return adapter.getLogPrefix() + " - Loaded  with bidInfo: " + MaxAdHelpers.describeAd(ad);
    }

    public static final String revenuePaidMessage(AppLovinBannerAdapter adapter, MaxAd ad) {
        return adapter.getLogPrefix() + " - onAdRevenuePaid  with bidInfo: " + MaxAdHelpers.describeAd(ad);
    }

    public static final String loadFailedMessage(AppLovinBannerAdapter adapter, MaxError error) {
        return adapter.getLogPrefix() + " onAdLoadFailed with error: " + MaxAdHelpers.describeError(error);
    }

    /**
     * The waterfall messages carry no adapter prefix because they are logged under the shared MAX
     * warning tag.
     */
    public static final String loadWaterfallMessage(MaxAd ad) {
        return "Load: " + ad.getWaterfall();
    }

    public static final String failedWaterfallMessage(MaxError error) {
        return "Failed: " + error.getWaterfall();
    }

    public static final String displayFailedMessage(AppLovinBannerAdapter adapter, MaxError error) {
        return adapter.getLogPrefix() + " onAdDisplayFailed with error: " + MaxAdHelpers.describeError(error);
    }

    /**
     * The block info is appended through its own toString.
     */
    public static final String blockedMessage(AppLovinBannerAdapter adapter, AdQualityAdInfo adInfo, AdQualityAdBlockedInfo info) {
        return adapter.getLogPrefix() + " onAdBlocked for adUnit: " + adInfo.getAdUnitId() + ". Info: " + info;
    }
}
