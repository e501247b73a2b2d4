// Stand-in for the Meta Audience Network SDK (com.facebook.ads): what its interstitial and rewarded
// video ads share (load with an optional bid, one show per load); see AdStandIn.
package com.facebook.ads;

public abstract class FullscreenAdStandIn implements Ad {
    private final String placementId;
    private boolean loaded;
    AdListener listener;

    FullscreenAdStandIn(String placementId) { this.placementId = placementId; }

    @Override
    public String getPlacementId() { return placementId; }

    public boolean isAdLoaded() { return loaded; }

    /**
     * Always false here; in the Meta SDK a loaded ad becomes invalidated once it expires.
     */
    public boolean isAdInvalidated() { return false; }

    void load(AdListener adListener, String bid) {
        listener = adListener;
        AdStandIn.onMain(() -> {
            AdError error = AdStandIn.loadError(placementId, bid);
            loaded = error == null;
            if (listener == null) return;
            if (error != null) listener.onError(this, error);
            else listener.onAdLoaded(this);
        });
    }

    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        AdStandIn.onMain(() -> {
            if (listener == null) return;
            onDisplayed();
            listener.onLoggingImpression(this);
            if (AdStandIn.clickedPlacements.contains(placementId)) listener.onAdClicked(this);
            onEnd();
        });
        return true;
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }

    abstract void onDisplayed();

    abstract void onEnd();

    /** What each ad's load config builder holds. */
    static class Config {
        AdListener listener;
        String bid;
    }
}
