/*
 * Forwards an adapter's banner show, dismiss, click and network impression callbacks to the
 * publisher's Banner listener, with log lines. A toggle chooses one of two paths for network
 * impressions. On the reporting path, the result is mapped to a LoadResult and sent to
 * onNetworkImpression. When allowed, it is also turned into ImpressionData for the analytics
 * router and onImpression.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.api.Banner;
import com.drabenex.xmediator.core.api.BannerKt;
import com.drabenex.xmediator.core.api.entities.ImpressionData;
import com.drabenex.xmediator.core.api.entities.InstanceResult;
import com.drabenex.xmediator.core.api.entities.LoadResult;
import com.drabenex.xmediator.core.api.listeners.ShowListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError;
import com.drabenex.xmediator.core.utils.XMediatorToggles;
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger;
import com.drabenex.xmediator.core.utils.logging.Level;
import com.weldedor.android.xmediator.core.banner.BannerAd;

import kotlin.jvm.functions.Function0;

public final class BannerShowListener implements AdapterShowListener {
    public final Banner banner;
    /**
     * Supplies the ad notifier used for clicks and impressions, and the optional impression
     * notifier. Unlike the other arguments, it is not null-checked.
     */
    public final BannerAd bannerAd;
    /**
     * Its lifecycle id prefixes the log lines. It is copied with the impression info before being
     * mapped for the publisher.
     */
    public final InternalLoadResult adResult;
    public final AdTypeLogger logger;
    /**
     * Only BannerKt.useImpressionCallback reads it, together with adResult, to decide whether a
     * full impression report is made.
     */
    public final ViewabilityConfigurationService settings;

    /**
     * The getClass calls reject a null banner, adResult, logger or settings with a
     * NullPointerException at construction time.
     */
    public BannerShowListener(Banner banner, BannerAd bannerAd, InternalLoadResult adResult, AdTypeLogger logger, ViewabilityConfigurationService settings) {
        banner.getClass();
        adResult.getClass();
        logger.getClass();
        settings.getClass();
        this.banner = banner;
        this.bannerAd = bannerAd;
        this.adResult = adResult;
        this.logger = logger;
        this.settings = settings;
    }

    @Override
    public final void onFailedToShow(AdapterShowError error) {
        error.getClass();
    }

    @Override
    public final void onShowed() {
        // The message goes to the logger as a Function0, so the logger decides whether the text is
        // ever built.
        Function0 message = BannerShowListener::getShownMessage;
        logger.log(Level.DEBUG, message);
        Banner.Listener listener = banner.getListener();
        // The publisher listener may be unset, and then the event is only logged.
        if (listener != null) {
            listener.onShowed();
        }
    }

    public static final String getShownMessage() {
        return "Received showListener#onShowed";
    }

    @Override
    public final void onDismissed() {
        Function0 message = BannerShowListener::getDismissedMessage;
        logger.log(Level.DEBUG, message);
        Banner.Listener listener = banner.getListener();
        if (listener != null) {
            listener.onDismissed();
        }
    }

    public static final String getDismissedMessage() {
        return "Received showListener#onDismissed";
    }

    @Override
    public final void onClicked() {
        Function0 message = () -> buildClickedMessage(this);
        logger.log(Level.INFO, message);

        // The click is tracked with the tracker's current impression info attached, before the
        // publisher's callback runs.
        bannerAd.getAdNotifier$com_weldedor_android_xmediator_core().trackClick();

        ShowListener pubListener = banner.getListener();
        if (pubListener != null) {
            pubListener.onClicked();
        }
    }

    public static final String buildClickedMessage(BannerShowListener _this) {
        StringBuilder builder = new StringBuilder();
        builder.append("(lid:");
        return MessageFormatter.format(builder, _this.adResult.getAdLifecycle().getLifecycleId(), ") Received showListener#onClicked");
    }

    /**
     * Both impression overloads lead into trackImpression. This one requires non-null info, while
     * the no-argument overload passes null to mean the network gave no info.
     */
    @Override
    public final void onNetworkImpression(AdapterImpressionInfo impressionInfo) {
        impressionInfo.getClass();
        trackImpression(impressionInfo);
    }

    @Override
    public final void onNetworkImpression() {
        trackImpression((AdapterImpressionInfo) null);
    }

    /**
     * A toggle picks the path. When the toggle is on, the info goes to the banner ad's
     * ImpressionNotifier if one exists, and nothing is logged or sent to the publisher here. When
     * it is off, the impression is logged, mapped and sent to the publisher, and the full report
     * also depends on useImpressionCallback.
     */
    public final void trackImpression(AdapterImpressionInfo impressionInfo) {
        if (XMediatorToggles.INSTANCE.getBannerNetworkMissingImpression$com_weldedor_android_xmediator_core()) {
            ImpressionNotifier tracker = bannerAd.getImpressionNotifier$com_weldedor_android_xmediator_core();
            if (tracker != null) {
                tracker.onAdapterImpression(impressionInfo);
            }
        } else {
            Function0 message = () -> buildNetworkImpressionMessage(this);
            logger.log(Level.INFO, message);

            // The impression info is attached before mapping, so the publisher's LoadResult
            // carries it.
            LoadResult loadResult = AdapterResultMapper.toLoadResult(this.adResult.withImpressionInfo(impressionInfo));

            Banner.Listener listener = banner.getListener();
            if (listener != null) {
                listener.onNetworkImpression(loadResult);
            }

            // onNetworkImpression has already been sent at this point. Only the full report
            // depends on this check of the result and settings.
            if (BannerKt.useImpressionCallback(this.adResult, settings)) {
                reportImpression(loadResult, impressionInfo);
            }
        }
    }

    public static final String buildNetworkImpressionMessage(BannerShowListener _this) {
        StringBuilder builder = new StringBuilder();
        builder.append("(lid:");
        builder.append(_this.adResult.getAdLifecycle().getLifecycleId());
        builder.append(") Received showListener#onNetworkImpression - ");
        builder.append(_this.adResult.networkDescription());
        return builder.toString();
    }

    /**
     * Records the show for the banner's ad space and then asks the ad notifier for an impression
     * id. It builds ImpressionData from that id, the mapped result, the placement id, the ad space
     * and the ad type.
     */
    public final void reportImpression(LoadResult result, AdapterImpressionInfo impressionInfo) {
        Function0 message = () -> buildImpressionMessage(result, this);
        logger.log(Level.INFO, message);

        ImpressionTracker adNotifier = bannerAd.getAdNotifier$com_weldedor_android_xmediator_core();
        adNotifier.onShow(banner.getAdSpace());

        ImpressionTracker tracker = bannerAd.getAdNotifier$com_weldedor_android_xmediator_core();
        String impressionId = tracker.trackImpression(impressionInfo);

        ImpressionData impressionData = ImpressionData.Companion
                .from(impressionId, result, adResult.getPlacementId(), banner.getAdSpace(), adResult.getAdType());
        // When ImpressionData.from yields null, neither analytics nor the publisher hears of this
        // impression.
        if (impressionData != null) {
            // Analytics routing is skipped while the router has no instance. The publisher
            // listener is still called.
            if (AnalyticsEventRouter.instance != null) {
                AnalyticsEventRouter.routeImpression(impressionData);
            }
            ShowListener pubListener = banner.getListener();
            if (pubListener != null) {
                pubListener.onImpression(impressionData);
            }
        }
    }

    /**
     * Yields, for example, "(lid:42) Banner Impression - Mediation: M - Network: N - AdSpace: S".
     * The mediation and network part is empty when the result holds no success.
     */
    public static final String buildImpressionMessage(LoadResult result, BannerShowListener _this) {
        StringBuilder builder = new StringBuilder();
        builder.append("(lid:");
        builder.append(result.getLifecycleId());
        builder.append(") Banner Impression - ");
        _this.getClass();
        // Mediation and network of the successful result, if any
        InstanceResult.Success success = result.successResultOrNull();
        String networkInfo;
        if (success != null) {
            networkInfo = "Mediation: " + success.getMediation()
                    + " - Network: " + success.getAdNetwork();
        } else {
            networkInfo = "";
        }
        builder.append(networkInfo);
        builder.append(" - AdSpace: ");
        builder.append(_this.banner.getAdSpace());
        return builder.toString();
    }
}
