// Stand-in for the Pangle SDK public API (com.bytedance.sdk.openadsdk.api), with only what the Pangle
// adapters (com.drabenex.xmediator.mediation.pangle) call; see PAGStandIn for how it answers.
// A banner's view is made on load; setting its interaction listener shows it (showed, then a click
// when its placement asks for one).
package com.bytedance.sdk.openadsdk.api.banner;

import android.view.View;
import android.widget.FrameLayout;
import com.bytedance.sdk.openadsdk.api.PAGStandIn;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

public class PAGBannerAd extends PAGStandIn {
    private PAGBannerAdInteractionListener adInteractionListener;
    private View bannerView;

    private PAGBannerAd(String placementId) { super(placementId); }

    public static void loadAd(String placementId, PAGBannerRequest request, PAGBannerAdLoadListener listener) {
        onMain(() -> {
            int error = loadError(placementId);
            if (error != 0) listener.onError(error, "no ad for " + placementId);
            else listener.onAdLoaded(new PAGBannerAd(placementId));
        });
    }

    public View getBannerView() {
        if (bannerView == null) bannerView = new FrameLayout(PAGSdk.context());
        return bannerView;
    }

    public PAGBannerAdInteractionListener getAdInteractionListener() { return adInteractionListener; }

    public void setAdInteractionListener(PAGBannerAdInteractionListener listener) {
        adInteractionListener = listener;
        if (listener == null) return;
        // Showed and the click fire even if the banner view was never put on screen, whereas the
        // real SDK reports showed once the view is displayed.
        onMain(() -> {
            listener.onAdShowed();
            if (clickedPlacements.contains(placementId)) listener.onAdClicked();
        });
    }

    public void destroy() {
        adInteractionListener = null;
        bannerView = null;
    }
}
