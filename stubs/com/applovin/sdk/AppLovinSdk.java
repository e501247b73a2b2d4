// Stand-in for the AppLovin SDK's entry class (com.applovin.sdk.AppLovinSdk), with only what the
// AppLovin adapters (com.drabenex.xmediator.mediation.applovin) call. No network work: initialize
// answers at once, zone and MAX loads answer on the main looper, shows play their callbacks.
// Tests steer the whole stand-in through the static sets and maps below (reset() clears them):
//  - failingUnits: a load of such a zone id or MAX ad unit id fails (no fill, code 204);
//  - clickedUnits: a show of such a zone or ad unit is clicked;
//  - revenues: the revenue a MAX ad of that ad unit carries (else defaultRevenue).
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppLovinSdk {
    public static final String VERSION = "13.0.0-standin";
    public static final Set<String> failingUnits = ConcurrentHashMap.newKeySet();
    public static final Set<String> clickedUnits = ConcurrentHashMap.newKeySet();
    public static final Map<String, Double> revenues = new ConcurrentHashMap<>();
    public static volatile double defaultRevenue = 0.001;
    /** Events the SDK was given through its event service, as "name" or "name {params}". */
    public static final List<String> trackedEvents = new CopyOnWriteArrayList<>();
    /** How many times each debugger was asked to show. */
    public static volatile int mediationDebuggerShows;
    public static volatile int creativeDebuggerShows;
    public static volatile Context applicationContext;
    private static AppLovinSdk instance;

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private volatile AppLovinSdkInitializationConfiguration initConfiguration;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        applicationContext = context.getApplicationContext();
        if (instance == null) instance = new AppLovinSdk();
        return instance;
    }

    /** Forgets the SDK instance (its init and settings) and every steering set. */
    public static synchronized void reset() {
        instance = null;
        failingUnits.clear();
        clickedUnits.clear();
        revenues.clear();
        trackedEvents.clear();
        defaultRevenue = 0.001;
        mediationDebuggerShows = 0;
        creativeDebuggerShows = 0;
        AppLovinPrivacySettings.hasUserConsent = null;
        AppLovinPrivacySettings.doNotSell = null;
    }

    public static void onMain(Runnable block) {
        new Handler(Looper.getMainLooper()).post(block);
    }

    public void initialize(AppLovinSdkInitializationConfiguration configuration, SdkInitializationListener listener) {
        initConfiguration = configuration;
        // The listener runs at once on the calling thread, before initialize returns, whereas the
        // real SDK calls back only after its setup finishes.
        listener.onSdkInitialized(new AppLovinSdkConfiguration(configuration.testDeviceAdvertisingIds));
    }

    public boolean isInitialized() {
        return initConfiguration != null;
    }

    public String getSdkKey() {
        return initConfiguration == null ? null : initConfiguration.sdkKey;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinAdService getAdService() {
        return new AppLovinAdService(this);
    }

    public AppLovinEventService getEventService() {
        return new AppLovinEventService();
    }

    /**
     * Only counted; unlike the real SDK, no debugger screen opens.
     */
    public void showMediationDebugger() {
        mediationDebuggerShows++;
    }

    /**
     * Likewise only counted, with no screen shown.
     */
    public void showCreativeDebugger() {
        creativeDebuggerShows++;
    }
}
