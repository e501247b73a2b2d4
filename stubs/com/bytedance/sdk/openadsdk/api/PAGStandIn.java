// Stand-in for the Pangle SDK public API (com.bytedance.sdk.openadsdk.api): what its ads share. No
// network work: loadAd answers loaded (after init; a placement in failingPlacements fails with no
// fill), the ad's mediaExtraInfo carrying its placement's price from prices; a show plays the
// callbacks in the SDK's order: showed, click when the placement is in clickedPlacements, reward
// (rewarded ads), dismissed (banners: showed and click on load). Callbacks come later on the main
// looper; won keeps each placement whose ad was told it won (win), with the price it was given.
package com.bytedance.sdk.openadsdk.api;

import android.os.Handler;
import android.os.Looper;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class PAGStandIn {
    public static final Set<String> failingPlacements = ConcurrentHashMap.newKeySet();
    public static final Set<String> clickedPlacements = ConcurrentHashMap.newKeySet();
    public static final Map<String, Double> prices = new ConcurrentHashMap<>();
    public static final Map<String, Double> won = new ConcurrentHashMap<>();
    public static final int NO_FILL = 20001;
    public static final int NOT_INITIALIZED = 40000;

    protected final String placementId;
    private final Map<String, Object> mediaExtraInfo = new HashMap<>();

    protected PAGStandIn(String placementId) {
        this.placementId = placementId;
        Double price = prices.get(placementId);
        if (price != null) mediaExtraInfo.put("price", price);
    }

    public Map<String, Object> getMediaExtraInfo() { return mediaExtraInfo; }

    public void win(Double price) { if (price != null) won.put(placementId, price); }

    /** Forgets init and the steering sets and maps. */
    public static void reset() {
        PAGSdk.reset();
        failingPlacements.clear();
        clickedPlacements.clear();
        prices.clear();
        won.clear();
    }

    public static void onMain(Runnable block) { new Handler(Looper.getMainLooper()).post(block); }

    /** The load's error code for [placementId], or 0 when it loads. */
    public static int loadError(String placementId) {
        if (!PAGSdk.isInitSuccess()) return NOT_INITIALIZED;
        return failingPlacements.contains(placementId) ? NO_FILL : 0;
    }
}
