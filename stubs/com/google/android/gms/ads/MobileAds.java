// Stand-in for the Google Mobile Ads SDK's entry class (com.google.android.gms.ads.MobileAds), with only
// what the Google adapters (com.drabenex.xmediator.mediation.google_ads) call. No network work:
// initialize answers on the main looper; fullscreen and banner loads answer there from the ad unit id
// and the request; shows play their callbacks. Tests steer it through the static sets below (reset()
// clears them):
//  - failingUnits: a load of such an ad unit fails (no fill, code 3);
//  - clickedUnits: a show of such an ad unit is clicked;
//  - revenueMicros: the paid event an ad of that ad unit reports (none for other units);
//  - groupEcpms: the eCPM of the mediation group that serves that ad unit, in its ads' response info.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class MobileAds {
    public static final Set<String> failingUnits = ConcurrentHashMap.newKeySet();
    public static final Set<String> clickedUnits = ConcurrentHashMap.newKeySet();
    public static final Map<String, Long> revenueMicros = new ConcurrentHashMap<>();
    public static final Map<String, Double> groupEcpms = new ConcurrentHashMap<>();
    /** How many times the ad inspector was opened. */
    public static volatile int adInspectorOpens;
    private static volatile boolean initialized;
    private static volatile RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    private MobileAds() {}

    public static void reset() {
        failingUnits.clear();
        clickedUnits.clear();
        revenueMicros.clear();
        groupEcpms.clear();
        adInspectorOpens = 0;
        initialized = false;
        requestConfiguration = new RequestConfiguration.Builder().build();
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // No adapters are started; completion is always reported on the next main-looper turn,
        // unlike the Google SDK's real initialization.
        onMain(() -> {
            initialized = true;
            if (listener != null) listener.onInitializationComplete(new InitializationStatus());
        });
    }

    public static boolean isInitialized() { return initialized; }

    public static RequestConfiguration getRequestConfiguration() { return requestConfiguration; }

    public static void setRequestConfiguration(RequestConfiguration configuration) { requestConfiguration = configuration; }

    /**
     * Only counts the open and reports it closed with no error on the next main-looper turn; the
     * Google SDK shows the inspector until the user closes it.
     */
    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        adInspectorOpens++;
        onMain(() -> listener.onAdInspectorClosed(null));
    }

    public static void onMain(Runnable action) { new Handler(Looper.getMainLooper()).post(action); }

    /** A load's answer: the error for a failing unit, else null. */
    static LoadAdError loadError(String adUnitId) {
        return failingUnits.contains(adUnitId) ? new LoadAdError(3, "No fill.", "com.google.android.gms.ads", null, null) : null;
    }
}
