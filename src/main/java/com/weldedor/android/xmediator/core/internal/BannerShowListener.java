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
    public final BannerAd bannerAd;
    public final PlacementInfo2 adResult;
    public final AdTypeLogger logger;
    public final TaskExecutor settings;

    public BannerShowListener(Banner banner, BannerAd bannerAd, PlacementInfo2 adResult, AdTypeLogger logger, TaskExecutor settings) {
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
        // Only checks for null; the failure is not logged or forwarded.
        error.getClass();
    }

    @Override
    public final void onShowed() {
        Function0 message = BannerShowListener::getShownMessage;
        logger.log(Level.DEBUG, message);
        Banner.Listener listener = banner.getListener();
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

        AdTypeSession adNotifier = bannerAd.getAdNotifier$com_weldedor_android_xmediator_core();
        PlacementDispatcher eventTracker = adNotifier.eventTracker;

        // The click is tracked on the ad result with the notifier's current impression info
        // attached, not on this listener's adResult.
        PlacementInfo2 copy = adNotifier.loadRepository.getAdResult()
                .withImpressionInfo(adNotifier.impressionInfo);
        // The trailing 108 is passed unchanged with the null fields.
        ShowDetails details = new ShowDetails(
                adNotifier.elapsedBeforeError,
                adNotifier.loadDuration,
                null, null,
                adNotifier.impressionCount,
                null, null, 108);

        // Dispatches first and then tracks, before the publisher's callback runs.
        eventTracker.dispatch(EventType.Click, null,
                new ClickEventAction(eventTracker, copy, details, adNotifier.adId, null));

        eventTracker.track(EventType.Click, copy, details);

        ShowListener pubListener = banner.getListener();
        if (pubListener != null) {
            pubListener.onClicked();
        }
    }

    public static final String buildClickedMessage(BannerShowListener _this) {
        StringBuilder builder = new StringBuilder();
        builder.append("(lid:");
        return MessageFormatter.appendAndGet(builder, _this.adResult.adLifecycle.id, ") Received showListener#onClicked");
    }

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
     * When the missing-impression toggle is on, the impression notifier handles it and nothing
     * here logs or calls listeners; with no notifier it is dropped.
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

            // The impression info may be null when the network gave no details.
            LoadResult loadResult = AdapterResultMapper.toLoadResult(this.adResult.withImpressionInfo(impressionInfo));

            Banner.Listener listener = banner.getListener();
            if (listener != null) {
                listener.onNetworkImpression(loadResult);
            }

            // Impression reporting only happens when BannerKt.useImpressionCallback allows it for
            // this result and settings.
            if (BannerKt.useImpressionCallback(this.adResult, settings)) {
                reportImpression(loadResult, impressionInfo);
            }
        }
    }

    public static final String buildNetworkImpressionMessage(BannerShowListener _this) {
        StringBuilder builder = new StringBuilder();
        builder.append("(lid:");
        builder.append(_this.adResult.adLifecycle.id);
        builder.append(") Received showListener#onNetworkImpression - ");
        builder.append(_this.adResult.describeNetwork());
        return builder.toString();
    }

    public final void reportImpression(LoadResult result, AdapterImpressionInfo impressionInfo) {
        Function0 message = () -> buildImpressionMessage(result, this);
        logger.log(Level.INFO, message);

        AdTypeSession adNotifier = bannerAd.getAdNotifier$com_weldedor_android_xmediator_core();
        // Notifies the impression before tracking it, so the tracked id comes after the
        // notification.
        adNotifier.notifyImpression(banner.getAdSpace());

        AdTypeSession tracker = bannerAd.getAdNotifier$com_weldedor_android_xmediator_core();
        String impressionId = tracker.trackImpression(impressionInfo);

        ImpressionData impressionData = ImpressionData.Companion
                .from(impressionId, result, adResult.placementId, banner.getAdSpace(), adResult.adType);
        // When ImpressionData cannot be built, neither the analytics route nor the publisher's
        // onImpression runs.
        if (impressionData != null) {
            // Routed only when a router instance exists.
            if (AnalyticsEventRouter.instance != null) {
                AnalyticsEventRouter.routeImpression(impressionData);
            }
            ShowListener pubListener = banner.getListener();
            if (pubListener != null) {
                pubListener.onImpression(impressionData);
            }
        }
    }

    public static final String buildImpressionMessage(LoadResult result, BannerShowListener _this) {
        StringBuilder builder = new StringBuilder();
        builder.append("(lid:");
        builder.append(result.getLifecycleId());
        builder.append(") Banner Impression - ");
        _this.getClass();
        // Mediation and network of the successful result, if any
        InstanceResult.Success success = result.successResultOrNull();
        String networkInfo;
        // Empty text when the result holds no success.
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
