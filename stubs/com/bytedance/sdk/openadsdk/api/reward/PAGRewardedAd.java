// Stand-in for the Pangle SDK public API (com.bytedance.sdk.openadsdk.api), with only what the Pangle
// adapters (com.drabenex.xmediator.mediation.pangle) call; see PAGStandIn for how it answers.
package com.bytedance.sdk.openadsdk.api.reward;

import android.app.Activity;
import com.bytedance.sdk.openadsdk.api.PAGStandIn;

public class PAGRewardedAd extends PAGStandIn {
    private PAGRewardedAdInteractionListener adInteractionListener;

    private PAGRewardedAd(String placementId) { super(placementId); }

    public static void loadAd(String placementId, PAGRewardedRequest request, PAGRewardedAdLoadListener listener) {
        onMain(() -> {
            int error = loadError(placementId);
            if (error != 0) listener.onError(error, "no ad for " + placementId);
            else listener.onAdLoaded(new PAGRewardedAd(placementId));
        });
    }

    public PAGRewardedAdInteractionListener getAdInteractionListener() { return adInteractionListener; }

    public void setAdInteractionListener(PAGRewardedAdInteractionListener listener) { adInteractionListener = listener; }

    public void show(Activity activity) {
        onMain(() -> {
            PAGRewardedAdInteractionListener listener = adInteractionListener;
            if (listener == null) return;
            listener.onAdShowed();
            if (clickedPlacements.contains(placementId)) listener.onAdClicked();
            // Always the same item, one "reward", and never onUserEarnedRewardFail, whereas the
            // real SDK passes the placement's own reward or a failure.
            listener.onUserEarnedReward(new PAGRewardItem("reward", 1));
            listener.onAdDismissed();
        });
    }
}
