/*
 * Forwards AppLovin SDK display, hide and click callbacks for a fullscreen ad to the show listener
 * of an interstitial adapter, logging each event first. The adapter is held only through a weak
 * reference. Once the adapter has been collected, or when it has no show listener set, an event is
 * logged and then dropped without error. The static message builders are passed as lazy suppliers,
 * so the zone id is read only when debug logging evaluates them.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import java.lang.ref.WeakReference;

/** WeakReference callback router for fullscreen ad events (click, display, hide). */
public final class AdDisplayListener implements AppLovinAdDisplayListener, AppLovinAdClickListener {

    /**
     * Weak so that holding this listener does not by itself keep the adapter reachable; every
     * callback must re-read and null-check it.
     */
    public final WeakReference<AppLovinInterstitialAdapter2> adapterRef;

    public AdDisplayListener(AppLovinInterstitialAdapter2 adapter) {
        this.adapterRef = new WeakReference<>(adapter);
    }

    @Override
    public void adDisplayed(AppLovinAd appLovinAd) {
        XMediatorLogger.INSTANCE.debug_brL6HTI(LogTags.applovinTag, () -> displayMessage(appLovinAd));

        // The show listener is looked up on each event rather than cached, so a listener set or
        // replaced after construction still receives later events.
        AppLovinInterstitialAdapter2 adapter = adapterRef.get();
        if (adapter != null) {
            AdapterShowListener listener = adapter.getShowListener();
            if (listener != null) listener.onShowed();
        }
    }

    @Override
    public void adHidden(AppLovinAd appLovinAd) {
        XMediatorLogger.INSTANCE.debug_brL6HTI(LogTags.applovinTag, () -> hiddenMessage(appLovinAd));

        AppLovinInterstitialAdapter2 adapter = adapterRef.get();
        if (adapter != null) {
            AdapterShowListener listener = adapter.getShowListener();
            if (listener != null) listener.onDismissed();
        }
    }

    @Override
    public void adClicked(AppLovinAd appLovinAd) {
        XMediatorLogger.INSTANCE.debug_brL6HTI(LogTags.applovinTag, () -> clickMessage(appLovinAd));

        AppLovinInterstitialAdapter2 adapter = adapterRef.get();
        if (adapter != null) {
            AdapterShowListener listener = adapter.getShowListener();
            if (listener != null) listener.onClicked();
        }
    }

    public static String displayMessage(AppLovinAd appLovinAd) {
        return "adDisplayed zoneId: " + appLovinAd.getZoneId();
    }

    public static String hiddenMessage(AppLovinAd appLovinAd) {
        return "adHidden zoneId: " + appLovinAd.getZoneId();
    }

    /**
     * Unlike the other two builders, this one tolerates a null ad and then reports the zone id as
     * null.
     */
    public static String clickMessage(AppLovinAd appLovinAd) {
        String zoneId = appLovinAd != null ? appLovinAd.getZoneId() : null;
        return "adClicked zoneId: " + zoneId;
    }
}
