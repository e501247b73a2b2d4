// Stand-in for the Meta Audience Network SDK (com.facebook.ads), with only what the Meta adapters
// (com.drabenex.xmediator.mediation.facebook) call; see AdStandIn for how it answers.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends FullscreenAdStandIn {
    /**
     * The context is ignored in this stub, unlike the SDK, which needs it to build and show the
     * ad.
     */
    public RewardedVideoAd(Context context, String placementId) { super(placementId); }

    public RewardedVideoAdLoadConfigBuilder buildLoadAdConfig() { return new RewardedVideoAdLoadConfigBuilder(); }

    public void loadAd(RewardedVideoLoadAdConfig config) { load(config.listener, config.bid); }

    @Override
    void onDisplayed() {}

    @Override
    void onEnd() {
        ((RewardedVideoAdListener) listener).onRewardedVideoCompleted();
        ((RewardedVideoAdListener) listener).onRewardedVideoClosed();
    }

    public static class RewardedVideoLoadAdConfig extends Config {}

    public static class RewardedVideoAdLoadConfigBuilder {
        private final RewardedVideoLoadAdConfig config = new RewardedVideoLoadAdConfig();

        public RewardedVideoAdLoadConfigBuilder withAdListener(RewardedVideoAdListener listener) {
            config.listener = listener;
            return this;
        }

        public RewardedVideoAdLoadConfigBuilder withBid(String bid) {
            config.bid = bid;
            return this;
        }

        public RewardedVideoLoadAdConfig build() { return config; }
    }
}
