/*
 * Maps AppLovin banner view events onto the banner adapter's show listener. Opening fullscreen
 * reports shown, closing fullscreen reports dismissed, and a display failure reports a show
 * failure. Leaving the application is only logged. Each callback reads the show listener afresh
 * from the adapter and does nothing further when it is null.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

import androidx.annotation.NonNull;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinAdViewDisplayErrorCode;
import com.applovin.adview.AppLovinAdViewEventListener;
import com.applovin.sdk.AppLovinAd;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

/**
 * Banner-only AppLovinAdViewEventListener.
 */
public final class BannerViewEventListener implements AppLovinAdViewEventListener {

    /**
     * Adapter whose show listener receives these events; it is read on every callback rather than
     * cached.
     */
    public final AppLovinZoneBannerAdapter adapter;

    public BannerViewEventListener(@NonNull AppLovinZoneBannerAdapter adapter) {
        this.adapter = adapter;
    }

    private static String openedLogMessage(AppLovinZoneBannerAdapter adapter, AppLovinAd ad) {
        return "Banner adOpenedFullscreen zoneId: " + ad.getZoneId();
    }

    private static String closedLogMessage(AppLovinZoneBannerAdapter adapter, AppLovinAd ad) {
        return "Banner adClosedFullscreen zoneId: " + ad.getZoneId();
    }

    private static String leftApplicationLogMessage(AppLovinZoneBannerAdapter adapter, AppLovinAd ad) {
        return "Banner adLeftApplication zoneId: " + ad.getZoneId();
    }

    /**
     * Uses the enum constant name, so a display error is logged as its symbolic code.
     */
    private static String failedToDisplayLogMessage(AppLovinAdViewDisplayErrorCode code) {
        return "adFailedToDisplay: " + code.name();
    }

    @Override
    public void adOpenedFullscreen(AppLovinAd ad, AppLovinAdView appLovinAdView) {
        XMediatorLogger.INSTANCE.debug_brL6HTI(LogTags.applovinTag, () -> openedLogMessage(adapter, ad));
        var showListener = adapter.getShowListener();
        if (showListener != null) {
            // In this listener, only fullscreen expansion triggers onShowed.
            showListener.onShowed();
        }
    }

    @Override
    public void adClosedFullscreen(AppLovinAd ad, AppLovinAdView appLovinAdView) {
        XMediatorLogger.INSTANCE.debug_brL6HTI(LogTags.applovinTag, () -> closedLogMessage(adapter, ad));
        var showListener = adapter.getShowListener();
        if (showListener != null) {
            // Pairs with adOpenedFullscreen: closing the fullscreen banner is reported as a
            // dismissal.
            showListener.onDismissed();
        }
    }

    @Override
    public void adLeftApplication(AppLovinAd ad, AppLovinAdView appLovinAdView) {
        // No listener call is made here; leaving the app is recorded in the log only.
        XMediatorLogger.INSTANCE.debug_brL6HTI(LogTags.applovinTag, () -> leftApplicationLogMessage(adapter, ad));
    }

    @Override
    public void adFailedToDisplay(AppLovinAd ad, AppLovinAdView appLovinAdView, AppLovinAdViewDisplayErrorCode errorCode) {
        var showListener = adapter.getShowListener();
        if (showListener != null) {
            // ShowFailed is built without arguments, so the AppLovin error code reaches only the
            // warning logged below.
            showListener.onFailedToShow(new AdapterShowError.ShowFailed());
        }
        XMediatorLogger.INSTANCE.warning_brL6HTI(LogTags.applovinTag, () -> failedToDisplayLogMessage(errorCode));
    }
}
