/*
 * Forwards each earned-reward callback from the RewardListener interface to the held
 * PartnerRegistry by calling its handleSubAdEarnReward with no arguments.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.rewarded.RewardListener;

public final class RewardListenerAdapter implements RewardListener {
    public final PartnerRegistry rewardHandler;

    public RewardListenerAdapter(PartnerRegistry rewardHandler) {
        this.rewardHandler = rewardHandler;
    }

    @Override
    public final void onEarnReward() {
        this.rewardHandler.handleSubAdEarnReward();
    }
}
