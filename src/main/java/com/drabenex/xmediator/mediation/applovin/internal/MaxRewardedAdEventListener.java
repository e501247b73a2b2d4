/*
 * Forwards AppLovin MAX rewarded-ad callbacks to the adapter that owns the ad. Every handler
 * resolves the adapter through AdLookup, logs under its logTag and hands the event to one of its
 * listeners: loadCallback for load results, showListener for display, hide, click and revenue,
 * rewardListener for the reward, expiredAdCallback for reloads and expirationHolder for ad-quality
 * blocks. Load failure, display failure and hide also release the adapter's entry in
 * MaxRewardedAdapterImpl.registry. AdapterFeatureFlags.creativeJsonEnabled decides whether the
 * HTML injector is stopped and whether impressions carry a creative_type.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdExpirationListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdBlockedInfo;
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo;
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdMonitorListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.ExpirationReason;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError;
import com.drabenex.xmediator.core.domain.rewarded.RewardListener;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import java.util.HashMap;
import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;

/**
 * Receives every MAX callback for one rewarded ad and forwards it to the adapter found through the
 * registry. When the lookup returns null, the event is dropped without any callback.
 */
public final class MaxRewardedAdEventListener implements MaxRewardedAdListener, MaxAdRevenueListener, MaxAdExpirationListener,
        AdQualityAdMonitorListener {
    /**
     * Whichever of its fields is set decides whether a late callback can still find a collected
     * adapter; with hard set, the adapter is always found.
     */
    public final AdRegistry registry;
    /**
     * Used only to name the ad unit in AdLookup's line for a dropped callback.
     */
    public final String adUnitKey;

    public MaxRewardedAdEventListener(AdRegistry registry, String adUnitKey) {
        this.registry = registry;
        this.adUnitKey = adUnitKey;
    }

    // ---- Load events ----

    @Override
    public final void onAdLoaded(MaxAd ad) {
        // Each handler resolves the adapter again on every event, so a registry that holds only a
        // weak reference can yield null after the adapter is collected.
        MaxRewardedAdapterImpl impl = (MaxRewardedAdapterImpl) AdLookup.find(registry, adUnitKey, "onAdLoaded");
        // Without an adapter, nothing is logged under the adapter's tag; AdLookup's own debug line
        // is the only trace.
        if (impl != null) {
            // A load that MAX reports as successful is still turned into a load failure when the
            // ad fails the validity check, so callers never receive an invalid ad.
            if (MaxAdHelpers.hasNoWaterfall(ad)) {
                // hasNoWaterfall is the validity test. The rejected ad is logged at error level
                // with its waterfall and description, even though MAX reported success.
                XMediatorLogger.INSTANCE.error_brL6HTI(impl.logTag, () -> impl.bidDescription()
                        + " - Loaded but ad is invalid. AdUnitId " + impl.adUnitId + " - Waterfall " + ad.getWaterfall()
                        + " - Ad Info " + MaxAdHelpers.describeAd(ad));
                LoadListener2 loadCallback = impl.loadCallback;
                if (loadCallback != null) {
                    // The rejection carries the fixed code 100301 and the message "invalid_ad",
                    // with no mediated-network message.
                    loadCallback.onFailedToLoad(
                            new AdapterLoadError.RequestFailed(Integer.valueOf(100301), "invalid_ad", null));
                }
            } else {
                XMediatorLogger logger = XMediatorLogger.INSTANCE;
                // Two lines are written: the bid details under the adapter's tag, and the
                // waterfall under LogTags.maxWarningTag.
                logger.info_brL6HTI(impl.logTag,
                        () -> impl.bidDescription() + " - Loaded  with bidInfo: " + MaxAdHelpers.describeAd(ad));
                logger.info_brL6HTI(LogTags.maxWarningTag, () -> "Load: " + ad.getWaterfall());
                LoadListener2 loadCallback = impl.loadCallback;
                if (loadCallback != null) {
                    // The MaxAd itself goes to the load callback; without a loadCallback the load
                    // is only logged.
                    loadCallback.onLoaded(ad);
                }
            }
        }
    }

    @Override
    public final void onAdLoadFailed(String adUnitId, MaxError error) {
        MaxRewardedAdapterImpl impl = (MaxRewardedAdapterImpl) AdLookup.find(registry, adUnitKey, "onAdLoadFailed");
        if (impl != null) {
            XMediatorLogger logger = XMediatorLogger.INSTANCE;
            // Load failures are logged at info level, not error, and the waterfall is logged
            // separately under LogTags.maxWarningTag.
            logger.info_brL6HTI(impl.logTag,
                    () -> impl.bidDescription() + " onAdLoadFailed with error: " + MaxAdHelpers.describeError(error));
            logger.info_brL6HTI(LogTags.maxWarningTag, () -> "Failed: " + error.getWaterfall());
            // The per-unit lock is released before the failure is reported, so a listener that
            // retries from inside onFailedToLoad can acquire it again.
            MaxRewardedAdapterImpl.registry.release(impl.adUnitId, impl);
            LoadListener2 loadCallback = impl.loadCallback;
            if (loadCallback != null) {
                // MAX's code, message and mediated network message are copied into RequestFailed
                // unchanged.
                loadCallback.onFailedToLoad(new AdapterLoadError.RequestFailed(Integer.valueOf(error.getCode()),
                        error.getMessage(), error.getMediatedNetworkErrorMessage()));
            }
        }
    }

    // ---- Display events ----

    @Override
    public final void onAdDisplayed(MaxAd ad) {
        MaxRewardedAdapterImpl impl = (MaxRewardedAdapterImpl) AdLookup.find(registry, adUnitKey, "onAdDisplayed");
        if (impl != null) {
            // Show events log at debug level, while load results log at info.
            XMediatorLogger.INSTANCE.debug_brL6HTI(impl.logTag, () -> impl.bidDescription().concat(" onAdDisplayed"));
            AdapterShowListener showListener = impl.showListener;
            if (showListener != null) {
                // The registry entry is not released here; this listener releases it only on load
                // failure, display failure or hide.
                showListener.onShowed();
            }
        }
    }

    @Override
    public final void onAdDisplayFailed(MaxAd ad, MaxError error) {
        MaxRewardedAdapterImpl impl = (MaxRewardedAdapterImpl) AdLookup.find(registry, adUnitKey, "onAdDisplayFailed");
        if (impl != null) {
            XMediatorLogger.INSTANCE.error_brL6HTI(impl.logTag,
                    () -> impl.bidDescription() + " onAdDisplayFailed with error: " + MaxAdHelpers.describeError(error));
            // The HTML injector started in showInternal is stopped on display failure and on hide,
            // so it does not keep running after the ad is gone.
            if (AdapterFeatureFlags.creativeJsonEnabled) {
                AppLovinHtmlInjector.stop();
            }
            // Releasing the lock on display failure lets another adapter load the same ad unit id.
            MaxRewardedAdapterImpl.registry.release(impl.adUnitId, impl);
            AdapterShowListener showListener = impl.showListener;
            if (showListener != null) {
                // Only the display error's code and message are passed on; unlike a load failure,
                // no mediated network message is included.
                showListener.onFailedToShow(
                        new AdapterShowError.ShowFailed(Integer.valueOf(error.getCode()), error.getMessage()));
            }
        }
    }

    @Override
    public final void onAdHidden(MaxAd ad) {
        MaxRewardedAdapterImpl impl = (MaxRewardedAdapterImpl) AdLookup.find(registry, adUnitKey, "onAdHidden");
        if (impl != null) {
            XMediatorLogger.INSTANCE.debug_brL6HTI(impl.logTag, () -> impl.bidDescription().concat(" onAdHidden"));
            // Together with the same check in onAdDisplayFailed, this stops the injector on either
            // way a show can end.
            if (AdapterFeatureFlags.creativeJsonEnabled) {
                AppLovinHtmlInjector.stop();
            }
            // Once the ad is dismissed the ad unit is free for another load, so the lock is
            // released before onDismissed is sent.
            MaxRewardedAdapterImpl.registry.release(impl.adUnitId, impl);
            AdapterShowListener showListener = impl.showListener;
            if (showListener != null) {
                showListener.onDismissed();
            }
        }
    }

    @Override
    public final void onAdClicked(MaxAd ad) {
        MaxRewardedAdapterImpl impl = (MaxRewardedAdapterImpl) AdLookup.find(registry, adUnitKey, "onAdClicked");
        if (impl != null) {
            XMediatorLogger.INSTANCE.debug_brL6HTI(impl.logTag, () -> impl.bidDescription().concat(" onAdClicked"));
            // Clicks go to the show listener alone; the load callback and the reward listener are
            // not told.
            AdapterShowListener showListener = impl.showListener;
            if (showListener != null) {
                showListener.onClicked();
            }
        }
    }

    // ---- Revenue event ----

    @Override
    public final void onAdRevenuePaid(MaxAd ad) {
        // Revenue is logged at info level with the full ad description before the impression goes
        // out.
        MaxRewardedAdapterImpl impl = (MaxRewardedAdapterImpl) AdLookup.find(registry, adUnitKey, "onAdRevenuePaid");
        if (impl != null) {
            XMediatorLogger logger = XMediatorLogger.INSTANCE;
            logger.info_brL6HTI(impl.logTag,
                    () -> impl.bidDescription() + " - onAdRevenuePaid  with bidInfo: " + MaxAdHelpers.describeAd(ad));
            // With the creative flag off, the impression info from MAX is passed on unchanged.
            // With it on, a copy of its extras gets a creative_type entry.
            AdapterImpressionInfo localExtras = MaxAdHelpers.toImpressionInfo(ad);
            if (AdapterFeatureFlags.creativeJsonEnabled) {
                // Copying first leaves MAX's extras untouched, and a creative_type already among
                // them is overwritten in the copy.
                HashMap mergedExtras = new HashMap<>(localExtras.getExtras());
                // Creative classification detected while the ad was shown
                int ordinal = AdStatusHolder.status.ordinal();
                // Ordinal 0 maps to "cta", ordinal 1 to "nxt", and any other value to "unk".
                // Reordering AdClassification changes the reported labels.
                mergedExtras.put("creative_type", ordinal != 0 ? ordinal != 1 ? "unk" : "nxt" : "cta");
                logger.debug_brL6HTI(impl.logTag,
                        () -> impl.bidDescription() + " onAdRevenuePaid mergedExtras: " + mergedExtras);
                AdapterShowListener showListener = impl.showListener;
                if (showListener != null) {
                    // A new impression info pairs the original eCPM with the merged extras.
                    showListener.onNetworkImpression(new AdapterImpressionInfo(localExtras.getEcpm(), mergedExtras));
                }
            } else {
                AdapterShowListener showListener = impl.showListener;
                if (showListener != null) {
                    // The object from toImpressionInfo is sent as it is.
                    showListener.onNetworkImpression(localExtras);
                }
            }
        }
    }

    // ---- Reward ----

    @Override
    public final void onUserRewarded(MaxAd ad, MaxReward reward) {
        MaxRewardedAdapterImpl impl = (MaxRewardedAdapterImpl) AdLookup.find(registry, adUnitKey, "onUserRewarded");
        if (impl != null) {
            XMediatorLogger.INSTANCE.debug_brL6HTI(impl.logTag, () -> impl.bidDescription().concat(" onUserRewarded"));
            // The reward goes only to rewardListener; the MaxReward itself is not read and no
            // show-listener event is sent.
            RewardListener rewardListener = impl.rewardListener;
            if (rewardListener != null) {
                rewardListener.onEarnReward();
            }
        }
    }

    // ---- Expired ad reloaded ----

    @Override
    public final void onExpiredAdReloaded(MaxAd oldAd, MaxAd reloadedAd) {
        MaxRewardedAdapterImpl impl = (MaxRewardedAdapterImpl) AdLookup.find(registry, adUnitKey, "onExpiredAdReloaded");
        if (impl != null) {
            // Both the expired and the reloaded ad are described, so the swap can be traced in the
            // log.
            XMediatorLogger.INSTANCE.info_brL6HTI(impl.logTag, () -> impl.bidDescription()
                    + " onExpiredAdReloaded - old: " + MaxAdHelpers.describeAd(oldAd)
                    + " new: " + MaxAdHelpers.describeAd(reloadedAd));
            // A Kotlin Function1 stored on the adapter; its return value is ignored.
            Function1 expiredAdCallback = impl.expiredAdCallback;
            if (expiredAdCallback != null) {
                // The reloaded ad is passed on, not the expired one, so the consumer switches to
                // the fresh ad.
                expiredAdCallback.invoke(reloadedAd);
            }
        }
    }

    // ---- AdQuality events ----

    @Override
    public final void onAdBlocked(AdQualityAdInfo adInfo, AdQualityAdBlockedInfo blockedInfo) {
        MaxRewardedAdapterImpl impl = (MaxRewardedAdapterImpl) AdLookup.find(registry, adUnitKey, "onAdBlocked");
        // Unlike the other handlers, this one returns early, but the outcome is the same: nothing
        // happens without an adapter.
        if (impl == null) {
            return;
        }
        XMediatorLogger.INSTANCE.info_brL6HTI(impl.logTag, () -> impl.bidDescription()
                + " onAdBlocked for adUnit: " + adInfo.getAdUnitId() + ". Info: " + blockedInfo);
        // Used without a null check, so the adapter must carry an expirationHolder whenever it is
        // found.
        BufferedExpirationListener expirationHolder = impl.expirationHolder;
        // Assigned inside the expression below. The blocked reason is wrapped as
        // ExpirationReason.BlockedByAdQuality.
        Map<String, Object> extras;
        // The blocked extras are copied with toMap when present and left null when absent.
        AdapterExpirationInfo expirationInfo = new AdapterExpirationInfo(
                new ExpirationReason.BlockedByAdQuality(blockedInfo.getReason()),
                (extras = blockedInfo.getExtras()) != null ? MapsKt.toMap(extras) : null);
        // Without a listener yet, the expiration is kept until one is set
        AdapterExpirationListener listener = expirationHolder.listener;
        if (listener == null) {
            // Only the latest pending expiration is kept; a second block before a listener is set
            // overwrites the first.
            expirationHolder.pendingInfo = expirationInfo;
            return;
        }
        // With a listener present, the expiration is delivered at once and nothing is stored as
        // pending.
        listener.onExpired(expirationInfo);
    }
}
