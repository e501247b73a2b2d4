/*
 * Reacts to a reward event by logging it and then notifying the controller's collaborators in a
 * fixed order: the job holder, the fullscreen detector, the impression tracker and finally the
 * reward listener. The last three are skipped when null. All state is read from the
 * FullscreenAdController given at construction.
 */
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
        FullscreenAdController controller = this.controller;
        // The log text is passed to the logger as a function reference rather than as a built
        // string.
        Function0<String> logMessage = EarnRewardListener::earnRewardLogMessage;
        controller.logger.log(Level.INFO, logMessage);

        // Runs a close waiting for the reward once every required event has been received.
        controller.jobHolder.onStateEvent(EventType.EarnedReward);

        if (controller.fullscreenDetector != null) {
            controller.fullscreenDetector.onShowEvent(ShowEvent.EARN_REWARD);
        }

        // The field is read once into a local so that the null check and the call use the same
        // reference.
        ImpressionTracker adTracker = controller.adTracker;
        if (adTracker != null) {
            adTracker.trackEarnedReward();
        }

        // The app-facing listener is notified last, after internal tracking has seen the reward.
        var rewardListener = controller.rewardListener;
        if (rewardListener != null) {
            rewardListener.onEarnedReward();
        }
    }

    public static final String earnRewardLogMessage() {
        return "Received rewardListener#onEarnReward";
    }

}
