/*
 * Receives show callbacks from a fullscreen ad adapter for one LoadablePair and turns them into
 * controller-side effects. Each event is logged and forwarded to the controller's optional
 * FullscreenEventDetector, its ImpressionTracker and the app's ShowListener. Impressions take one
 * of two paths, chosen by the placement's viewability config: when getUseImpressionCallback is
 * true, only the network impression callbacks record the impression; otherwise onShowed records it
 * itself. Recording builds ImpressionData, routes it to analytics and hands the app notification
 * to the controller's timeout tracker. Dismissal is deferred through the controller's job holder,
 * and show failures are mapped to a ShowError before the controller fails the show.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.api.entities.ImpressionData;
import com.drabenex.xmediator.core.api.entities.ShowError;
import com.drabenex.xmediator.core.api.listeners.ShowListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError;
import com.drabenex.xmediator.core.utils.logging.Level;

import java.util.UUID;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class FullscreenShowListener implements AdapterShowListener {
    public final FullscreenAdController controller;
    public final LoadablePair pair;

    public FullscreenShowListener(FullscreenAdController controller, LoadablePair pair) {
        this.controller = controller;
        this.pair = pair;
    }

    /**
     * Gives an impression id when the controller has no ImpressionTracker: a fresh random UUID,
     * logged at WARN with the network description so the untracked impression can be matched in
     * logs.
     */
    public final String logMissingNotifier(InternalLoadResult placementInfo) {
        String uuid = UUID.randomUUID().toString();
        this.controller.logger.log(Level.WARN, () -> describeUntrackedImpression(placementInfo, uuid));
        return uuid;
    }

    /**
     * Gives, for example, '<network description> tracked its impression <uuid> without an
     * adNotifier'.
     */
    public static final String describeUntrackedImpression(
            InternalLoadResult placement,
            String uuid
    ) {
        return placement.networkDescription()
                + " tracked its impression "
                + uuid
                + " without an adNotifier";
    }

    /**
     * The app's onImpression is not called here; it is wrapped in a callback and handed to the
     * controller's timeoutTracker.onShowed.
     */
    public final void notifyListener(ImpressionData impressionData) {
        FullscreenAdController fullscreenAdController = this.controller;
        fullscreenAdController.timeoutTracker.onShowed(() -> notifyImpression(
                fullscreenAdController,
                impressionData
        ));
    }

    /**
     * Only logs: one WARN for each missing piece (tracker, impression data, show listener), so
     * several warnings can appear for one impression, and the caller always continues.
     */
    public final void checkImpressionState(
            ImpressionData impressionDataOrNull,
            InternalLoadResult placementInfo
    ) {
        if (controller.adTracker == null) {
            this.controller.logger.log(Level.WARN, () -> describeMissingNotifier(controller, placementInfo));
        }

        if (impressionDataOrNull == null) {
            this.controller.logger.log(Level.WARN, () -> describeNullImpression(controller, placementInfo));
        }

        if (this.controller.showListener == null) {
            this.controller.logger.log(Level.WARN, () -> describeNullShowListener(controller, placementInfo));
        }

    }

    /**
     * Builds ImpressionData from the impression id, the placement's load result with the
     * impression info merged in (null info on the onShowed path), the placement id, the ad space
     * the controller showed, and the ad type.
     */
    public final void recordImpression(
            InternalLoadResult placementInfo,
            AdapterImpressionInfo impressionInfo
    ) {
        // Runs a close waiting for the impression once all required events have been received
        this.controller.jobHolder.onStateEvent(EventType.Impression);
        ImpressionTracker adNotifier = this.controller.adTracker;
        // With no tracker the id is a logged random UUID, so an impression id exists on both
        // branches.
        String uuid = adNotifier != null ? adNotifier.trackImpression(impressionInfo) : logMissingNotifier(placementInfo);
        String impressionId = uuid;
        ImpressionData impressionData = ImpressionData.Companion.from(
                impressionId,
                AdapterResultMapper.toLoadResult(placementInfo.withImpressionInfo(impressionInfo)),
                placementInfo.getPlacementId(),
                this.controller.showedAdSpace,
                placementInfo.getAdType());
        checkImpressionState(impressionData, placementInfo);
        // When from returns null, nothing is routed or notified; checkImpressionState has already
        // logged it.
        if (impressionData != null) {
            // Routing to analytics plugins happens only while its toggle is on.
            AnalyticsEventRouter.routeImpression(impressionData);
            notifyListener(impressionData);
        }
    }

    /**
     * Runs for both onNetworkImpression variants. It records only when the viewability config asks
     * for the network impression callback, because with that flag off onShowed records instead, so
     * each show takes one path.
     */
    public final void handleNetworkImpression(AdapterImpressionInfo impressionInfo) {
        Level level = Level.INFO;

        this.controller.logger.log(level, () -> describeNetworkImpression(this));

        if (this.controller.viewabilityConfig$com_weldedor_android_xmediator_core(this.pair.getConfig()).getUseImpressionCallback()) {
            recordImpression(this.pair.getConfig(), impressionInfo);
        }
    }

    @Override
    public final void onClicked() {
        Level level = Level.INFO;
        this.controller.logger.log(level, () -> describeClicked(this));
        FullscreenEventDetector fullscreenDetector = this.controller.fullscreenDetector;
        if (fullscreenDetector != null) {
            fullscreenDetector.onShowEvent(ShowEvent.CLICK);
        }

        // The tracker reports the click with the impression's info, so it carries the same data.
        ImpressionTracker adTracker = this.controller.adTracker;
        if (adTracker != null) {
            adTracker.trackClick();
        }

        // showListener is cast to ShowListener at each use; with none registered, the app gets no
        // callback.
        if (controller.showListener != null) {
            ((ShowListener) controller.showListener).onClicked();
        }
    }

    @Override
    public final void onDismissed() {
        FullscreenEventDetector fullscreenDetector = this.controller.fullscreenDetector;
        if (fullscreenDetector != null) {
            fullscreenDetector.onShowEvent(ShowEvent.DISMISS);
        }

        this.controller.jobHolder.onCloseReceived(this.pair.getConfig().getFirstAdapterInstance(),
                (Function0<Unit>) () -> runDismissed(controller, this));
    }

    @Override
    public final void onFailedToShow(AdapterShowError reason) {
        Level level = Level.INFO;
        this.controller.logger.log(level, () -> describeFailedToShow(this));

        FullscreenEventDetector fullscreenDetector = this.controller.fullscreenDetector;

        if (fullscreenDetector != null) {
            fullscreenDetector.onShowEvent(ShowEvent.FAIL_SHOW);
        }

        FullscreenAdController fullscreenAdController2 = this.controller;
        ShowError error;
        // ShowFailed keeps the adapter code and error name, Blocked becomes NoLongerAvailable, and
        // any other subtype throws NoWhenBranchMatchedException.
        if (reason instanceof AdapterShowError.ShowFailed) {
            error = new ShowError.ShowFailed(((AdapterShowError.ShowFailed) reason).getAdapterCode(), ((AdapterShowError.ShowFailed) reason).getErrorName());
        } else {
            if (!(reason instanceof AdapterShowError.Blocked)) {
                throw new NoWhenBranchMatchedException();
            }

            error = ShowError.NoLongerAvailable.INSTANCE;
        }

        // The controller also receives the pair, so it fails the show of this particular ad; the
        // last argument is passed as true.
        fullscreenAdController2.failShow$com_weldedor_android_xmediator_core(this.pair, error, true);
    }

    @Override
    public final void onNetworkImpression() {
        FullscreenEventDetector fullscreenDetector = this.controller.fullscreenDetector;
        if (fullscreenDetector != null) {
            fullscreenDetector.onShowEvent(ShowEvent.IMPRESSION);
        }

        handleNetworkImpression((AdapterImpressionInfo) null);
    }

    @Override
    public final void onNetworkImpression(AdapterImpressionInfo impressionInfo) {
        FullscreenEventDetector fullscreenDetector = this.controller.fullscreenDetector;
        if (fullscreenDetector != null) {
            fullscreenDetector.onShowEvent(ShowEvent.IMPRESSION);
        }

        handleNetworkImpression(impressionInfo);
    }

    @Override
    public final void onShowed() {
        Level level = Level.INFO;
        this.controller.logger.log(level, () -> describeShowed(this));
        FullscreenEventDetector fullscreenDetector = this.controller.fullscreenDetector;
        if (fullscreenDetector != null) {
            fullscreenDetector.onShowEvent(ShowEvent.SHOW);
        }
        ImpressionTracker adTracker = this.controller.adTracker;
        if (adTracker != null) {
            // The show delay is set only once, so a repeated onShowed keeps the first measurement.
            adTracker.onShowed();
        }

        if (controller.showListener != null) {
            ((ShowListener) controller.showListener).onShowed();
        }

        this.controller.timeoutTracker.markShowed();
        // For example, useImpressionCallback false records the impression right here with null
        // info, while true leaves it to onNetworkImpression.
        boolean hasToReportImpression = this.controller.viewabilityConfig$com_weldedor_android_xmediator_core(this.pair.getConfig()).getUseImpressionCallback();
        if (!hasToReportImpression) {
            recordImpression(this.pair.getConfig(), (AdapterImpressionInfo) null);
        }

    }

    /**
     * Returns Unit so it can serve as a Kotlin Function0 body; with no show listener, the
     * impression is not delivered to the app.
     */
    public static final Unit notifyImpression(FullscreenAdController controller, ImpressionData impressionData) {
        if (controller.showListener != null) {
            ((ShowListener) controller.showListener).onImpression(impressionData);
        }

        return Unit.INSTANCE;
    }

    /**
     * Gives '(<adSpaceId>) placementId: <id> adSpace: ', then the showed ad space and the suffix,
     * joined by MessageFormatter.
     */
    public static final String describeMissingNotifier(FullscreenAdController controller, InternalLoadResult placementInfo) {
        return MessageFormatter.format(
                new StringBuilder()
                        .append('(')
                        .append(controller.adSpaceId)
                        .append(") placementId: ")
                        .append(placementInfo.getPlacementId())
                        .append(" adSpace: "),
                controller.showedAdSpace,
                " -- AdNotifier is null"
        );
    }

    /**
     * Same shape as describeMissingNotifier, ending in the impressionData-is-null suffix.
     */
    public static final String describeNullImpression(FullscreenAdController controller, InternalLoadResult placementInfo) {
        return MessageFormatter.format(
                new StringBuilder()
                        .append('(')
                        .append(controller.adSpaceId)
                        .append(") placementId: ")
                        .append(placementInfo.getPlacementId())
                        .append(" adSpace: "),
                controller.showedAdSpace,
                " -- impressionData is null"
        );
    }

    /**
     * Same shape as describeMissingNotifier, ending in the showListener-is-null suffix.
     */
    public static final String describeNullShowListener(FullscreenAdController controller, InternalLoadResult placementInfo) {
        return MessageFormatter.format(
                new StringBuilder()
                        .append('(')
                        .append(controller.adSpaceId)
                        .append(") placementId: ")
                        .append(placementInfo.getPlacementId())
                        .append(" adSpace: "),
                controller.showedAdSpace,
                " -- showListener is null"
        );
    }


    /**
     * Finishes the dismissal on the controller with this listener's pair and null as the second
     * argument; returns Unit for use as a Function0.
     */
    public static final Unit runDismissed(FullscreenAdController controller, FullscreenShowListener listener) {
        controller.onDismissed$com_weldedor_android_xmediator_core(listener.pair, null);
        return Unit.INSTANCE;
    }

    /**
     * This message and the three below start with '(lid:' and the lifecycle id, so the log lines
     * of one ad's lifecycle can be grouped; this one adds the network description.
     */
    public static final String describeNetworkImpression(FullscreenShowListener listener) {
        return "(lid:" + listener.pair.getConfig().getAdLifecycle().getLifecycleId()
                + ") Received showListener#onNetworkImpression - "
                + listener.pair.getConfig().networkDescription();
    }

    public static final String describeShowed(FullscreenShowListener listener) {
        return MessageFormatter.format(new StringBuilder().append("(lid:"), listener.pair.getConfig().getAdLifecycle().getLifecycleId(), ") Received showListener#onShowed");
    }

    public static final String describeClicked(FullscreenShowListener listener) {
        return MessageFormatter.format(new StringBuilder().append("(lid:"), listener.pair.getConfig().getAdLifecycle().getLifecycleId(), ") Received showListener#onClicked");
    }

    public static final String describeFailedToShow(FullscreenShowListener listener) {
        return MessageFormatter.format(new StringBuilder().append("(lid:"), listener.pair.getConfig().getAdLifecycle().getLifecycleId(), ") Received showListener#onFailedToShow");
    }
}
