/*
 * Receives MAX interstitial callbacks for one ad unit and routes each to the matching
 * AppLovinInterstitialAd2. Every callback first resolves the adapter through AdLookup using the
 * registry and adUnitKey, so the listener keeps no direct reference and drops the event once the
 * lookup returns null. Load results release the adapter's loadingRegistry entry and then go to its
 * loadCallback. Display, click, hide and revenue events go to showListener, expiry reloads go to
 * clearCallback, and ad-quality blocks become expiration events on expirationHolder. Log text is
 * built inside lambdas, so formatting happens only when the logger invokes them.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdExpirationListener;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdBlockedInfo;
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo;
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitorListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.ExpirationReason;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import java.util.HashMap;
import java.util.Map;

import kotlin.collections.MapsKt;

public final class MaxAdEventListener implements MaxAdListener, MaxAdRevenueListener, MaxAdExpirationListener, AdQualityAdMonitorListener {

    @NonNull
    public final AdRegistry registry;
    @NonNull
    public final String adUnitKey;

    public MaxAdEventListener(@NonNull AdRegistry registry, @NonNull String adUnitKey) {
        this.registry = registry;
        this.adUnitKey = adUnitKey;
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        // The lookup result is cast to AppLovinInterstitialAd2, and a null result ends handling.
        var adapter = (AppLovinInterstitialAd2) AdLookup.find(registry, adUnitKey, "onAdLoaded");
        if (adapter == null) return;
        // The release happens before the invalid-ad check and before loadCallback is read, so the
        // bidId slot is freed even when no callback is set. Clearing registered keeps a later load
        // callback from releasing it twice.
        if (adapter.registered) {
            AppLovinInterstitialAd2.loadingRegistry.release(
                    adapter.bidId,
                    adapter
            );
            adapter.registered = false;
        }
        AdLoadCallback cb;
        // An ad without a waterfall is treated as a failure even though MAX reported it loaded.
        var hasInvalidAd = MaxAdHelpers.hasNoWaterfall(ad);
        if (hasInvalidAd) {
            XMediatorLogger.INSTANCE.error_brL6HTI(adapter.logTag, () -> invalidAdLogMessage(adapter, ad));
            cb = adapter.loadCallback;
            if (cb == null) return;
            // Reported with code 100301, message "invalid_ad" and no network message.
            cb.onLoadFailed(new AdapterLoadError.RequestFailed(100301, "invalid_ad", null));
        } else {
            XMediatorLogger logger = XMediatorLogger.INSTANCE;
            // Two info logs are written: bid details under the adapter's tag and the waterfall
            // under the MAX warning tag.
            logger.info_brL6HTI(adapter.logTag, () -> bidInfoLoadedLogMessage(adapter, ad));
            logger.info_brL6HTI(LogTags.maxWarningTag, () -> loadLogMessage(ad));
            cb = adapter.loadCallback;
            if (cb == null) return;
            cb.onLoaded(ad);
        }
    }

    @Override
    public void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError error) {
        var adapter = (AppLovinInterstitialAd2) AdLookup.find(registry, adUnitKey, "onAdLoadFailed");
        if (adapter == null) return;
        // This is the same release as in onAdLoaded, so a failed load also frees the bidId slot.
        if (adapter.registered) {
            AppLovinInterstitialAd2.loadingRegistry.release(
                    adapter.bidId,
                    adapter
            );
            adapter.registered = false;
        }
        XMediatorLogger logger = XMediatorLogger.INSTANCE;
        logger.info_brL6HTI(adapter.logTag, () -> loadFailedLogMessage(adapter, error));
        logger.info_brL6HTI(LogTags.maxWarningTag, () -> failedLogMessage(error));
        var cb = adapter.loadCallback;
        if (cb == null) return;
        // All three MaxError fields carry over: the code, the message and the mediated network's
        // message.
        cb.onLoadFailed(new AdapterLoadError.RequestFailed(error.getCode(), error.getMessage(), error.getMediatedNetworkErrorMessage()));
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        var adapter = (AppLovinInterstitialAd2) AdLookup.find(registry, adUnitKey, "onAdDisplayed");
        if (adapter == null) return;
        XMediatorLogger.INSTANCE.debug_brL6HTI(adapter.logTag, () -> adDisplayedLogMessage(adapter));
        // Show-side events go to showListener. When it is null, the event is only logged.
        var showListener = adapter.showListener;
        if (showListener == null) return;
        showListener.onShowed();
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        var adapter = (AppLovinInterstitialAd2) AdLookup.find(registry, adUnitKey, "onAdDisplayFailed");
        if (adapter == null) return;
        XMediatorLogger.INSTANCE.error_brL6HTI(adapter.logTag, () -> displayFailedLogMessage(adapter, error));
        // With creative JSON enabled, the HTML injector is stopped before the listener check, so
        // it stops even when no show listener is set.
        if (AdapterFeatureFlags.creativeJsonEnabled) {
            AppLovinHtmlInjector.stop();
        }
        var showListener = adapter.showListener;
        if (showListener == null) return;
        // Unlike the banner path, the MAX error code and message are kept in ShowFailed.
        showListener.onFailedToShow(new AdapterShowError.ShowFailed(error.getCode(), error.getMessage()));
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        var adapter = (AppLovinInterstitialAd2) AdLookup.find(registry, adUnitKey, "onAdRevenuePaid");
        if (adapter == null) return;
        XMediatorLogger.INSTANCE.info_brL6HTI(adapter.logTag, () -> revenuePaidLogMessage(adapter, ad));
        // Impression info is derived from the MaxAd before the flag decides whether extra data is
        // added.
        var info = MaxAdHelpers.toImpressionInfo(ad);
        if (AdapterFeatureFlags.creativeJsonEnabled) {
            // Extras are copied into a new HashMap, so the original info's map is left untouched
            // while creative_type is added.
            Map extras = new HashMap(info.getExtras());
            int index = AdStatusHolder.status.ordinal();
            // Maps the status ordinal to a short label: 0 gives "cta", 1 gives "nxt", and any
            // other ordinal, such as 2, gives "unk".
            String type = index == 0 ? "cta" : (index == 1) ? "nxt" : "unk";
            extras.put("creative_type", type);
            // The eCPM is carried over unchanged; only the extras differ from the plain path
            // below.
            var updatedInfo = new AdapterImpressionInfo(info.getEcpm(), extras);
            var showListener = adapter.showListener;
            if (showListener == null) return;
            showListener.onNetworkImpression(updatedInfo);
        } else {
            var showListener = adapter.showListener;
            if (showListener == null) return;
            showListener.onNetworkImpression(info);
        }
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        var adapter = (AppLovinInterstitialAd2) AdLookup.find(registry, adUnitKey, "onAdHidden");
        if (adapter == null) return;
        XMediatorLogger.INSTANCE.debug_brL6HTI(adapter.logTag, () -> adHiddenLogMessage(adapter));
        // Hiding the ad also stops the injector, mirroring the display-failure path.
        if (AdapterFeatureFlags.creativeJsonEnabled) {
            AppLovinHtmlInjector.stop();
        }
        var showListener = adapter.showListener;
        if (showListener == null) return;
        showListener.onDismissed();
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        var adapter = (AppLovinInterstitialAd2) AdLookup.find(registry, adUnitKey, "onAdClicked");
        if (adapter == null) return;
        XMediatorLogger.INSTANCE.debug_brL6HTI(adapter.logTag, () -> adClickedLogMessage(adapter));
        var showListener = adapter.showListener;
        if (showListener == null) return;
        showListener.onClicked();
    }

    @Override
    public void onExpiredAdReloaded(@NonNull MaxAd oldAd, @NonNull MaxAd newAd) {
        var adapter = (AppLovinInterstitialAd2) AdLookup.find(registry, adUnitKey, "onExpiredAdReloaded");
        if (adapter == null) return;
        XMediatorLogger.INSTANCE.info_brL6HTI(adapter.logTag, () -> expiredReloadLogMessage(adapter, oldAd, newAd));
        // Only the new ad is handed on; the old one appears only in the log.
        var clearCallback = adapter.clearCallback;
        if (clearCallback == null) return;
        clearCallback.invoke(newAd);
    }

    @Override
    public void onAdBlocked(@NonNull AdQualityAdInfo adInfo, @NonNull AdQualityAdBlockedInfo info) {
        var adapter = (AppLovinInterstitialAd2) AdLookup.find(registry, adUnitKey, "onAdBlocked");
        if (adapter == null) return;
        XMediatorLogger.INSTANCE.info_brL6HTI(adapter.logTag, () -> blockedLogMessage(adapter, adInfo, info));
        var buffered = adapter.expirationHolder;
        // The block reason becomes a BlockedByAdQuality expiration reason. Extras are copied with
        // toMap, or left null when the blocked info has none.
        var expirationInfo = new AdapterExpirationInfo(
                new ExpirationReason.BlockedByAdQuality(info.getReason()),
                info.getExtras() != null ? MapsKt.toMap(info.getExtras()) : null
        );
        // Blocks reach the adapter as an expiration event through onExpired, not through
        // showListener.
        buffered.onExpired(expirationInfo);
    }

    private static String invalidAdLogMessage(AppLovinInterstitialAd2 adapter, MaxAd ad) {
        String description = adapter.bidDescription();
        String adUnitId = adapter.bidId;
        Object waterfall = ad.getWaterfall();
        // The message includes the ad unit id, the waterfall as received and the described ad.
        return description + " - onAdLoaded but ad is invalid. AdUnitId " + adUnitId + " - Waterfall " + waterfall + " - Ad Info " + MaxAdHelpers.describeAd(ad);
    }

    private static String bidInfoLoadedLogMessage(AppLovinInterstitialAd2 adapter, MaxAd ad) {
        String description = adapter.bidDescription();
        return description + " - Loaded  with bidInfo: " + MaxAdHelpers.describeAd(ad);
    }

    private static String loadLogMessage(MaxAd ad) {
        // Logs the waterfall of a loaded ad; failedLogMessage logs the waterfall attached to the
        // error instead.
        return "Load: " + ad.getWaterfall();
    }

    private static String loadFailedLogMessage(AppLovinInterstitialAd2 adapter, MaxError error) {
        String description = adapter.bidDescription();
        return description + " onAdLoadFailed with error: " + MaxAdHelpers.describeError(error);
    }

    private static String failedLogMessage(MaxError error) {
        return "Failed: " + error.getWaterfall();
    }

    private static String adDisplayedLogMessage(AppLovinInterstitialAd2 adapter) {
        String description = adapter.bidDescription();
        return description + " onAdDisplayed";
    }

    private static String displayFailedLogMessage(AppLovinInterstitialAd2 adapter, MaxError error) {
        String description = adapter.bidDescription();
        return description + " onAdDisplayFailed with error: " + MaxAdHelpers.describeError(error);
    }

    private static String revenuePaidLogMessage(AppLovinInterstitialAd2 adapter, MaxAd ad) {
        String description = adapter.bidDescription();
        return description + " - onAdRevenuePaid  with bidInfo: " + MaxAdHelpers.describeAd(ad);
    }

    private static String adHiddenLogMessage(AppLovinInterstitialAd2 adapter) {
        String description = adapter.bidDescription();
        return description + " onAdHidden";
    }

    private static String adClickedLogMessage(AppLovinInterstitialAd2 adapter) {
        String description = adapter.bidDescription();
        return description + " onAdClicked";
    }

    private static String expiredReloadLogMessage(AppLovinInterstitialAd2 adapter, MaxAd oldAd, MaxAd newAd) {
        String description = adapter.bidDescription();
        return description + " onExpiredAdReloaded - old: " + MaxAdHelpers.describeAd(oldAd) + " new: " + MaxAdHelpers.describeAd(newAd);
    }

    private static String blockedLogMessage(AppLovinInterstitialAd2 adapter, AdQualityAdInfo adInfo, AdQualityAdBlockedInfo info) {
        String description = adapter.bidDescription();
        // The ad unit comes from the ad-quality info, not from adUnitKey.
        return description + " onAdBlocked for adUnit: " + adInfo.getAdUnitId() + ". Info: " + info;
    }
}
