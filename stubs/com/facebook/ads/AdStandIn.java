// Stand-in for the Meta Audience Network SDK (com.facebook.ads): the shared behaviour of its ads. No
// network work: a load answers loaded (or no fill for a placement in failingPlacements, or an error
// for a bid that is no token of BidderTokenProvider), a show plays the callbacks in the SDK's order:
// displayed, impression, click when the placement is in clickedPlacements, reward (rewarded video),
// dismissed. Load and show callbacks come later on the main looper; each load allows one show.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class AdStandIn {
    public static final Set<String> failingPlacements = ConcurrentHashMap.newKeySet();
    public static final Set<String> clickedPlacements = ConcurrentHashMap.newKeySet();

    private AdStandIn() {}

    /** Forgets init, test mode and the steering sets. */
    public static void reset() {
        failingPlacements.clear();
        clickedPlacements.clear();
        AudienceNetworkAds.initialized = false;
        AdSettings.testMode = false;
    }

    static void onMain(Runnable block) {
        new Handler(Looper.getMainLooper()).post(block);
    }

    /** The error a load of [placementId] with [bid] gets, or null when it loads. */
    static AdError loadError(String placementId, String bid) {
        if (bid != null && !bid.startsWith(BidderTokenProvider.TOKEN_PREFIX)) return new AdError(AdError.INVALID_BID, "invalid bid payload");
        if (failingPlacements.contains(placementId)) return new AdError(AdError.NO_FILL, "No Fill");
        return null;
    }
}
