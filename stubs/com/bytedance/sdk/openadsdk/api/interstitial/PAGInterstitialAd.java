// Stand-in for the Pangle SDK public API (com.bytedance.sdk.openadsdk.api), with only what the Pangle
// adapters (com.drabenex.xmediator.mediation.pangle) call; see PAGStandIn for how it answers.
package com.bytedance.sdk.openadsdk.api.interstitial;

import android.app.Activity;
import com.bytedance.sdk.openadsdk.api.PAGStandIn;

public class PAGInterstitialAd extends PAGStandIn {
    private PAGInterstitialAdInteractionListener adInteractionListener;

    private PAGInterstitialAd(String placementId) { super(placementId); }

    public static void loadAd(String placementId, PAGInterstitialRequest request, PAGInterstitialAdLoadListener listener) {
        onMain(() -> {
            int error = loadError(placementId);
            if (error != 0) listener.onError(error, "no ad for " + placementId);
            else listener.onAdLoaded(new PAGInterstitialAd(placementId));
        });
    }

    public PAGInterstitialAdInteractionListener getAdInteractionListener() { return adInteractionListener; }

    public void setAdInteractionListener(PAGInterstitialAdInteractionListener listener) { adInteractionListener = listener; }

    /**
     * The activity is not used and nothing appears on screen, whereas the real ad opens a
     * full-screen ad from it.
     */
    public void show(Activity activity) {
        onMain(() -> {
            PAGInterstitialAdInteractionListener listener = adInteractionListener;
            if (listener == null) return;
            listener.onAdShowed();
            if (clickedPlacements.contains(placementId)) listener.onAdClicked();
            listener.onAdDismissed();
        });
    }
}
