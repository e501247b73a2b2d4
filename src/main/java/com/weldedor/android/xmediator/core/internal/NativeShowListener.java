/*
 * Receives show callbacks from a native ad adapter and turns them into session tracking and
 * app-facing events. A click takes metrics from the AdTypeSession, reports the click through both
 * notifyEvent and trackEvent, then forwards it to the app listener. Both network impression
 * callbacks go through handleImpression. It marks the impression, fixes time to impression once,
 * informs the opportunity tracker, records the impression in the session and delivers
 * ImpressionData to analytics and the app listener. Dismiss, showed and failure callbacks do
 * nothing.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.api.Native;
import com.drabenex.xmediator.core.api.entities.ImpressionData;
import com.drabenex.xmediator.core.api.listeners.ShowListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError;
import com.drabenex.xmediator.core.domain.native_.NativeAdapter;
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger;
import com.drabenex.xmediator.core.utils.logging.Level;

public final class NativeShowListener implements AdapterShowListener {
    /**
     * sessionId and listener are assigned from outside after construction; listener is
     * null-checked before every use.
     */
    public String sessionId;
    public Native.Listener listener;
    /**
     * Set on every impression callback; nothing in this class clears it.
     */
    public boolean impressionReported;
    public final PlacementInfo2 adapterInfo;
    public final AdTypeSession adSession;
    public final NativeAdapter adapter;
    public final AdTypeLogger logger;
    public final DispatcherHolder tracker;

    public NativeShowListener(PlacementInfo2 adapterInfo,
               AdTypeSession adSession,
               NativeAdapter adapter,
               AdTypeLogger logger) {
        this.adapterInfo = adapterInfo;
        this.adSession = adSession;
        this.adapter = adapter;
        this.logger = logger;
        this.tracker = new DispatcherHolder();
    }

    @Override
    public final void onClicked() {
        this.logger.log(Level.INFO, () -> describeClick(this));

        // Track the click event
        var ref = adSession.loadRepository.getRepository().find(adSession.impressionInfo);
        // Only the session's time to impression, load duration and elapsed time before error are
        // filled in; the other metric slots are null.
        var metrics = new AccumulatorSeries(
                adSession.timeToImpression,
                adSession.loadDuration,
                null,
                null,
                adSession.elapsedBeforeError,
                null,
                null,
                108);
        // The click is passed to the tracker twice: through notifyEvent with a RequestAdLambda
        // carrying the ad id, and through trackEvent with the entry and metrics directly.
        adSession.eventTracker.notifyEvent(
                AdLoadRequest.Click,
                null,
                new RequestAdLambda(
                        adSession.eventTracker, ref, metrics, adSession.adId, null));
        adSession.eventTracker.trackEvent(
                AdLoadRequest.Click,
                ref, metrics);

        // The listener is read into a local once, so it cannot change between the null check and
        // the call.
        var showListener = this.listener;

        if (showListener != null) {
            showListener.onClicked();
        }
    }

    public final void handleImpression(AdapterImpressionInfo info) {
        this.logger.log(Level.INFO, () -> describeImpression(this));
        // Set before any further step, so it is true even when ImpressionData later turns out
        // null.
        this.impressionReported = true;
        AdTypeSession session = this.adSession;
        // Computed only once, as now minus showTimestamp. A show at 1000 and an impression at 1450
        // on the session clock give 450, and a second impression keeps 450.
        if (session.timeToImpression == null) {
            session.timeToImpression = session.clock.now() - session.showTimestamp;
        }
        session.opportunityTracker.onImpression();

        // The session's impression id and the adapter info merged with the network's impression
        // info build the public ImpressionData; that info is null for the no-argument callback.
        var impressionId = this.adSession.trackImpression(info);
        var impressionData = ImpressionData.Companion.from(
                impressionId,
                AdapterResultMapper.toLoadResult(this.adapterInfo
                        .withImpressionInfo(info)),
                this.adapterInfo.placementId,
                this.sessionId,
                this.adapterInfo.adType);

        // When ImpressionData.from returns null, neither analytics nor the app listener hears of
        // the impression, though the session has already tracked it.
        if (impressionData != null) {
            // Analytics routing runs only when a router instance exists, and always before the app
            // listener.
            if (AnalyticsEventRouter.instance != null) {
                AnalyticsEventRouter.routeImpression(impressionData);
            }

            ShowListener showListener = this.listener;

            if (showListener != null) {
                showListener.onImpression(impressionData);
            }
        }
    }

    /**
     * The load id prefix ties a message to one load, for example "(lid:42) Received
     * showListener#onClicked".
     */
    public static final String describeClick(NativeShowListener this$0) {
        StringBuilder sb = new StringBuilder("(lid:");
        sb.append(this$0.adapterInfo.adLifecycle.loadId);
        sb.append(") Received showListener#onClicked");
        return sb.toString();
    }

    /**
     * Dismissal, showed and failed-to-show callbacks are not logged, tracked or forwarded for
     * native ads.
     */
    @Override
    public final void onDismissed() {}

    @Override
    public final void onFailedToShow(AdapterShowError error) {
    }

    @Override
    public final void onNetworkImpression(AdapterImpressionInfo info) {
        this.handleImpression(info);
    }

    @Override
    public final void onNetworkImpression() {
        // The no-argument variant passes null, so withImpressionInfo receives null impression
        // info.
        this.handleImpression(null);
    }

    @Override
    public final void onShowed() {}

    public static final String describeImpression(NativeShowListener this$0) {
        StringBuilder sb = new StringBuilder("(lid:");
        sb.append(this$0.adapterInfo.adLifecycle.loadId);
        sb.append(") Received showListener#onNetworkImpression - ");
        // Adds the adapter's network description after the fixed text, so impression logs name the
        // network.
        sb.append(this$0.adapterInfo.describeNetwork());
        return sb.toString();
    }
}
