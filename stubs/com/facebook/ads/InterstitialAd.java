// Stand-in for the Meta Audience Network SDK (com.facebook.ads), with only what the Meta adapters
// (com.drabenex.xmediator.mediation.facebook) call; see AdStandIn for how it answers.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends FullscreenAdStandIn {
    /**
     * The context is ignored in this stub, unlike the SDK, which needs it to build and show the
     * ad.
     */
    public InterstitialAd(Context context, String placementId) { super(placementId); }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() { return new InterstitialAdLoadConfigBuilder(); }

    public void loadAd(InterstitialLoadAdConfig config) { load(config.listener, config.bid); }

    @Override
    void onDisplayed() { ((InterstitialAdListener) listener).onInterstitialDisplayed(this); }

    @Override
    void onEnd() { ((InterstitialAdListener) listener).onInterstitialDismissed(this); }

    public static class InterstitialLoadAdConfig extends Config {}

    public static class InterstitialAdLoadConfigBuilder {
        private final InterstitialLoadAdConfig config = new InterstitialLoadAdConfig();

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            config.listener = listener;
            return this;
        }

        public InterstitialAdLoadConfigBuilder withBid(String bid) {
            config.bid = bid;
            return this;
        }

        public InterstitialLoadAdConfig build() { return config; }
    }
}
