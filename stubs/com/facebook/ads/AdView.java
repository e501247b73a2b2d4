// Stand-in for the Meta Audience Network SDK (com.facebook.ads), with only what the Meta adapters
// (com.drabenex.xmediator.mediation.facebook) call; see AdStandIn for how it answers.
// A banner view: once loaded it logs its impression, and a click when its placement asks for one.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    private final String placementId;
    private final String bidPayload;
    private AdListener listener;

    public AdView(Context context, String placementId, String bidPayload) {
        super(context);
        this.placementId = placementId;
        this.bidPayload = bidPayload;
    }

    @Override
    public String getPlacementId() { return placementId; }

    public AdViewLoadConfigBuilder buildLoadAdConfig() { return new AdViewLoadConfigBuilder(); }

    public void loadAd(AdViewLoadConfig config) {
        listener = config.listener;
        String bid = config.bid != null ? config.bid : bidPayload;
        AdStandIn.onMain(() -> {
            if (listener == null) return;
            AdError error = AdStandIn.loadError(placementId, bid);
            if (error != null) {
                listener.onError(this, error);
                return;
            }
            listener.onAdLoaded(this);
            // The impression and click follow the load even if the view is never attached, whereas
            // the real banner logs its impression only once it is shown.
            listener.onLoggingImpression(this);
            if (AdStandIn.clickedPlacements.contains(placementId)) listener.onAdClicked(this);
        });
    }

    public void destroy() { listener = null; }

    public static class AdViewLoadConfig {
        AdListener listener;
        String bid;
    }

    public static class AdViewLoadConfigBuilder {
        private final AdViewLoadConfig config = new AdViewLoadConfig();

        public AdViewLoadConfigBuilder withAdListener(AdListener listener) {
            config.listener = listener;
            return this;
        }

        public AdViewLoadConfigBuilder withBid(String bid) {
            config.bid = bid;
            return this;
        }

        public AdViewLoadConfig build() { return config; }
    }
}
