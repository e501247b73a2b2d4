package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.rewarded.RewardListener;
import com.drabenex.xmediator.core.utils.logging.Level;

import kotlin.jvm.functions.Function0;

/**
 * Handles reward notifications for a {@link FullscreenAdController}.
 */
public final class EarnRewardListener implements RewardListener {

    public final FullscreenAdController controller;

    public EarnRewardListener(FullscreenAdController controller) {
        this.controller = controller;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onEarnReward() {
        // The order below is relied on: the pending job runs first, then the fullscreen detector,
        // then tracking, and the app's listener is told last.
        FullscreenAdController controller = this.controller;
        Function0<String> logMessage = EarnRewardListener::earnRewardLogMessage;
        controller.logger.log(Level.INFO, logMessage);

        JobHolder jobHolder = controller.jobHolder;
        AdLoadRequest earnedReward = AdLoadRequest.EarnedReward;
        // Runs the pending job once every required event has been received.
        if (jobHolder.receivedEvents.add(earnedReward) && jobHolder.pendingJob != null
                && (jobHolder.requiredEvents.isEmpty() || jobHolder.receivedEvents.containsAll(jobHolder.requiredEvents))) {
            jobHolder.runPendingJob();
        }

        if (controller.fullscreenDetector != null) {
            controller.fullscreenDetector.onShowEvent(ShowEvent.EARN_REWARD);
        }

        AdTracker adTracker = controller.adTracker;
        if (adTracker != null) {
            EventReporter eventReporter = adTracker.eventReporter;
            TrackingContext context = adTracker.sessionProvider.currentSession().contextFor(adTracker.placement);
            long createdAt = adTracker.createdAt;
            String placementId = adTracker.placementId;
            Long loadDuration = adTracker.loadDuration;
            Long showDuration = adTracker.showDuration;
            // Only show duration, creation time and load duration are filled; the trailing 108 is
            // passed as given.
            EventParams params = new EventParams(showDuration, createdAt, null, null, loadDuration, null, null, 108);
            // The same event goes both to the launched ReportTask and to the direct report call,
            // so it is reported twice.
            eventReporter.launchReport(earnedReward, null, new ReportTask(eventReporter, context, params, placementId, null));
            eventReporter.report(earnedReward, context, params);
        }

        // A null app listener is allowed; the reward is then only logged and tracked.
        var rewardListener = controller.rewardListener;
        if (rewardListener != null) {
            rewardListener.onEarnedReward();
        }
    }

    public static final String earnRewardLogMessage() {
        return "Received rewardListener#onEarnReward";
    }

}
