/*
 * Forwards AppLovin banner load outcomes to the banner adapter's current load listener, logging
 * each one at debug level under the AppLovin tag. The listener is fetched from the adapter on
 * every callback, so when it is absent the event is dropped after logging.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

import androidx.annotation.NonNull;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

/**
 * Banner-only AppLovinAdLoadListener.
 */
public final class BannerAdLoadListener implements AppLovinAdLoadListener {

    public final AppLovinZoneBannerAdapter adapter;

    public BannerAdLoadListener(@NonNull AppLovinZoneBannerAdapter adapter) {
        this.adapter = adapter;
    }


    private static String receivedLogMessage(AppLovinZoneBannerAdapter adapter, AppLovinAd ad) {
        return "Banner adReceived zoneId: " + ad.getZoneId();
    }

    private static String failedToReceiveLogMessage(AppLovinZoneBannerAdapter adapter, int errorCode) {
        return "Banner failedToReceiveAd errorCode: " + errorCode;
    }

    @Override
    public void adReceived(AppLovinAd ad) {
        // The message is built in a lambda, so the zone id is read only when the logger calls it.
        XMediatorLogger.INSTANCE.debug_brL6HTI(LogTags.applovinTag, () -> receivedLogMessage(adapter, ad));
        var loadable = adapter.getLoadListener();
        if (loadable != null) {
            // Success carries an empty AdapterLoadInfo, and the received ad's details reach only
            // the log.
            loadable.onLoaded(new AdapterLoadInfo());
        }
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        XMediatorLogger.INSTANCE.debug_brL6HTI(LogTags.applovinTag, () -> failedToReceiveLogMessage(adapter, errorCode));
        var loadable = adapter.getLoadListener();
        if (loadable != null) {
            // The AppLovin error code becomes the RequestFailed code, while the message and
            // network message stay null.
            loadable.onFailedToLoad(new AdapterLoadError.RequestFailed(errorCode, null, null));
        }
    }
}
