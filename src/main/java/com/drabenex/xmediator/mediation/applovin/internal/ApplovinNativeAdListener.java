/*
 * Receives MAX native ad callbacks and routes each one to the native adapter resolved from the
 * registry and key, doing nothing when that lookup yields null. A loaded ad is first checked for a
 * waterfall and then screened by the ad quality service. Only an ad that passes both is stored on
 * the adapter, marks it loaded and is reported to the load listener with its creative id, network
 * and eCPM. Load failures and expirations clear the loaded flag, clicks go to the show listener,
 * and expirations are buffered in the adapter's expiration holder while no listener is attached.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdInfo;
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityMediation;
import com.drabenex.xmediator.core.domain.adquality.domain.service.AdQualityService;
import com.drabenex.xmediator.core.domain.adquality.infrastructure.service.AdQualityServiceProvider;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.ExpirationReason;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;
import com.drabenex.xmediator.core.utils.logging.Category;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class ApplovinNativeAdListener extends MaxNativeAdListener {
    public final AdRegistry registry;
    public final String key;

    /**
     * The key must be non-null, as key.getClass() throws NullPointerException otherwise.
     */
    public ApplovinNativeAdListener(AdRegistry registry, String key) {
        key.getClass();
        this.registry = registry;
        this.key = key;
    }

    @Override
    public final void onNativeAdLoaded(MaxNativeAdView maxNativeAdView, MaxAd maxAd) {
        maxAd.getClass();
        MaxNativeAdapter adapter = (MaxNativeAdapter) AdLookup.find(this.registry, this.key, "onNativeAdLoaded");
        if (adapter != null) {
            // An ad reported without a waterfall counts as invalid: it is logged as an error and
            // reported as a load failure with the fixed code 100301 and reason invalid_ad, and
            // currentAd and loaded are left untouched.
            if (MaxAdHelpers.hasNoWaterfall(maxAd)) {
                XMediatorLogger.INSTANCE.error_brL6HTI(adapter.getLogTag(), () -> invalidAdMessage(adapter, maxAd));
                LoadableListener loadableListener = adapter.getLoadListener();
                if (loadableListener != null) {
                    loadableListener.onFailedToLoad(new AdapterLoadError.RequestFailed(Integer.valueOf(100301), "invalid_ad", null));
                    return;
                }
                return;
            }
            XMediatorLogger logger = XMediatorLogger.INSTANCE;
            logger.info_brL6HTI(adapter.getLogTag(), () -> loadedMessage(adapter, maxAd));
            Category.Companion categoryCompanion = Category.Companion;
            String applovinTag = LogTags.applovinTag;
            categoryCompanion.getClass();
            // The waterfall is logged a second time under LogTags.maxWarningTag, in addition to
            // the loaded message under the adapter's own tag.
            logger.info_brL6HTI(LogTags.maxWarningTag, () -> loadedWaterfallMessage(adapter, maxAd));
            AdQualityService service = AdQualityServiceProvider.INSTANCE.getService();
            String adUnitId = maxAd.getAdUnitId();
            // The ad unit id must be non-null here, since getClass() throws on null before the ad
            // quality monitor is called.
            adUnitId.getClass();
            // The monitor receives the ad tagged as a NATIVE ad from MAX mediation, and canShow()
            // on its verdict decides whether the ad is kept.
            if (!service.monitor(new AdQualityAdInfo(maxAd, adUnitId, AdType.NATIVE, AdQualityMediation.MAX)).canShow()) {
                // Rejected by ad quality: drop the ad and destroy the adapter on the main thread.
                adapter.reportBlocked();
                adapter.nativeAdLoader.destroy(maxAd);
                // The adapter's destroy runs later on the main thread rather than inside this
                // callback; this branch sends neither onLoaded nor onFailedToLoad to the load
                // listener.
                new Handler(Looper.getMainLooper()).post(() -> destroyAdapter(adapter));
                return;
            }
            // The ad is stored and loaded is set before onLoaded, so a listener that reacts at
            // once finds a ready adapter.
            adapter.currentAd = maxAd;
            adapter.loaded = true;
            LoadableListener loadableListener2 = adapter.getLoadListener();
            if (loadableListener2 != null) {
                // The extras map holds one entry, reported_ecpm, a Float from
                // MaxAdHelpers.getEcpm; the creative id and network name come straight from the
                // MAX ad.
                loadableListener2.onLoaded(new AdapterLoadInfo(maxAd.getCreativeId(), maxAd.getNetworkName(), MapsKt.mapOf(TuplesKt.to("reported_ecpm", Float.valueOf(MaxAdHelpers.getEcpm(maxAd))))));
            }
        }
    }

    public static final String loadedWaterfallMessage(MaxNativeAdapter maxNativeAdapter, MaxAd maxAd) {
        return maxNativeAdapter.formatLog("Loaded: " + maxAd.getWaterfall());
    }

    public static final String invalidAdMessage(MaxNativeAdapter maxNativeAdapter, MaxAd maxAd) {
        // Builds the error line for an invalid ad from the adapter's ad unit id, the ad's
        // waterfall and its description.
        return maxNativeAdapter.formatLog("Loaded but ad is invalid. AdUnitId " + maxNativeAdapter.adUnitId + " - Waterfall " + maxAd.getWaterfall() + " - Ad Info " + MaxAdHelpers.describeAd(maxAd));
    }

    @Override
    public final void onNativeAdLoadFailed(String adUnitId, MaxError maxError) {
        adUnitId.getClass();
        maxError.getClass();
        MaxNativeAdapter adapter = (MaxNativeAdapter) AdLookup.find(this.registry, this.key, "onNativeAdLoadFailed");
        if (adapter != null) {
            XMediatorLogger logger = XMediatorLogger.INSTANCE;
            logger.info_brL6HTI(adapter.getLogTag(), () -> loadFailedMessage(adapter, maxError));
            Category.Companion categoryCompanion = Category.Companion;
            String applovinTag = LogTags.applovinTag;
            categoryCompanion.getClass();
            logger.info_brL6HTI(LogTags.maxWarningTag, () -> failedWaterfallMessage(adapter, maxError));
            // loaded is cleared before the listener is told, and the MAX code, message and
            // mediated network message are copied into RequestFailed unchanged.
            adapter.loaded = false;
            AdapterLoadError.RequestFailed requestFailed = new AdapterLoadError.RequestFailed(Integer.valueOf(maxError.getCode()), maxError.getMessage(), maxError.getMediatedNetworkErrorMessage());
            LoadableListener loadableListener = adapter.getLoadListener();
            if (loadableListener != null) {
                loadableListener.onFailedToLoad(requestFailed);
            }
        }
    }

    public static final String loadFailedMessage(MaxNativeAdapter maxNativeAdapter, MaxError maxError) {
        return maxNativeAdapter.formatLog("Fail to Load. { Code: " + maxError.getCode() + ", Message: " + maxError.getMessage() + " }");
    }

    public static final String failedWaterfallMessage(MaxNativeAdapter maxNativeAdapter, MaxError maxError) {
        return maxNativeAdapter.formatLog("Failed: " + maxError.getWaterfall());
    }

    @Override
    public final void onNativeAdClicked(MaxAd maxAd) {
        maxAd.getClass();
        MaxNativeAdapter adapter = (MaxNativeAdapter) AdLookup.find(this.registry, this.key, "onNativeAdClicked");
        if (adapter != null) {
            // Clicks are logged at debug level and forwarded with no arguments; nothing on the
            // adapter changes.
            XMediatorLogger.INSTANCE.debug_brL6HTI(adapter.getLogTag(), () -> clickedMessage(adapter));
            AdapterShowListener adapterShowListener = adapter.getShowListener();
            if (adapterShowListener != null) {
                adapterShowListener.onClicked();
            }
        }
    }

    public static final String clickedMessage(MaxNativeAdapter maxNativeAdapter) {
        return maxNativeAdapter.formatLog("Clicked");
    }

    @Override
    public final void onNativeAdExpired(MaxAd maxAd) {
        maxAd.getClass();
        MaxNativeAdapter adapter = (MaxNativeAdapter) AdLookup.find(this.registry, this.key, "onNativeAdExpired");
        if (adapter == null) {
            return;
        }
        XMediatorLogger.INSTANCE.info_brL6HTI(adapter.getLogTag(), () -> expiredMessage(adapter));
        // loaded is cleared whether or not an expiration listener is attached.
        adapter.loaded = false;
        BufferedExpirationListener expirationHolder = adapter.expirationHolder;
        // An expiry from MAX is always reported with the Time reason and no extra data.
        AdapterExpirationInfo expirationInfo = new AdapterExpirationInfo(ExpirationReason.Time.INSTANCE, (java.util.Map<String, Object>) null);
        AdapterExpirationListener expirationListener = expirationHolder.listener;
        if (expirationListener == null) {
            // No listener attached yet: keep the expiration for later delivery.
            expirationHolder.pendingInfo = expirationInfo;
            return;
        }
        // With a listener attached, the info is delivered at once and pendingInfo is left as it
        // is.
        expirationListener.onExpired(expirationInfo);
    }

    public static final String expiredMessage(MaxNativeAdapter maxNativeAdapter) {
        return maxNativeAdapter.formatLog("Expired");
    }

    public static final String loadedMessage(MaxNativeAdapter maxNativeAdapter, MaxAd maxAd) {
        StringBuilder sb = new StringBuilder();
        // Missing parts print as the text null: a missing native ad gives "native_ad: null} ", and
        // a missing icon or main image gives "icon: null" or "main_image: null", because
        // StringBuilder.append writes null references that way.
        sb.append("Loaded. {ad_info: ").append(MaxAdHelpers.describeAd(maxAd)).append(", native_ad: ");
        MaxNativeAd nativeAd = maxAd.getNativeAd();
        String nativeAdDescription = null;
        if (nativeAd != null) {
            StringBuilder nativeAdBuilder = new StringBuilder().append("{ title: ").append(nativeAd.getTitle()).append(", advertiser: ").append(nativeAd.getAdvertiser()).append(", body: ").append(nativeAd.getBody()).append(", callToAction: ").append(nativeAd.getCallToAction()).append(", icon: ");
            MaxNativeAd.MaxNativeAdImage icon = nativeAd.getIcon();
            StringBuilder imagesBuilder = nativeAdBuilder.append(icon != null ? new StringBuilder().append("{ has_image: ").append(icon.getDrawable() != null).append(", url: ").append(icon.getUri()).append(" }").toString() : null).append(", has_options_view: ").append(nativeAd.getOptionsView() != null).append(", has_media_view: ").append(nativeAd.getMediaView() != null).append(", main_image: ");
            MaxNativeAd.MaxNativeAdImage mainImage = nativeAd.getMainImage();
            if (mainImage != null) {
                // nativeAdDescription still holds null at this point, so when there is no main
                // image that null is what gets appended below.
                nativeAdDescription = new StringBuilder().append("{ has_image: ").append(mainImage.getDrawable() != null).append(", url: ").append(mainImage.getUri()).append(" }").toString();
            }
            // The same variable is then reused for the full native ad text, which ends with ",
            // }".
            nativeAdDescription = imagesBuilder.append(nativeAdDescription).append(", media_content_aspect_ratio: ").append(nativeAd.getMediaContentAspectRatio()).append(", starRating: ").append(nativeAd.getStarRating()).append(",  }").toString();
        }
        return maxNativeAdapter.formatLog(sb.append(nativeAdDescription).append("} ").toString());
    }

    /**
     * A static wrapper, so the task posted to the main looper can call destroy on the adapter.
     */
    public static final void destroyAdapter(MaxNativeAdapter maxNativeAdapter) {
        maxNativeAdapter.destroy();
    }
}
