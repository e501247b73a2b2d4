// Stand-in for the Mintegral (MBridge) SDK: what its interstitial and rewarded video handlers share.
// No network work: a load (from a bid: only with a token of BidManager for the initialized app)
// answers campaign and resource loaded, a show plays the callbacks in the SDK's order: show, click
// when the unit is in clickedUnits, video complete, close (a complete view). A unit in failingUnits
// fails to load with no fill; a load before init fails; each load allows one show. Load and show
// callbacks come later on the main looper. MBridgeSDK.reset() clears the sets.
package com.mbridge.msdk.out;

import android.os.Handler;
import android.os.Looper;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public abstract class HandlerStandIn {
    public static final Set<String> failingUnits = ConcurrentHashMap.newKeySet();
    public static final Set<String> clickedUnits = ConcurrentHashMap.newKeySet();
    public static final int NO_FILL = 880003;
    public static final int NOT_READY = 880010;

    protected final MBridgeIds ids;
    private final String unitId;
    private boolean ready;

    protected HandlerStandIn(String placementId, String unitId) {
        this.unitId = unitId;
        this.ids = new MBridgeIds(placementId, unitId);
    }

    public static String newToken() {
        String app = MBridgeSDK.appId;
        return app == null ? null : app + ":" + UUID.randomUUID();
    }

    public String getCreativeIdWithUnitId() { return ready ? "creative-" + unitId : null; }

    /**
     * The request id is fixed for a unit, so every load of that unit gives the same one; the SDK
     * gives each request its own id.
     */
    public String getRequestId() { return "request-" + unitId; }

    protected boolean ready() { return ready; }

    protected void startLoad(boolean fromBid, String token) {
        onMain(() -> {
            String app = MBridgeSDK.appId;
            if (app == null) loadFailed(NO_FILL, "SDK not initialized");
            else if (fromBid && (token == null || !token.startsWith(app + ":"))) loadFailed(NO_FILL, "invalid bid token");
            else if (failingUnits.contains(unitId)) loadFailed(NO_FILL, "no fill for " + unitId);
            else {
                ready = true;
                loaded();
            }
        });
    }

    protected void startShow() {
        onMain(() -> {
            if (!ready) {
                showFailed(NOT_READY, unitId + " is not ready");
                return;
            }
            ready = false;
            shown(clickedUnits.contains(unitId));
        });
    }

    protected abstract void loaded();

    protected abstract void loadFailed(int code, String message);

    /** The show's callbacks, from show to close. */
    protected abstract void shown(boolean clicked);

    protected abstract void showFailed(int code, String message);

    private static void onMain(Runnable block) { new Handler(Looper.getMainLooper()).post(block); }
}
